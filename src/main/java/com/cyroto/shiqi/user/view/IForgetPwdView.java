package com.cyroto.shiqi.user.view;

/**
 * 功能：忘记密码
 */
public interface IForgetPwdView {

    /**
     * 通过URL加地址
     * @param url
     */
    void loadWebViewByUrl(String url);

}
