/*
 * Runs a registration screen that takes a user name, a password and a protocol checkbox. Every
 * user action goes to RegisterMidPresenter, and the presenter reads the fields and triggers
 * navigation back through the IRegisterMidView methods. The presenter is created and initialised
 * before initView looks up the widgets, so the view methods that touch widgets only work once
 * onCreate has finished. Tapping the eye icon, editing the password, tapping the email link and
 * tapping register each become exactly one presenter call.
 */
package com.cyroto.shiqi.user.activity;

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
import com.cyroto.shiqi.user.presenter.RegisterMidPresenter;
import com.cyroto.shiqi.user.view.IRegisterMidView;

public class RegisterMidActivity extends AppCompatActivity implements IRegisterMidView{
    private CheckBox protocolBtn;  //协议勾选框
    private EditText userNameText;
    private EditText pwdText;
    private Button registerBtn;
    private TextView emailRegisterBtn;
    private RegisterMidPresenter registerMidPresenter;
    private boolean isPwdShowing;
    private ImageView showPwdIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, because Android throws if a window
        // feature is requested after the content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so this check applies the flag only
        // where the platform supports it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_register_mid);
        registerMidPresenter = new RegisterMidPresenter(this);
        // Runs while every widget field is still null, so init must not reach back into getters
        // such as getPwdText or into showPwdIcon.
        registerMidPresenter.init();
        initView();
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The toolbar back arrow just closes this screen and returns to whatever started
                // it.
                finish();
            }
        });
        userNameText = (EditText)findViewById(R.id.user_text);
        pwdText = (EditText)findViewById(R.id.pwd_text);
        registerBtn = (Button)findViewById(R.id.register_btn);
        emailRegisterBtn = (TextView)findViewById(R.id.email_register);
        protocolBtn = (CheckBox)findViewById(R.id.checkbox);
        showPwdIcon = (ImageView)findViewById(R.id.show_pwd);


        // The eye icon starts hidden and changes only when the presenter calls showPwdIcon or
        // hidePwdIcon.
        showPwdIcon.setVisibility(View.GONE);

        showPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerMidPresenter.handleShowPwdIconClick();
            }
        });
        emailRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerMidPresenter.handleEmailRegisterBtnClick();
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
                // Fires after every change to the password text, including changes made in code,
                // so the presenter re-checks the current value on each keystroke.
                registerMidPresenter.handlePwdTextClick();
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerMidPresenter.handleRegisterBtnClick();
            }
        });
    }
    @Override
    public Intent getActionIntent() {
        return getIntent();
    }

    @Override
    public void hidePwdText() {
        // Masks each character, undoing showPwdText.
        pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void showPwdText() {
        // HideReturnsTransformationMethod only hides carriage returns, so the password is shown as
        // plain readable text.
        pwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    @Override
    public void goRegisterUserMailActivity() {
        // Finishing here means that pressing Back on the email screen does not return to this one.
        Intent intent = new Intent(this, RegisterUserMailActivity.class);
        startActivity(intent);
        finish();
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
    public String getUserNameText() {
        return userNameText.getText().toString();
    }

    @Override
    public boolean isProtocolBtnCheck() {
        return protocolBtn.isChecked();
    }

    @Override
    public void goMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void showLoadingDialog() {

    }

    @Override
    public void reLogin() {
        // Unlike the other navigation methods this does not call finish, so this screen stays on
        // the back stack beneath the login screen.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
