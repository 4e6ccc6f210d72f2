/*
 * Contract that UserInfoPresenter drives for the user-info screen: a photo-source pop-up, camera
 * or gallery picking, showing a returned image, setting the avatar bitmap and user name, exposing
 * the avatar view, re-login and opening nickname editing.
 */
package com.cyroto.shiqi.user.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

public interface IUserInfoView {
    //弹出 选择框
    void showPopWindow();

    //消失
    void dismissPopWindow();

    //拍照
    void takePhoto();

    //从相册选择图片
    void selectPhoto();

    //显示图片选择
    void showDialog(Intent imageReturnIntent);

    //显示用户图片
    void showUserIcon(Bitmap bitmap);

    //获取头像控件
    ImageView getUserIconWeight();

    void setUserNameText(String userNameText);

    void reLogin();

    void goEditUserInfoActivity(String nickName);
}
