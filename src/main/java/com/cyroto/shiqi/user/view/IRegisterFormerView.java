/*
 * Contract for the first registration step: a loading dialog, reading the SMS code and user name,
 * posting a resend countdown, and moving on to the middle step or the service screen.
 */
package com.cyroto.shiqi.user.view;

public interface IRegisterFormerView {
    //显示进度条
    void showLoadingDialog();

    //关闭进度条
    void closeLoadingDialog();

    //获取短信验证码
    String getSmsText();

    //重发短信验证码
    void postSecondToHandler(int second,int what);

    //从注册1界面跳转到注册中间界面
    void goRegisterMidActivity();

    String getUserNameText();

    void goServiceActivity();
}
