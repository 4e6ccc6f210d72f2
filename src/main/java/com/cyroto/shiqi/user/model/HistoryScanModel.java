/*
 * Keeps the browsing-history list for a HistoryScanPresenter and fills it from the server through
 * Volley. handleNetWork passes a TAG to NetWorkUtils.checkToken. doSucceedGetToken, given a token
 * and that TAG, stores the token and reads the TAG as a number. A value of -1 loads the first
 * page, marked by pageNum Integer.MAX_VALUE, which replaces the list. Any other value removes that
 * row from the local list. Each path ends with doDataChangeNotify on the presenter. init must run
 * first, because it creates the list and fetches the preferences, editor and request queue that
 * the other methods use.
 */
package com.cyroto.shiqi.user.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.presenter.HistoryScanPresenter;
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
 * 浏览历史处理类
 */
public class HistoryScanModel implements IModel{

    /**
     * Rows shown by the presenter. A first-page load clears the list and any other page appends to
     * it. getMyForumEntities hands out this same instance, so later changes show through it.
     */
    private List<AnswerEntity> answerEntities;

    private RequestQueue requestQueue;

    /**
     * Screen width read in init. setWidth can replace it, and this class never reads it itself.
     */
    private int width;
    /**
     * Scroll position kept only for callers through its getter and setter.
     */
    private int lastVisibleItem;
    private SharedPreferences sharedPreferences;
    /**
     * Used by doSucceedGetToken to write the token under "tokenKey".
     */
    private SharedPreferences.Editor editor;

    /**
     * 初始化
     */
    public void init() {
        // All fields stay null until init runs, so calling any other method first fails on a null
        // field.
        width = ToolUtils.getScreenWidth(MyApplication.getMyApplication());
        answerEntities = new ArrayList<>();

        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
    }

    /**
     * 数据集合
     * @return 数据集合
     */
    public List<AnswerEntity> getMyForumEntities(){
        // Returns the live list, not a snapshot, so the presenter sees every clear, add and remove
        // made here.
        return answerEntities;
    }

    /**
     * 获取数据
     * @param pageNum 页码
     * @param historyScanPresenter
     * @param corToken 传入的Token
     * @param isCorToken 哪个Token成功
     */
    public void getUserForumsData(final int pageNum, final HistoryScanPresenter historyScanPresenter, final String corToken, boolean isCorToken){


        // Refreshing starts before the login check, so both branches below have to stop it.
        historyScanPresenter.doStartRefreshing();

        // Login stores userInfo as "userId,nickname". A missing value, or one with no comma,
        // counts as not logged in.
        if (getUserInfo() != null && getUserInfo().contains(",")){

                // pageNum fills the Ref path segment, and the page size is fixed at 10. For the
                // first page this gives ".../Ref/2147483647/Size/10/Category/0".
                String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/ForumPostReads/MyReads/Ref/" + pageNum + "/Size/10/Category/0");

                StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Success is reported before parsing, so a body that fails to parse still
                        // counts as a network success.
                        historyScanPresenter.doStopRefreshing();
                        historyScanPresenter.onSucceedNetWork();


                        // On the first page, a null body or one of "[]" or "null" shows the "no
                        // posts viewed yet" toast.
                        if (pageNum == Integer.MAX_VALUE && response == null || (pageNum == Integer.MAX_VALUE && response.equals("[]")) || (pageNum == Integer.MAX_VALUE && response.equals("null"))){
                            ToastUtil.showToast("您尚未浏览过任何帖子");
                        }

                        // Only a first-page load replaces the rows. For example, with 10 rows
                        // loaded a first-page load clears them and then adds the new page, while
                        // page 2 would append to make 20.
                        if (pageNum == Integer.MAX_VALUE && answerEntities.size() > 0){
                            answerEntities.clear();
                        }

                        try {
                            // A body of "null" or any non-array text throws JSONException here.
                            // The exception is caught below and the list is left as it was after
                            // the clear.
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i ++){
                                JSONObject object = array.getJSONObject(i);
                                AnswerEntity answerEntity = new AnswerEntity();

                                // Each field is set only when its key is present, so absent keys
                                // leave the AnswerEntity defaults. A value of the wrong type
                                // throws, which ends the loop; rows added before that point stay
                                // in the list.
                                if (object.has("PostId"))answerEntity.setForumPostId(object.getInt("PostId"));
                                if (object.has("FollowId"))answerEntity.setFollowId(object.getInt("FollowId"));
                                if (object.has("MainCategoryId")) answerEntity.setMainCategoryId(object.getInt("MainCategoryId"));
                                if (object.has("UserId"))answerEntity.setUserId(object.getString("UserId"));
                                if (object.has("Email"))answerEntity.setEmail(object.getString("Email"));
                                if (object.has("UserName")) answerEntity.setUserName(object.getString("UserName"));
                                if (object.has("Images")) answerEntity.setImages(object.getString("Images"));
                                if (object.has("Image")) answerEntity.setImage(object.getString("Image"));
                                if (object.has("Levels")) answerEntity.setLevels(object.getInt("Levels"));
                                if (object.has("Date")) answerEntity.setDate(object.getString("Date"));
                                if (object.has("Status")) answerEntity.setStatus(object.getInt("Status"));
                                if (object.has("Permission")) answerEntity.setPermission(object.getInt("Permission"));
                                if (object.has("ReadCount")) answerEntity.setReadCount(object.getInt("ReadCount"));
                                if (object.has("VoteCount")) answerEntity.setVoteCount(object.getInt("VoteCount"));
                                if (object.has("Priority")) answerEntity.setPriority(object.getInt("Priority"));
                                if (object.has("IsTop")) answerEntity.setIsTop(object.getBoolean("IsTop"));
                                if (object.has("IsHot"))answerEntity.setIsHot(object.getBoolean("IsHot"));
                                if (object.has("Subject")) answerEntity.setSubject(object.getString("Subject"));
                                if (object.has("Body")) answerEntity.setBody(object.getString("Body"));
                                if (object.has("RowNumber"))answerEntity.setRowNumber(object.getInt("RowNumber"));
                                if (object.has("FloorNumber")) answerEntity.setFloorNumber(object.getInt("FloorNumber"));
                                if (object.has("Keywords")) answerEntity.setKeyWords(object.getString("Keywords"));
                                if (object.has("ReplyCount")) answerEntity.setReplyCount(object.getInt("ReplyCount"));
                                if (object.has("ReplyCount")) answerEntity.setReplyCount(object.getInt("ReplyCount"));
                                if (object.has("ForumPostReadId")) answerEntity.setForumPostReadId(object.getInt("ForumPostReadId"));

                                // Rows are appended in the order the server returned them.
                                answerEntities.add(answerEntity);
                            }

                            // A first-page array that parses but has no elements shows the same
                            // empty-history toast.
                            if (pageNum == Integer.MAX_VALUE && array.length() == 0){
                                ToastUtil.showToast("您尚未浏览过任何帖子");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even after a parse failure. For any page except the first, a
                            // null, "null" or "[]" body means no more data is left to load.
                            if (pageNum != Integer.MAX_VALUE && response == null){
                                ToastUtil.showToast("数据已经全部加载完毕");
                            } else if (pageNum != Integer.MAX_VALUE && response.equals("null")){
                                ToastUtil.showToast("数据已经全部加载完毕");
                            } else if (pageNum != Integer.MAX_VALUE && response.equals("[]")){
                                ToastUtil.showToast("数据已经全部加载完毕");
                            }
                        }
                        /**
                         * 刷新数据
                         */
                        historyScanPresenter.doDataChangeNotify();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any exception from building or showing the error message is printed and
                        // swallowed, so the presenter is still stopped and notified below.
                        try {
                            ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // On a network error the list is left unchanged and no data-change
                        // notification is sent.
                        historyScanPresenter.doStopRefreshing();
                        historyScanPresenter.onFailedNetWork();


                    }
                }){

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String,String>();
                        headers.put("Content-type", "application/json");

                        // The Bearer header is added only for a non-empty token. Otherwise the
                        // request goes out without authorization.
                        if (!TextUtils.isEmpty(corToken)){
                            headers.put("Authorization","Bearer " + corToken);
                        }

                        // The App header carries fixed p and a values, the app version name and
                        // the device UUID from MyApplication.
                        headers.put("App","p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\""
                                + MyApplication.getMyApplication().getUUID()+"\"");

                        return headers;
                    }
                };
                // The request is sent asynchronously, so both listeners above run later, after
                // this method has returned.
                requestQueue.add(stringRequest);
        } else {
            // When not logged in, no request is made and neither onSucceedNetWork nor
            // onFailedNetWork is called.
            ToastUtil.showToast("请先登录");
            historyScanPresenter.doStopRefreshing();
        }
    }

    /**
     * 删除用户帖子
     * @param historyScanPresenter
     * @param corToken 传入的Token
     * @param isCorToken 哪个Token成功
     * @param pos 当前帖子的POS
     */
    public void delUserForumsData(final HistoryScanPresenter historyScanPresenter, final String corToken, boolean isCorToken, final int pos){

        // Removes the row only from the local list and sends no request. pos must be a valid
        // index, or remove throws IndexOutOfBoundsException.
        answerEntities.remove(pos);
        historyScanPresenter.doDataChangeNotify();
    }


    /**
     * 获取屏幕宽度
     * @return 宽度
     */
    public int getWidth(){
        return width;
    }

    /**
     * 设置宽度
     * @param width 宽度
     */
    public void setWidth(int width){
        this.width = width;
    }

    /**
     * 获取最后一个可见的条目
     * @return 条目位置
     */
    public int getLastVisibleItem(){
        return lastVisibleItem;
    }

    /**
     * 设置最后一个  可见的条目
     * @param lastVisibleItem
     */
    public void setLastVisibleItem(int lastVisibleItem){
        this.lastVisibleItem = lastVisibleItem;
    }


    /**
     * 获取用户信息
     * @return 用户ID和用户名
     */
    private String getUserInfo(){
        // Returns null when no login has stored "userInfo".
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo",null);
    }

    /**
     * Saves the token, then routes by the numeric TAG. For example, "-1" loads the first page and
     * "3" removes row 3. A TAG that is not numeric makes Integer.valueOf throw
     * NumberFormatException after the token is already saved.
     */
    public void doSucceedGetToken(String corToken, IPresenter iPresenter, String TAG) {
        /**
         * 记录Token
         */
        editor.putString("tokenKey",corToken);
        // commit writes synchronously, so the token is on disk before the request below uses it.
        editor.commit();

        /**
         * 获取网络请求
         */
        int id = Integer.valueOf(TAG);

        // For any other presenter type the token is saved and nothing else happens.
        if (iPresenter instanceof HistoryScanPresenter){

            if (id == -1){
                getUserForumsData(Integer.MAX_VALUE,(HistoryScanPresenter)iPresenter,corToken,true);
            } else {
                delUserForumsData((HistoryScanPresenter)iPresenter,corToken,true,id);
            }
        }
    }

    /**
     * 注册网络请求
     * @param TAG 种类
     * @param iPresenter 控制层
     * @param isNeeded 是否需要
     */
    @Override
    public void handleNetWork(String TAG, IPresenter iPresenter, boolean isNeeded) {
        // TAG is -1 for a load or a row index for a removal, as doSucceedGetToken reads it.
        NetWorkUtils.checkToken(requestQueue,iPresenter,TAG,isNeeded);
    }
}
