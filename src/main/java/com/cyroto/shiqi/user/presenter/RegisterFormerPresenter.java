/*
 * Runs the phone step of registration. It validates the phone number held by the view, asks the
 * model to send an SMS code, and later has the model check the entered code against that number.
 * The model calls back into this presenter to open and close the loading dialog, pass countdown
 * ticks to the view's handler and open the next screen. The class does not implement IPresenter,
 * so it takes no token callbacks.
 */
package com.cyroto.shiqi.user.presenter;

import android.text.TextUtils;

import com.cyroto.shiqi.user.model.RegisterFormerModel;
import com.cyroto.shiqi.user.view.IRegisterFormerView;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;

public class RegisterFormerPresenter {


    private IRegisterFormerView iRegisterFormerView;
    private RegisterFormerModel registerFormerModel;

    public RegisterFormerPresenter(IRegisterFormerView iRegisterFormerView) {
        this.iRegisterFormerView = iRegisterFormerView;
        registerFormerModel = new RegisterFormerModel();
    }

    public void init() {
        registerFormerModel.init();
    }

    /**
     * Checks run in order: empty number, then format via ToolUtils.isMobileNO, then the model's
     * isFinish. A new SMS is requested only when the previous send has finished; otherwise the
     * user is told it is still sending.
     */
    public void handleSmsBtnClick(String witchClick) {
        if (TextUtils.isEmpty(iRegisterFormerView.getUserNameText())) {
            ToastUtil.showToast("请先输入手机号");
        } else if (!ToolUtils.isMobileNO(iRegisterFormerView.getUserNameText())) {
            ToastUtil.showToast("请输入正确的手机号");
        } else {
            if (registerFormerModel.isFinish()) {
                registerFormerModel.registerUserIphone(iRegisterFormerView.getUserNameText(), this);
            } else {
                ToastUtil.showToast("短信已在发送中，请稍候");
            }
        }
    }

    /**
     * Needs a non-empty, well-formed phone number and a non-empty code before the model checks the
     * code against that number.
     */
    public void handleRegisterBtnClick() {
        if (TextUtils.isEmpty(iRegisterFormerView.getUserNameText())) {
            ToastUtil.showToast("请先输入手机号");
        } else if (!ToolUtils.isMobileNO(iRegisterFormerView.getUserNameText())) {
            ToastUtil.showToast("请输入正确的手机号");
        } else if (TextUtils.isEmpty(iRegisterFormerView.getSmsText())) {
            ToastUtil.showToast("请先输入验证码");
        } else {
            registerFormerModel.checkSmsText(iRegisterFormerView.getSmsText(), iRegisterFormerView.getUserNameText(), this);
        }
    }

    /**
     * Both values go unchanged to the view's handler, which performs the countdown's UI update.
     */
    public void sendSecondMessage(int i, int finalI) {
        iRegisterFormerView.postSecondToHandler(i, finalI);
    }

    public void cancelCountdown() {
        registerFormerModel.cancelCountdown();
    }

    /**
     * Drops the stored SMS response by setting it to null in the model.
     */
    public void resetSmsEntity() {
        registerFormerModel.setSmsResponseEntity(null);
    }

    public void doSendSmsPre() {
        iRegisterFormerView.showLoadingDialog();
    }

    public void doFinishSendSms() {
        iRegisterFormerView.closeLoadingDialog();
    }


    public void goRegisterMidActivity() {
        iRegisterFormerView.goRegisterMidActivity();
    }

    public void handleServiceBtnClick() {
        iRegisterFormerView.goServiceActivity();
    }

}
