/*
 * Contract for a page that shows one question and its answer, or a no-answer layout, above a list,
 * with refresh state, a FAB and edit buttons. Text reaches it only through String setters. Each of
 * the two image groups has a hide-all call and show calls for one, two or three views, and the
 * first three views can be fetched for showBigImage.
 */
package com.cyroto.shiqi.forum.answer.view;

import android.content.Context;
import android.widget.ImageView;

import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.view.IView;

public interface IAnswerInfoView extends IView {

    void setAnswerIcon(boolean b);

    void setQuestionTitleText(String title);

    void setQuestionContentText(String content);

    void setAnswerTitleText(String title);

    void setAnswerContentText(String content);

    void setUserNameText(String name);

    void setTimeTextData(String time);

    void setScanNumText(String num);

    void setAnswerNumText(String num);

    /**
     * The setAs… setters take the same String values as the four setters just above them, for a
     * second set of fields.
     */
    void setAsUserNameText(String name);

    void setAsTimeTextData(String time);

    void setAsScanNumText(String num);

    void setAsAnswerNumText(String num);

    void showAnswerLayout();

    void hideAnswerLayout();

    void showNoneAnswerLayout();

    void hideNoneAnswerLayout();

    void showQuestionLayout();

    void hideQuestionLayout();

    void showEditBtn();

    void hideEditBtn();

    void notifyDataChange();

    void setRefreshStatus(boolean isFinished);

    boolean isRefreshing();

    void setVisibilityToTotalLayout(int visibility);

    void setVisibilityToOneLayout(int visibility);

    void setVisibilityToFab(int visibility);

    void setVisibilityToAnswerList(int visibility);

    void hideAllImageView();

    void hideAllAsImageView();

    void showOneImageView();

    void showTwoImageView();

    void showThreeImageView();

    void showOneAsImageView();

    void showTwoAsImageView();

    void showThreeAsImageView();

    /**
     * type is a String passed along with the view and its index, and this contract does not fix
     * its values.
     */
    void showBigImage(ImageView v, int position, String type);

    ImageView getFirstView();

    ImageView getSecondView();

    ImageView getThirdView();

    Context getViewContext();

    void finishSelf();

    void showFabBackground(String color);

    void showQuestionEditBtn();

    void hideQuestionEditBtn();
    void startToEditActivity(int editType, AnswerEntity answerEntity, String columnName);

    void startToReplyActivity(AnswerEntity answerEntity, int activityCode);

}
