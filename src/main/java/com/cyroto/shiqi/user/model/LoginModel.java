/*
 * Handles password login. userLogin posts the user name and password as JSON and parses errorCode,
 * contents and reference into the shared entity. A nonzero errorCode counts as a failure: it is
 * shown or escalated and logged to the server. A zero errorCode passes the credentials to
 * NetWorkUtils.getPublicKeyMethod with the tag "login". doSucceedGetToken later takes the user id
 * and nickname from that same entity and saves them with the token before telling the
 * LoginPresenter. init must run before userLogin, and the reference must come from a parsed
 * response before doSucceedGetToken is useful.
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
import com.cyroto.shiqi.network.entity.ErrorLogEntity;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.ErrorEntityFactory;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.entity.UserReference;
import com.cyroto.shiqi.user.presenter.LoginPresenter;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录处理类
 */
public class LoginModel{

    private RequestQueue requestQueue;
    private SharedPreferences.Editor editor;
    /**
     * Reused for every attempt and only set for keys present in a response. A key missing from a
     * later response therefore keeps the value from an earlier one.
     */
    private HttpResultEntity entity;

    /**
     * Counts rejected logins and one specific IOException. It is reset only by doSucceedGetToken,
     * and a third rejection calls doMoreFailed.
     */
    private int failedCount;
    /**
     * Stored only for callers through setActivityName and getActivityName.
     */
    private String activityName;

    /**
     * Password-visibility state kept for the view. It starts hidden in init.
     */
    private boolean isPwdShowing;

    /**
     * 初始化
     */
    public void init() {
        isPwdShowing = false;
    	failedCount = 0;
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        editor = MyApplication.getMyApplication().getEditor();
        entity = new HttpResultEntity();
    }

    /**
     * 密码是否显示记录
     * @return true 显示 false 隐藏
     */
    public boolean isPwdShowing(){
        return isPwdShowing;
    }

    /**
     * 设置密码是否显示
     * @param isPwdShowing true 显示 false 隐藏
     */
    public void setIsPwdShowing(boolean isPwdShowing){
        this.isPwdShowing = isPwdShowing;
    }

    /**
     * 用户登陆
     * @param userName 用户名
     * @param pwd 密码
     * @param loginPresenter 控制层
     */
    public void userLogin(final String userName, final String pwd, final LoginPresenter loginPresenter){

        // The login request is a POST whose JSON body is built in getBody below.
        String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Account/Login/V2");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        /**
                         * 解析器
                         */
                        try {
                            // A body that is not a JSON object throws here and lands in the outer
                            // catch, which shows a "server busy" toast and reports onFailedLogin.
                            JSONObject object = new JSONObject(response);

                            if (object.has("errorCode")){
                                entity.setErrorCode(object.getInt("errorCode"));
                            }

                            if (object.has("contents")){
                                entity.setContents(object.getString("contents"));
                            }

                            if (object.has("reference")){
                                UserReference userReference = new UserReference();
                                try {
                                    // "reference" is read as text and parsed again. If it is not
                                    // an object, the inner catch prints the error and the login
                                    // continues without a new reference.
                                    JSONObject referenceObject = new JSONObject(object.getString("reference"));

                                    if (referenceObject != null){

                                        if (referenceObject.has("Email")){
                                            userReference.setEmail(referenceObject.getString("Email"));
                                        }

                                        if (referenceObject.has("HasRegistered")){
                                            userReference.setHasRegistered(referenceObject.getBoolean("HasRegistered"));
                                        }

                                        if (referenceObject.has("LoginProvider")){
                                            userReference.setLoginProvider(referenceObject.getString("LoginProvider"));
                                        }

                                        if (referenceObject.has("NickName")){
                                            userReference.setNickName(referenceObject.getString("NickName"));
                                        }

                                        if (referenceObject.has("PhoneNumberConfirmed")){
                                            userReference.setPhoneNumberConfirmed(referenceObject.getBoolean("PhoneNumberConfirmed"));
                                        }

                                        if (referenceObject.has("UserId")){
                                            userReference.setUserId(referenceObject.getString("UserId"));
                                        }

                                        // The entity's reference is replaced only when the inner
                                        // parse reaches this line.
                                        entity.setUserReference(userReference);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }

                            /**
                             * 处理数据
                             */
                            if (entity.getErrorCode() != 0){
                                // A nonzero errorCode means the server rejected the login. For
                                // example, the first two rejections toast the server's contents,
                                // and on the third failedCount is 3, greater than 2, so
                                // doMoreFailed is called instead of the toast.
                                failedCount ++;

                                if(failedCount > 2){
                                    loginPresenter.doMoreFailed();
                                }else {
                                    ToastUtil.showToast(entity.getContents());
                                }

                                // onFailedLogin is called on every rejection, whether or not
                                // doMoreFailed ran.
                                loginPresenter.onFailedLogin();

                                // The log entry records the HTTP status as 200, because the
                                // request itself succeeded, and stores the raw response body.
                                ErrorLogEntity errorLogEntity = ErrorEntityFactory.produceEntityByData(userName,
                                        "用户登录",
                                        String.valueOf(userName),
                                        200,
                                        response,
                                        0);

                                NetWorkUtils.postErrorLog(requestQueue, errorLogEntity);
                            } else {
                                // errorCode 0 does not finish the login here. The user name and
                                // password go to getPublicKeyMethod under the tag "login" for the
                                // token step.
                                NetWorkUtils.getPublicKeyMethod(requestQueue,userName,pwd,loginPresenter,"login");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast("服务器忙，请稍后再试");
                            loginPresenter.onFailedLogin();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // The presenter is told of the failure before any message or log work.
                        loginPresenter.onFailedLogin();

                        // Only this exact message, compared ignoring case, adds to failedCount.
                        // This path never calls doMoreFailed.
                        if (volleyError.getMessage() != null && volleyError.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")){
                            failedCount ++;
                            ToastUtil.showToast("登录失败，请稍后再试");
                        } else {
                            try {
                                ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                            } catch (Exception ignored) {

                            }
                        }

                        // Used when the error carries no response: status 0 and the placeholder
                        // "空".
                        int statusCode = 0;
                        String data = "空";
                        if (volleyError.networkResponse != null) {
                            statusCode = volleyError.networkResponse.statusCode;
                            if (volleyError.networkResponse.data != null)
                                data = new String(volleyError.networkResponse.data);
                        }

                        // This local entity is separate from the field, so the parsed login result
                        // is not touched.
                        ErrorLogEntity entity = ErrorEntityFactory.produceEntityByData(userName,
                                "用户登录",
                                String.valueOf(userName),
                                statusCode,
                                data,
                                0);

                        NetWorkUtils.postErrorLog(requestQueue,entity);


                    }
                }){
                    @Override
                    public String getBodyContentType() {
                        // Declares the body JSON, with the charset taken from Volley's params
                        // encoding.
                        return "application/json; charset=" + getParamsEncoding();
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String,String>();
                        // This request sends no Authorization header, only the App header with the
                        // version name and device UUID.
                        headers.put("App","p=\"2\"; a=\"1\"; v=\""
                                + ToolUtils.getVersionName(MyApplication.getMyApplication())
                                + "\"; u=\"" + MyApplication.getMyApplication().getUUID()+"\"");
                        return headers;
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // JSONObject.quote escapes quotes and backslashes, so a name like a"b is
                        // sent as "a\"b". RememberMe is always true.
                        String sendStr = "{\"UserName\":" + JSONObject.quote(userName) + ",\"Password\":" + JSONObject.quote(pwd) + ",\"RememberMe\":true}";
                        return sendStr.getBytes();
                    }

        };

        // Sent asynchronously, so the outcome arrives only through the listeners above.
        requestQueue.add(stringRequest);
    }

    /**
     * 保存用户登陆的用户名（密码不保存）
     * @param userInfo 用户信息
     */
    private void saveUserInfo(String userInfo){

        // Stays null when userInfo is null or has no comma, and is then written as null.
        String userName = null;

        editor.putString("userInfo",userInfo);

        if (userInfo != null){
            if (userInfo.contains(",")){
                // The user name is the second comma field, trimmed. For example, "42, Bob" gives
                // "Bob", and "42," gives an empty string because of the -1 limit.
                userName = userInfo.split(",", -1)[1].trim();
            }
        }

        editor.putString("username",userName);

        // Any stored password is removed, so only the user name remains.
        editor.remove("password");
        /**
         * 这将触发更新个人中心界面
         */
        editor.putString("shouldRefresh","#");

        // One commit writes userInfo, username, the password removal and the refresh marker
        // together.
        editor.commit();
    }

    /**
     * 处理接收数据成功， 进一步保存这些有用信息
     * @param corToken 传入的Token
     * @param iPresenter 控制层
     */
    public void doSucceedGetToken(String corToken, IPresenter iPresenter) {

        // A successful login resets the failure count that leads to doMoreFailed.
        failedCount = 0;

        String userInfo = null;

        if (entity.getUserReference() != null){
            // Builds "userId,nickname". A null part becomes the text "null", as in "null,Bob".
            userInfo = String.valueOf(entity.getUserReference().getUserId()+ "," + entity.getUserReference().getNickName());
        }

        // Double quotes are stripped, so "\"42\",\"Bob\"" becomes 42,Bob.
        if (userInfo != null && userInfo.contains("\"")){
            userInfo = userInfo.replaceAll("\"","");
        }

        // Stores null as the BlessingCategories object before the new user's info is written.
        ObjectSaveUtil.saveBlessingCategoriesObject("BlessingCategories",null, MyApplication.getMyApplication());

        /**
         * 保存用户登陆信息
         */
        saveUserInfo(userInfo);

        /**
         * 记录Token
         */
        editor.putString("tokenKey",corToken);
        // The token is committed separately, after saveUserInfo's own commit.
        editor.commit();


        // Only a LoginPresenter is moved on. For other presenters the data is saved but no
        // callback runs.
        if (iPresenter instanceof  LoginPresenter){
            /**
             * 活动跳转
             */
            ((LoginPresenter) iPresenter).onSucceedLogin();
        }
    }

    /**
     * 处理接收数据失败
     */
    public void doFailedGetToken() {
        // Shows a toast only. No presenter callback runs and failedCount is unchanged.
        ToastUtil.showToast("网络请求失败");
    }

    /**
     * 记录页面名
     * @param activityName 页面名
     */
    public void setActivityName(String activityName){
        this.activityName = activityName;
    }

    /**
     * 获取页面名
     * @return 页面名
     */
    public String getActivityName(){
        return this.activityName;
    }
}
