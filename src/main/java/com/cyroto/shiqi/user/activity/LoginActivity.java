/*
 * Signs the user in with a username and password through LoginPresenter and links to registration
 * and password reset. onCreate prepares the window, creates the presenter and calls init before
 * initView wires listeners to it. The presenter reads both fields through the getters, shows or
 * hides the eye icon and the password as the text changes, and ends each attempt through doFinish,
 * doSetResultFinish or doFailedLogin, which all close the dialog opened by showLoadingDialog. A
 * "forResult" extra switches the presenter to the result-code path used by doSetResultFinish.
 */
package com.cyroto.shiqi.user.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.user.presenter.LoginPresenter;
import com.cyroto.shiqi.user.view.ILoginView;
import com.cyroto.shiqi.weight.DialogUtils;

/**
 * 登录界面：用户名与密码登录，可进入注册与忘记密码
 */
public class LoginActivity extends AppCompatActivity implements ILoginView {

    private EditText userNameText;
    private EditText pwdText;
    private ImageView showPwdIcon;
    private Dialog loadingDialog;
    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if content is
        // already set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_login);
        loginPresenter = new LoginPresenter(this);
        loginPresenter.init();
        // 加持详情页以forResult请求登录，登录后返回结果码2
        if (getIntent().getBooleanExtra("forResult", false)) {
            loginPresenter.setActivityName("PlusInfoActivity");
        }
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userNameText = (EditText) findViewById(R.id.user_text);
        pwdText = (EditText) findViewById(R.id.pwd_text);
        showPwdIcon = (ImageView) findViewById(R.id.show_pwd);
        Button loginBtn = (Button) findViewById(R.id.login_btn);
        TextView registerBtn = (TextView) findViewById(R.id.register_btn);

        // Starts hidden; the presenter shows it later through showPwdIcon as the password changes.
        showPwdIcon.setVisibility(View.GONE);
        showPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPresenter.handlePwdShow();
            }
        });
        pwdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, deletions included, so the presenter can re-decide the
                // icon each time the field changes, even when it is cleared.
                loginPresenter.handlePwdChange();
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPresenter.userLogin();
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterFormerActivity.class));
            }
        });
        findViewById(R.id.forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
            }
        });
    }

    @Override
    public String getUserNameText() {
        // Only the username is trimmed, so "  bob " is sent as "bob"; the password is returned
        // exactly as typed.
        return userNameText.getText().toString().trim();
    }

    @Override
    public String getUserPwdText() {
        return pwdText.getText().toString();
    }

    @Override
    public void showPwdIcon() {
        showPwdIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePwdIcon() {
        showPwdIcon.setVisibility(View.GONE);
    }

    @Override
    public void showPwdText() {
        // Swapping transformation methods toggles between plain and masked characters without
        // changing the text.
        pwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    @Override
    public void hidePwdText() {
        pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void showLoadingDialog() {
        loadingDialog = DialogUtils.showWaitDialog(this, "正在登录...", false, true);
    }

    @Override
    public void showFailedDialog() {
        // Closes nothing itself; the loading dialog is closed only by doFailedLogin, doFinish or
        // doSetResultFinish.
        new AlertDialog.Builder(this)
                .setTitle("登录失败")
                .setMessage("用户名或密码多次输入错误，请确认后再试")
                .setPositiveButton("确定", null)
                .show();
    }

    @Override
    public void doSetResultFinish(int say) {
        // Closed before finish so the dialog is not left attached to a finishing window.
        DialogUtils.closeDialog(loadingDialog);
        // The caller chooses the code, e.g. 2 on the forResult path, whereas doFinish always
        // returns RESULT_OK.
        setResult(say);
        finish();
    }

    @Override
    public void doFailedLogin() {
        // Only the dialog closes; the screen stays open with both fields filled for another try.
        DialogUtils.closeDialog(loadingDialog);
    }

    @Override
    public void doFinish() {
        DialogUtils.closeDialog(loadingDialog);
        setResult(RESULT_OK);
        finish();
    }
}
