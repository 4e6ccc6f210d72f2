package com.cyroto.shiqi.user.view;

/**
 * 功能：登录界面
 */
public interface ILoginView {

    /**
     * 获取用户名
     * @return
     */
    String getUserNameText();

    /**
     * 获取用户密码
     * @return
     */
    String getUserPwdText();

    /**
     * 显示密码图标
     */
    void showPwdIcon();

    /**
     * 隐藏密码图标
     */
    void hidePwdIcon();

    /**
     * 显示密码
     */
    void showPwdText();

    /**
     * 隐藏密码
     */
    void hidePwdText();

    /**
     * 显示进度条
     */
    void showLoadingDialog();

    /**
     * 显示登录失败对话框
     */
    void showFailedDialog();

    /**
     * 设置返回值并结束自身
     * @param say
     */
    void doSetResultFinish(int say);

    /**
     * 用户登录失败
     */
    void doFailedLogin();

    /**
     * 结束自身
     */
    void doFinish();
}
