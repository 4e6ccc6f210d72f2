/*
 * Drives the screen for editing an existing question or answer, keeping state in an
 * AnswerEditModel it creates and sending UI updates to IAnswerEditView. The type stored through
 * setTypeToModel decides the title and whether the category spinner is shown, so it must be set
 * first. showDataToActivity fills the form and the image grid from the stored AnswerEntity.
 * Network work starts with a tag ("edit" to publish, "chanel" to load channels) passed to the
 * model's handleNetWork, and onCorrectToken dispatches on that tag. doPublishPre, doFailedPublish
 * and doSucceedPublish then manage the loading dialog and the publish button.
 */
package com.cyroto.shiqi.forum.answer.presenter;

import android.text.TextUtils;
import android.view.View;

import com.cyroto.shiqi.forum.answer.adapter.AnswerGridViewAdapter;
import com.cyroto.shiqi.forum.answer.adapter.MyAnswerAdapter;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.model.AnswerEditModel;
import com.cyroto.shiqi.forum.answer.view.IAnswerEditView;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ToastUtil;

import java.util.ArrayList;

public class AnswerEditPresenter implements IPresenter {
    AnswerEditModel answerEditModel;
    IAnswerEditView iAnswerEditView;

    public AnswerEditPresenter(IAnswerEditView iAnswerEditView) {
        this.iAnswerEditView = iAnswerEditView;
        answerEditModel = new AnswerEditModel();
    }

    public void init() {
        answerEditModel.init();
    }

    public void handlePublishBtnClick() {
        // The "edit" tag must match the string tested in onCorrectToken. Unlike the channel
        // request, it passes isNeeded as true.
        answerEditModel.handleNetWork("edit", this, true);
    }

    public String getAnswerTextContent() {
        return iAnswerEditView.getAnswerTextContent();
    }

    public AnswerGridViewAdapter getAnswerGridViewAdapter() {
        return iAnswerEditView.getAnswerGridViewAdapter();
    }

    public void setPublishBtnStatus(boolean status) {
        answerEditModel.setPublishBtnCanClick(status);
    }

    public void savePublishStatus() {
        answerEditModel.savePublishStatus();
    }

    public void getPublishStatus(String token, boolean isCorrectToken) {
        answerEditModel.publishJiaChiMethod(token, isCorrectToken, this);
    }

    public void saveImageSize() {
        answerEditModel.saveImageSize();
    }

    public void deleteDataByPos(int pos) {
        answerEditModel.removeListData(pos);
    }

    public AnswerGridViewAdapter getGridViewAdapter() {
        return new AnswerGridViewAdapter(iAnswerEditView.getViewContext(), answerEditModel.getListFile(), answerEditModel.getWidth());
    }


    public void handleGridViewItemClick(int pos, View v) {
        //判断是不是最后一项，如果是则添加图片
        if (pos == answerEditModel.getListFile().size()) {
            // Tapping the slot after the last image (pos equal to the image count) opens the
            // picker. If the grid already has more than 3 children, a toast reports the
            // three-image limit instead.
            if (iAnswerEditView.getGridViewChildCount() > 3) {
                ToastUtil.showToast("图片最多只能添加3张");
            } else {
                iAnswerEditView.showPopWindow();
            }
        } else {
            // The itemCanClick flag blocks further previews after one tap. It stays false until
            // setItemCanClick(true) is called.
            if (answerEditModel.isItemCanClick()) {
                answerEditModel.setItemCanClick(false);
                String imagePath = answerEditModel.getListFile().get(pos);
                iAnswerEditView.showImageOnActivity(imagePath, pos, v);
            }
        }
    }

    public void handleTakePhotoCallBack(String imagePath) {
        // The new photo path is appended after the existing ones, the size is saved, and the grid
        // is shown and refreshed.
        answerEditModel.getListFile().add(imagePath);
        answerEditModel.saveImageSize();

        iAnswerEditView.setGridViewVisibility(View.VISIBLE);
        iAnswerEditView.notifyGridDataChange();
    }

    public void setImageList(ArrayList<String> imageList) {
        // A null list adds nothing, but the size is still saved and the grid is still made
        // visible. showDataToActivity calls this even with an empty list, so the grid becomes
        // visible with no images.
        if (imageList != null) {
            answerEditModel.getListFile().addAll(imageList);
        }

        answerEditModel.saveImageSize();

        iAnswerEditView.setGridViewVisibility(View.VISIBLE);
        iAnswerEditView.notifyGridDataChange();
    }

    public void setItemCanClick(boolean canClick) {
        answerEditModel.setItemCanClick(canClick);
    }

    public void showDataToActivity() {
        AnswerEntity answerEntity = answerEditModel.getAnswerEntity();

        iAnswerEditView.setSubjectData(answerEntity.getSubject());
        iAnswerEditView.setBodyData(answerEntity.getBody());

        String image = answerEntity.getImages();
        ArrayList<String> list = new ArrayList<>();
        // A null image value, an empty one, or the text "null" in any letter case all mean no
        // images.
        if (image != null && !TextUtils.isEmpty(image)&&!image.toLowerCase().equals("null")) {
            // No '|' means a single path. Otherwise up to the first three parts are used. Each
            // part becomes host + ":806" + path + "@official"; for example, "/a.jpg|/b.jpg" gives
            // two URLs.
            if (!image.contains("|")) {
                list.add(NetWorkUtils.getHostRequestUrl(null) + ":806" + image + "@official");
            } else {
                // A string containing '|' can still split into fewer than two parts, because
                // String.split drops trailing empty strings: "/a.jpg|" gives just "/a.jpg".
                if (image.split("\\|").length < 2) {
                    for (String part : image.split("\\|")) {
                        list.add(NetWorkUtils.getHostRequestUrl(null) + ":806" + part + "@official");
                    }
                } else if (image.split("\\|").length == 2) {
                    list.add(NetWorkUtils.getHostRequestUrl(null) + ":806" + image.split("\\|")[0] + "@official");
                    list.add(NetWorkUtils.getHostRequestUrl(null) + ":806" + image.split("\\|")[1] + "@official");
                } else {
                    list.add(NetWorkUtils.getHostRequestUrl(null) + ":806" + image.split("\\|")[0] + "@official");
                    list.add(NetWorkUtils.getHostRequestUrl(null) + ":806" + image.split("\\|")[1] + "@official");
                    list.add(NetWorkUtils.getHostRequestUrl(null) + ":806" + image.split("\\|")[2] + "@official");
                }
            }
        }
        setImageList(list);
    }

    public void setAnswerEntityToModel(AnswerEntity answerEntity) {
        answerEditModel.setAnswerEntity(answerEntity);
    }

    public String getAnswerTextTitle() {
        return iAnswerEditView.getAnswerTextTitle();
    }

    public void setTypeToModel(String type) {
        answerEditModel.setType(type);
    }

    public void setTitleText() {
        // getType() must be non-null, or equals throws. Any type other than "question" is treated
        // as an answer and gets the edit-answer title "修改回答" instead of the edit-question title
        // "修改问题".
        if (answerEditModel.getType().equals("question")) {
            iAnswerEditView.setTitle("修改问题");
        } else {
            iAnswerEditView.setTitle("修改回答");
        }
    }

    public void handleShowSpinner() {
        // The same type rule applies here: the spinner is shown only for questions.
        if (answerEditModel.getType().equals("question")) {
            iAnswerEditView.showSpinner(true);
        } else {
            iAnswerEditView.showSpinner(false);
        }
    }

    public void doPublishPre() {
        iAnswerEditView.showLoadingDialog();
    }


    /**
     * Re-enables the publish button so the user can retry after a failure.
     */
    public void doFailedPublish() {
        iAnswerEditView.closeLoadingDialog();
        setPublishBtnStatus(true);
    }

    /**
     * Unlike doFailedPublish, success also saves the publish status and then finishes the screen.
     */
    public void doSucceedPublish() {
        iAnswerEditView.closeLoadingDialog();
        savePublishStatus();
        setPublishBtnStatus(true);

        iAnswerEditView.finishSelf();
    }

    public String getIntentType() {
        return answerEditModel.getType();
    }

    public void setAboveNumLimit(boolean isAboveNumLimit) {
        answerEditModel.setAboveNumLimit(isAboveNumLimit);
    }


    @Override
    public void onSucceedGetToken(String token, IPresenter iPresenter, String type) {
        answerEditModel.doSucceedGetToken(token, iPresenter);

    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {
        answerEditModel.dFailedGetToken(iPresenter);
    }

    @Override
    public void onCorrectToken(String token, String type) {
        // Dispatches on the tag given to handleNetWork; any other tag is ignored.
        if (type.equals("edit")) {
            answerEditModel.editAnswerMethod(this, token, true);
        } else if (type.equals("chanel")) {
            answerEditModel.getAnswerChanelData(token, this);
        }
    }

    @Override
    public void reLogin() {
        iAnswerEditView.reLogin();
    }

    public MyAnswerAdapter getMyAnswerAdapter() {
        // Built from the model's category list, which is the list that spinner positions index in
        // onSpinnerItemSelected.
        return new MyAnswerAdapter(iAnswerEditView.getViewContext(), answerEditModel.getAnswerCategoriesList());
    }

    public void notifyDataToActivity() {
        iAnswerEditView.notifyDataChange();
    }

    public void changeSpinnerToActivity(int pos) {
        iAnswerEditView.setSpinnerSelection(pos);
    }

    public void showSpinnerSelectionByPos() {
        iAnswerEditView.setSpinnerSelection(answerEditModel.getSpinnerSelectionPos());
    }

    public void onSpinnerItemSelected(int position) {
        // position must index the categories list; nothing guards it here.
        answerEditModel.setAnswerCategories(answerEditModel.getAnswerCategoriesList().get(position).getForumPostCategoryId());
    }

    public void setAnswerCategoriesToModel(int answerCategoriesId) {
        answerEditModel.setAnswerCategories(answerCategoriesId);
    }

    public void showChanelByIntent() {
        answerEditModel.showAnswerChanelByIntent();
    }

    public void showChanelByNet() {
        answerEditModel.showAnswerChanelByNet();
    }

    public void getChanelData() {
        // Channel data is requested under the "chanel" tag, which onCorrectToken matches, with
        // isNeeded set to false.
        answerEditModel.handleNetWork("chanel", this, false);
    }

}
