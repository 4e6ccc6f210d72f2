/*
 * Contract for a view that lists answers through an adapter. It has a refresh layout and an error
 * layout that it can show or hide, and a way to open a single answer.
 */
package com.cyroto.shiqi.forum.answer.view;

import android.content.Context;

import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.view.IView;

public interface IAnswerDetailsFragmentView extends IView {

    //显示错误布局视图
    void showErrorLayout();

    //隐藏错误布局视图
    void hideErrorLayout();

    boolean getRefreshLayoutStatus();

    void notifyAdapterData();

    void handleRefreshLayout();

    void setRefreshLayout(boolean refresh);

    boolean isRefreshing();

    void startAnswerActivity(AnswerEntity answerEntity, int activityCode, int position);

    int getAdapterItemCount();

    Context getViewContext();

}
