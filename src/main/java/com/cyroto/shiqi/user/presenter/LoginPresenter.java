/*
 * Drives the login screen. userLogin reads the username and password from the view and shows a
 * toast for whichever is empty first. Otherwise it opens the loading dialog and hands both values
 * to LoginModel, with itself as the callback. A successful login ends in onSucceedLogin, which
 * chooses how to close the screen from the activity name stored through setActivityName.
 * LoginModel also holds the password-visibility flag that handlePwdShow toggles.
 */
package com.cyroto.shiqi.user.presenter;

import android.text.TextUtils;

import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.model.LoginModel;
import com.cyroto.shiqi.user.view.ILoginView;
import com.cyroto.shiqi.util.ToastUtil;

/**
 * 登录
 */
public class LoginPresenter implements IPresenter{
    private ILoginView iLoginView;

    private LoginModel loginModel;


    public LoginPresenter(ILoginView iLoginView) {
        this.iLoginView = iLoginView;
        this.loginModel = new LoginModel();
    }

    /**
     * 用户登录
     */
    public void userLogin() {
        String username = iLoginView.getUserNameText();
        String pwd = iLoginView.getUserPwdText();
        if(TextUtils.isEmpty(username))
            ToastUtil.showToast("请输入用户名");
        else if(TextUtils.isEmpty(pwd)){
            ToastUtil.showToast("请输入密码");
        }else{
            iLoginView.showLoadingDialog();
            loginModel.userLogin(username,pwd,this);
        }
    }

    /**
     * 登陆成功后的回调函数
     */
    public void onSucceedLogin() {
        // Only a caller named "PlusInfoActivity" gets result code 2 back. An empty or different
        // name just finishes the screen.
        if(!TextUtils.isEmpty(loginModel.getActivityName())&&loginModel.getActivityName().equals("PlusInfoActivity")){
            iLoginView.doSetResultFinish(2);
        }else{
            iLoginView.doFinish();
        }
    }

    /**
     * 切换密码的显示与隐藏
     */
    public void handlePwdShow() {
        // The model's flag is the only record of whether the password is visible. Each tap flips
        // it and makes the view match.
        if(loginModel.isPwdShowing()){
            loginModel.setIsPwdShowing(false);
            iLoginView.hidePwdText();
        }else{
            loginModel.setIsPwdShowing(true);
            iLoginView.showPwdText();
        }
    }

    /**
     * 初始化
     */
    public void init() {
        loginModel.init();
    }

    /**
     * 处理密码框的按钮显示与否
     */
    public void handlePwdChange() {
        // Shows the toggle icon while the password field has at least one character, and hides it
        // when the field is empty.
        if(iLoginView.getUserPwdText().length()>0){
            iLoginView.showPwdIcon();
        }else{
            iLoginView.hidePwdIcon();
        }
    }

    /**
     * 登录失败时，弹出对话框
     */
    public void doMoreFailed() {
        iLoginView.showFailedDialog();
    }

    /**
     * 登录失败时
     */
    public void onFailedLogin() {
        iLoginView.doFailedLogin();
    }

    @Override
    public void onSucceedGetToken(String token,IPresenter iPresenter,String type) {
        loginModel.doSucceedGetToken(token,iPresenter);
    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {
        // Tells both the view and the model about the failure, the view first.
        iLoginView.doFailedLogin();
        loginModel.doFailedGetToken();
    }

    @Override
    public void onCorrectToken(String token, String type) {
        // userLogin reads both fields again, so the retry sends whatever the view holds now.
        userLogin();
    }

    @Override
    public void reLogin() {
        iLoginView.doFailedLogin();
    }

    public void setActivityName(String str) {
        loginModel.setActivityName(str);
    }
}
