/*
 * Sends an SMS code to a phone number for registration, then checks the code the user enters with
 * the server. A successful send response starts a background thread that ticks from 59 down to 0,
 * once per second, reporting each tick to the presenter; starting a new countdown or calling
 * cancelCountdown interrupts the old one. isFinish is false while the send request is pending and
 * true once either callback runs. init must be called first, because it sets the request queue.
 */
package com.cyroto.shiqi.user.model;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.user.entity.SmsResponseEntity;
import com.cyroto.shiqi.user.presenter.RegisterFormerPresenter;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.util.request.StringPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFormerModel {

    /**
     * Replaced with a new, empty entity on each successful send response; no fields are filled in
     * here.
     */
    private SmsResponseEntity smsResponseEntity;
    private boolean isFinish;
    private RequestQueue requestQueue;
    /**
     * At most one countdown runs at a time, because a new one cancels the previous thread before
     * starting.
     */
    private Thread countdownThread;

    public void init(){
        isFinish = true;
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
    }

    public SmsResponseEntity getSmsResponseEntity() {
        return smsResponseEntity;
    }

    public void setSmsResponseEntity(SmsResponseEntity smsResponseEntity) {
        this.smsResponseEntity = smsResponseEntity;
    }

    public void registerUserIphone(final String phoneNum,final RegisterFormerPresenter registerFormerPresenter){
        isFinish = false;
        registerFormerPresenter.doSendSmsPre();
        // For example, phone number 123 gives a GET to .../Sms/Send/V2/123/smstype/1.
        String url1 = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Sms/Send/V2/" + phoneNum + "/smstype/1";
        StringRequest stringRequest = new StringRequest(url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The countdown starts on any successful HTTP response, even when the body reports
                // a failure or cannot be parsed.
                registerFormerPresenter.doFinishSendSms();
                sendMessagePostClick(registerFormerPresenter);
                isFinish = true;
                try {
                    smsResponseEntity = new SmsResponseEntity();
                    JSONObject jsonObject = new JSONObject(response);
                    // A null contents value shows a generic failure toast, and a body with no
                    // contents key shows no toast at all.
                    if (jsonObject.has("contents")){
                        if (!jsonObject.isNull("contents"))
                            ToastUtil.showToast(jsonObject.getString("contents"));
                        else
                            ToastUtil.showToast("获取失败，请稍后尝试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("获取失败，请稍后尝试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                registerFormerPresenter.doFinishSendSms();
                isFinish = true;
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Content-type","application/json");
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication())
                        + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    // counts down the wait before another SMS can be requested, one tick per second
    public void sendMessagePostClick(final RegisterFormerPresenter registerFormerPresenter){
        cancelCountdown();
        countdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread sleeps before each tick, so the first callback comes after one second
                // with 59 and the last, after sixty seconds, with 0. Both arguments carry the same
                // value, and the calls run on this background thread, not the main thread.
                for (int i = 59; i >= 0; i--){
                    final int finalI = i;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    registerFormerPresenter.sendSecondMessage(i,finalI);
                }
            }
        });
        countdownThread.start();
    }

    // stops a running countdown, e.g. when the screen is destroyed
    public void cancelCountdown(){
        // The null check lets this be called when no countdown has ever started; clearing the
        // field makes a second call do nothing.
        if (countdownThread != null){
            countdownThread.interrupt();
            countdownThread = null;
        }
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public void checkSmsText(final String smsText, final String phoneNum, final RegisterFormerPresenter registerFormerPresenter){
        String url2 = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Account/CAPTCHA";
        StringPostRequest stringPostRequest = new StringPostRequest(url2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // errorCode 0 opens the next registration screen, and a non-zero code shows
                    // the server's contents or a default failure message. If errorCode is missing,
                    // nothing happens.
                    if (jsonObject.has("errorCode")){
                        int errorCode = jsonObject.getInt("errorCode");
                        if (errorCode != 0){
                            if (jsonObject.has("contents")){
                                String contents = jsonObject.getString("contents");
                                ToastUtil.showToast(contents);
                            } else{
                                ToastUtil.showToast("验证码验证失败");
                            }
                        } else{
                            registerFormerPresenter.goRegisterMidActivity();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("验证码验证失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }){
            @Override
            public String getBodyContentType() {
                // The body is raw JSON rather than form parameters, so the content type is
                // overridden to match.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                // Only the App header is sent; this request carries no Authorization header.
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication())
                        + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // For example, phone 123 with code 4567 gives {"ObjectId": "123", "CAPTCHA":
                // "4567", "VerificationType": 1}. quote escapes both values, and the line breaks
                // and spaces do not change the parsed JSON.
                String params = "{\n" +
                        "            \"ObjectId\": " + JSONObject.quote(String.valueOf(phoneNum)) + ",\n" +
                        "                \"CAPTCHA\": " + JSONObject.quote(String.valueOf(smsText)) + ",\n" +
                        "                \"VerificationType\": 1\n" +
                        "        }";
                return params.getBytes();
            }
        };
        requestQueue.add(stringPostRequest);
    }
}
