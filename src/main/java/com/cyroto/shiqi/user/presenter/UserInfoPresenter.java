/*
 * Connects a user-info screen to a UserInfoModel. UI events such as button clicks, photo picking
 * and nickname taps go straight to the IUserInfoView. Head-icon updates and user-info loading go
 * through the model, which is created once in the constructor and shared by every call. The model
 * calls back into this presenter through the IPresenter methods. After a token check,
 * onCorrectToken hands the result to the model's updateHeadIcon, and reLogin is passed on to the
 * view.
 */
package com.cyroto.shiqi.user.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.model.UserInfoModel;
import com.cyroto.shiqi.user.view.IUserInfoView;

public class UserInfoPresenter implements IPresenter{
    private UserInfoModel userInfoModel;
    private IUserInfoView iUserInfoView;

    /**
     * The view is stored as given and a new model is built for each presenter, so two presenters
     * never share model state.
     */
    public UserInfoPresenter(IUserInfoView iUserInfoView) {
        this.iUserInfoView = iUserInfoView;
        userInfoModel = new UserInfoModel();
    }

    public void init(){
        userInfoModel.init();
    }

    //显示弹出选择框
    public void handleChangeBtnClick() {
        iUserInfoView.showPopWindow();
    }

    public void handleCancelClick() {
        iUserInfoView.dismissPopWindow();
    }

    public void handleTakePhotoClick() {
        iUserInfoView.takePhoto();
    }

    public void handleSelectPicture() {
        iUserInfoView.selectPhoto();
    }

    //处理返回的图片: 显示
    public void handleResultPhotoEvent(Intent imageReturnIntent) {
        iUserInfoView.showDialog(imageReturnIntent);
    }

    //从网络取图片后过度
    public void getPhotoFromNet(Bitmap bitmap) {
        iUserInfoView.showUserIcon(bitmap);
    }

    public ImageView getUserIconWeight(){
        return iUserInfoView.getUserIconWeight();
    }

    public void setUserNameText(String userName){
        iUserInfoView.setUserNameText(userName);
    }

    //更新用户头像
    public void updateHeadIcon(String imageBase64Data, Bitmap bitmap){
        // Both setters run before handleNetWork, so the model already holds the image when the
        // network step starts; an empty string, this presenter and true are passed as they stand.
        userInfoModel.setImageBase64Data(imageBase64Data);
        userInfoModel.setPhotoData(bitmap);
        userInfoModel.handleNetWork("", this, true);
    }

    //设置用户信息
    public void setUserInfo(){
        // The user info is passed on only when it is non-null and contains a comma. For example,
        // null or "abc" does nothing, while "a,b" calls setUserInfo(this).
        if (userInfoModel.getUserInfo() != null && userInfoModel.getUserInfo().contains(",")) {
            userInfoModel.setUserInfo(this);
        }
    }

    /**
     * The two token callbacks are empty here; only onCorrectToken and reLogin act in this
     * presenter.
     */
    @Override
    public void onSucceedGetToken(String netPwd, IPresenter presenter, String userInfo_token) {
    }

    @Override
    public void onFailedGetToken(IPresenter presenter) {
    }

    @Override
    public void onCorrectToken(String result, String userInfo_token) {
        // The result string from the token check is handed to the model together with this
        // presenter, so the model can report back through the same callbacks.
        userInfoModel.updateHeadIcon(result, this);
    }

    @Override
    public void reLogin() {
        iUserInfoView.reLogin();
    }

    public void handleNickNameClick(String nickName){
        iUserInfoView.goEditUserInfoActivity(nickName);
    }
}
