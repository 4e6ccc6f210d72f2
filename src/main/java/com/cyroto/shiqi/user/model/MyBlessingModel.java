/*
 * Backs a list of the signed-in user's own blessings (JiaChiEntity) and sends the Volley requests
 * that load pages of them, delete one, and add or cancel a like on one. Each response is reported
 * back through a MyBlessingPresenter callback, and the presenter refreshes the view. The user id
 * comes from the first comma-separated field of the "userInfo" preference, and the pos arguments
 * are indexes into the shared jiaChiEntities list. init() must run before any request, because it
 * fills the queue, the preferences and the list. Every request sends an "App" header, and most
 * also send a bearer token when one is passed in.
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
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.presenter.MyBlessingPresenter;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IModel so the presenter can also route the token check through handleNetWork.
 */
public class MyBlessingModel implements IModel {

    /**
     * The queue comes from the application object in init(), so requests from here share the
     * app-wide queue.
     */
    private RequestQueue requestQueue;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Only stored and returned for the presenter or view; no request in this class reads it.
     */
    private int lastVisibleItem;
    /**
     * Screen width from ToolUtils, read once in init(); it can be overwritten through setWidth.
     */
    private int width;
    /**
     * Every pos argument below indexes this list, so the entry must still be at that index when a
     * request is built.
     */
    private List<JiaChiEntity> jiaChiEntities;

    /**
     * Must be called first: the request methods and saveOptions use these fields directly, and
     * they stay null until this runs.
     */
    public void init() {
        width = ToolUtils.getScreenWidth(MyApplication.getMyApplication());
        jiaChiEntities = new ArrayList<>();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
    }
    public int getLastVisibleItem() {
        return lastVisibleItem;
    }

    public void setLastVisibleItem(int lastVisibleItem) {
        this.lastVisibleItem = lastVisibleItem;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Returns the live list, so the caller sees every add, clear and remove made by the response
     * handlers.
     */
    public List<JiaChiEntity> getJiaChiEntities() {
        return jiaChiEntities;
    }

    /**
     * The anonymous callbacks read the field when they run, so a pending response acts on
     * whichever list is set at that moment.
     */
    public void setJiaChiEntities(List<JiaChiEntity> jiaChiEntities) {
        this.jiaChiEntities = jiaChiEntities;
    }

    // 删除用户的加持数据
    public void deleteUserBlessing(final int pos, final MyBlessingPresenter myBlessingPresenter, final String token, boolean isSure) {
        // Counts as signed in only when "userInfo" exists and contains a comma; for "123,name" the
        // user id is "123".
        if (getUserInfo() != null && getUserInfo().contains(",")){
            // Throws IndexOutOfBoundsException if pos is outside the current list.
            final JiaChiEntity deletedEntity = jiaChiEntities.get(pos);
            // With blessing id 42 and user id 123 this builds host +
            // ":806/api/Blessings/Delete/42/UserId/123".
            String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)
                    + ":806/api/Blessings/Delete/" + deletedEntity.getBlessingId()
                    + "/UserId/" + getUserInfo().split(",")[0]);

            // A PUT with no getBody override, so the server reads both ids from the path alone.
            StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Success is judged only by the response text containing "BlessingId"; any
                    // other body is reported as failure.
                    if (response != null && response.contains("BlessingId")) {
                        ToastUtil.showToast("成功删除该条加持");
                        // The entry is captured when the URL is built and matched by BlessingId
                        // here, so a refresh in between does not change which entry is removed.
                        for (int i = 0; i < jiaChiEntities.size(); i++) {
                            if (jiaChiEntities.get(i).getBlessingId() == deletedEntity.getBlessingId()) {
                                jiaChiEntities.remove(i);
                                break;
                            }
                        }
                        // Runs even when no entry matched, so the view is redrawn either way.
                        myBlessingPresenter.doDataChangeNotify();
                    } else {
                        ToastUtil.showToast("删除失败");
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
            }) {
                @Override
                public String getBodyContentType() {
                    // Declares a JSON body type even though no body is supplied.
                    return "application/json; charset=" + getParamsEncoding();
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // The Authorization header is left out when the token is null or empty, so the
                    // request goes out without credentials.
                    if (!TextUtils.isEmpty(token))headers.put("Authorization", "Bearer " + token);
                    // With version name 1.2 the value reads p="2"; a="1"; v="1.2"; u="<device
                    // UUID>". The UUID comes from the application object.
                    headers.put("App", "p="
                            + "\"" + "2" + "\"" + "; a="
                            + "\"" + "1" + "\"" + "; v=" + "\""
                            + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\""
                            + MyApplication.getMyApplication().getUUID() + "\"");
                    return headers;
                }
            };
            requestQueue.add(stringRequest);
        }else {
            ToastUtil.showToast("请先登录");
        }
    }

    // 获取自己发表的加持信息
    public void getUserBlessingsData(final String token, final int pageNum, int fenYeSize, final MyBlessingPresenter myBlessingPresenter) {
        // The refresh indicator starts before the sign-in check, which is why the signed-out
        // branch has to stop it again.
        myBlessingPresenter.doStartRefreshing();
        if (getUserInfo() != null && getUserInfo().contains(",")){
            // pageNum is sent as RefBlessingId. Integer.MAX_VALUE is the fresh-load case: the list
            // is cleared and an empty answer means no posts. Any other value appends, and an empty
            // answer means the end of the data.
            String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) +
                    ":806/api/Blessings/UserId/" + getUserInfo().split(",")[0] + "/RefBlessingId/" + pageNum + "/Size/" + fenYeSize);

            StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The network-success callback and the refresh stop run before parsing, so
                    // they happen even when the body turns out to be bad.
                    myBlessingPresenter.onSucceedNetWork();
                    myBlessingPresenter.doStopRefreshing();
                    // && binds tighter than ||, so each of the three tests is "first load and
                    // empty body" (null, "[]" or "null").
                    if (pageNum == Integer.MAX_VALUE && response == null ||pageNum == Integer.MAX_VALUE && response.equals("[]")||pageNum == Integer.MAX_VALUE && response.equals("null")) {
                        ToastUtil.showToast("您尚未发表过加持");
                    }
                    // Cleared before parsing so a reload replaces the old entries instead of
                    // appending to them.
                    if (pageNum == Integer.MAX_VALUE && jiaChiEntities.size() > 0){
                        jiaChiEntities.clear();
                    }
                    try {
                        // A body of "null" or other non-array text throws JSONException. Entries
                        // already added before a bad element stay in the list.
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JiaChiEntity jiaChiEntity = new JiaChiEntity();
                            // Each field is set only if its key is present, so missing keys keep
                            // the entity's defaults. A key with the wrong type throws and stops
                            // parsing the rest of the page.
                            if (jsonObject.has("BlessingId"))
                                jiaChiEntity.setBlessingId(jsonObject.getInt("BlessingId"));
                            if (jsonObject.has("Message"))
                                jiaChiEntity.setMessage(jsonObject.getString("Message"));
                            if (jsonObject.has("Images"))
                                jiaChiEntity.setImages(jsonObject.getString("Images"));
                            if (jsonObject.has("UserId"))
                                jiaChiEntity.setUserId(jsonObject.getString("UserId"));
                            if (jsonObject.has("CreateDateTime"))
                                jiaChiEntity.setCreateDateTime(jsonObject.getString("CreateDateTime"));
                            if (jsonObject.has("BlessingCategory"))
                                jiaChiEntity.setBlessingCateGory(jsonObject.getInt("BlessingCategory"));
                            if (jsonObject.has("BlessedByOfficial"))
                                jiaChiEntity.setBlessedByOfficial(jsonObject.getBoolean("BlessedByOfficial"));
                            if (jsonObject.has("isOfficial"))
                                jiaChiEntity.setIsOfficial(jsonObject.getBoolean("isOfficial"));
                            if (jsonObject.has("Count"))
                                jiaChiEntity.setCount(jsonObject.getInt("Count"));
                            if (jsonObject.has("PublishByUserName"))
                                jiaChiEntity.setPublishByUserName(jsonObject.getString("PublishByUserName"));
                            if (jsonObject.has("BlessedByUser"))
                                jiaChiEntity.setBlessedByUser(jsonObject.getBoolean("BlessedByUser"));
                            jiaChiEntities.add(jiaChiEntity);
                        }
                        // Also covers an empty array not written exactly as "[]", for example "[
                        // ]", which the earlier check misses.
                        if (pageNum == Integer.MAX_VALUE && jsonArray.length() == 0 && !response.equals("[]")){
                            ToastUtil.showToast("您尚未发表过加持");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        // The finally block runs whether or not parsing succeeded, so the
                        // end-of-data toast for later pages and the data-change notify happen on
                        // every response.
                        if (pageNum != Integer.MAX_VALUE && response == null) {
                            ToastUtil.showToast("数据已经全部加载完毕");
                        }else if (pageNum != Integer.MAX_VALUE && response.equals("null")){
                            ToastUtil.showToast("数据已经全部加载完毕");
                        }else if (pageNum != Integer.MAX_VALUE && response.equals("[]")){
                            ToastUtil.showToast("数据已经全部加载完毕");
                        }
                        myBlessingPresenter.doDataChangeNotify();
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
                    // On a network error the list is left unchanged; only the refresh stops and a
                    // failure is reported.
                    myBlessingPresenter.doStopRefreshing();
                    myBlessingPresenter.onFailedNetWork();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // Sets Content-type as a plain header here, whereas the delete and add
                    // requests override getBodyContentType.
                    headers.put("Content-type", "application/json");
                    if (!TextUtils.isEmpty(token))headers.put("Authorization", "Bearer " + token);
                    headers.put("App", "p="
                            + "\"" + "2" + "\"" + "; a="
                            + "\"" + "1" + "\"" + "; v=" + "\""
                            + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\""
                            + MyApplication.getMyApplication().getUUID() + "\"");
                    return headers;
                }
            };
            requestQueue.add(stringRequest);
        }else {
            // Without login info no request is made, so the refresh indicator is stopped here.
            ToastUtil.showToast("请先登录");
            myBlessingPresenter.doStopRefreshing();
        }
    }

    // 取消对他人加持的赞
    public void delGoodBless(int pos, MyBlessingPresenter myBlessingPresenter) {
        // userId stays null when no usable login info is stored, and is passed on as is.
        String userId = null;
        if (getUserInfo() != null && getUserInfo().contains(","))userId = getUserInfo().split(",")[0];
        getBlessId(pos,userId,myBlessingPresenter);
    }
    /**
     * First of two chained requests: asks for the bless record id for this blessing and user. The
     * response body is then handed unchanged to delBlessMethod.
     */
    private void getBlessId(final int pos, String userId, final MyBlessingPresenter myBlessingPresenter) {
        String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)
                + ":806/api/Blesses/BlessId/" + jiaChiEntities.get(pos).getBlessingId() + "/UserId/" + userId);
        // Unlike the delete and add requests, neither request in this chain sends an Authorization
        // header.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The raw body becomes a path segment; a body of 15 leads to
                // ".../api/Blesses/Cancel/15".
                delBlessMethod(pos, s,myBlessingPresenter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure in either step is reported through the same onFailedGetBlessId
                // callback.
                myBlessingPresenter.onFailedGetBlessId(pos);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                headers.put("App", "p="
                        + "\"" + "2" + "\"" + "; a="
                        + "\"" + "1" + "\"" + "; v=" + "\""
                        + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\""
                        + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(request);
    }
    /**
     * Second step: cancels the like by bless id with a GET request.
     */
    private void delBlessMethod(final int pos, String s,final MyBlessingPresenter myBlessingPresenter){
        String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)
                + ":806/api/Blesses/Cancel/" + s);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Any successful HTTP response counts as cancelled; this inner s is the new
                // response and hides the bless id parameter.
                myBlessingPresenter.onSucceedGetBlessId(pos);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                myBlessingPresenter.onFailedGetBlessId(pos);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                headers.put("App", "p="
                        + "\"" + "2" + "\"" + "; a="
                        + "\"" + "1" + "\"" + "; v=" + "\""
                        + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\""
                        + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Reads the preference fresh on each call, so a login or logout takes effect on the next
     * request; returns null when the key is absent.
     */
    private String getUserInfo() {
        String userInfo = MyApplication.getMyApplication().getSharedPreferences()
                .getString("userInfo", null);
        if (userInfo != null)return userInfo;
        return null;
    }

    // 添加对他人加持的赞
    public void addGoodBless(final String token, final int pos, final MyBlessingPresenter myBlessingPresenter) {
        // The new like is POSTed as a JSON body built in getBody below.
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)
                + ":806/api/Blesses/V2");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    // Missing keys leave the entity's default values. Only errorCode 0 counts as
                    // success, and every other code goes to onFailedAddBless.
                    if (jsonObject.has("errorCode"))httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    if (jsonObject.has("contents"))httpResultEntity.setContents(jsonObject.getString("contents"));
                    if (httpResultEntity.getErrorCode() == 0) {
                        myBlessingPresenter.onSucceedAddBless(pos);
                    }else {
                        if (httpResultEntity.getErrorCode() == 16){
                        }
                        myBlessingPresenter.onFailedAddBless(pos);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                myBlessingPresenter.onFailedAddBless(pos);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if (!TextUtils.isEmpty(token)) headers.put("Authorization", "Bearer " + token);
                headers.put("App", "p="
                        + "\"" + "2" + "\"" + "; a="
                        + "\"" + "1" + "\"" + "; v=" + "\""
                        + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\""
                        + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Built when Volley asks for the body. userId is wrapped in quotes so it becomes a
                // JSON string, or stays as a bare null when signed out, which keeps the JSON
                // valid; for example "UserId": "123".
                String userId = null;
                if (getUserInfo() != null && getUserInfo().contains(","))userId = "\"" + getUserInfo().split(",")[0]+"\"";
                String params = "{\n" +
                        "  \"BlessingId\": " + jiaChiEntities.get(pos).getBlessingId() + ",\n" +
                        "  \"UserId\": " + userId + ",\n" +
                        "  \"BlessDatetime\": \"" + ToolUtils.getUTCTime() + "\",\n" +
                        "  \"BlessingMessage\": \"\",\n" +
                        "  \"Images\": null,\n" +
                        "  \"BlessId\": 0\n" +
                        "}";
                // Encoded with the platform default charset, which on Android is UTF-8 and matches
                // the declared charset only if getParamsEncoding is UTF-8.
                return params.getBytes();
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Triggers a one-time first load. When "isOption" contains "y" but not "MyBlessing", it
     * fetches the first 10 entries and appends the "&MyBlessing" marker, so "y" becomes
     * "y&MyBlessing" and later calls skip. commit() writes the change synchronously.
     */
    public void saveOptions(MyBlessingPresenter myBlessingPresenter) {
        String isOption = sharedPreferences.getString("isOption", null);
        if (isOption != null && isOption.contains("y") && !isOption.contains("MyBlessing")) {
            myBlessingPresenter.getUserBlessingsData(Integer.MAX_VALUE, 10);
            editor.putString("isOption", isOption + "&MyBlessing");
            editor.commit();
        }
    }
    @Override
    public void handleNetWork(String tag, IPresenter iPresenter, boolean isNeeded) {
        NetWorkUtils.checkToken(requestQueue, iPresenter, tag, isNeeded);
    }
}
