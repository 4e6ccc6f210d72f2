/*
 * Loads the signed-in user's forum replies from the server, page by page, into an in-memory list,
 * and deletes one reply by setting its post status. Progress and results go back through a
 * MyAnswerPresenter. init must run first: it creates the list and takes the editor and the Volley
 * request queue from the application object, and both requests then use that state. When
 * doSucceedGetToken receives a token, it saves the token and uses its type string to choose
 * between a fresh load and a delete at a list position. Both requests send the same JSON content
 * type, an optional bearer token and an app identification header.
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
import com.cyroto.shiqi.user.presenter.MyAnswerPresenter;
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
 * Holds one screen's reply list and scroll state; the list is mutated from Volley response
 * callbacks.
 */
public class MyAnswerModel implements IModel{

    private SharedPreferences sharedPreferences;
    /**
     * Shared by loading and deleting: loads clear or append to it, and a delete indexes into it by
     * position and then removes that entry.
     */
    private List<AnswerEntity> answerEntities;
    private RequestQueue requestQueue;
    private SharedPreferences.Editor editor;
    /**
     * Only stored and returned here, so a caller can keep the scroll position with the data.
     */
    private int lastVisibleItem;
    /**
     * Set to the application's screen width in init, and can be overwritten through setWidth.
     */
    private int width;

    /**
     * Must be called before any request or getAnswerEntities, because the queue and the list stay
     * null until then.
     */
    public void init() {
        width = ToolUtils.getScreenWidth(MyApplication.getMyApplication());
        answerEntities = new ArrayList<>();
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
     * Returns the live list rather than a copy, so the presenter's view sees each clear, append
     * and remove after doDataChangeNotify.
     */
    public List<AnswerEntity> getAnswerEntities() {
        return answerEntities;
    }

    /**
     * A pageNum of Integer.MAX_VALUE marks a fresh load that replaces the list; any other value
     * appends one more page to what is already there.
     */
    public void getUserForumsData(final int pageNum, final MyAnswerPresenter myAnswerPresenter,
                                  final String token, final boolean isCorrectToken){
        myAnswerPresenter.doStartRefreshing();
        // Counts as logged in only when the stored userInfo string exists and contains a comma;
        // otherwise it shows the "please log in first" toast and stops refreshing without sending
        // a request.
        if (getUserInfo() != null && getUserInfo().contains(",")){
            // Builds the URL from the host, port 806, the page reference and a fixed page size of
            // 10 in category 0; pageNum 42 gives ".../MyReplies/Ref/42/Size/10/Category/0".
            String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)
                    + ":806/api/ForumPosts/MyReplies/Ref/" + pageNum + "/Size/10/Category/0");
            final StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String jsonData) {
                    // Refreshing stops and success is reported before parsing, so both happen even
                    // when the body fails to parse.
                    myAnswerPresenter.doStopRefreshing();
                    myAnswerPresenter.onSucceedNetWork();
                    // On a fresh load, a null, "[]" or "null" body means the user has no replies,
                    // so the toast saying they have not joined any Q&A is shown.
                    if ((pageNum == Integer.MAX_VALUE && jsonData == null)
                            || (pageNum == Integer.MAX_VALUE && jsonData.equals("[]"))
                            || (pageNum == Integer.MAX_VALUE && jsonData.equals("null"))){
                        ToastUtil.showToast("您尚未参与任何问答");
                    }
                    // Clearing happens before parsing, so a fresh load whose body then fails to
                    // parse leaves the list empty instead of stale.
                    if (pageNum == Integer.MAX_VALUE && answerEntities.size() > 0){
                        answerEntities.clear();
                    }
                    JSONArray jsonArray;
                    try {
                        // A body of "null" is not an array, so this throws JSONException and
                        // nothing is added; the finally block still runs.
                        jsonArray = new JSONArray(jsonData);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            AnswerEntity answerEntity = new AnswerEntity();
                            // Each field is copied only if its key is present, so a missing key
                            // leaves the entity's default; a present but non-numeric value makes
                            // getInt throw, which abandons the rest of the page but keeps entries
                            // already added.
                            if (jsonObject.has("Levels")){
                                answerEntity.setLevels(jsonObject.getInt("Levels"));
                            }
                            if (jsonObject.has("UserId")){
                                answerEntity.setUserId(jsonObject.getString("UserId"));
                            }
                            if (jsonObject.has("ForumPostId")){
                                answerEntity.setForumPostId(jsonObject.getInt("ForumPostId"));
                            }
                            if (jsonObject.has("Date")){
                                answerEntity.setDate(jsonObject.getString("Date"));
                            }
                            if (jsonObject.has("FollowId")){
                                answerEntity.setFollowId(jsonObject.getInt("FollowId"));
                            }
                            if (jsonObject.has("MainCategoryId")){
                                answerEntity.setMainCategoryId(jsonObject.getInt("MainCategoryId"));
                            }
                            if (jsonObject.has("Email")){
                                answerEntity.setEmail(jsonObject.getString("Email"));
                            }
                            if (jsonObject.has("UserName")){
                                answerEntity.setUserName(jsonObject.getString("UserName"));
                            }
                            if (jsonObject.has("Image")){
                                answerEntity.setImage(jsonObject.getString("Image"));
                            }
                            if (jsonObject.has("Images")){
                                answerEntity.setImages(jsonObject.getString("Images"));
                            }
                            if (jsonObject.has("Permission")){
                                answerEntity.setPermission(jsonObject.getInt("Permission"));
                            }
                            if (jsonObject.has("Status")){
                                answerEntity.setStatus(jsonObject.getInt("Status"));
                            }
                            if (jsonObject.has("ReadCount")){
                                answerEntity.setReadCount(jsonObject.getInt("ReadCount"));
                            }
                            if (jsonObject.has("VoteCount")){
                                answerEntity.setVoteCount(jsonObject.getInt("VoteCount"));
                            }
                            if (jsonObject.has("Priority")){
                                answerEntity.setPriority(jsonObject.getInt("Priority"));
                            }
                            if (jsonObject.has("IsTop")){
                                answerEntity.setIsTop(jsonObject.getBoolean("IsTop"));
                            }
                            if (jsonObject.has("IsHot")){
                                answerEntity.setIsHot(jsonObject.getBoolean("IsHot"));
                            }
                            if (jsonObject.has("Subject")){
                                answerEntity.setSubject(jsonObject.getString("Subject"));
                            }
                            if (jsonObject.has("Body")){
                                answerEntity.setBody(jsonObject.getString("Body"));
                            }
                            if (jsonObject.has("Keywords")){
                                answerEntity.setKeyWords(jsonObject.getString("Keywords"));
                            }
                            if (jsonObject.has("RowNumber")){
                                answerEntity.setRowNumber(jsonObject.getInt("RowNumber"));
                            }
                            if (jsonObject.has("FloorNumber")){
                                answerEntity.setFloorNumber(jsonObject.getInt("FloorNumber"));
                            }
                            if (jsonObject.has("FavoriteCount")){
                                answerEntity.setIsFavorite(jsonObject.getInt("FavoriteCount"));
                            }
                            if (jsonObject.has("ReplyCount")){
                                answerEntity.setReplyCount(jsonObject.getInt("ReplyCount"));
                            }
                            // Entries are appended in the server's order, after any earlier pages.
                            answerEntities.add(answerEntity);
                        }
                        // An empty array on a fresh load that was not already caught as a "[]"
                        // body above shows the same toast.
                        if ((pageNum == Integer.MAX_VALUE && jsonArray.length() == 0 && !jsonData.equals("[]"))){
                            ToastUtil.showToast("您尚未参与任何问答");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // For a later page, a null, "null" or "[]" body means there are no more
                        // replies, so the "all data loaded" toast is shown; being in finally, this
                        // also runs after the parse failure that "null" causes.
                        if ((pageNum != Integer.MAX_VALUE && jsonData == null)){
                            ToastUtil.showToast("数据已经全部加载完毕");
                        } else if ((pageNum != Integer.MAX_VALUE && jsonData.equals("null"))){
                            ToastUtil.showToast("数据已经全部加载完毕");
                        } else if ((pageNum != Integer.MAX_VALUE && jsonData.equals("[]"))){
                            ToastUtil.showToast("数据已经全部加载完毕");
                        }
                    }
                    // The presenter is notified after every response, even one that added nothing
                    // or failed to parse.
                    myAnswerPresenter.doDataChangeNotify();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The message lookup is guarded so that a failure inside it cannot skip
                    // stopping the refresh and reporting the failed request.
                    try {
                        ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    myAnswerPresenter.doStopRefreshing();
                    myAnswerPresenter.onFailedNetWork();
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("Content-type", "application/json");
                    if (!TextUtils.isEmpty(token)){
                        map.put("Authorization", "Bearer " + token);
                    }
                    map.put("App", "p=\"2\"; a=\"1\"; v=\""+ ToolUtils.getVersionName(MyApplication.getMyApplication())+"\"; u=\""+MyApplication.getMyApplication().getUUID()+"\"");
                    return map;
                }
            };
            requestQueue.add(stringRequest);
        } else {
            ToastUtil.showToast("请先登录");
            myAnswerPresenter.doStopRefreshing();
        }
    }

    /**
     * pos must be a valid index into the current list, or get throws before any request is sent.
     * The entity is captured now and later removed by reference rather than by position, so
     * positions that shift while the request runs do not change which entry is removed.
     */
    public void delUserForumsData(final MyAnswerPresenter myAnswerPresenter, String token,
                                    final boolean isCorrectToken, final int pos){
        final AnswerEntity delEntity = answerEntities.get(pos);
        // Sends a PUT for the entity's post id with status 2; post id 57 gives
        // ".../ForumPosts/57/Status/2".
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)
                + ":806/api/ForumPosts/" + answerEntities.get(pos).getForumPostId() + "/Status/" + 2);
        final StringRequest stringRequest = new StringRequest(Request.Method.PUT, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonData) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonData);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    // errorCode and contents are read only when present; contents is shown as a
                    // toast in every case, but only an errorCode of 0 removes the entry and
                    // refreshes the view.
                    if (jsonObject.has("errorCode")){
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")){
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    }
                    ToastUtil.showToast(httpResultEntity.getContents());
                    if (httpResultEntity.getErrorCode() == 0){
                        answerEntities.remove(delEntity);
                        myAnswerPresenter.doDataChangeNotify();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed delete only shows a toast; the list and the presenter are left
                // unchanged.
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Content-type", "application/json");
                if (!TextUtils.isEmpty(token)){
                    map.put("Authorization", "Bearer " + token);
                }
                map.put("App", "p=\"2\"; a=\"1\"; v=\""+ ToolUtils.getVersionName(MyApplication.getMyApplication())+"\"; u=\""+MyApplication.getMyApplication().getUUID()+"\"");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /** 得到 个人信息 */
    private String getUserInfo(){
        // Reads directly from the application's preferences on each call and returns null when no
        // userInfo has been saved.
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null);
    }

    /**
     * Saves the token with a synchronous commit, then parses type as an int: -1 starts a fresh
     * load, and any other value deletes the reply at that list position. A non-numeric type throws
     * NumberFormatException, and any presenter other than MyAnswerPresenter gets the token saved
     * but no request.
     */
    public void doSucceedGetToken(String token, IPresenter iPresenter, String type) {
        editor.putString("tokenKey", token);
        editor.commit();
        int pos = Integer.valueOf(type).intValue();
        if (iPresenter instanceof MyAnswerPresenter){
            if (pos == -1){
                getUserForumsData(Integer.MAX_VALUE, (MyAnswerPresenter) iPresenter, token, true);
            } else {
                delUserForumsData((MyAnswerPresenter)iPresenter, token, true, pos);
            }
        }
    }

    @Override
    public void handleNetWork(String webType, IPresenter iPresenter, boolean isNeeded) {
        // Passes the shared request queue, the presenter, the request type and the flag to
        // NetWorkUtils.checkToken.
        NetWorkUtils.checkToken(requestQueue, iPresenter, webType, isNeeded);
    }
}
