/*
 * Connects an answer-publishing screen to an AnswerPublishModel that it creates and owns. The view
 * supplies the text, title, context and grid, and the model holds the category list, the image
 * path list, a click guard and the network calls. Network work starts through handleNetWork with a
 * type string, "answerChanel" or "publish". When a token is confirmed, onCorrectToken dispatches
 * on that same string, either loading category data or publishing. The publish callbacks drive the
 * loading dialog and closing of the screen, and each image addition changes the model list, then
 * calls saveImageSize, then refreshes the grid.
 */
package com.cyroto.shiqi.forum.answer.presenter;

import android.view.View;

import com.cyroto.shiqi.forum.answer.adapter.AnswerGridViewAdapter;
import com.cyroto.shiqi.forum.answer.adapter.MyAnswerAdapter;
import com.cyroto.shiqi.forum.answer.model.AnswerPublishModel;
import com.cyroto.shiqi.forum.answer.view.IAnswerPublishView;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ToastUtil;

import java.util.ArrayList;

public class AnswerPublishPresenter implements IPresenter{
    private IAnswerPublishView iAnswerPublishView;
    private AnswerPublishModel answerPublishModel;

    public AnswerPublishPresenter(IAnswerPublishView iAnswerPublishView) {
        this.iAnswerPublishView = iAnswerPublishView;

        // Each presenter builds its own model, so category, image and click-guard state live for
        // as long as this presenter does.
        answerPublishModel = new AnswerPublishModel();
    }

    public void init() {
        answerPublishModel.init();
    }

    public void setAnswerCategoriesToModel(int answerCategories) {
        answerPublishModel.setAnswerCategories(answerCategories);
    }

    public void getChanelData() {
        // The "answerChanel" type must match the string tested in onCorrectToken, or the category
        // data is never requested.
        answerPublishModel.handleNetWork("answerChanel", this, false);
    }

    public void notifyDataToActivity() {
        iAnswerPublishView.notifyDataChange();
    }

    public MyAnswerAdapter getMyAnswerAdapter() {
        // A new adapter is built on every call from the model's current category list, the same
        // list that onSpinnerItemSelected indexes.
        return new MyAnswerAdapter(iAnswerPublishView.getViewContext()
                , answerPublishModel.getAnswerCategoriesList());
    }

    public void changeSpinnerToActivity(int position) {
        iAnswerPublishView.setSpinnerSelection(position);
    }

    public void showChanelByIntent() {
        answerPublishModel.showAnswerChanelByIntent();
    }

    public void showChanelByNet() {
        answerPublishModel.showAnswerChanelByNet();
    }

    public void showSpinnerSelectionByPos() {
        iAnswerPublishView.setSpinnerSelection(answerPublishModel.getSpinnerSelectionPos());
    }

    public void onSpinnerItemSelected(int pos) {
        // Turns a spinner position into a category id by indexing the model's category list, so
        // pos must be a valid index into that list.
        answerPublishModel.setAnswerCategories(answerPublishModel.getAnswerCategoriesList().get(pos).getForumPostCategoryId());
    }

    public void handlePublishBtnClick() {
        // The "publish" type is matched in onCorrectToken, which then calls publishAnswerMethod
        // with the confirmed token.
        answerPublishModel.handleNetWork("publish", this, true);
    }

    public String getAnswerTextContent() {
        return iAnswerPublishView.getAnswerTextContent();
    }

    public AnswerGridViewAdapter getAnswerGridViewAdapter() {
        return iAnswerPublishView.getAnswerGridViewAdapter();
    }

    public void savePublishStatus() {
        answerPublishModel.savePublishStatus();
    }

    public void getPublishStatus(String token, boolean isCorrectToken) {
        answerPublishModel.publishJiaChiMethod(token, isCorrectToken, this);
    }

    public void saveImageSize() {
        answerPublishModel.saveImageSize();
    }

    public void deleteDataByPos(int position) {
        answerPublishModel.removeListData(position);
    }

    public AnswerGridViewAdapter getGridViewAdapter() {
        return new AnswerGridViewAdapter(iAnswerPublishView.getViewContext()
                , answerPublishModel.getListFile(), answerPublishModel.getWidth());
    }

    /**
     * A position equal to the image count is the add cell after the images, for example position 2
     * when two paths are stored, and smaller positions select a stored image.
     */
    public void handleGridViewItemClick(int position, View view) {
        // 当点击加号时
        if (position == answerPublishModel.getListFile().size()) {
            // The add popup is refused once the grid holds more than 3 children; three images plus
            // the add cell make 4.
            if (iAnswerPublishView.getGridViewChildCount() > 3) {
                ToastUtil.showToast("图片最多只能添加3张");

            } else {
                iAnswerPublishView.showPopWindow();
            }

        } else { // 当点击存储图片的时候
            // 防止快速点击
            if (answerPublishModel.isItemCanClick()) {
                // The guard is cleared before the image is shown and stays false until
                // setItemCanClick(true) is called, so repeated taps do nothing meanwhile.
                answerPublishModel.setItemCanClick(false);
                iAnswerPublishView.showImageOnActivity(answerPublishModel.getListFile().get(position), position, view);
            }
        }
    }

    public void handleTakePhotoCallBack(String takePhotoPath) {
        answerPublishModel.getListFile().add(takePhotoPath);
        // saveImageSize runs after the list has grown and before the grid is shown and redrawn, so
        // the model sees the new count first.
        answerPublishModel.saveImageSize();
        iAnswerPublishView.setGridViewVisibility(View.VISIBLE);
        iAnswerPublishView.notifyGridDataChange();
    }

    public void setImageList(ArrayList<String> imageList) {
        // A null list adds nothing, but the grid is still made visible and refreshed.
        if (imageList != null) {
            answerPublishModel.getListFile().addAll(imageList);
        }

        answerPublishModel.saveImageSize();
        iAnswerPublishView.setGridViewVisibility(View.VISIBLE);
        iAnswerPublishView.notifyGridDataChange();
    }

    public void setItemCanClick(boolean itemCanClick) {
        answerPublishModel.setItemCanClick(itemCanClick);
    }

    public String getAnswerTextTitle() {
        return iAnswerPublishView.getAnswerTextTitle();
    }

    public void setAboveNumLimit(boolean aboveNumLimit) {
        answerPublishModel.setAboveNumLimit(aboveNumLimit);
    }

    public void doPublishPre() {
        iAnswerPublishView.showLoadingDialog();
    }

    public void doFailedPublish() {
        iAnswerPublishView.closeLoadingDialog();
    }

    public void doSucceedPublish() {
        // Publish status is saved before the dialog closes and the view finishes.
        savePublishStatus();
        iAnswerPublishView.closeLoadingDialog();
        iAnswerPublishView.finishSelf();
    }

    @Override
    public void onSucceedGetToken(String token, IPresenter presenter, String type) {
        // The token is handed on with the presenter that was passed in, which need not be this
        // one, and the type is ignored here.
        answerPublishModel.doSucceedGetToken(token, presenter);
    }

    @Override
    public void onFailedGetToken(IPresenter presenter) {

    }

    @Override
    public void onCorrectToken(String token, String type) {
        // type must not be null, and strings other than the two tested here do nothing.
        if (type.equals("publish")) {
            answerPublishModel.publishAnswerMethod(this, token, true);

        } else if (type.equals("answerChanel")) {
            answerPublishModel.getAnswerChanelData(token, this);

        }

    }

    @Override
    public void reLogin() {
        iAnswerPublishView.reLogin();
    }

    public void doAuthentication() {
        // The loading dialog is closed before the view is asked to authenticate.
        iAnswerPublishView.closeLoadingDialog();
        iAnswerPublishView.doAuthentication();
    }

    public void setPublishBtnEnable(boolean enable) {
        iAnswerPublishView.setPublishBtnEnable(enable);
    }
}
