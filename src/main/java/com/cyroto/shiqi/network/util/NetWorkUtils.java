/*
 * Runs the app's server calls through a Volley RequestQueue. checkToken judges a cached access
 * token, and getPublicKeyMethod then getTokenMethod fetch an RSA key and exchange the encrypted
 * password for a new token; failures become error logs posted to the FeedBacks endpoint. Every URL
 * comes from getHostRequestUrl, which picks a domain or an IP host from the time handleRequestHost
 * last recorded, and which also uploads any saved TimeOutErrorEntity. State is shared through the
 * application's SharedPreferences keys "tokenKey", "requestTime" and "isPostTimeoutError".
 */
package com.cyroto.shiqi.network.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.entity.ErrorLogEntity;
import com.cyroto.shiqi.network.entity.TimeOutErrorEntity;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.InternetUtil;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.RSAUtils;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.request.StringPostRequest;

import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkUtils {

    /**
     * Reads "tokenKey" as token,expiryMillis, the same shape getTokenMethod passes to
     * onSucceedGetToken. It answers through one presenter callback: onCorrectToken with the token,
     * onCorrectToken with null, or reLogin when isNeeded is true and no usable token exists.
     */
    public static void checkToken(final RequestQueue requestQueue, final IPresenter iPresenter, final String type, final boolean isNeeded){
        final SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        final SharedPreferences.Editor editor = MyApplication.getMyApplication().getEditor();
        String tokenKey = sharedPreferences.getString("tokenKey", null);
        // A missing key, or one without a comma, falls to the else branch below, which mirrors the
        // expired-token handling.
        if(tokenKey != null && tokenKey.contains(",")){
            long time = Long.valueOf(tokenKey.split(",")[1]);
            //如果时间在当前8小时内说明未过期
            if(ToolUtils.getLongTime() - 8 * 60 * 60 * 1000 < time){
                String token = tokenKey.split(",")[0];
                iPresenter.onCorrectToken(token, type);
            }else {//请求凭证已过期,判断是否需要重新登录
                if(isNeeded) {
                    ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                    // Credentials are cleared and "shouldRefresh" is set to "#", and commit writes
                    // them synchronously before reLogin runs.
                    editor.putString("userInfo",null);
                    editor.putString("username", null);
                    editor.putString("password", null);
                    editor.putString("shouldRefresh","#");
                    editor.commit();
                    iPresenter.reLogin();
                }else {
                    // Callers that do not require a login go on with a null token instead of being
                    // sent to reLogin.
                    iPresenter.onCorrectToken(null, type);
                }
            }

        }else {
            if(isNeeded) {
                ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                editor.putString("userInfo",null);
                editor.putString("username", null);
                editor.putString("password", null);
                editor.putString("shouldRefresh","#");
                editor.commit();
                iPresenter.reLogin();
            }else {
                iPresenter.onCorrectToken(null, type);
            }
        }
    }
    /**
     * This is step one of login. It POSTs the user name as JSON to the PublicKey endpoint, and on
     * success hands the raw response body and the plain password to getTokenMethod.
     */
    public static void getPublicKeyMethod(final RequestQueue requestQueue, final String userName, final String password, final IPresenter iPresenter, final String type) {
        final String url = String.valueOf(getHostRequestUrl(requestQueue) + ":806/api/Account/PublicKey");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        getTokenMethod(requestQueue, response, userName, password, iPresenter, type);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The presenter hears of the failure first. The log then carries the HTTP status
                // and body, or 0 and "空" when the error has no network response, as with a
                // timeout.
                iPresenter.onFailedGetToken(iPresenter);
                int responseCode = 0;
                String responseData = "空";

                if(volleyError.networkResponse != null){
                    responseCode = volleyError.networkResponse.statusCode;
                    if(volleyError.networkResponse.data != null){
                        responseData = new String(volleyError.networkResponse.data);
                    }
                }
                // "获取公钥" is not an exempt subject in the factory, so the logged user name is cut
                // to 10 characters, and String.valueOf turns a null name into "null".
                ErrorLogEntity errorLogEntity = ErrorEntityFactory.produceEntityByData(userName, "获取公钥",
                        String.valueOf(userName), responseCode, responseData, 0);
                postErrorLog(requestQueue, errorLogEntity);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // JSONObject.quote supplies the surrounding quotes and escapes characters inside
                // the user name, while the Password value here is a fixed literal, not the
                // password parameter.
                String param ="{\"UserName\": " + JSONObject.quote(userName) + "," +
                        "\"Password\": \"sample string 2\"," +
                        "\"RememberMe\":true}";
                return param.getBytes();

            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * This is step two of login. It turns the public-key response into an RSA key, encrypts the
     * password, and POSTs UserName, Password and grant_type=password as request parameters to the
     * Token endpoint.
     */
    public static void getTokenMethod(final RequestQueue requestQueue, final String response, final String userName, final String password, final IPresenter iPresenter, final String type) {
        // The key arrives as a quoted string, so all double quotes are stripped before
        // rsaParameters parses out the modulus and exponent.
        String responseStr = response.replaceAll("\"", "");
        String rsaPwd = null;
        try {
            HashMap<String, String> pubMap = RSAUtils.rsaParameters(responseStr);
            // If no key parameters are parsed, the method returns before any request is made, and
            // the presenter gets no callback at all.
            if(pubMap == null){
                return;
            }
            //生成公钥
            RSAPublicKey pub = (RSAPublicKey) RSAUtils.getPublicKeyFromXml(pubMap.get("modulus"),pubMap.get("exponent"));
            //RSA加密密码
            rsaPwd = RSAUtils.encryptWithRSA(password, pub);
        } catch (Exception e) {
            // An exception while building the key or encrypting is only printed, and rsaPwd then
            // reaches the Password parameter as null.
            e.printStackTrace();
        }
        //post提交数据
        final String url =  String.valueOf(getHostRequestUrl(requestQueue) + ":806/api/Token");
        StringPostRequest stringRequest = new StringPostRequest(url, new Response.Listener<String>() {
            public void onResponse(String response) {
                String accessToken = null;
                // expiresTime stays 0 when the response has no ".expires" field, which gives a
                // tokenKey such as "abc,0".
                long expiresTime = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.has("access_token"))
                        accessToken = jsonObject.getString("access_token");
                    if(jsonObject.has(".expires")){
                        String timeStr = jsonObject.getString(".expires");
                        Date date = ToolUtils.changeGMTToDate(timeStr);
                        // An unparseable expiry date ends the handler with no presenter callback,
                        // neither success nor failure.
                        if(date == null) return;
                        expiresTime = date.getTime();
                    }
                    if(accessToken != null) {
                        // Token and expiry millis are joined with a comma, as in "abc,5000", which
                        // is the format checkToken splits.
                        String tokenKey = String.valueOf(accessToken + "," + expiresTime);
                        iPresenter.onSucceedGetToken(tokenKey, iPresenter, type);
                    }else iPresenter.onFailedGetToken(iPresenter);
                } catch (JSONException e) {
                    // A malformed JSON body is only printed, so the presenter hears nothing in
                    // this case either.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                iPresenter.onFailedGetToken(iPresenter);
                int responseCode = 0;
                String responseData = "空";
                if(volleyError.networkResponse != null){
                    responseCode = volleyError.networkResponse.statusCode;
                    if(volleyError.networkResponse.data != null){
                        responseData = new String(volleyError.networkResponse.data);
                    }
                }
                // "用户认证" is one of the subjects exempt from truncation, so this log keeps the full
                // user name.
                ErrorLogEntity errorLogEntity = ErrorEntityFactory.produceEntityByData(userName, "用户认证",
                        String.valueOf(userName), responseCode, responseData, 0);
                postErrorLog(requestQueue, errorLogEntity);
            }
        });
        stringRequest.putParams("UserName",userName);
        stringRequest.putParams("Password",rsaPwd);
        stringRequest.putParams("grant_type", "password");
        requestQueue.add(stringRequest);
    }

    /**
     * Uploads an ErrorLogEntity to the FeedBacks endpoint and ignores the outcome, since both
     * listeners are empty. A null queue falls back to the application's shared RequestQueue.
     */
    public static void postErrorLog(RequestQueue requestQueue, final ErrorLogEntity errorLogEntity){
        if(requestQueue == null){
            requestQueue = MyApplication.getMyApplication().getRequestQueue();
        }
        String url = String.valueOf(getHostRequestUrl(requestQueue) + ":806/api/FeedBacks");
        StringPostRequest stringRequest = new StringPostRequest(url, new Response.Listener<String>() {
            public void onResponse(String response) {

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
                // The JSON is built by hand with each string value between quote marks. It depends
                // on ErrorEntityFactory having turned double quotes into single quotes in Body and
                // Response.
                String param = "{\n  " +
                        "\"Id\": " + errorLogEntity.getId() + ",\n  " +
                        "\"UserId\": \"" + errorLogEntity.getUserId() + "\",\n  " +
                        "\"Category\": " + errorLogEntity.getCategory() + ",\n  " +
                        "\"Subject\": \"" + errorLogEntity.getSubject() + "\",\n  " +
                        "\"Body\": \"" + errorLogEntity.getBody() + "\",\n  " +
                        "\"CreateTime\": \"" + errorLogEntity.getCreateTime() + "\",\n  " +
                        "\"Response\": \"" + errorLogEntity.getResponse() + "\",\n  " +
                        "\"ResponseUserId\": \"" + errorLogEntity.getResponseUserId() + "\"\n}";
                return param.getBytes();

            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Chooses the base host for every endpoint. Whenever a TimeOutErrorEntity is saved, it also
     * tries to upload it to the host just chosen, so calling this method can send a request.
     */
    public static String getHostRequestUrl(RequestQueue requestQueue){
        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        SharedPreferences.Editor editor = MyApplication.getMyApplication().getEditor();

        long curTime = ToolUtils.getLongTime();
        // "requestTime" is written by handleRequestHost. When none is recorded it reads as 0, the
        // gap is huge and the domain is chosen.
        long lastRequestTime = sharedPreferences.getLong("requestTime", 0);
        TimeOutErrorEntity timeOutErrorEntity = ObjectSaveUtil.readTimeOutErrorEntity("TimeOutErrorEntity", MyApplication.getMyApplication());
        String url;
        //距上次记录超过30分钟用域名,否则用IP地址
        if((curTime - lastRequestTime) / 1000 / 60 > 30){
            // The gap is floored to whole minutes, so the domain is used only from 31 minutes on.
            // A 30 min 59 s gap gives 1,859,000 / 1000 / 60 = 30, which is not above 30, so the IP
            // host is picked.
            if(timeOutErrorEntity != null)
                postTimeoutErrorInfo(requestQueue, "http://api.example", timeOutErrorEntity, editor);
            url = "http://api.example";
        }else {
            if(timeOutErrorEntity != null)
                postTimeoutErrorInfo(requestQueue, "http://203.0.113.10", timeOutErrorEntity, editor);
            url = "http://203.0.113.10";
        }
        return url;
    }
    /**
     * Sends the saved snapshot one post at a time. "isPostTimeoutError" is committed as true
     * before the request and reset to false by either listener, so calls made while a post is
     * pending do nothing.
     */
    public static void postTimeoutErrorInfo(RequestQueue requestQueue, String hostUrl, final TimeOutErrorEntity timeOutErrorEntity, final SharedPreferences.Editor editor){
        boolean isPostTimeoutError = MyApplication.getMyApplication().getSharedPreferences().getBoolean("isPostTimeoutError", false);
        //只有为false的时候才去回发超时错误信息
        if(!isPostTimeoutError) {
            editor.putBoolean("isPostTimeoutError", true);
            editor.commit();
            if(requestQueue == null){
                requestQueue = MyApplication.getMyApplication().getRequestQueue();
            }
            String url = String.valueOf(hostUrl + ":806/api/FeedBacks");
            StringPostRequest stringRequest = new StringPostRequest(url, new Response.Listener<String>() {
                public void onResponse(String response) {
                    // Only a successful post deletes the saved entity. After a failure it stays
                    // stored and is sent again on a later getHostRequestUrl call.
                    editor.putBoolean("isPostTimeoutError", false);
                    editor.commit();
                    //发送成功即删除
                    ObjectSaveUtil.saveTimeOutErrorEntity("TimeOutErrorEntity", null, MyApplication.getMyApplication());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                   editor.putBoolean("isPostTimeoutError", false);
                    editor.commit();
                }
            }){
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=" + getParamsEncoding();
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // These keys are lower camel case, unlike the capitalized keys postErrorLog
                    // sends to the same FeedBacks path.
                    String param = "{\n  " +
                            "\"userInfo\": \"" + timeOutErrorEntity .getUserInfo()+ "\",\n  " +
                            "\"netType\": \"" + timeOutErrorEntity.getNetType()+ "\",\n  " +
                            "\"hardwareInfo\": \"" + timeOutErrorEntity.getHardwareInfo() + "\",\n  " +
                            "\"systemInfo\": \"" + timeOutErrorEntity.getSystemInfo() + "\",\n  " +
                            "\"appVersion\": \"" + timeOutErrorEntity.getAppVersion() + "\"\n}";
                    return param.getBytes();

                }
            };
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Gathers network type, phone and system descriptions, app version name and the stored
     * "userInfo" into a TimeOutErrorEntity and saves it for postTimeoutErrorInfo. It then stamps
     * "requestTime", so getHostRequestUrl uses the IP host until more than 30 whole minutes pass.
     */
    public static void handleRequestHost() {
        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        String netType =  InternetUtil.getNetworkState(MyApplication.getMyApplication());
        String hardwareInfo = getPhoneInfo();
        String systemInfo = getHandSetInfo();
        String appVersion = ToolUtils.getVersionName(MyApplication.getMyApplication());
        String userInfo = sharedPreferences.getString("userInfo", null);
        TimeOutErrorEntity timeOutErrorEntity = new TimeOutErrorEntity();
        timeOutErrorEntity.setAppVersion(appVersion);
        timeOutErrorEntity.setHardwareInfo(hardwareInfo);
        timeOutErrorEntity.setNetType(netType);
        timeOutErrorEntity.setSystemInfo(systemInfo);
        timeOutErrorEntity.setUserInfo(userInfo);
        //保存超时错误信息并记录本次时间
        ObjectSaveUtil.saveTimeOutErrorEntity("TimeOutErrorEntity", timeOutErrorEntity, MyApplication.getMyApplication());
        SharedPreferences.Editor editor = MyApplication.getMyApplication().getEditor();
        editor.putLong("requestTime", ToolUtils.getLongTime());
        editor.commit();
    }
    /**
     * Builds a comma-separated description of brand, model, Android release, IMEI, IMSI and SIM
     * operator name. The TelephonyManager identifier reads need the READ_PHONE_STATE permission.
     */
    public static String getPhoneInfo(){
        TelephonyManager tm = (TelephonyManager) MyApplication.getMyApplication().getSystemService(Context.TELEPHONY_SERVICE);
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String imei = tm.getDeviceId();
        String imsi = tm.getSubscriberId();
        String serviceName = tm.getSimOperatorName();
        StringBuilder phoneInfo = new StringBuilder();
        phoneInfo.append("品牌: " + brand);
        phoneInfo.append(",型号: " + model);
        phoneInfo.append(",版本: " + "Android " +  Build.VERSION.RELEASE);
        phoneInfo.append(",IMEI: " + imei);
        phoneInfo.append(",IMSI: " + imsi);
        phoneInfo.append(",运营商: " + serviceName);
        return  String.valueOf(phoneInfo);
    }
    /**
     * Shorter description used as systemInfo: model, the SDK level in the older Build.VERSION.SDK
     * string form, and the release.
     */
    private static String getHandSetInfo() {
        StringBuilder info = new StringBuilder();
        info.append("手机型号:").append(Build.MODEL);
        info.append(",SDK版本:").append(Build.VERSION.SDK);
        info.append(",系统版本:").append(Build.VERSION.RELEASE);
        return String.valueOf(info);
    }

}
