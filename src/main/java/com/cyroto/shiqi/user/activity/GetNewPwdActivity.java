/*
 * Handles password reset for a phone number: the user requests an SMS code, types it with a new
 * password, and the activity sends a reset request to the account service. The SMS response is
 * parsed into smsResponseEntity, which the "complete" button reads to check the typed code before
 * calling setNewPwd. After a successful SMS send, a background thread counts down sixty seconds.
 * Each tick is posted through myHandler to the main thread, which keeps the resend button
 * disabled. When the count reaches zero, the stored entity is cleared and the button is enabled
 * again. Email addresses pass validation but cannot yet receive a code.
 */
package com.cyroto.shiqi.user.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.user.entity.SmsResponseEntity;
import com.cyroto.shiqi.util.SystemStatusManager;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewPwdActivity extends AppCompatActivity {
    /**
     * Holds either a phone number or an email address; both buttons validate it with ToolUtils
     * before acting on it.
     */
    private EditText userName;
    private EditText checkText;
    private EditText pwdText;
    private Button completeBtn;
    private RequestQueue requestQueue;
    /**
     * Written by the SMS response listener, read by the complete button, and reset to null when
     * the countdown ends, so a code is only usable during its sixty-second window.
     */
    private SmsResponseEntity smsResponseEntity;
    private Button checkBtn;
    /**
     * Built during field initialisation, so it is bound to the thread creating the activity, which
     * makes runnables posted to it run on the UI thread.
     */
    private MyHandler myHandler = new MyHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_new_pwd);
        setTranslucentStatus(R.color.deep_gray);
        // Must run before initView, because both click listeners send requests through
        // requestQueue.
        init();
        initView();
    }

    private void init() {
        // Uses the application-wide Volley queue rather than creating one per screen.
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetNewPwdActivity.this.finish();
            }
        });
        userName = (EditText) findViewById(R.id.username);
        checkText = (EditText) findViewById(R.id.check_text);
        pwdText = (EditText) findViewById(R.id.new_pwd);
        completeBtn = (Button) findViewById(R.id.complete_btn);
        checkBtn = (Button) findViewById(R.id.check_btn);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order, and each failure shows one toast and stops: account
                // text, phone/email format, code text, a received code, a non-zero code, a
                // matching code, then the new password.
                if (!TextUtils.isEmpty(userName.getText().toString().trim())){
                    if (ToolUtils.isMobileNO(userName.getText().toString())
                            || ToolUtils.isEmail(userName.getText().toString())){
                        if (!TextUtils.isEmpty(checkText.getText().toString().trim())){
                            // Null means no code was requested yet or the countdown already
                            // expired.
                            if (smsResponseEntity == null){
                                Toast.makeText(GetNewPwdActivity.this, "请先获取验证码", Toast.LENGTH_LONG).show();
                            }else {
                                // A verification code of 0 is treated as "no usable code", and the
                                // server's own message is shown instead.
                                if (smsResponseEntity.getVerificationcode() == 0){
                                    Toast.makeText(GetNewPwdActivity.this, smsResponseEntity.getMessage(), Toast.LENGTH_LONG).show();
                                }else {
                                    // This is an exact string comparison against the integer's
                                    // decimal form, so a typed "0123" does not match a code of
                                    // 123, and surrounding spaces also fail.
                                    if (checkText.getText().toString().equals(String.valueOf(smsResponseEntity.getVerificationcode()))){
                                        if (!TextUtils.isEmpty(pwdText.getText().toString().trim())){
                                            // The untrimmed text is sent, so leading or trailing
                                            // spaces become part of the password.
                                            setNewPwd(pwdText.getText().toString());
                                        }else {
                                            ToastUtil.showToast("请输入新密码");
                                        }
                                    }else {
                                        Toast.makeText(GetNewPwdActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }else {
                            ToastUtil.showToast("请输入验证码");
                        }
                    }else {
                        ToastUtil.showToast("请输入正确的手机号或邮箱");
                    }
                }else {
                    ToastUtil.showToast("请输入手机号或邮箱");
                }

            }
        });
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(userName.getText().toString().trim())){
                    // Only a valid phone number triggers an SMS request; a valid email just shows
                    // a notice.
                    if (ToolUtils.isMobileNO(userName.getText().toString())){
                        getPhoneSms(userName.getText().toString());
                    }else if (ToolUtils.isEmail(userName.getText().toString())){
                        ToastUtil.showToast("邮箱验证码接口尚在建设中");
                    }else {
                        ToastUtil.showToast("请输入正确的手机号或邮箱");
                    }
                }else {
                    ToastUtil.showToast("请输入手机号或邮箱");
                }

            }
        });
    }

    /**
     * Posts a JSON body to the SetPassword endpoint and shows a success toast for any non-error
     * response, whatever the response body contains.
     */
    private void setNewPwd(final String newPwd){
        String hostRequestUrl = NetWorkUtils.getHostRequestUrl(requestQueue);
        // The service port is appended to the host returned by NetWorkUtils, so that host must not
        // already carry a port.
        String url = hostRequestUrl+":806/api/Account/SetPassword";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ToastUtil.showToast("密码修改成功");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley builds the body when it sends the request, so the phone and code fields
                // are read at that moment, not at click time.
                JSONObject requestBody = new JSONObject();
                try {
                    requestBody.put("PhoneNumber", userName.getText().toString());
                    requestBody.put("CAPTCHA", checkText.getText().toString());
                    requestBody.put("NewPassword", newPwd);
                    // The confirmation field always gets the same value as the new password,
                    // because the screen has only one password input.
                    requestBody.put("ConfirmPassword", newPwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return requestBody.toString().getBytes();
            }

        };
        requestQueue.add(stringRequest);

    }

    /**
     * Sends a GET request that asks the server to text a code to phoneNum; the number is put
     * straight into the URL path.
     */
    private void getPhoneSms(String phoneNum){
        String  hostRequestUrl = NetWorkUtils.getHostRequestUrl(requestQueue);
        String url = hostRequestUrl+":806/api/Sms/Send/"+phoneNum+"/smstype/1";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // A fresh entity replaces the old one before parsing, so after a JSONException
                    // it is still non-null and holds only the fields set before the failing key.
                    smsResponseEntity = new SmsResponseEntity();
                    JSONObject jsonObject = new JSONObject(s);
                    smsResponseEntity.setMessage(jsonObject.getString("message"));
                    smsResponseEntity.setResultcode(jsonObject.getInt("resultcode"));
                    smsResponseEntity.setTicket(jsonObject.getInt("ticket"));
                    smsResponseEntity.setVerificationcode(jsonObject.getInt("verificationcode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A result code of 0 means success, and only then does the resend countdown start.
                if (smsResponseEntity.getResultcode() != 0){
                    Toast.makeText(GetNewPwdActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                }else {
                    sendMessagePostClick();
                    Toast.makeText(GetNewPwdActivity.this, "获取成功", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(GetNewPwdActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // This request is a GET, so it carries this header but no body.
                headers.put("Content-type","application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }


    /**
     * Runs the sixty-second resend lockout on a new thread, so the one-second sleeps never block
     * the UI thread.
     */
    public void sendMessagePostClick(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // There are sixty ticks, from 59 down to 0, each after a one-second sleep. The
                // button first reads 59 seconds about 1 s after the tap and is re-enabled at about
                // 60 s.
                for (int i = 59; i >= 0; i--){
                    Message msg = myHandler.obtainMessage();
                    msg.arg1 = i;
                    // The loop variable is copied into an effectively final local so the posted
                    // runnable can read the value for this tick.
                    final int finalI = i;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Posting through myHandler moves the button update onto the UI thread,
                    // because views may not be touched from this worker thread.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalI == 0){
                                // Clearing the entity here makes the complete button ask for a new
                                // code once the lockout ends.
                                smsResponseEntity = null;
                                checkBtn.setText("获取验证码");
                                checkBtn.setClickable(true);
                            }else {
                                checkBtn.setText(finalI + " 秒后重新发送");
                                checkBtn.setClickable(false);
                            }

                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Takes effect only on KitKat and later; on older versions the window keeps its default status
     * bar.
     */
    private void setTranslucentStatus(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemStatusManager systemStatusManager = new SystemStatusManager(this);
            systemStatusManager.setStatusBarTintEnabled(true);
            systemStatusManager.setStatusBarTintResource(colorId);
            // Makes the content respect system window insets so it is not drawn under the
            // now-translucent status bar.
            getWindow().getDecorView().setFitsSystemWindows(true);
        }
    }
    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity in
     * memory; messages arriving after collection are ignored.
     */
    private static class MyHandler extends Handler{
        private final WeakReference<GetNewPwdActivity> weakReference;
        public MyHandler(GetNewPwdActivity activity){
            weakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GetNewPwdActivity activity = weakReference.get();
            if (activity != null){
                // For what 0, arg1 is the number of seconds left. Zero resets the button and
                // clears the SMS entity, as the countdown runnable does.
                switch (msg.what){
                    case 0:
                        if (msg.arg1 == 0){
                            activity.smsResponseEntity = null;
                            activity.checkBtn.setText("获取验证码");
                            activity.checkBtn.setClickable(true);
                        }else {
                            activity.checkBtn.setText(msg.arg1 + " 秒后重新发送");
                            activity.checkBtn.setClickable(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
