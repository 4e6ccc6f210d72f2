/*
 * Handles registration by email. It validates the email, user name, password and protocol checkbox
 * read from the view, then hands them to the model with itself for callbacks. doRegisterPre opens
 * the loading dialog, and doSucceedRegister and doFailedRegister close it. Token results go to the
 * model, and a failed token also closes the dialog here.
 */
package com.cyroto.shiqi.user.presenter;

import android.text.TextUtils;

import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.model.RegisterUserMailModel;
import com.cyroto.shiqi.user.view.IRegisterUserMailView;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;

public class RegisterUserMailPresenter implements IPresenter {


    private IRegisterUserMailView iRegisterUserMailView;
    private RegisterUserMailModel registerUserMailModel;

    public RegisterUserMailPresenter(IRegisterUserMailView iRegisterUserMailView) {
        this.iRegisterUserMailView = iRegisterUserMailView;
        registerUserMailModel = new RegisterUserMailModel();
    }

    public void init() {
        registerUserMailModel.init();
    }

    /**
     * Each click flips both the model flag and the field's visibility, keeping them in step.
     */
    public void handleShowPwdIconClick() {
        if (registerUserMailModel.isPwdShowing()) {
            registerUserMailModel.setIsPwdShowing(false);
            iRegisterUserMailView.hidePwdText();
        } else {
            registerUserMailModel.setIsPwdShowing(true);
            iRegisterUserMailView.showPwdText();
        }
    }

    public void handlePhoneRegisterClick() {
        iRegisterUserMailView.goRegisterFormerActivity();
    }

    /**
     * The icon is visible only while the password field has text.
     */
    public void handlePwdText() {
        if (iRegisterUserMailView.getPwdText().length() > 0) {
            iRegisterUserMailView.showPwdIcon();
        } else {
            iRegisterUserMailView.hidePwdIcon();
        }
    }

    /**
     * Validation stops at the first failure: email, user name, password, protocol, then name
     * format via ToolUtils.isQualifiedName. The format message therefore appears only once every
     * field is filled and the box is ticked. The email is checked here only for emptiness.
     */
    public void handleRegisterBtnClick() {
        if (TextUtils.isEmpty(iRegisterUserMailView.getEmailText())) {
            ToastUtil.showToast("请输入邮箱");
        } else if (TextUtils.isEmpty(iRegisterUserMailView.getUserNameText())) {
            ToastUtil.showToast("请输入用户名");
        } else if (TextUtils.isEmpty(iRegisterUserMailView.getPwdText())) {
            ToastUtil.showToast("请输入密码");
        } else if (!iRegisterUserMailView.isProtocolBtnChecked()) {
            ToastUtil.showToast("请同意时气注册协议");
        } else if (!ToolUtils.isQualifiedName(iRegisterUserMailView.getUserNameText())) {
            ToastUtil.showToast("请输入正确的用户名格式");
        } else {
            registerUserMailModel.registerUser(iRegisterUserMailView.getEmailText(),
                    iRegisterUserMailView.getUserNameText(), iRegisterUserMailView.getPwdText(), this);
        }
    }

    public void handleGoMainActivity() {
        iRegisterUserMailView.goMainActivity();
    }

    public void doRegisterPre() {
        iRegisterUserMailView.showLoadingDialog();
    }

    public void doSucceedRegister() {
        iRegisterUserMailView.closeLoadingDialog();
    }

    public void doFailedRegister() {
        iRegisterUserMailView.closeLoadingDialog();
    }

    @Override
    public void onSucceedGetToken(String token, IPresenter i, String s) {
        // Only the token and requester reach the model; the type string is dropped.
        registerUserMailModel.doSucceedGetToken(token, i);
    }

    /**
     * Besides letting the model handle the failure, this closes the loading dialog so it does not
     * stay open after a failed token.
     */
    @Override
    public void onFailedGetToken(IPresenter i) {
        registerUserMailModel.doFailedGetToken();
        iRegisterUserMailView.closeLoadingDialog();
    }

    @Override
    public void onCorrectToken(String token, String type) {

    }

    @Override
    public void reLogin() {
        iRegisterUserMailView.reLogin();
    }

    public void handleServiceBtnClick() {
        iRegisterUserMailView.goServiceActivity();
    }
}
