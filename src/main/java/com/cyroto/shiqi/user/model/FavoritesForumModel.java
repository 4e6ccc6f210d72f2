/*
 * Loads the user's favorited forum posts page by page over Volley into one shared list, and
 * deletes single favorites from it. init must run first, since it fetches the screen width,
 * preferences, editor and request queue from the application object. Each list load tells the
 * presenter to start refreshing, then to stop, reports success or failure, and asks it to redraw.
 * A page number of Integer.MAX_VALUE means a full reload that clears the list. doSucceedGetToken
 * routes a token result either to that reload or to deleting one item, and a preference flag lets
 * handleOnResumeRefresh start a reload.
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
import com.cyroto.shiqi.forum.answer.entity.FavoritesForumEntity;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.presenter.FavoritesForumPresenter;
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

public class FavoritesForumModel implements IModel{

    /**
     * Screen width from ToolUtils, read once in init; this class only stores it for callers.
     */
    private int width;
    /**
     * Position set and read back by callers; nothing in this class uses it.
     */
    private int lastVisibleItem;

    /**
     * Live list handed out by getFavoritesForumEntities: list responses append to it, a full
     * reload clears it, and a successful delete removes from it. It stays null until init runs.
     */
    private List<FavoritesForumEntity> favoritesForumEntities;

    private RequestQueue requestQueue;

    private SharedPreferences.Editor editor;  //本地存储的编辑器
    private SharedPreferences sharedPreferences;

    public FavoritesForumModel() {

    }

    /**
     * Must run before any load, delete or flag method, because they dereference these fields.
     * Calling it again swaps in a new empty list and leaves callers holding the old one.
     */
    public void init()
    {
        width = ToolUtils.getScreenWidth(MyApplication.getMyApplication());
        favoritesForumEntities = new ArrayList<>();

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

    public List<FavoritesForumEntity> getFavoritesForumEntities() {
        return favoritesForumEntities;
    }

    /**
     * Sets the cancel flag to "n" and commits it synchronously. Every successful list response
     * calls this, so a pending "y" is cleared whenever a list arrives.
     */
    private void saveCancelForumsStatus()
    {
        editor.putString("isCancelForumsSucceed", "n");
        editor.commit();
    }

    /**
     * pageNum goes into the URL. Integer.MAX_VALUE marks a full reload that clears the list and
     * shows the no-favorites toast; any other value appends and shows the all-loaded toast. The
     * presenter is told to start refreshing first, and each path below, including the login
     * checks, stops it again.
     */
    public void getUserForumsData(final int pageNum, final FavoritesForumPresenter favoritesForumPresenter, final String token, boolean bForce)
    {
        favoritesForumPresenter.doStartRefreshing();

        if (getUserInfo() != null)
        {
            // A stored userInfo string containing a comma is required. A missing value, or one
            // without a comma, gets the login prompt and a stopped refresh, and no request is
            // sent.
            if(getUserInfo().contains(","))
            {
                // Page size is fixed at 10 and category at 0, so a full reload requests
                // .../MyFavorites/Ref/2147483647/Size/10/Category/0 on port 806 of the host that
                // NetWorkUtils returns.
                String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/ForumPostFavorites/MyFavorites/Ref/" + pageNum
                        + "/Size/" + "10" + "/Category/0");

                StringRequest stringRequest = new StringRequest(url ,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // Cleared before anything else, so after any list has arrived
                                // handleOnResumeRefresh finds no pending "y".
                                saveCancelForumsStatus();

                                // Refreshing is stopped and success reported before parsing, so
                                // the presenter sees success even if the body then fails to parse.
                                favoritesForumPresenter.doStopRefreshing();
                                favoritesForumPresenter.onSucceedNetWork();

                                // On a full reload, a null, "[]" or "null" body means the user has
                                // no favorites.
                                if(pageNum == Integer.MAX_VALUE && response == null || (pageNum == Integer.MAX_VALUE && response.equals("[]")) || (pageNum == Integer.MAX_VALUE && response.equals("null")))
                                {
                                    ToastUtil.showToast("您尚未收藏任何问答");
                                }

                                // Only a full reload discards earlier pages; any other page
                                // appends after the existing items.
                                if (pageNum == Integer.MAX_VALUE && favoritesForumEntities.size() > 0)
                                {
                                    favoritesForumEntities.clear();
                                }
                                try {
                                    // A body of "null", or any other text that is not an array,
                                    // throws JSONException here and leaves the list as it was
                                    // after the clear.
                                    JSONArray jsonArray = new JSONArray(response);
                                    for(int i=0; i<jsonArray.length(); i++)
                                    {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        FavoritesForumEntity favoritesForumEntity = new FavoritesForumEntity();

                                        // Each field is copied only when its key is present, so
                                        // absent keys keep the entity's defaults. A present key of
                                        // the wrong type throws, which ends the loop with the
                                        // earlier items already added.
                                        if(jsonObject.has("Levels"))
                                        {
                                            favoritesForumEntity.setLevels(jsonObject.getInt("Levels"));
                                        }
                                        if(jsonObject.has("UserId"))
                                        {
                                            favoritesForumEntity.setUserId(jsonObject.getString("UserId"));
                                        }
                                        if(jsonObject.has("PostId"))
                                        {
                                            favoritesForumEntity.setPostId(jsonObject.getInt("PostId"));
                                        }
                                        if(jsonObject.has("Date"))
                                        {
                                            favoritesForumEntity.setDate(jsonObject.getString("Date"));
                                        }
                                        if(jsonObject.has("Anonymous"))
                                        {
                                            favoritesForumEntity.setAnonymous(jsonObject.getBoolean("Anonymous"));
                                        }
                                        if(jsonObject.has("Public"))
                                        {
                                            favoritesForumEntity.setCommonality(jsonObject.getBoolean("Public"));
                                        }
                                        if(jsonObject.has("Subject"))
                                        {
                                            favoritesForumEntity.setSubject(jsonObject.getString("Subject"));
                                        }
                                        if(jsonObject.has("PostOwnerId"))
                                        {
                                            favoritesForumEntity.setPostOwnerId(jsonObject.getString("PostOwnerId"));
                                        }
                                        if(jsonObject.has("PostOwnerUserName"))
                                        {
                                            favoritesForumEntity.setPostOwnerUserName(jsonObject.getString("PostOwnerUserName"));
                                        }
                                        // The key is spelled ForumPostfavoriteId with a lowercase
                                        // f, and delUserForumsData builds its URL from this value.
                                        if(jsonObject.has("ForumPostfavoriteId"))
                                        {
                                            favoritesForumEntity.setForumPostFavoriteId(jsonObject.getInt("ForumPostfavoriteId"));
                                        }
                                        if(jsonObject.has("Status"))
                                        {
                                            favoritesForumEntity.setStatus(jsonObject.getInt("Status"));
                                        }
                                        if(jsonObject.has("FollowId"))
                                        {
                                            favoritesForumEntity.setFollowId(jsonObject.getInt("FollowId"));
                                        }
                                        if(jsonObject.has("Public"))
                                        {
                                            favoritesForumEntity.setPublicBoolean(jsonObject.getBoolean("Public"));
                                        }
                                        if(jsonObject.has("MainCategoryId"))
                                        {
                                            favoritesForumEntity.setMainCategoryId(jsonObject.getInt("MainCategoryId"));
                                        }

                                        favoritesForumEntities.add(favoritesForumEntity);
                                    }

                                    if(pageNum == Integer.MAX_VALUE && jsonArray.length() == 0 && !response.equals("[]"))
                                    {
                                        ToastUtil.showToast("您尚未收藏任何问答");
                                    }

                                } catch (JSONException e) {
                                    // Parse failures are only printed; the finally block and the
                                    // change notification below still run.
                                    e.printStackTrace();
                                } finally {
                                    // For any later page, a null, "null" or "[]" body means
                                    // nothing more is left, and the all-loaded toast is shown.
                                    if(pageNum != Integer.MAX_VALUE && response== null)
                                    {
                                        ToastUtil.showToast("数据已经全部加载完毕");
                                    }
                                    else if(pageNum != Integer.MAX_VALUE && response.equals("null"))
                                    {
                                        ToastUtil.showToast("数据已经全部加载完毕");
                                    }
                                    else if(pageNum != Integer.MAX_VALUE && response.equals("[]"))
                                    {
                                        ToastUtil.showToast("数据已经全部加载完毕");
                                    }
                                }

                                // Runs after every successful response, including one whose parse
                                // failed part way, so the view shows whatever was appended.
                                favoritesForumPresenter.doDataChangeNotify();
                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // Errors while building or showing the error text are printed, so the
                        // presenter is still stopped and told of the failure.
                        try {
                            ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        favoritesForumPresenter.doStopRefreshing();
                        favoritesForumPresenter.onFailedNetWork();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-type", "application/json");

                        // A null or empty token leaves out the Authorization header for the list
                        // request.
                        if(!TextUtils.isEmpty(token) )
                        {
                            headers.put("Authorization", "Bearer " + token);
                        }

                        // The App header takes the form p="2"; a="1"; v="<version name>";
                        // u="<uuid>". For example, version 1.0 and UUID abc give p="2"; a="1";
                        // v="1.0"; u="abc".
                        String appWord = "p=" + "\"" + "2" + "\"" + "; a=" + '"' + "1" + '"' + "; v=" + '"' + ToolUtils.getVersionName(MyApplication.getMyApplication()) + '"'
                                + "; u=" + '"' + MyApplication.getMyApplication().getUUID() + '"';
                        headers.put("App", appWord);

                        return headers;
                    }
                };

                // The request is queued asynchronously, so this method returns before either
                // listener runs.
                requestQueue.add(stringRequest);
            }
            else {
                ToastUtil.showToast("请先登录");
                favoritesForumPresenter.doStopRefreshing();
            }
        }else {
            ToastUtil.showToast("请先登录");
            favoritesForumPresenter.doStopRefreshing();
        }

    }

    /**
     * pos indexes the current list when the request is built, and that item is removed on success. An
     * out-of-range pos throws IndexOutOfBoundsException before any request is sent.
     */
    public void delUserForumsData(final FavoritesForumPresenter favoritesForumPresenter, final String token, boolean bForce, final int pos)
    {
        // The entity is captured now and later removed as an object, so items shifting position
        // before the response arrives does not change which favorite is targeted.
        final FavoritesForumEntity delEntity = favoritesForumEntities.get(pos);
        // For example, favorite id 42 gives .../api/ForumPostFavorites/42 on port 806, sent as a
        // PUT.
        String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/ForumPostFavorites/"+ delEntity.getForumPostFavoriteId());

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body is read as a JSON object with optional errorCode and
                            // contents; a body that is not an object is only printed and nothing
                            // changes.
                            JSONObject jsonObject = new JSONObject(response);
                            HttpResultEntity httpResultEntity = new HttpResultEntity();
                            if(jsonObject.has("errorCode"))
                            {
                                httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                            }
                            if(jsonObject.has("contents"))
                            {
                                httpResultEntity.setContents(jsonObject.getString("contents"));
                            }

                            // The contents text is shown whether or not the delete succeeded.
                            ToastUtil.showToast(httpResultEntity.getContents());

                            // Only errorCode 0 removes the item and redraws the view.
                            if(httpResultEntity.getErrorCode() == 0)
                            {
                                favoritesForumEntities.remove(delEntity);
                                favoritesForumPresenter.doDataChangeNotify();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed delete only shows a toast: the presenter gets no callback and the list
                // stays unchanged.
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-type", "application/json");

                // Unlike the list request, this one always sends Authorization, using the token as
                // given.
                headers.put("Authorization", "Bearer " + token);

                String appWord = "p=" + "\"" + "2" + "\"" + "; a=" + '"' + "1" + '"' + "; v=" + '"' + ToolUtils.getVersionName(MyApplication.getMyApplication()) + '"'
                        + "; u=" + '"' + MyApplication.getMyApplication().getUUID() + '"';
                headers.put("App", appWord);

                return headers;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Read fresh from preferences on each call; returns null when no userInfo is stored.
     */
    private String getUserInfo() {
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null);
    }

    /**
     * Saves the token under tokenKey, then parses option as an int: -1 starts a full reload, and
     * any other value deletes the item at that index. A non-numeric option throws
     * NumberFormatException after the token is saved, and a presenter of any other type gets only
     * the save.
     */
    public void doSucceedGetToken(String token, IPresenter iPresenter, String option)
    {
        editor.putString("tokenKey", token);
        editor.commit();

        Integer num = Integer.valueOf(option);
        if(iPresenter instanceof FavoritesForumPresenter)
        {
            if(num == -1)
            {
                getUserForumsData(Integer.MAX_VALUE, (FavoritesForumPresenter)iPresenter, token, true);
            }
            else
            {
                delUserForumsData((FavoritesForumPresenter)iPresenter, token, true, num);
            }
        }
    }

    /**
     * @description 若已标记取消收藏成功，则重置标记并重新加载收藏列表
     * @param favoritesForumPresenter
     */
    public void handleOnResumeRefresh(FavoritesForumPresenter favoritesForumPresenter)
    {
        // A missing flag, or any value other than "y", does nothing.
        String option = sharedPreferences.getString("isCancelForumsSucceed", null);
        if(option != null)
        {
            if(option.equals("y"))
            {
                // The flag is reset before the reload starts, so repeated resumes do not queue
                // more reloads.
                editor.putString("isCancelForumsSucceed", "n");
                editor.commit();

                // The tag here is "getData@2147483647", carrying the full-reload page number after
                // the @.
                handleNetWork(String.valueOf("getData@" + Integer.MAX_VALUE), favoritesForumPresenter, true);
            }
        }
    }

    @Override
    public void handleNetWork(String tag, IPresenter iPresenter, boolean isNeeded) {

        // Token checking, and whatever follows it, is left to NetWorkUtils, with the tag and
        // presenter passed through unchanged.
        NetWorkUtils.checkToken(requestQueue, iPresenter, tag, isNeeded);

    }
}
