/*
 * Collects a user-name text and an SMS code for the first registration step and hands the button
 * clicks to a RegisterFormerPresenter, which reads the inputs back through the getters and drives
 * the other view callbacks. The presenter runs a resend countdown and reports each remaining
 * second through postSecondToHandler, which updates the code button's label and clickability on
 * the main thread; the countdown is cancelled in onDestroy. Continuing sends the trimmed user-name
 * text to RegisterMidActivity, while mail registration and the service terms open their own
 * screens.
 */
package com.cyroto.shiqi.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.settings.AppClauseActivity;
import com.cyroto.shiqi.user.presenter.RegisterFormerPresenter;
import com.cyroto.shiqi.user.view.IRegisterFormerView;
import com.cyroto.shiqi.weight.DialogUtils;

import java.lang.ref.WeakReference;

public class RegisterFormerActivity extends AppCompatActivity implements IRegisterFormerView {

    private EditText userNameText, smsText,conPwdText;
    private Button smsBtn, registerBtn;
    private TextView mailRegisterBtn;
    private TextView serviceTextBtn;
    private RegisterFormerPresenter registerFormerPresenter;
    private Dialog loadingDialog;
    /**
     * Created with the activity on the main thread, so work posted to it runs on that thread; it
     * holds the activity only weakly.
     */
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView adds content, so this call
        // stays above it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The translucent status flag exists only from KitKat on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_register);
        registerFormerPresenter = new RegisterFormerPresenter(this);
        registerFormerPresenter.init();
        initView();
    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped before the activity is torn down so no further ticks reach its
        // views.
        registerFormerPresenter.cancelCountdown();
        super.onDestroy();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterFormerActivity.this.finish();
            }
        });
        userNameText = (EditText) findViewById(R.id.iphone_num);
        smsText = (EditText) findViewById(R.id.sms_num);
        smsBtn = (Button) findViewById(R.id.check_sms);
        registerBtn = (Button) findViewById(R.id.next_btn);
        mailRegisterBtn = (TextView) findViewById(R.id.email_register);
        serviceTextBtn = (TextView) findViewById(R.id.service);
        smsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is passed the literal sms for a code request.
                registerFormerPresenter.handleSmsBtnClick("sms");
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerFormerPresenter.handleRegisterBtnClick();
            }
        });
        serviceTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerFormerPresenter.handleServiceBtnClick();
            }
        });
        mailRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterFormerActivity.this, RegisterUserMailActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Being static, the handler holds no implicit reference to the activity; the weak reference
     * lets a destroyed activity be collected while messages are still queued.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RegisterFormerActivity> weakReference;

        public MyHandler(RegisterFormerActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RegisterFormerActivity activity = weakReference.get();
            // Messages arriving after the activity has been collected are dropped.
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // arg1 is the number of seconds left: 0 puts back the get-code label and
                        // re-enables the button, while for example 45 shows 45 seconds until
                        // resend and blocks taps.
                        if (msg.arg1 == 0) {
                            activity.smsBtn.setText("获取验证码");
                            activity.smsBtn.setClickable(true);
                        } else {
                            activity.smsBtn.setText(msg.arg1 + " 秒后重新发送");
                            activity.smsBtn.setClickable(false);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public String getUserNameText() {
        // Trimmed so leading or trailing spaces never reach the presenter or the next screen.
        return userNameText.getText().toString().trim();
    }

    @Override
    public String getSmsText() {
        return smsText.getText().toString().trim();
    }

    @Override
    public void goRegisterMidActivity() {
        Intent intent = new Intent(RegisterFormerActivity.this, RegisterMidActivity.class);
        // The value is read again at the moment of navigation, so any edit made after the code
        // request is what gets sent.
        intent.putExtra("phone", getUserNameText());
        startActivity(intent);
    }

    @Override
    public void postSecondToHandler(final int i, final int finalI) {
        Message msg = myHandler.obtainMessage();
        msg.arg1 = i;
        // Posting the Runnable moves the button update onto the main thread whatever thread the
        // countdown calls from; finalI is the second shown, with 0 restoring the clickable
        // get-code state.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finalI == 0) {
                    smsBtn.setText("获取验证码");
                    smsBtn.setClickable(true);
                } else {
                    smsBtn.setText(finalI + " 秒后重新发送");
                    smsBtn.setClickable(false);
                }
            }
        });
    }

    @Override
    public void showLoadingDialog() {
        // The wait dialog is kept in a field so closeLoadingDialog can close that same dialog.
        loadingDialog = DialogUtils.showWaitDialog(this, "正在获取验证码...", false, true);
    }

    @Override
    public void closeLoadingDialog() {
        DialogUtils.closeDialog(loadingDialog);
    }

    @Override
    public void goServiceActivity() {
        Intent intent = new Intent(RegisterFormerActivity.this, AppClauseActivity.class);
        startActivity(intent);
    }

}
