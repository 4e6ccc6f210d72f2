/*
 * Second registration step after phone verification. init copies the "phone" extra from the
 * launching intent into the model, and the register click sends that number with the entered user
 * name and password. Token results from the register request are forwarded to the model, which
 * also keeps the password-visibility flag. init must run before registering for the phone number
 * to be set in the model.
 */
package com.cyroto.shiqi.user.presenter;

import android.text.TextUtils;

import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.model.RegisterMidModel;
import com.cyroto.shiqi.user.view.IRegisterMidView;
import com.cyroto.shiqi.util.ToastUtil;

public class RegisterMidPresenter implements IPresenter {

    private IRegisterMidView iRegisterMidView;
    private RegisterMidModel registerMidModel;

    public RegisterMidPresenter(IRegisterMidView iRegisterMidView) {
        this.iRegisterMidView = iRegisterMidView;
        registerMidModel = new RegisterMidModel();
    }

    public void init() {
        registerMidModel.init();
        // With a null intent the phone number is left unset in the model.
        if (iRegisterMidView.getActionIntent() != null) {
            registerMidModel.setPhoneNum(iRegisterMidView.getActionIntent().getStringExtra("phone"));
        }
    }

    /**
     * Flips the model flag and the field's visibility together so they stay in step.
     */
    public void handleShowPwdIconClick() {
        if (registerMidModel.isPwdShowing()) {
            registerMidModel.setIsPwdShowing(false);
            iRegisterMidView.hidePwdText();
        } else {
            registerMidModel.setIsPwdShowing(true);
            iRegisterMidView.showPwdText();
        }
    }

    public void handleEmailRegisterBtnClick() {
        iRegisterMidView.goRegisterUserMailActivity();
    }

    /**
     * The visibility icon is shown only while the password field has text.
     */
    public void handlePwdTextClick() {
        if (iRegisterMidView.getPwdText().length() > 0) {
            iRegisterMidView.showPwdIcon();
        } else {
            iRegisterMidView.hidePwdIcon();
        }
    }

    /**
     * Validation stops at the first failure: user name, then password, then the protocol checkbox.
     * The loading dialog opens just before the register request is sent.
     */
    public void handleRegisterBtnClick() {
        if (TextUtils.isEmpty(iRegisterMidView.getUserNameText())) {
            ToastUtil.showToast("请输入用户名");
        } else if (TextUtils.isEmpty(iRegisterMidView.getPwdText())) {
            ToastUtil.showToast("请输入密码");
        } else if (!iRegisterMidView.isProtocolBtnCheck()) {
            ToastUtil.showToast("请同意时气注册协议");
        } else {
            iRegisterMidView.showLoadingDialog();
            registerMidModel.registerUser(registerMidModel.getPhoneNum(), iRegisterMidView.getUserNameText(),
                    iRegisterMidView.getPwdText(), this);
        }
    }

    public void handleGoMainActivity() {
        iRegisterMidView.goMainActivity();
    }

    @Override
    public void onSucceedGetToken(String token, IPresenter i, String type) {
        // The type string is not passed on; the model receives only the token and the requester.
        registerMidModel.doSucceedGetToken(token, i);
    }

    @Override
    public void onFailedGetToken(IPresenter i) {
        registerMidModel.doFailedGetToken();
    }

    @Override
    public void onCorrectToken(String token, String type) {

    }

    @Override
    public void reLogin() {
        iRegisterMidView.reLogin();
    }
}
