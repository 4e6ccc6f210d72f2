/*
 * Contract for the mail registration step: a loading dialog, password visibility toggles, reading
 * the password, user name, email and protocol checkbox, and navigation back to the first step, to
 * the main screen or to the service screen.
 */
package com.cyroto.shiqi.user.view;

import com.cyroto.shiqi.view.IView;

public interface IRegisterUserMailView extends IView{
    void showLoadingDialog();

    void closeLoadingDialog();

    void goRegisterFormerActivity();

    void goMainActivity();

    void showPwdIcon();

    void hidePwdIcon();

    void showPwdText();

    void hidePwdText();

    String getPwdText();

    String getUserNameText();

    String getEmailText();

    boolean isProtocolBtnChecked();

    void goServiceActivity();
}
