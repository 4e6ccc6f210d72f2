/*
 * Fetches official blessings page by page for the current user and passes them to a presenter that
 * drives the list view. init must run first to create the list and get the request queue.
 * getOfficialBlessingsData puts the page number, page size and user id (or the literal "null") in
 * the URL. Page 1 replaces the list and later pages append to it. The caller moves to the next
 * page with plusPageCount before a load. The response handlers step pageCount back when a later
 * page fails or comes back empty, so that page can be asked for again.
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
import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.forum.presenter.ForumOfficialPresenter;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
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

public class ForumOfficialModel implements IModel {
    private RequestQueue requestQueue;
    private List<OfficialEntity> officialEntities;
    private boolean hide;
    /**
     * Current page number, starting at 1; plusPageCount and initPageCount change it, and the
     * response handlers decrement it.
     */
    private int pageCount =1;
    /**
     * Only stored and returned here, for the caller's scroll tracking.
     */
    private int lastVisibleItem;


    public void init() {
        officialEntities = new ArrayList<>();
        requestQueue = MyApplication.getMyApplication().getRequestQueue();

    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public List<OfficialEntity> getOfficialEntities() {
        return officialEntities;
    }

    /**
     * 获取官方祝福的分页数据
     */
    public void getOfficialBlessingsData(final String token, final ForumOfficialPresenter forumOfficialPresenter, final int pageNum, int size) {

        // The spinner starts before the request; both the response and the error handler turn it
        // off.
        forumOfficialPresenter.setRefreshLayoutRefreshing(true);
        String url = null;
        SharedPreferences sharedPreferences = SharedPreferencesUtils.newInstanceSharedPreferences();
        String info = sharedPreferences.getString("userInfo",null);
        // Without stored info holding a comma, the request is sent with the literal user id
        // "null".
        if(info!=null&&info.contains(",")){
            String userId = info.split(",")[0];
            url = NetWorkUtils.getHostRequestUrl(requestQueue)+":806/api/Blessings/Official/Page/"+pageNum+"/Size/"+size+"/UserId/"+userId;
        }else {
            url = NetWorkUtils.getHostRequestUrl(requestQueue)+":806/api/Blessings/Official/Page/"+pageNum+"/Size/"+size+"/UserId/null";
        }


        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                forumOfficialPresenter.setErrorLayoutVisibility(View.GONE);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Only page 1 clears the list, so pull-to-refresh replaces items while later
                    // pages append.
                    if ((pageNum == 1)) {
                        if (officialEntities.size() > 0)
                            officialEntities.clear();
                    }
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        OfficialEntity entity = new OfficialEntity();
                        // Each field is set only when its key is present; the two boolean flags
                        // "BlessedByOfficial" and "isOfficial" are read separately.
                        if(jsonObject.has("BlessingId")){
                            entity.setBlessingId(jsonObject.getInt("BlessingId"));
                        }
                        if(jsonObject.has("Message")){
                            entity.setMessage(jsonObject.getString("Message"));
                        }
                        if(jsonObject.has("Images")){
                            entity.setImages(jsonObject.getString("Images"));
                        }
                        if(jsonObject.has("UserId")){
                            entity.setUserId(jsonObject.getString("UserId"));
                        }
                        if(jsonObject.has("CreateDateTime")){
                            entity.setCreateDateTime(jsonObject.getString("CreateDateTime"));
                        }
                        if(jsonObject.has("BlessingCategory")){
                            entity.setBlessingCateGory(jsonObject.getInt("BlessingCategory"));
                        }
                        if(jsonObject.has("BlessedByOfficial")){
                            entity.setBlessedByOfficial(jsonObject.getBoolean("BlessedByOfficial"));
                        }
                        if(jsonObject.has("isOfficial")){
                            entity.setIsOfficial(jsonObject.getBoolean("isOfficial"));
                        }
                        if(jsonObject.has("PublishByUserName")){
                            entity.setPublishByUserName(jsonObject.getString("PublishByUserName"));
                        }
                        if(jsonObject.has("BlessedByUser")){
                            entity.setBlessedByUser(jsonObject.getBoolean("BlessedByUser"));
                        }
                        if (jsonObject.has("Count")) {
                            entity.setCount(jsonObject.getInt("Count"));
                        }
                        if (jsonObject.has("Stat")) {
                            entity.setStat(jsonObject.getString("Stat"));
                        }
                        if (jsonObject.has("Title")) {
                            entity.setTitle(jsonObject.getString("Title"));
                        }


                        officialEntities.add(entity);
                    }
                    // An empty later page does not notify the adapter.
                    if(jsonArray.length()!=0||pageNum==1){
                        forumOfficialPresenter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter is refreshed even on a parse failure. A body of "null" skips
                    // this block and is handled in finally, so pageCount is decremented only once
                    // for it.
                    forumOfficialPresenter.notifyDataSetChanged();
                    if (!"null".equals(response)) {
                        if (pageNum != 1) {
                            pageCount--;
                        }
                        forumOfficialPresenter.setErrorLayoutVisibility(View.VISIBLE);
                    }
                }finally {
                    // The null check comes first so the equals calls below never run on a null
                    // response. Example: page 3 returns "[]", so nothing is added, the adapter is
                    // not notified, and pageCount goes from 3 to 2 with the all-loaded toast. A
                    // malformed body on page 3 is rolled back in the catch block instead, and none
                    // of these branches match.
                    if((pageNum!=1)&&response == null){
                        pageCount--;
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }else if((pageNum!=1)&&(response.equals("null"))){
                        pageCount--;
                        ToastUtil.showToast("数据已经全部加载完毕");
                    } else if((pageNum!=1)&&(response.equals("[]"))){
                        pageCount--;
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }
                }
                forumOfficialPresenter.setRefreshLayoutRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is skipped when hide is set; failures inside it are ignored so the
                // lines below still run.
                if (!hide) {
                    try {
                        ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                    } catch (Exception e) {

                    }
                }
                forumOfficialPresenter.setRefreshLayoutRefreshing(false);
                // Steps the counter back on every request error, so the next plusPageCount targets
                // the same page again.
                pageCount--;
                forumOfficialPresenter.setErrorLayoutVisibility(View.VISIBLE);

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                // Same headers as the category request: a bearer token only when non-empty, plus
                // the app version and device UUID.
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }
    public int getPageCount() {
        return pageCount;
    }
    /**
     * Resets to the first page.
     */
    public void initPageCount(){
        pageCount = 1;
    }


    public int getLastVisibleItem() {
        return lastVisibleItem;
    }
    /**
     * 加载下一页时页码加一
     */
    public void plusPageCount(){
        pageCount++;
    }

    public void setLastVisibleItem(int lastVisibleItem) {
        this.lastVisibleItem = lastVisibleItem;
    }

    @Override
    public void handleNetWork(String tag, IPresenter iPresenter, boolean isNeeded) {
        // Needs init to have run, since requestQueue is set there.
        NetWorkUtils.checkToken(requestQueue,iPresenter,tag,isNeeded);
    }
}
