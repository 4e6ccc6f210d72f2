/*
 * Loads the blessing categories for the current user from the server and passes them to a
 * presenter that updates the view. init must run first: it creates the category list and picks up
 * the shared request queue. getChanelNameData takes the user id from the stored user info and
 * sends a GET with token and app headers. It then refills the same list in place and caches it
 * when a user id was known. The hide flag silences error toasts. refreshStatus and isShouldRefresh
 * share a marker string in the "shouldRefresh" preference.
 */
package com.cyroto.shiqi.forum.model;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.forum.presenter.ForumBlessingPresenter;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.SharedPreferencesUtils;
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

public class ForumBlessingModel implements IModel {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private RequestQueue requestQueue;
    /**
     * Cleared and refilled in place rather than replaced, so a caller that kept the reference from
     * getTitles sees the new items once notifyViewAdapterChange runs.
     */
    private List<BlessingCategories> titles;
    /**
     * When true, request errors show no toast; the error layout is still made visible.
     */
    private boolean hide;

    /**
     * Kept between calls and only overwritten when the stored info has a comma, so an earlier id
     * survives a later read; if none was ever found it stays null and the URL ends in "null".
     */
    String userId = null;
    @Override
    public void handleNetWork(String tag, IPresenter iPresenter, boolean isNeeded) {
        // requestQueue is set only in init, so init must be called before this.
        NetWorkUtils.checkToken(requestQueue, iPresenter, tag, isNeeded);
    }

    /**
     * 初始化集合
     */
    public void init(){
        // onResponse uses titles, so it must exist before any request is sent.
        titles = new ArrayList<>();
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();
    }

    /**
     * 获取栏目名称
     */
    public void getChanelNameData(final String token, final ForumBlessingPresenter forumBlessingPresenter){
        if(getUserInfo() != null){
            if(getUserInfo().contains(",")){
                // The id is the text before the first comma, e.g. "42,abc" gives "42".
                userId = getUserInfo().split(",")[0];
            }
        }
        String url = NetWorkUtils.getHostRequestUrl(requestQueue)+":806/api/BlessingCategories/UserId/"+userId;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The error layout is hidden and the spinner stopped before parsing, so a body
                // that fails to parse still ends the refresh.
                forumBlessingPresenter.setErrorLayoutVisibility(View.GONE);
                forumBlessingPresenter.setRefreshLayoutRefreshing(false);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Clearing first makes a refresh replace the categories instead of appending
                    // duplicates.
                    if(titles.size()>0){
                        titles.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BlessingCategories blessingCategories = new BlessingCategories();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Keys that are missing leave the entity's defaults; a value of the wrong
                        // type throws JSONException, which leaves the list holding only the items
                        // parsed before it.
                        if(jsonObject.has("BlessingCategoryId")){
                            blessingCategories.setBlessingCategoryId(jsonObject.getInt("BlessingCategoryId"));
                        }
                        if (jsonObject.has("Name")){
                            blessingCategories.setName(jsonObject.getString("Name"));
                        }
                        if(jsonObject.has("Title")){
                            blessingCategories.setTitle(jsonObject.getString("Title"));
                        }
                        if (jsonObject.has("Message")){
                            blessingCategories.setMessage(jsonObject.getString("Message"));
                        }
                        if (jsonObject.has("AllowActions")){
                            blessingCategories.setAllowActions(jsonObject.getInt("AllowActions"));
                        }

                        titles.add(blessingCategories);
                    }
                    // The cache is written only when a user id was read from the stored info.
                    if (userId!=null){
                        ObjectSaveUtil.saveBlessingCategoriesObject("BlessingCategories",titles, MyApplication.getMyApplication());

                    }
                    forumBlessingPresenter.notifyViewAdapterChange();
                    forumBlessingPresenter.setViewZhezhaoVisibility(View.GONE);
                    forumBlessingPresenter.handleRefreshLayoutOnSucceed();
                    forumBlessingPresenter.setFabBtnVisibility(View.VISIBLE);
                    forumBlessingPresenter.showViewFabBackground();
                    forumBlessingPresenter.showFragmentBySpecial();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter is still told to refresh, so a partly filled or emptied list is
                    // shown under the error layout.
                    forumBlessingPresenter.notifyViewAdapterChange();
                    forumBlessingPresenter.setErrorLayoutVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the FAB is made invisible and the error layout shown, the
                // reverse of the success path.
                forumBlessingPresenter.setFabBtnVisibility(View.INVISIBLE);
                forumBlessingPresenter.showViewFabBackground();
                if (!hide) {
                    // Building the message is wrapped so a failure there cannot skip the spinner
                    // and layout updates below.
                    try {
                        ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                forumBlessingPresenter.setRefreshLayoutRefreshing(false);
                forumBlessingPresenter.setErrorLayoutVisibility(View.VISIBLE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                // The Authorization header is added only for a non-empty token; the App header
                // carries the version name and device UUID.
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    public String getUserInfo(){
        // Returns null when no user info has been stored.
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo",null);
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public List<BlessingCategories> getTitles() {
        return titles;
    }

    public boolean isHide() {
        return hide;
    }
    /**
     * Appends "&bless" to the current value, starting from "*" when unset: "*" becomes "*&bless",
     * and a second call gives "*&bless&bless". commit writes synchronously.
     */
    public void refreshStatus(){
        SharedPreferences.Editor editor = SharedPreferencesUtils.newInstanceEditor();
        SharedPreferences sharedPreferences = SharedPreferencesUtils.newInstanceSharedPreferences();
        String shouldRefresh = sharedPreferences.getString("shouldRefresh","*");
        String one = shouldRefresh+"&bless";
        editor.putString("shouldRefresh",String.valueOf(one));
        editor.commit();
    }
    /**
     * True only while the value holds "#" and not "bless": "*#" gives true, but after
     * refreshStatus "*#&bless" gives false.
     */
    public boolean isShouldRefresh(){
        SharedPreferences sharedPreferences = SharedPreferencesUtils.newInstanceSharedPreferences();
        String shouldRefresh = sharedPreferences.getString("shouldRefresh","*");
        return shouldRefresh.contains("#") && !shouldRefresh.contains("bless");
    }
}
