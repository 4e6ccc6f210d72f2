/*
 * Holds the data for a list of the user's blessing entries plus a list of official entries, and
 * loads and changes both through Volley requests on the application's queue. getUserBlessingsData
 * takes the user id from the stored "userInfo" string, fetches one page, parses it into the entity
 * list and drives the presenter's refresh, network-state and data-changed callbacks. Deleting an
 * entry chains two requests: getBlessId looks up an id for the entry and user, then delBlessMethod
 * cancels with that id and drops the entry from the list. saveBlessId drops entries matching an id
 * held in shared preferences and then resets it. init must be called first, because it creates the
 * lists and obtains the queue and preferences every other method uses.
 */
package com.cyroto.shiqi.user.model;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.forum.entity.UserJoinBlessEntity;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.presenter.MyBlessesPresenter;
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

public class MyBlessesModel implements IModel {
    /**
     * Screen width from ToolUtils, read once in init; the model only stores and returns it.
     */
    private int width;
    /**
     * The same list instance is handed out by the getter, so whoever holds it sees appends and
     * removals; each change here is followed by doDataChangeNotify on the presenter.
     */
    private List<UserJoinBlessEntity> userJoinBlessEntities;
    private List<OfficialEntity> officialEntities;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int lastVisibleItem;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private RequestQueue requestQueue;

    /**
     * All four shared objects come from the application singleton, so the queue and preferences
     * are the app-wide ones, not per-screen copies.
     */
    public void init() {
        width = ToolUtils.getScreenWidth(MyApplication.getMyApplication());
        officialEntities = new ArrayList<>();
        userJoinBlessEntities = new ArrayList<>();
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();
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

    public List<UserJoinBlessEntity> getUserJoinBlessEntities() {
        return userJoinBlessEntities;
    }

    /**
     * Replacing the list while a delete is in flight is tolerated: the delete callbacks look their
     * entity up with indexOf, which then returns -1, and they skip the presenter update.
     */
    public void setUserJoinBlessEntities(List<UserJoinBlessEntity> userJoinBlessEntities) {
        this.userJoinBlessEntities = userJoinBlessEntities;
    }

    public List<OfficialEntity> getOfficialEntities() {
        return officialEntities;
    }

    public void setOfficialEntities(List<OfficialEntity> officialEntities) {
        this.officialEntities = officialEntities;
    }

    /**
     * pageNum Integer.MAX_VALUE marks a refresh (first load): on success the list is cleared and
     * an empty result toasts that nothing has been joined yet. Any other pageNum appends, and an
     * empty result toasts that all data is loaded. doStartRefreshing is called before the login
     * check, so both branches must stop refreshing again.
     */
    public void getUserBlessingsData(final String token, final int pageNum, int pageSize, final MyBlessesPresenter myBlessesPresenter) {
        myBlessesPresenter.doStartRefreshing();
        // The stored userInfo must contain a comma; the part before the first comma is used as the
        // user id. For example "42,x" with pageNum 3 and pageSize 10 requests
        // .../Blesses/UserId/42/Ref/3/Size/10.
        if(getUserInfo() !=null && getUserInfo().contains(","))
        {
            String url=String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)+":806/api/Blesses/UserId/"+
                    getUserInfo().split(",")[0]+"/Ref/"+pageNum+"/Size/"+pageSize);

        Log.e("print", "getUserBlessingsData: "+url);
        StringRequest request=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                myBlessesPresenter.doStopRefreshing();
                myBlessesPresenter.onSucceedNetWork();
                // Clearing happens only after a refresh response arrives, so the old items stay
                // shown while loading and are kept if the request fails.
                if(pageNum==Integer.MAX_VALUE && userJoinBlessEntities.size()>0)
                {
                    userJoinBlessEntities.clear();
                }
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // A JSONException on one item ends the loop; items parsed before it stay in
                    // the list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        UserJoinBlessEntity userJoinBlessEntity = new UserJoinBlessEntity();
                        // Every key is optional and a missing one leaves the entity's default.
                        // Both "BlessMessage" and "BlessingMessage" feed setBlessingMessage; when
                        // both exist the later "BlessingMessage" wins.
                        if(item.has("BlessingId"))
                        {
                            userJoinBlessEntity.setBlessingId(item.getInt("BlessingId"));
                        }
                        if(item.has("BlessMessage"))
                        {
                            userJoinBlessEntity.setBlessingMessage(item.getString("BlessMessage"));
                        }
                        if(item.has("Images"))
                        {
                            userJoinBlessEntity.setImages(item.getString("Images"));
                        }
                        if(item.has("Title"))
                        {
                            userJoinBlessEntity.setTitle(item.getString("Title"));
                        }
                        if(item.has("BlessingUserName"))
                        {
                            userJoinBlessEntity.setBlessingUserName(item.getString("BlessingUserName"));
                        }
                        if(item.has("UserId"))
                        {
                            userJoinBlessEntity.setUserId(item.getString("UserId"));
                        }
                        if(item.has("BlessDatetime"))
                        {
                            userJoinBlessEntity.setBlessDatetime(item.getString("BlessDatetime"));
                        }
                        if(item.has("BlessingImages"))
                        {
                            userJoinBlessEntity.setBlessingImages(item.getString("BlessingImages"));
                        }
                        if(item.has("BlessedByOfficial"))
                        {
                            userJoinBlessEntity.setBlessedByOfficial(item.getBoolean("BlessedByOfficial"));
                        }
                        if(item.has("BlessingCount"))
                        {
                            userJoinBlessEntity.setBlessingCount(item.getInt("BlessingCount"));
                        }
                        if(item.has("Count"))
                        {
                            userJoinBlessEntity.setCount(item.getInt("Count"));
                        }
                        if(item.has("BlessId"))
                        {
                            userJoinBlessEntity.setBlessId(item.getInt("BlessId"));
                        }
                        if(item.has("BlessingMessage"))
                        {
                            userJoinBlessEntity.setBlessingMessage(item.getString("BlessingMessage"));
                        }

                        userJoinBlessEntities.add(userJoinBlessEntity);
                    }

                    // Only a refresh with an empty array shows this toast; an empty later page is
                    // handled in finally below.
                    if(pageNum==Integer.MAX_VALUE && jsonArray.length()==0)
                    {
                        ToastUtil.showToast("您尚未参与过加持");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    // Runs whether parsing succeeded or threw, so a non-refresh response of "null"
                    // (which JSONArray rejects) still gets the end-of-data toast. The null test
                    // comes first so equals is never called on a null response.
                    if(pageNum!=Integer.MAX_VALUE && response==null)
                    {
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }
                    else if(pageNum!=Integer.MAX_VALUE && response.equals("null"))
                    {
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }
                    else if(pageNum!=Integer.MAX_VALUE && response.equals("[]"))
                    {
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }
                }
                // Called on every successful response, including empty or unparseable ones, so the
                // view always redraws from the list.
                myBlessesPresenter.doDataChangeNotify();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Stops the refresh indicator and reports failure before the toast, so a thrown
                // exception while building the message cannot leave the presenter spinning.
                myBlessesPresenter.doStopRefreshing();
                myBlessesPresenter.onFailedNetWork();
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // All four requests send the same headers: a JSON content type, a Bearer token
                // only when the token is non-empty, and an App header carrying the app's version
                // name and the device UUID.
                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "application/json");
                //判断token是否为空
                if (!TextUtils.isEmpty(token)) {
                    params.put("Authorization", "Bearer " + token);
                }
                params.put("App", "p=" + "\"" + "2" + "\"" + "; a=" + "\"" + "1" + "\"" + "; " + "v=" + "\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return params;
            }
        };
        requestQueue.add(request);
        }
        else
        {
            // Without a usable userInfo no request is sent; only refreshing is stopped, with no
            // failure callback or data notify.
            ToastUtil.showToast("请先登录");
            myBlessesPresenter.doStopRefreshing();
        }

    }

    /**
     * Loads the official entries with no presenter callbacks, so callers must read
     * getOfficialEntities later and notify themselves; request errors are ignored.
     */
    public void getOfficialData(final String token) {
        String url=String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)+":806/api/Blessings/Official/UserId/null");
        StringRequest request=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Old entries are cleared only when the new array has items, so an empty
                    // response keeps the previous list.
                    if(jsonArray.length()>0 && officialEntities.size()>0)
                    {
                        officialEntities.clear();
                    }

                    // Unlike the user list, every key here is required: a missing key throws,
                    // ending the loop and leaving only the items read so far, possibly after the
                    // old list was cleared.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        OfficialEntity officialEntity = new OfficialEntity();
                        officialEntity.setBlessingId(item.getInt("BlessingId"));
                        officialEntity.setMessage(item.getString("Message"));
                        officialEntity.setImages(item.getString("Images"));
                        officialEntity.setUserId(item.getString("UserId"));
                        officialEntity.setCreateDateTime(item.getString("CreateDateTime"));
                        officialEntity.setBlessingCateGory(item.getInt("BlessingCategory"));
                        officialEntity.setBlessedByOfficial(item.getBoolean("BlessedByOfficial"));
                        officialEntity.setIsOfficial(item.getBoolean("isOfficial"));
                        officialEntity.setPublishByUserName(item.getString("PublishByUserName"));
                        officialEntity.setBlessedByUser(item.getBoolean("BlessedByUser"));
                        officialEntity.setCount(item.getInt("Count"));

                        officialEntities.add(officialEntity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "application/json");
                //判断token是否为空
                if (!TextUtils.isEmpty(token)) {
                    params.put("Authorization", "Bearer " + token);
                }
                params.put("App", "p=" + "\"" + "2" + "\"" + "; a=" + "\"" + "1" + "\"" + "; " + "v=" + "\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Returns null when nothing is stored under "userInfo", which callers treat as not logged in.
     */
    private String getUserInfo() {
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null);
    }

    /**
     * pos must be a valid index into userJoinBlessEntities when called, or getBlessId throws. If
     * userInfo is missing or has no comma, userId stays null and the lookup is still sent, with
     * "null" in the path.
     */
    public void delGoodBless(final int pos, final MyBlessesPresenter myBlessesPresenter, final String token, final boolean isNeeded) {
        String userId = null;
        if(getUserInfo() !=null && getUserInfo().contains(","))
        {
           String[] userInfo= getUserInfo().split(",");
           userId=userInfo[0];
        }
        getBlessId(pos,userId,myBlessesPresenter,token,isNeeded);
    }

    private void getBlessId(final int pos,String userId, final MyBlessesPresenter myBlessesPresenter, final String token, final boolean isNeeded) {
        // The entity is captured instead of the index because a refresh or another delete can
        // change the list before the response; each callback finds it again with indexOf.
        final UserJoinBlessEntity entity = userJoinBlessEntities.get(pos);
        // The lookup uses the entry's BlessingId and the user id, e.g. BlessingId 5 and user 42
        // give .../Blesses/BlessId/5/UserId/42.
        String url=String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)+":806/api/Blesses/BlessId/"+entity.getBlessingId()+"/UserId/"+userId);

        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response body is passed on unparsed as the bless id. If the entity has
                // left the list, the index is -1 and delBlessMethod works with a null entity.
                delBlessMethod(userJoinBlessEntities.indexOf(entity),response,myBlessesPresenter,token,isNeeded);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failure is reported only when the entity is still in the list, so the presenter
                // never gets a stale index.
                int index = userJoinBlessEntities.indexOf(entity);
                if (index >= 0) {
                    myBlessesPresenter.onFailedGetBlessId(index);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "application/json");
                //判断token是否为空
                if (!TextUtils.isEmpty(token)) {
                    params.put("Authorization", "Bearer " + token);
                }
                params.put("App", "p=" + "\"" + "2" + "\"" + "; a=" + "\"" + "1" + "\"" + "; " + "v=" + "\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void delBlessMethod(final int pos,String blessId, final MyBlessesPresenter myBlessesPresenter, final String token, final boolean isNeeded) {
        // A negative pos yields a null entity; indexOf(null) then finds nothing, so the cancel
        // request still runs but no item is removed.
        final UserJoinBlessEntity entity = pos >= 0 ? userJoinBlessEntities.get(pos) : null;
        // The bless id is the lookup's response text appended to the path as-is.
        String url=String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)+":806/api/Blesses/Cancel/"+blessId);
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The presenter is told of success before the item is removed from its current
                // position, then the change is announced.
                int index = userJoinBlessEntities.indexOf(entity);
                if (index >= 0) {
                    myBlessesPresenter.onSucceedGetBlessId(index);
                    userJoinBlessEntities.remove(index);
                }
                // Notified even when the entity was already gone, so the view still redraws from
                // the current list.
                myBlessesPresenter.doDataChangeNotify();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int index = userJoinBlessEntities.indexOf(entity);
                if (index >= 0) {
                    myBlessesPresenter.onFailedGetBlessId(index);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "application/json");
                //判断token是否为空
                if (!TextUtils.isEmpty(token)) {
                    params.put("Authorization", "Bearer " + token);
                }
                params.put("App", "p=" + "\"" + "2" + "\"" + "; a=" + "\"" + "1" + "\"" + "; " + "v=" + "\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * -1 in "mBlessId" means nothing is pending, and then nothing happens. Otherwise every entry
     * with that BlessingId is removed, the presenter is notified and the key is reset to -1 with
     * commit, a synchronous write.
     */
    public void saveBlessId( MyBlessesPresenter myBlessesPresenter) {
        int blessId = sharedPreferences.getInt("mBlessId", -1);
        if(blessId!=-1)
        {
            for (int i = 0; i < userJoinBlessEntities.size(); i++) {
                if(userJoinBlessEntities.get(i).getBlessingId()==blessId)
                {
                    userJoinBlessEntities.remove(i);
                    // Stepping back rechecks the item that shifted into slot i. For ids [5,7,5]
                    // and stored 5: remove at 0 gives [7,5], 7 is checked at 0, then 5 is removed
                    // at 1, leaving [7].
                    i--;
                }
            }
            myBlessesPresenter.doDataChangeNotify();
            editor.putInt("mBlessId",-1);
            editor.commit();
        }
    }

    @Override
    public void handleNetWork(String tag, IPresenter iPresenter, boolean isNeeded) {
        NetWorkUtils.checkToken(requestQueue, iPresenter, tag, isNeeded);
    }

}
