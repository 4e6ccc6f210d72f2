/*
 * Loads the web page whose URL ForgetPwdModel supplies into the view's web view, which is the only
 * thing this presenter does.
 */
package com.cyroto.shiqi.user.presenter;

import com.cyroto.shiqi.user.model.ForgetPwdModel;
import com.cyroto.shiqi.user.view.IForgetPwdView;

public class ForgetPwdPresenter {
    private IForgetPwdView iForgetPwdView;

    private ForgetPwdModel forgetPwdModel;

    public ForgetPwdPresenter(IForgetPwdView iForgetPwdView) {
        this.iForgetPwdView = iForgetPwdView;
        this.forgetPwdModel = new ForgetPwdModel();
    }

    public void loadWebView() {
        iForgetPwdView.loadWebViewByUrl(forgetPwdModel.getWebUrl());
    }
}
