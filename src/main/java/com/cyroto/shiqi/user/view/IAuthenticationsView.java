/*
 * Screen contract for SMS-code authentication: showing and closing a loading dialog, reading the
 * entered code and user name, posting a resend countdown, reporting success, closing, re-login and
 * exposing the avatar view.
 */
package com.cyroto.shiqi.user.view;

import android.widget.ImageView;

public interface IAuthenticationsView {
    //显示进度条
    void showLoadingDialog();

    //关闭进度条
    void closeLoadingDialog();

    //获取短信验证码
    String getSmsText();

    //重发短信验证码
    void postSecondToHandler(int second,int what);

    //认证成功
    void doSucceedAuthentication();

    //关闭当前页
    void finishSelf();

    //重新登陆
    void reLogin();

    //获取ID号
    String getUserNameText();

    ImageView getUserIcon();
}
