/*
 * Drives a phone-number and SMS-code verification screen, where button clicks are forwarded to an
 * AuthenticationsPresenter that reads the inputs back through the view getters and calls the view
 * methods to update the screen. The countdown text on the SMS button, the loading dialog, and the
 * success popup are all changed through these callbacks. On success the popup is shown over a
 * touch-absorbing mask and a dimmed window, and dismissing it restores both. The layout must be
 * set and initView run before showUserIcon, because the presenter gets the icon view from this
 * activity.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.user.presenter.AuthenticationsPresenter;
import com.cyroto.shiqi.user.view.IAuthenticationsView;
import com.cyroto.shiqi.weight.DialogUtils;
import com.cyroto.shiqi.weight.RoundImageView;

import java.lang.ref.WeakReference;

public class AuthenticationActivity extends AppCompatActivity implements IAuthenticationsView {
    private AuthenticationsPresenter authenticationsPresenter;
    private EditText userNameText;
    private EditText smsText;
    private Button smsBtn;
    private Button registerBtn;
    private FrameLayout zheZhaoLayout;
    private PopupWindow popupWindow;
    private RoundImageView userIcon;
    /**
     * Created during field initialisation, so its no-argument Handler constructor binds it to the
     * looper of the thread that builds the activity.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Kept so that closeLoadingDialog can close the same dialog that showLoadingDialog opened.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_authentication);
        authenticationsPresenter = new AuthenticationsPresenter(this);
        authenticationsPresenter.init();
        // If the launching intent has no "isNeeded" extra, false is passed.
        authenticationsPresenter.setDataToModel(getIntent().getBooleanExtra("isNeeded", false));
        initView();
        // Runs after initView, because initView assigns the userIcon field that getUserIcon
        // returns.
        authenticationsPresenter.showUserIcon();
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
        userNameText = (EditText) findViewById(R.id.iphone_num);
        smsText = (EditText) findViewById(R.id.sms_num);
        smsBtn = (Button) findViewById(R.id.check_sms);
        registerBtn = (Button) findViewById(R.id.next_btn);
        zheZhaoLayout = (FrameLayout) findViewById(R.id.zhezhao);
        userIcon = (RoundImageView) findViewById(R.id.user_icon);
        // The empty listener makes the mask consume taps while it is visible, so controls
        // underneath cannot be used while the success popup is up.
        zheZhaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        smsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticationsPresenter.handleSmsBtnClick("sms");
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticationsPresenter.handleRegisterBtnClick();
            }
        });
    }

    @Override
    public String getUserNameText() {
        // The input is trimmed, so a field that holds only spaces comes back as an empty string.
        return userNameText.getText().toString().trim();
    }

    @Override
    public String getSmsText() {
        return smsText.getText().toString().trim();
    }

    @Override
    public void postSecondToHandler(int seconds, final int finalSeconds) {
        Message msg = myHandler.obtainMessage();
        msg.arg1 = seconds;
        // Posting to myHandler runs the button update on that handler's looper thread rather than
        // on the caller's thread.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finalSeconds == 0){
                    smsBtn.setText("获取验证码");
                    smsBtn.setClickable(true);
                }else {
                    smsBtn.setText(finalSeconds + " 秒后重新发送");
                    smsBtn.setClickable(false);
                }
            }
        });
    }

    @Override
    public void showLoadingDialog() {
        loadingDialog = DialogUtils.showWaitDialog(AuthenticationActivity.this, "正在验证中...", false, true);
    }

    @Override
    public void closeLoadingDialog() {
        DialogUtils.closeDialog(loadingDialog);
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public void doSucceedAuthentication() {
        // getPopWindow has already shown the popup, shown the mask and dimmed the window. This
        // listener undoes the mask and the alpha when the popup closes.
        popupWindow = getPopWindow();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                zheZhaoLayout.setVisibility(View.GONE);
                WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                wmlp.alpha = 1.0f;
                getWindow().setAttributes(wmlp);
            }
        });
    }

    @Override
    public void reLogin() {
        // Starts the login screen without finishing this one, so back navigation returns here.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public RoundImageView getUserIcon() {
        return userIcon;
    }

    @Override
    protected void onDestroy() {
        // Dismissing a popup that is still showing before destruction keeps the window from
        // outliving its activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }


    public PopupWindow getPopWindow() {
        zheZhaoLayout.setVisibility(View.VISIBLE);
        // Any popup still on screen is closed before the field is replaced, so only one popup is
        // open at a time.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View view = LayoutInflater.from(AuthenticationActivity.this).inflate(R.layout.authentication_ok_layout, null);
        TextView sureBtn = (TextView) view.findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before finish so that the dismiss listener restores the mask and
                // alpha first.
                popupWindow.dismiss();
                finishSelf();
            }
        });
        popupWindow = new PopupWindow(view, (int) getResources().getDimension(R.dimen.seventy_five_w), (int) getResources().getDimension(R.dimen.twenty_five_h));
        // With neither focus nor outside touch, the popup cannot be closed by tapping elsewhere,
        // so the sure button is the only way out.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // Sets the alpha of the whole activity window to 0.6 so the screen behind the popup looks
        // dimmed.
        wmlp.alpha = 0.6f;
        getWindow().setAttributes(wmlp);
        popupWindow.showAtLocation((View) findViewById(R.id.toolbar), Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    private static class MyHandler extends Handler {
        /**
         * A weak reference lets the activity be collected even while messages are still queued. In
         * that case handleMessage finds null and does nothing.
         */
        private final WeakReference<AuthenticationActivity> weakReference;

        public MyHandler(AuthenticationActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final AuthenticationActivity activity = weakReference.get();
            if (activity != null) {
                // Only what == 0 is handled, and it applies the same zero or countdown rule to
                // arg1 as postSecondToHandler.
                switch (msg.what) {
                    case 0:
                        if (msg.arg1 == 0){
                            activity.smsBtn.setText("获取验证码");
                            activity.smsBtn.setClickable(true);
                        }else {
                            activity.smsBtn.setText(msg.arg1 + " 秒后重新发送");
                            activity.smsBtn.setClickable(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
