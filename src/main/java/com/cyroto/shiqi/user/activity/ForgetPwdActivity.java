/*
 * Shows a password reset web page; ForgetPwdPresenter picks the address and calls back
 * loadWebViewByUrl.
 */
package com.cyroto.shiqi.user.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.user.presenter.ForgetPwdPresenter;
import com.cyroto.shiqi.user.view.IForgetPwdView;

/**
 * 忘记密码：在网页中通过手机验证码重设密码
 */
public class ForgetPwdActivity extends AppCompatActivity implements IForgetPwdView {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfoActivity.setUpScreen(this, R.layout.activity_forget_pwd);
        webView = (WebView) findViewById(R.id.web_view);
        // 表单提交后的页面仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        // Created only after webView is found, because loadWebView may call loadWebViewByUrl
        // immediately.
        new ForgetPwdPresenter(this).loadWebView();
    }

    @Override
    public void loadWebViewByUrl(String url) {
        webView.loadUrl(url);
    }
}
