/*
 * Runs a phone verification screen. It checks the phone number and SMS code typed into the view,
 * then asks AuthenticationsModel to start a request, passing itself in for the callbacks. The type
 * string given to handleNetWork decides what onCorrectToken does next. The literal
 * "authentications" leads to doAuthentications with the typed phone and code. Any other string,
 * such as the phone number sent by the SMS button, leads to registerUserIphone. The other public
 * methods are hooks that toggle the loading dialog, forward countdown seconds and pass success on
 * to the view.
 */
package com.cyroto.shiqi.user.presenter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.model.AuthenticationsModel;
import com.cyroto.shiqi.user.view.IAuthenticationsView;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;

/**
 * Description：身份验证
 */
public class AuthenticationsPresenter implements IPresenter {
    private IAuthenticationsView iAuthenticationsView;

    /**
     * Built in the constructor, so it exists before init runs. It also keeps the isNeeded flag set
     * through setDataToModel, which both the register request and showUserIcon read.
     */
    private AuthenticationsModel authenticationsModel;

    public AuthenticationsPresenter(IAuthenticationsView iAuthenticationsView) {
        this.iAuthenticationsView = iAuthenticationsView;
        this.authenticationsModel = new AuthenticationsModel();
    }

    /**
     * 初始化
     */
    public void init() {
        authenticationsModel.init();
    }

    /**
     * 验证码发送点击事件
     */
    public void handleSmsBtnClick(String witchClick) {
        // The checks run in a fixed order: empty, then format, then whether the last send has
        // finished. So each click shows at most one toast, and a tap during a send is refused. The
        // phone number itself becomes the request type, which later sends onCorrectToken into its
        // registerUserIphone branch.
        if (TextUtils.isEmpty(iAuthenticationsView.getUserNameText())) {
            ToastUtil.showToast("请先输入手机号");
        } else {
            if (!ToolUtils.isMobileNO(iAuthenticationsView.getUserNameText())) {
                ToastUtil.showToast("请输入正确的手机号");
            } else {
                if (authenticationsModel.isFinish()) {
                    authenticationsModel.handleNetWork(String.valueOf(iAuthenticationsView.getUserNameText()), this, false);
                } else {
                    ToastUtil.showToast("短信已在发送中，请稍候");
                }
            }
        }
    }

    /**
     * 注册按钮点击事件
     */
    public void handleRegisterBtnClick() {
        if (TextUtils.isEmpty(iAuthenticationsView.getUserNameText())) {
            ToastUtil.showToast("请先输入手机号");
        } else {
            if (!ToolUtils.isMobileNO(iAuthenticationsView.getUserNameText())) {
                ToastUtil.showToast("请输入正确的手机号");
            } else {
                if (TextUtils.isEmpty(iAuthenticationsView.getSmsText())){
                    ToastUtil.showToast("请先输入验证码");
                }else {
                    // Uses the same empty-then-format order as the SMS button, with one more check
                    // that a code was typed. The model's own isNeeded flag is passed back as the
                    // third argument.
                    authenticationsModel.handleNetWork("authentications",this,authenticationsModel.isNeeded());
                }
            }
        }
    }

    /**
     * 向视图发送秒数消息
     */
    public void sendSecondMessage(int witchButton, int finalI) {
        iAuthenticationsView.postSecondToHandler(witchButton, finalI);
    }

    /**
     * 清空发送短信实体类信息
     */
    public void resetSmsEntity() {
        authenticationsModel.setSmsResponseEntity(null);
    }

    /**
     * 准备发送短信
     */
    public void doSendSmsPre() {
        iAuthenticationsView.showLoadingDialog();
    }

    /**
     * 结束发送短信
     */
    public void doFinishSendSms() {
        iAuthenticationsView.closeLoadingDialog();
    }

    @Override
    public void onSucceedGetToken(String token,IPresenter iPresenter,String type) {

    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {

    }

    @Override
    public void onCorrectToken(String token, String type) {
        // Example: type "authentications" submits the typed phone and code. Any other type, such
        // as a phone number string from handleSmsBtnClick, asks for an SMS instead.
        if(type.equals("authentications")){
            authenticationsModel.doAuthentications(iAuthenticationsView.getUserNameText(),iAuthenticationsView.getSmsText(),this,token);
        }else{
            authenticationsModel.registerUserIphone(token, type, this);
        }
    }

    @Override
    public void reLogin() {
        iAuthenticationsView.reLogin();
    }

    public void setDataToModel(boolean isNeeded) {
        authenticationsModel.setIsNeeded(isNeeded);
    }

    public void doFailedAuthentication() {

    }

    public void doSucceedAuthentication() {
            iAuthenticationsView.doSucceedAuthentication();
    }

    public void showUserIcon() {
        // All three must hold: the flag from setDataToModel is true, and both the user info and
        // icon strings are non-empty. If any fails, the view's image is left unchanged.
        if (authenticationsModel.isNeeded() && !TextUtils.isEmpty(authenticationsModel.getUserInfo())
                && !TextUtils.isEmpty(authenticationsModel.getUserIcon())) {
            authenticationsModel.showImage(iAuthenticationsView.getUserIcon());
        }
    }

    public ImageView getUserIconWeight() {
        return iAuthenticationsView.getUserIcon();
    }
}
