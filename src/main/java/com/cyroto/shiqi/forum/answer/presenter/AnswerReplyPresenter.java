/*
 * Drives a reply screen in the same way as the publish flow, with an AnswerReplyModel owned by
 * this presenter and an AnswerEntity and category id set from outside. The view supplies text,
 * title, context and grid, and the model holds the image paths, the click guard and the
 * publish-button flag. Unlike the publish flow, the network type string is empty and
 * onCorrectToken always publishes. Both publish failure and success set the publish button back to
 * clickable, and image additions update the model list, call saveImageSize, then refresh the grid.
 */
package com.cyroto.shiqi.forum.answer.presenter;

import android.view.View;

import com.cyroto.shiqi.forum.answer.adapter.AnswerGridViewAdapter;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.model.AnswerReplyModel;
import com.cyroto.shiqi.forum.answer.view.IAnswerReplyView;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ToastUtil;

import java.util.ArrayList;

public class AnswerReplyPresenter implements IPresenter {
    IAnswerReplyView iAnswerReplyView;
    AnswerReplyModel answerReplyModel;

    public AnswerReplyPresenter(IAnswerReplyView iAnswerReplyView) {
        this.iAnswerReplyView = iAnswerReplyView;

        answerReplyModel = new AnswerReplyModel();
    }

    public void init() {
        answerReplyModel.init();
    }

    public void handlePublishBtnClick() {
        // The empty type is fine because onCorrectToken here ignores its type and always
        // publishes.
        answerReplyModel.handleNetWork("", this, true);
    }

    public String getAnswerTextContent() {
        return iAnswerReplyView.getAnswerTextContent();
    }

    public AnswerGridViewAdapter getAnswerGridViewAdapter() {
        return iAnswerReplyView.getAnswerGridViewAdapter();
    }

    public void setPublishBtnStatus(boolean publishBtnStatus) {
        // Records in the model whether the publish button may be pressed; the failure and success
        // paths set it back to true.
        answerReplyModel.setPublishBtnCanClick(publishBtnStatus);
    }

    public void savePublishStatus() {
        answerReplyModel.savePublishStatus();
    }

    public void getPublishStatus(String token, boolean isCorrectToken) {
        answerReplyModel.publishJiaChiMethod(token, isCorrectToken, this);
    }

    public void saveImageSize() {
        answerReplyModel.saveImageSize();
    }

    public void deleteDataByPos(int position) {
        answerReplyModel.removeListData(position);
    }

    public AnswerGridViewAdapter getGridViewAdapter() {
        return new AnswerGridViewAdapter(iAnswerReplyView.getViewContext()
                , answerReplyModel.getListFile(), answerReplyModel.getWidth());
    }

    /**
     * Same layout as the publish screen: a position equal to the image count is the add cell, and
     * more than 3 grid children blocks adding.
     */
    public void handleGridViewItemClick(int position, View view) {
        // 当点击加号时
        if (position == answerReplyModel.getListFile().size()) {
            if (iAnswerReplyView.getGridViewChildCount() > 3) {
                ToastUtil.showToast("图片最多只能添加3张");

            } else {
                iAnswerReplyView.showPopWindow();
            }

        } else { // 当点击存储图片的时候
            // 防止快速点击
            if (answerReplyModel.isItemCanClick()) {
                // The guard stays false until setItemCanClick(true) is called, so further taps on
                // stored images are ignored until then.
                answerReplyModel.setItemCanClick(false);
                iAnswerReplyView.showImageOnActivity(answerReplyModel.getListFile().get(position), position, view);
            }
        }
    }

    public void handleTakePhotoCallBack(String takePhotoPath) {
        answerReplyModel.getListFile().add(takePhotoPath);
        // saveImageSize runs after the path is appended, before the grid is shown and redrawn.
        answerReplyModel.saveImageSize();
        iAnswerReplyView.setGridViewVisibility(View.VISIBLE);
        iAnswerReplyView.notifyGridDataChange();
    }

    public void setImageList(ArrayList<String> imageList) {
        // A null list adds nothing, yet the grid is still shown and refreshed.
        if (imageList != null) {
            answerReplyModel.getListFile().addAll(imageList);
        }

        answerReplyModel.saveImageSize();
        iAnswerReplyView.setGridViewVisibility(View.VISIBLE);
        iAnswerReplyView.notifyGridDataChange();
    }

    public void setItemCanClick(boolean itemCanClick) {
        answerReplyModel.setItemCanClick(itemCanClick);
    }

    public String getAnswerTextTitle() {
        return iAnswerReplyView.getAnswerTextTitle();
    }

    public void setAnswerEntityToModel(AnswerEntity answerEntityToModel) {
        answerReplyModel.setAnswerEntity(answerEntityToModel);
    }

    public void setAboveNumLimit(boolean aboveNumLimit) {
        answerReplyModel.setAboveNumLimit(aboveNumLimit);
    }

    public void doPublishPre() {
        iAnswerReplyView.showLoadingDialog();
    }

    public void doFailedPublish() {
        iAnswerReplyView.closeLoadingDialog();
        // Makes the publish button clickable again after a failure so the reply can be sent again.
        setPublishBtnStatus(true);
    }

    /**
     * Order on success: close the dialog, save publish status, re-enable the button, then finish
     * the view.
     */
    public void doSucceedPublish() {
        iAnswerReplyView.closeLoadingDialog();
        savePublishStatus();
        setPublishBtnStatus(true);
        iAnswerReplyView.finishSelf();
    }

    @Override
    public void onSucceedGetToken(String token, IPresenter presenter, String type) {
        answerReplyModel.doSucceedGetToken(token, presenter);
    }

    @Override
    public void onFailedGetToken(IPresenter presenter) {

    }

    @Override
    public void onCorrectToken(String token, String type) {
        // Publishes for any type string.
        answerReplyModel.publishAnswerMethod(this, token, true);

    }

    @Override
    public void reLogin() {
        iAnswerReplyView.reLogin();
    }

    public void setAnswerCategoriesId(int answerCategoriesId) {
        // The category id is set directly by the caller; this screen has no spinner to choose one.
        answerReplyModel.setAnswerCategories(answerCategoriesId);
    }

    public void doAuthentication() {
        iAnswerReplyView.doAuthentication();
    }
}
