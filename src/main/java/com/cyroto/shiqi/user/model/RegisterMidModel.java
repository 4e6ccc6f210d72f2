/*
 * Posts a phone registration and, on success, starts token retrieval with the same username and
 * password; the token then arrives at doSucceedGetToken, which stores the login data in shared
 * preferences and asks the presenter to open the main screen. init must run first, because it sets
 * the shared request queue and preferences editor. postRegister and onRegisterResult are protected
 * so another registration route can reuse the request and react to its outcome. userInfo is the
 * state that links the two steps: written on a successful reply, read when the token arrives.
 */
package com.cyroto.shiqi.user.model;

import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.util.ErrorEntityFactory;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.presenter.RegisterMidPresenter;
import com.cyroto.shiqi.user.presenter.RegisterUserMailPresenter;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册处理类：注册后用同一账号取得Token并保存登录信息
 */
public class RegisterMidModel {

    /**
     * Both come from the application object, so requests and saved settings are shared with the
     * rest of the app.
     */
    private RequestQueue requestQueue;
    private SharedPreferences.Editor editor;
    private String phoneNum;
    private boolean isPwdShowing;
    /**
     * Null until a successful registration; afterwards "UserId,NickName", e.g. "42,Tom".
     */
    private String userInfo;

    public void init() {
        isPwdShowing = false;
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        editor = MyApplication.getMyApplication().getEditor();
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public boolean isPwdShowing() {
        return isPwdShowing;
    }

    public void setIsPwdShowing(boolean isPwdShowing) {
        this.isPwdShowing = isPwdShowing;
    }

    /**
     * 手机注册
     */
    public void registerUser(String phone, String user, String pwd, RegisterMidPresenter registerMidPresenter) {
        // JSONObject.quote escapes the value, so phone "123" becomes the fragment
        // "PhoneNumber":"123"; a null phone becomes the text "null".
        postRegister("Phone", "\"PhoneNumber\":" + JSONObject.quote(String.valueOf(phone)), user, pwd,
                "手机注册", registerMidPresenter);
    }

    /**
     * 提交注册，成功后获取公钥与Token（其后由doSucceedGetToken保存登录信息）
     * @param way 注册方式（Phone 或 Email）
     * @param wayField 注册方式的JSON字段
     */
    protected void postRegister(String way, final String wayField, final String userName, final String pwd,
                                final String subject, final IPresenter iPresenter) {
        // E.g. way "Phone" gives the host followed by ":806/api/Account/Register/Phone".
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Account/Register/" + way;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing errorCode throws JSONException and ends in the catch below with
                    // the busy message.
                    if (object.getInt("errorCode") != 0) {
                        // Shows the server's contents text, or the default text if there is none.
                        ToastUtil.showToast(object.optString("contents", "注册失败"));
                        onRegisterResult(false, iPresenter);
                        // Business failures are logged with status 200 and the raw reply body.
                        NetWorkUtils.postErrorLog(requestQueue, ErrorEntityFactory.produceEntityByData(userName,
                                subject, String.valueOf(userName), 200, response, 0));
                    } else {
                        JSONObject reference = new JSONObject(object.getString("reference"));
                        // Both keys are required; if either is missing, the catch below reports
                        // failure even though the server said the call succeeded.
                        userInfo = reference.getString("UserId") + "," + reference.getString("NickName");
                        onRegisterResult(true, iPresenter);
                        // The token request is asynchronous; onRegisterResult has already run, and
                        // the outcome arrives later through doSucceedGetToken or doFailedGetToken.
                        NetWorkUtils.getPublicKeyMethod(requestQueue, userName, pwd, iPresenter, "register");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("服务器忙，请稍后再试");
                    onRegisterResult(false, iPresenter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Reported first, so the presenter hears of the failure even if building the
                // message fails.
                onRegisterResult(false, iPresenter);
                // Any exception from building the message is swallowed so the error log below is
                // still sent.
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception ignored) {
                }
                // With no network response, e.g. a timeout or no connection, the log gets status 0
                // and the placeholder body.
                int statusCode = 0;
                String data = "空";
                if (volleyError.networkResponse != null) {
                    statusCode = volleyError.networkResponse.statusCode;
                    if (volleyError.networkResponse.data != null)
                        data = new String(volleyError.networkResponse.data);
                }
                NetWorkUtils.postErrorLog(requestQueue, ErrorEntityFactory.produceEntityByData(userName,
                        subject, String.valueOf(userName), statusCode, data, 0));
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Volley's default params encoding gives "application/json; charset=UTF-8".
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Built from fixed fields, the app's version name and the device UUID from the
                // application object.
                headers.put("App", "p=\"2\"; a=\"1\"; v=\""
                        + ToolUtils.getVersionName(MyApplication.getMyApplication())
                        + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Built by hand with every value quoted, e.g.
                // {"PhoneNumber":"123","UserName":"bob","Password":"pw","ConfirmPassword":"pw"};
                // the password fills both fields.
                String sendStr = "{" + wayField + ",\"UserName\":" + JSONObject.quote(userName)
                        + ",\"Password\":" + JSONObject.quote(pwd)
                        + ",\"ConfirmPassword\":" + JSONObject.quote(pwd) + "}";
                return sendStr.getBytes();
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 注册请求结束（手机注册不需处理）
     */
    protected void onRegisterResult(boolean succeed, IPresenter iPresenter) {
    }

    /**
     * 取得Token后，像登录一样保存用户信息，并进入主页
     */
    public void doSucceedGetToken(String token, IPresenter iPresenter) {
        // Overwrites the cached blessing categories with null under the same key.
        ObjectSaveUtil.saveBlessingCategoriesObject("BlessingCategories", null, MyApplication.getMyApplication());
        editor.putString("userInfo", userInfo);
        // Takes the text after the first comma, trimmed, e.g. "42, Tom" gives "Tom".
        editor.putString("username", userInfo.split(",")[1].trim());
        // Registration stores the token but no password.
        editor.remove("password");
        editor.putString("shouldRefresh", "#");
        editor.putString("tokenKey", token);
        // commit writes synchronously, so everything is saved before the main screen opens.
        editor.commit();
        // Only these two presenter types navigate; for any other IPresenter the data is saved but
        // the screen stays.
        if (iPresenter instanceof RegisterMidPresenter) {
            ((RegisterMidPresenter) iPresenter).handleGoMainActivity();
        } else if (iPresenter instanceof RegisterUserMailPresenter) {
            ((RegisterUserMailPresenter) iPresenter).handleGoMainActivity();
        }
    }

    /**
     * Only shows a toast; registration has already succeeded and saved settings are not changed.
     */
    public void doFailedGetToken() {
        ToastUtil.showToast("网络请求失败");
    }
}
