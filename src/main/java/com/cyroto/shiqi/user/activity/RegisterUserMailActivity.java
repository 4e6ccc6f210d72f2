/*
 * Runs the email-based registration screen. It collects a user name, password, email and protocol
 * checkbox, and forwards each tap or password edit to RegisterUserMailPresenter. It also exposes
 * getters, navigation and a loading dialog that the presenter drives through
 * IRegisterUserMailView. As on the phone screen, the presenter is created and initialised before
 * initView binds the widgets, so widget-reading callbacks are only usable after onCreate returns.
 * The loading dialog is kept in a field so that a later closeLoadingDialog call can dismiss the
 * same instance.
 */
package com.cyroto.shiqi.user.activity;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.shiqi.MainActivity;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.settings.AppClauseActivity;
import com.cyroto.shiqi.user.presenter.RegisterUserMailPresenter;
import com.cyroto.shiqi.user.view.IRegisterUserMailView;
import com.cyroto.shiqi.weight.DialogUtils;

public class RegisterUserMailActivity extends AppCompatActivity implements IRegisterUserMailView{
    private CheckBox protocolBtn;  //协议勾选框
    private EditText userNameText;
    private EditText pwdText;
    private EditText emailText;
    private Button registerBtn;
    private TextView phoneRegisterBtn;
    private ImageView showPwdIcon;
    private RegisterUserMailPresenter userMailPresenter;
    private TextView serviceTextBtn;
    /**
     * Holds the dialog from the most recent showLoadingDialog call and stays null until the first
     * such call.
     */
    private Dialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android rejects the feature request.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TRANSLUCENT_STATUS is only available from API 19, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_register_user_mail);
        userMailPresenter = new RegisterUserMailPresenter(this);
        // Widget fields are still null here, so init must not call getters such as getEmailText or
        // showPwdIcon.
        userMailPresenter.init();
        initView();
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        userNameText = (EditText)findViewById(R.id.user_text);
        pwdText = (EditText)findViewById(R.id.pwd_text);
        emailText = (EditText)findViewById(R.id.email_text);
        registerBtn = (Button)findViewById(R.id.next_btn);
        phoneRegisterBtn = (TextView)findViewById(R.id.phone_register);
        protocolBtn = (CheckBox)findViewById(R.id.checkbox);
        serviceTextBtn = (TextView)findViewById(R.id.service);
        showPwdIcon = (ImageView)findViewById(R.id.show_pwd);


        // Hidden at start, and shown only when the presenter calls showPwdIcon.
        showPwdIcon.setVisibility(View.GONE);

        showPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userMailPresenter.handleShowPwdIconClick();
            }
        });
        phoneRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到手机注册页面
                userMailPresenter.handlePhoneRegisterClick();
            }
        });
        // The terms link goes through the presenter rather than calling goServiceActivity
        // directly.
        serviceTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userMailPresenter.handleServiceBtnClick();
            }
        });
        pwdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including changes made in code, so the presenter sees the
                // latest password each time.
                userMailPresenter.handlePwdText();
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter reads the fields through the getters below when this button is
                // tapped.
                userMailPresenter.handleRegisterBtnClick();
            }
        });
    }

    @Override
    public void hidePwdText() {
        // Masks the characters again after showPwdText has revealed them.
        pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void showPwdText() {
        // This method only hides carriage returns, so the password becomes readable text.
        pwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    @Override
    public void goRegisterFormerActivity() {
        // No finish here, so pressing Back on the next step returns to this form.
        Intent intent = new Intent(this, RegisterFormerActivity.class);
        startActivity(intent);
    }

    @Override
    public String getPwdText() {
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
    public String getEmailText() {
        return emailText.getText().toString();
    }

    @Override
    public String getUserNameText() {
        return userNameText.getText().toString();
    }

    @Override
    public boolean isProtocolBtnChecked() {
        return protocolBtn.isChecked();
    }

    @Override
    public void goMainActivity() {
        //跳转到主页
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing keeps this form out of the back stack behind the main screen.
        finish();
    }

    @Override
    public void showLoadingDialog() {
        // Each call overwrites the stored reference, so if two dialogs were shown before one
        // close, only the second would reach closeDialog.
        loadingDialog = DialogUtils.showWaitDialog(this, "正在注册...", false, true);
    }

    @Override
    public void goServiceActivity() {
        // Opens the terms screen on top and leaves this form underneath.
        Intent intent = new Intent(this, AppClauseActivity.class);
        startActivity(intent);
    }

    @Override
    public void closeLoadingDialog() {
        DialogUtils.closeDialog(loadingDialog);
    }

    @Override
    public void reLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // No finish, so this screen remains beneath the login screen.
        startActivity(intent);
    }
}
