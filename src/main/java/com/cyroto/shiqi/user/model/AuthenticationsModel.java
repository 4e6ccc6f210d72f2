/*
 * Drives phone verification against the server on port 806 through the shared Volley queue.
 * registerUserIphone asks for an SMS code and, once the server replies, starts a 60-step countdown
 * thread that reports each second to the presenter. doAuthentications and checkSmsText both post
 * the phone number and code to the CAPTCHA endpoint with VerificationType 5. doAuthentications
 * reports success or failure to the presenter, while checkSmsText hands over to
 * NetWorkUtils.checkToken when the code is accepted. init has to run before any request or
 * showImage, because it fills requestQueue, bitmapUtils and config.
 */
package com.cyroto.shiqi.user.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.entity.SmsResponseEntity;
import com.cyroto.shiqi.user.presenter.AuthenticationsPresenter;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.util.request.StringPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model behind the phone verification screen. It sends the SMS code, checks the code against the
 * server and shows the stored user icon. isFinish is cleared when a send or a verification starts,
 * and their callbacks set it back.
 */
public class AuthenticationsModel implements IModel{
    /**
     * Application-wide queue; every request here is added to it, and the host for each URL is read
     * through it.
     */
    private RequestQueue requestQueue;
    private BitmapUtils bitmapUtils;
/**
 * Built in init with user_icon as both the loading and the load-failed drawable.
 */
private BitmapDisplayConfig config;
    private boolean isFinish;
    /**
     * Replaced with a fresh entity of result code -1 on every SMS send reply; nothing here sets
     * any other code.
     */
    private SmsResponseEntity smsResponseEntity;
    /**
     * Read only by checkSmsText, which passes it on to handleNetWork; it changes only through
     * setIsNeeded.
     */
    private boolean isNeeded;



    public void init() {
        this.isFinish = true;
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(MyApplication.getMyApplication().getResources().getDrawable(R.drawable.user_icon));
        config.setLoadFailedDrawable(MyApplication.getMyApplication().getResources().getDrawable(R.drawable.user_icon));
    }

    public SmsResponseEntity getSmsResponseEntity() {
        return smsResponseEntity;
    }

    public void setSmsResponseEntity(SmsResponseEntity smsResponseEntity) {
        this.smsResponseEntity = smsResponseEntity;
    }

    public boolean isNeeded() {
        return isNeeded;
    }

    public void setIsNeeded(boolean isNeeded) {
        this.isNeeded = isNeeded;
    }

    public void registerUserIphone(final String token, String phoneNum, final AuthenticationsPresenter authenticationsPresenter){
        this.isFinish = false;
        authenticationsPresenter.doSendSmsPre();
        String host = NetWorkUtils.getHostRequestUrl(requestQueue);
        String url = host+":806/api/Sms/Send/v2/" + phoneNum +"/smstype/5";
        StringRequest postRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                authenticationsPresenter.doFinishSendSms();
                // The countdown starts on any server reply, even one whose body later fails to
                // parse, but not on a network error.
                sendMessagePostClick(authenticationsPresenter);
                isFinish = true;
                try {
                    // The entity is replaced before parsing, so a parse failure still leaves one
                    // with result code -1.
                    smsResponseEntity = new SmsResponseEntity();
                    smsResponseEntity.setResultcode(-1);
                    JSONObject jsonObject = new JSONObject(response);
                    //验证接口的返回结果
                    if(jsonObject.has("contents")){
                        // A present but null "contents" gets the generic failure toast; a reply
                        // without the key shows nothing.
                        if(!jsonObject.isNull("contents")) {
                            ToastUtil.showToast(jsonObject.getString("contents"));
                        }else {
                            ToastUtil.showToast("获取失败，请稍后尝试");
                        }



                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object gets the same generic failure toast.
                    ToastUtil.showToast("获取失败，请稍后尝试");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error no countdown starts, so the user can ask for a code again
                // right away.
                authenticationsPresenter.doFinishSendSms();
                isFinish = true;
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Content-type", "application/json");
                // A null or empty token sends no Authorization header at all.
                if(!TextUtils.isEmpty(token)) {
                    map.put("Authorization", "Bearer " + token);
                }

                // Produces p="2"; a="1"; v="<versionName>"; u="<uuid>", with the version name from
                // ToolUtils and the application's UUID.
                map.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return map;
            }
        };
        requestQueue.add(postRequest);
    }


    /**
     * Starts a new thread that sleeps one second before each of 60 ticks and calls
     * sendSecondMessage from that thread, so the presenter receives every tick off the main
     * thread. Each call starts its own thread, so two calls run two countdowns side by side. An
     * interrupt only cuts one sleep short, and the loop carries on.
     */
    public void sendMessagePostClick(final AuthenticationsPresenter authenticationsPresenter){
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The first tick arrives after about one second with 59, and the last after about
                // 60 seconds with 0.
                for (int i = 59; i >= 0; i--){
                    final int finalI = i;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    authenticationsPresenter.sendSecondMessage(i,finalI);
                }


            }
        }).start();
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    /**
     * Posts the phone number and code to /api/Account/CAPTCHA, adding the Bearer token when there
     * is one. Each outcome path first calls doFinishSendSms and then ends in either
     * doSucceedAuthentication or doFailedAuthentication.
     */
    public void doAuthentications(final String phoneNum,final String smsNum,final AuthenticationsPresenter authenticationsPresenter,final String token){
        this.isFinish = false;
        authenticationsPresenter.doSendSmsPre();
        String host = NetWorkUtils.getHostRequestUrl(requestQueue);
        String url = host+":806/api/Account/CAPTCHA";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                authenticationsPresenter.doFinishSendSms();
                isFinish = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        int errorCode = jsonObject.getInt("errorCode");
                        httpResultEntity.setErrorCode(errorCode);
                    }
                    if (jsonObject.has("contents")) {
                        String contents = jsonObject.getString("contents");
                        httpResultEntity.setContents(contents);
                    }
                    // Success means errorCode exactly 0. A JSON parse failure calls
                    // doFailedAuthentication.
                    if (httpResultEntity.getErrorCode() != 0) {
                        // Shows the server's own message for any non-zero code before the failure
                        // callback.
                        ToastUtil.showToast(httpResultEntity.getContents());
                        if (httpResultEntity.getErrorCode() == 16){
                        }
                        authenticationsPresenter.doFailedAuthentication();
                    }else {
                        authenticationsPresenter.doSucceedAuthentication();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("验证码验证失败");
                    authenticationsPresenter.doFailedAuthentication();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the presenter leaves its progress state, a toast is shown
                // and the failure callback follows.
                authenticationsPresenter.doFinishSendSms();
                isFinish = true;
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                authenticationsPresenter.doFailedAuthentication();
            }
        })
        {
            @Override
            public String getBodyContentType() {
                // Volley's default params encoding is UTF-8, which gives "application/json;
                // charset=UTF-8".
                return "application/json; charset=" + getParamsEncoding();
            }
            @Override
            public byte[] getBody() throws AuthFailureError {



                // JSONObject.quote adds the quotes and escapes the string, so a code typed as ab"c
                // becomes "ab\"c" and the body stays valid JSON. Phone 13800000000 with code 1234
                // gives {"ObjectId": "13800000000", "CAPTCHA": "1234", "VerificationType": 5}.
                String requestBody ="{\n" +
                        "  \"ObjectId\": " + JSONObject.quote(phoneNum) +",\n" +
                        "  \"CAPTCHA\": " + JSONObject.quote(smsNum) + ",\n" +
                        "  \"VerificationType\": 5\n" + "}";
                return requestBody.getBytes();
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                if(!TextUtils.isEmpty(token)) {
                    map.put("Authorization", "Bearer " + token);
                }

                map.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return map;
            }
        };
        requestQueue.add(postRequest);

    }

    public void showImage(final ImageView userIcon) {
        if(getUserIcon() != null) {
            String userIconValue;
            if (getUserIcon().contains("\"")) {
                String token = getUserIcon();
                // replaceAll removes every double quote, not only the surrounding ones, so
                // "\"/a.png\"" becomes /a.png.
                String newToken = token.replaceAll("\"", "");
                userIconValue = newToken;
            }else {
                userIconValue = getUserIcon();
            }

            bitmapUtils.display(userIcon, NetWorkUtils.getHostRequestUrl(null) + ":806" +  userIconValue +"@official", config, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView Container, String uri, Bitmap bitmap,
                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                    userIcon.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView container, String url, Drawable drawable) {

                    userIcon.setImageResource(R.drawable.shiqi_icon);
                }
            });
        }
    }

    /**
     * Sends the same CAPTCHA body as doAuthentications, but without an Authorization header,
     * presenter progress callbacks or any change to isFinish. A reply without errorCode does
     * nothing, and a network error only shows a toast.
     */
    public void checkSmsText(final String smsText, final String phoneNum, final AuthenticationsPresenter authenticationsPresenter) {
        String host = NetWorkUtils.getHostRequestUrl(requestQueue);
        String url = host+":806/api/Account/CAPTCHA";
        StringPostRequest postRequest = new StringPostRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.has("errorCode")){
                        int resultCode = jsonObject.getInt("errorCode");
                        if(resultCode != 0) {
                            if (jsonObject.has("contents")) {
                                String errorMsg = jsonObject.getString("contents");
                                ToastUtil.showToast(errorMsg);

                            } else {

                                // A non-zero code without "contents" falls back to the generic
                                // verification-failed toast.
                                ToastUtil.showToast("验证码验证失败");
                            }
                        }else {
                            //验证码验证通过
                            handleNetWork("authentications",authenticationsPresenter,isNeeded());
                        }

                    }
                }catch (JSONException e){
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
                return "application/json; charset=" + getParamsEncoding();
            }
            @Override
            public byte[] getBody() throws AuthFailureError {



                String requestBody ="{\n" +
                        "            \"ObjectId\": " + JSONObject.quote(phoneNum) +",\n" +
                        "                \"CAPTCHA\": " + JSONObject.quote(smsText) + ",\n" +
                        "                \"VerificationType\": 5\n" +
                        "        }";
                return requestBody.getBytes();
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return map;
            }

        };

        requestQueue.add(postRequest);

    }

    public String getUserInfo(){
        // Returns null when nothing has been stored under "userInfo".
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo",null);
    }
    public String getUserIcon(){
        return MyApplication.getMyApplication().getSharedPreferences().getString("userIcon",null);
    }
    @Override
    public void handleNetWork(String reFlash,IPresenter hostPresenter,boolean isNeeded) {
        // Hands the queue, presenter, refresh key and flag to NetWorkUtils.checkToken.
        // checkSmsText calls it with the key "authentications".
        NetWorkUtils.checkToken(requestQueue,hostPresenter,reFlash,isNeeded);
    }

}
