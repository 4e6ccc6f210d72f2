/*
 * Contract for the middle registration step: password icon and text visibility toggles, a loading
 * dialog, reading the password, user name and protocol checkbox, the launching Intent, and
 * navigation to the mail step or the main screen.
 */
package com.cyroto.shiqi.user.view;

import android.content.Intent;

import com.cyroto.shiqi.view.IView;

public interface IRegisterMidView extends IView{

    //从注册中间界面跳转到用户邮箱注册界面
    void goRegisterUserMailActivity();

    void showPwdIcon();

    void hidePwdIcon();

    void showPwdText();

    void hidePwdText();

    void showLoadingDialog();

    String getPwdText();

    String getUserNameText();

    boolean isProtocolBtnCheck();

    void goMainActivity();

    Intent getActionIntent();
}
