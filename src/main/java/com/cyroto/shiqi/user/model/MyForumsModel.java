/*
 * Loads the signed-in user's forum posts from the server ten at a time into one shared list, and
 * deletes a post by setting its status to 2 on the server. Callers go through handleNetWork, which
 * passes token checking to NetWorkUtils.checkToken; doSucceedGetToken then saves the token and
 * picks the action from the type string: -1 reloads the first page, and any other number is the
 * list index to delete. Each request goes on the app's Volley queue, and its callback updates
 * answerEntities and asks the presenter to redraw. init must run before any other method, because
 * it sets up the list, preferences, editor and queue.
 */
package com.cyroto.shiqi.user.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.presenter.MyForumsPresenter;
import com.cyroto.shiqi.util.RSAUtils;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.util.request.StringPostRequest;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyForumsModel implements IModel{


    private SharedPreferences sharedPreferences;
    private RequestQueue requestQueue;
    private SharedPreferences.Editor editor;
    /**
     * Screen width in pixels, read once in init; this class only stores it and returns it.
     */
    private int width;
    /**
     * Held for the caller through the getter and setter; nothing in this class reads it.
     */
    private int lastVisibleItem;
    /**
     * The same instance is handed out by getMyForumEntities and changed in place by the load and
     * delete callbacks, so the presenter sees each change without getting a new list.
     */
    private List<AnswerEntity> answerEntities;

    /**
     * Calling init again replaces answerEntities with a new list, so any reference the caller got
     * earlier from getMyForumEntities stops receiving updates.
     */
    public void init() {
        width = ToolUtils.getScreenWidth(MyApplication.getMyApplication());
        answerEntities = new ArrayList<>();
        this.sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        this.editor = MyApplication.getMyApplication().getEditor();
        this.requestQueue = MyApplication.getMyApplication().getRequestQueue();
    }

    /**
     * Returns the live field rather than a copy, so the caller and the network callbacks share and
     * change the same list.
     */
    public List<AnswerEntity> getMyForumEntities() {
        return answerEntities;
    }

    // pageNum == Integer.MAX_VALUE means loading the first page (refresh)
    public void getUserForumsData(final int pageNum, final MyForumsPresenter myForumsPresenter,final String token,boolean isCorrectToken){
        // The spinner is started before the login check, so the early return below has to stop it
        // again.
        myForumsPresenter.doStartRefreshing();
        // Loading needs a saved "userInfo" value that contains a comma; if it is missing or has no
        // comma, a toast asks the user to log in and no request is sent.
        if (getUserInfo() == null || !getUserInfo().contains(",")){
            ToastUtil.showToast("请先登录");
            myForumsPresenter.doStopRefreshing();
            return;
        }
        // For a refresh the URL ends in /Ref/2147483647/Size/10/Category/0, so the page number
        // fills the Ref segment and each page holds up to 10 posts.
        final String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/ForumPosts/MyPosts/Ref/" + pageNum + "/Size/10"
                + "/Category/0";
        // This three-argument StringRequest constructor uses GET.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                myForumsPresenter.doStopRefreshing();
                myForumsPresenter.onSucceedNetWork();
                boolean isRefresh = false;
                // && binds tighter than ||, so each of the three clauses means first page plus one
                // empty form of the body: a null body, "[]" or "null".
                if (pageNum == Integer.MAX_VALUE && response == null || pageNum == Integer.MAX_VALUE && response.equals("[]") || pageNum == Integer.MAX_VALUE && response.equals("null")){
                    ToastUtil.showToast("您尚未发表任何问答");
                }
                // On a refresh the old rows are cleared only once the response has arrived, so
                // they stay on screen while the request runs; later pages are appended after them.
                if (pageNum == Integer.MAX_VALUE && answerEntities.size() > 0){
                    answerEntities.clear();
                }
                try {
                    // A body of "null" is not a JSON array, so this line throws and control goes
                    // straight to the finally block.
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject json;
                    for (int i = 0; i < jsonArray.length(); ++i){
                        json = jsonArray.getJSONObject(i);
                        AnswerEntity answerEntity = new AnswerEntity();
                        // Each field is copied only when its key is present, so missing keys leave
                        // the entity's default. A key whose value has the wrong type makes the
                        // getter throw, which ends the loop; rows added before it stay in the
                        // list.
                        if (json.has("ForumPostId")){
                            answerEntity.setForumPostId(json.getInt("ForumPostId"));
                        }
                        if (json.has("FollowId")){
                            answerEntity.setFollowId(json.getInt("FollowId"));
                        }
                        if (json.has("MainCategoryId")){
                            answerEntity.setMainCategoryId(json.getInt("MainCategoryId"));
                        }
                        if (json.has("UserId")){
                            answerEntity.setUserId(json.getString("UserId"));
                        }
                        if (json.has("Email")){
                            answerEntity.setEmail(json.getString("Email"));
                        }
                        if (json.has("UserName")){
                            answerEntity.setUserName(json.getString("UserName"));
                        }
                        if (json.has("Images")){
                            answerEntity.setImages(json.getString("Images"));
                        }
                        if (json.has("Image")){
                            answerEntity.setImage(json.getString("Image"));
                        }
                        if (json.has("Levels")){
                            answerEntity.setLevels(json.getInt("Levels"));
                        }
                        if (json.has("Date")){
                            answerEntity.setDate(json.getString("Date"));
                        }
                        if (json.has("Status")){
                            answerEntity.setStatus(json.getInt("Status"));
                        }
                        if (json.has("Permission")){
                            answerEntity.setPermission(json.getInt("Permission"));
                        }
                        if (json.has("ReadCount")){
                            answerEntity.setReadCount(json.getInt("ReadCount"));
                        }
                        if (json.has("VoteCount")){
                            answerEntity.setVoteCount(json.getInt("VoteCount"));
                        }
                        if (json.has("Priority")){
                            answerEntity.setPriority(json.getInt("Priority"));
                        }
                        if (json.has("IsTop")){
                            answerEntity.setIsTop(json.getBoolean("IsTop"));
                        }
                        if (json.has("IsHot")){
                            answerEntity.setIsHot(json.getBoolean("IsHot"));
                        }
                        if (json.has("Subject")){
                            answerEntity.setSubject(json.getString("Subject"));
                        }
                        if (json.has("Body")){
                            answerEntity.setBody(json.getString("Body"));
                        }
                        if (json.has("RowNumber")){
                            answerEntity.setRowNumber(json.getInt("RowNumber"));
                        }
                        if (json.has("FloorNumber")){
                            answerEntity.setFloorNumber(json.getInt("FloorNumber"));
                        }
                        if (json.has("Keywords")){
                            answerEntity.setKeyWords(json.getString("Keywords"));
                        }
                        if (json.has("ReplyCount")){
                            answerEntity.setReplyCount(json.getInt("ReplyCount"));
                        }
                        // Rows are appended in the order the server returns them.
                        answerEntities.add(answerEntity);
                    }
                    // This catches an empty first page that parses to a length-0 array even though
                    // its text is not exactly "[]", such as "[ ]".
                    if (pageNum == Integer.MAX_VALUE && jsonArray.length() == 0){
                        ToastUtil.showToast("您尚未发表任何问答");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally{
                    // On a later page an empty body means there is nothing left to load, and the
                    // user is told so.
                    if (pageNum != Integer.MAX_VALUE && response == null || pageNum != Integer.MAX_VALUE && response.equals("null") || pageNum != Integer.MAX_VALUE && response.equals("[]")){
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }
                    // Because this is set in finally, the presenter is asked to redraw even when
                    // parsing stopped partway through.
                    isRefresh = true;
                }
                if (isRefresh){
                    myForumsPresenter.doDataChangeNotify();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Building the message is wrapped in a try so that an exception there cannot stop
                // the spinner from being stopped and the failure from being reported below.
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                myForumsPresenter.doStopRefreshing();
                myForumsPresenter.onFailedNetWork();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers=new HashMap<String, String>();
                headers.put("Content-type", "application/json");
                // With an empty or null token no Authorization header is sent at all, rather than
                // a bare "Bearer ".
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                // The App header carries the app's version name and the device UUID, each quoted
                // inside one header value.
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication())
                        + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        // The request runs asynchronously; Volley delivers both callbacks on the main thread,
        // which is where the list and the presenter are touched.
        requestQueue.add(stringRequest);
    }

    /**
     * pos must be a valid index into answerEntities now. The row it points at is removed only
     * after the server accepts the change to Status 2.
     */
    public void delUserForumsData(final MyForumsPresenter myForumsPresenter,final String token,boolean isCorrectToken,final int pos){
        // The entity is captured now and removed by reference on success, so the right row goes
        // away even if the list shifts while the request is pending. If a refresh has replaced the
        // rows in the meantime, the removal does nothing.
        final AnswerEntity delEntity = answerEntities.get(pos);
        // For example, post 57 becomes a PUT to .../ForumPosts/57/Status/2.
        String strUrl = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/ForumPosts/" + delEntity.getForumPostId() + "/Status/2";
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")){
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")){
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    }
                    // The server's contents text is shown whether or not the change succeeded.
                    ToastUtil.showToast(httpResultEntity.getContents());
                    // Only errorCode 0 removes the row and asks the presenter to redraw; any other
                    // code leaves the list as it was.
                    if (httpResultEntity.getErrorCode() == 0){
                        answerEntities.remove(delEntity);
                        myForumsPresenter.doDataChangeNotify();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only a toast is shown; the list and the presenter are left
                // untouched.
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers=new HashMap<String, String>();
                headers.put("Content-type", "application/json");
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication())
                        + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server for its public key for this user name and passes the raw response text,
     * together with the password and pos, on to getTokenMethod. Errors from this request are
     * ignored.
     */
    private void getPublicKeyMethod(final String userName, final String password,final MyForumsPresenter myForumsPresenter,final int pos){
        final String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Account/PublicKey";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getTokenMethod(response,userName,password,myForumsPresenter,pos);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // JSONObject.quote escapes the user name for JSON, and String.valueOf turns a null
                // name into the text "null". The password argument is not written into this body;
                // it goes on to getTokenMethod.
                String params = "{\"UserName\": " + JSONObject.quote(String.valueOf(userName))
                        + ",\"Password\": \"sample string 2\",\"RememberMe\":true}";
                // getBytes uses the platform default charset, which on Android is UTF-8.
                return params.getBytes();
            }
        };

        requestQueue.add(stringRequest);
    }

    private void getTokenMethod(String response, final String userName, String password, final MyForumsPresenter myForumsPresenter,final int pos){
        String modulus;
        String exponent;
        // The key arrives as a JSON string literal, so its surrounding quotes are stripped before
        // it is parsed.
        String publicKey = response.replaceAll("\"", "");
        RSAPublicKey rsaPublicKey;
        String encryptedString = null;
        try {
            HashMap<String,String> paramsMap = RSAUtils.rsaParameters(publicKey);
            // If the key text cannot be split into modulus and exponent, the method stops here and
            // no token request is sent.
            if (paramsMap == null)
                return;
            modulus = paramsMap.get("modulus");
            exponent = paramsMap.get("exponent");
            rsaPublicKey = (RSAPublicKey) RSAUtils.getPublicKeyFromXml(modulus, exponent);
            // If any step in this block throws, encryptedString stays null and the token request
            // below is still sent, with a null Password value.
            encryptedString = RSAUtils.encryptWithRSA(password, rsaPublicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Token";
        StringPostRequest stringPostRequest = new StringPostRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String token = null;
                String expires = null;
                long expiresTime = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("access_token")) {
                        token = jsonObject.getString("access_token");
                    }
                    // .expires is parsed as a GMT date into epoch milliseconds; if it cannot be
                    // parsed, the callback returns without going any further.
                    if (jsonObject.has(".expires")) {
                        expires = jsonObject.getString(".expires");
                        Date date = ToolUtils.changeGMTToDate(expires);
                        if (date == null)
                            return;
                        expiresTime = date.getTime();
                    }
                    if (token != null) {
                        // The result has the form token then comma then milliseconds; when
                        // .expires is absent the time stays 0, so a token abc gives "abc,0".
                        expires = token + "," + expiresTime;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // These go as form parameters through StringPostRequest, using the OAuth password grant
        // with the encrypted password.
        stringPostRequest.putParams("UserName", userName);
        stringPostRequest.putParams("Password", encryptedString);
        stringPostRequest.putParams("grant_type", "password");
        requestQueue.add(stringPostRequest);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getLastVisibleItem() {
        return lastVisibleItem;
    }

    public void setLastVisibleItem(int lastVisibleItem) {
        this.lastVisibleItem = lastVisibleItem;
    }

    /**
     * The value is read fresh from preferences on every call and is null if it was never saved.
     */
    private String getUserInfo(){
        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        String info = sharedPreferences.getString("userInfo",null);
        return info;
    }

    public void doSucceedGetToken(String token, IPresenter iPresenter, String type) {
        // commit writes synchronously, so the token is saved before the request below reads it.
        editor.putString("tokenKey",token);
        editor.commit();
        // A type string that is not a number makes Integer.valueOf throw NumberFormatException.
        // For presenters other than MyForumsPresenter, the token is saved and nothing else
        // happens.
        int pos = Integer.valueOf(type);
        if (iPresenter instanceof MyForumsPresenter){
            if (pos == -1)
                getUserForumsData(Integer.MAX_VALUE,(MyForumsPresenter) iPresenter,token,true);
            else
                delUserForumsData((MyForumsPresenter) iPresenter,token,true,pos);
        }
    }

    @Override
    public void handleNetWork(String type,IPresenter iPresenter, boolean isToken) {
        // The type string and isToken are passed through unchanged; what happens after the token
        // check is up to NetWorkUtils.checkToken.
        NetWorkUtils.checkToken(requestQueue, iPresenter, type,isToken);
    }

    public void handleOnResumeRefresh(MyForumsPresenter myForumsPresenter) {
        String isDeleteOption = sharedPreferences.getString("isDeleteSucceed",null);
        // The flag is reset to "n" before the reload starts, so one "y" triggers exactly one
        // refresh of the first page.
        if (isDeleteOption != null && isDeleteOption.contains("y")){
            editor.putString("isDeleteSucceed","n");
            editor.commit();
            handleNetWork("getData@" + Integer.MAX_VALUE,myForumsPresenter,true);
        }
    }
}
