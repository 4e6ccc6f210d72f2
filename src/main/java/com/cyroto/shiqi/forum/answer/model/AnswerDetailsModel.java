/*
 * Loads, caches and refreshes the list of forum posts for one answer category. setAnswerCategories
 * sets the category id held in mPage, and init then restores that category's cached list from the
 * map saved in answer.dat, or starts with an empty list. getAnswerDataMethod fetches a page of
 * posts over Volley, parses the JSON array into AnswerEntity objects in the shared answerEntities
 * list and tells the presenter to redraw. A refresh, marked by page Integer.MAX_VALUE, replaces
 * the list and saves it back to the cache. judgeShouldRefreshData reads flags in SharedPreferences
 * about publish, edit, delete and reply, and starts a refresh through the token check when a flag
 * matches this category.
 */
package com.cyroto.shiqi.forum.answer.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.entity.AnswerCategories;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.presenter.AnswerDetailsFragmentPresenter;
import com.cyroto.shiqi.forum.entity.CacheAnswerEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ObjectSaveUtil;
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

public class AnswerDetailsModel {
    /**
     * Sent as the Size path segment of every list request.
     */
    private static final int DATA_SIZE = 10;
    private RequestQueue requestQueue;
    private int position; //item在答疑总列表中的位置

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private List<AnswerEntity> answerEntities;
    /**
     * Last refreshed list of every category, keyed by category id. The whole map is written to
     * answer.dat as one object, so a single save rewrites all categories.
     */
    private HashMap<Integer, CacheAnswerEntity> answerMap;
    /**
     * init resets this to null and then restores it from the cache entry; refreshes store an empty
     * string in the cache entry.
     */
    private String time;

    private AnswerCategories answerCategories;

    /**
     * -1 means no category has been chosen yet, and init skips the cache lookup while it holds.
     * setAnswerCategories replaces it with the category id, which then serves as the URL Category
     * segment, the cache key and the value matched against refresh flags.
     */
    private int mPage = -1;

    private String token = null;

    /**
     * Only stored and returned here, for callers that track the scroll position.
     */
    private int lastVisibleItem = 0;

    /**
     * Must run after setAnswerCategories for cached posts to be reused, because with mPage still
     * -1 the list starts empty. It also loads the preferences, editor and request queue that the
     * other methods use, so it must run before them.
     */
    public void init(){
        time = null;
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();
        // Read fresh from disk on each init rather than reusing an earlier map.
        answerMap = getAnswerMap(answerMap);
        if (mPage != -1 && answerMap.get(mPage) != null) {
            answerEntities = answerMap.get(mPage).getAnswerEntities();
            time = answerMap.get(mPage).getTime();
        }

        // Covers three cases: no category, no cache entry, or a cached entry whose list is null.
        // In each case later add and clear calls still have a list to work on.
        if (answerEntities == null) {
            answerEntities = new ArrayList<>();
        }
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
    }

    /**
     * Returns the map read from the named file, or a new empty map when the read gives null.
     */
    private HashMap<Integer, CacheAnswerEntity> getAnswerMap(HashMap<Integer, CacheAnswerEntity> answerMap) {
        if (ObjectSaveUtil.readAnswerObject("answer.dat", MyApplication.getMyApplication()) == null) {
            answerMap = new HashMap<>();
        } else {
            answerMap = ObjectSaveUtil.readAnswerObject("answer.dat", MyApplication.getMyApplication());
        }
        return answerMap;
    }

    public void setAnswerCategories(AnswerCategories answerCategories) {
        this.answerCategories = answerCategories;
        mPage = answerCategories.getForumPostCategoryId();
    }

    public void savePage() {
        // commit writes synchronously, so the value is stored before the method returns.
        editor.putInt("mPage", mPage);
        editor.commit();
    }

    public AnswerEntity getAnswerEntityByPos(int pos){
        // List.get throws IndexOutOfBoundsException when pos is outside 0..size-1, for example pos
        // 10 on a list of 10 posts.
        return answerEntities.get(pos);
    }

    /**
     * pageNum becomes the Ref path segment. Integer.MAX_VALUE marks a refresh that replaces the
     * list, and any other value appends the returned posts to the list. A non-empty token is sent
     * as a Bearer Authorization header.
     */
    public void getAnswerDataMethod(final int pageNum, final AnswerDetailsFragmentPresenter answerDetailsFragmentPresenter, final String token, final boolean isCorrectToken) {

        answerDetailsFragmentPresenter.handleRefreshLayout();
        // Example: host H, pageNum Integer.MAX_VALUE and mPage 3 give
        // H:806/api/ForumPosts/Ref/2147483647/Size/10/Category/3.
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/ForumPosts/Ref/"
                + pageNum + "/Size/" + DATA_SIZE + "/Category/" + mPage;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                        // Runs before parsing, so the refresh indicator stops even when the body
                        // is not a JSON array.
                        answerDetailsFragmentPresenter.setRefreshLayoutBoolean(false);
                        answerDetailsFragmentPresenter.onSucceedGetData();
                        try{
                            // A body that is not a JSON array, such as the text "null", throws
                            // JSONException here. That skips the list update and the notification,
                            // but the finally block still runs.
                            JSONArray jsonArray = new JSONArray(jsonString);
                            //刷新状态时先清空持有的列表数据
                            if (pageNum == Integer.MAX_VALUE && answerEntities.size() > 0) {
                                // The clear happens only once a response has arrived, so a failed
                                // refresh keeps the old list.
                                answerEntities.clear();
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AnswerEntity entity = new AnswerEntity();
                                // Each field is copied only when its key is present, so a missing
                                // key keeps the entity's default. A present key with a value of
                                // the wrong type throws JSONException, which drops the rest of the
                                // array while the entities added before it stay in the list.
                                if (jsonObject.has("ForumPostId")) {
                                    entity.setForumPostId(jsonObject.getInt("ForumPostId"));
                                }
                                if (jsonObject.has("FollowId")) {
                                    entity.setFollowId(jsonObject.getInt("FollowId"));
                                }
                                if (jsonObject.has("MainCategoryId")) {
                                    entity.setMainCategoryId(jsonObject.getInt("MainCategoryId"));
                                }
                                if (jsonObject.has("UserId")) {
                                    entity.setUserId(jsonObject.getString("UserId"));
                                }
                                if (jsonObject.has("Email")) {
                                    entity.setEmail(jsonObject.getString("Email"));
                                }
                                if (jsonObject.has("UserName")) {
                                    entity.setUserName(jsonObject.getString("UserName"));
                                }
                                if (jsonObject.has("Images")) {
                                    entity.setImages(jsonObject.getString("Images"));
                                }
                                if (jsonObject.has("Image")) {
                                    entity.setImage(jsonObject.getString("Image"));
                                }
                                if (jsonObject.has("Levels")) {
                                    entity.setLevels(jsonObject.getInt("Levels"));
                                }
                                if (jsonObject.has("Date")) {
                                    entity.setDate(jsonObject.getString("Date"));
                                }
                                if (jsonObject.has("Status")) {
                                    entity.setStatus(jsonObject.getInt("Status"));
                                }
                                if (jsonObject.has("Permission")) {
                                    entity.setPermission(jsonObject.getInt("Permission"));
                                }
                                if (jsonObject.has("ReadCount")) {
                                    entity.setReadCount(jsonObject.getInt("ReadCount"));
                                }
                                if (jsonObject.has("VoteCount")) {
                                    entity.setVoteCount(jsonObject.getInt("VoteCount"));
                                }
                                if (jsonObject.has("Priority")) {
                                    entity.setPriority(jsonObject.getInt("Priority"));
                                }
                                if (jsonObject.has("IsTop")) {
                                    entity.setIsTop(jsonObject.getBoolean("IsTop"));
                                }
                                if (jsonObject.has("IsHot")) {
                                    entity.setIsHot(jsonObject.getBoolean("IsHot"));
                                }
                                if (jsonObject.has("Subject")) {
                                    entity.setSubject(jsonObject.getString("Subject"));
                                }
                                if (jsonObject.has("Body")) {
                                    entity.setBody(jsonObject.getString("Body"));
                                }
                                if (jsonObject.has("RowNumber")) {
                                    entity.setRowNumber(jsonObject.getInt("RowNumber"));
                                }
                                if (jsonObject.has("FloorNumber")) {
                                    entity.setFloorNumber(jsonObject.getInt("FloorNumber"));
                                }
                                if (jsonObject.has("Keywords")) {
                                    entity.setKeyWords(jsonObject.getString("Keywords"));
                                }
                                if (jsonObject.has("ReplyCount")) {
                                    entity.setReplyCount(jsonObject.getInt("ReplyCount"));
                                }
                                if (jsonObject.has("isFavorite")) {
                                    entity.setIsFavorite(jsonObject.getInt("isFavorite"));
                                }
                                if (jsonObject.has("isRead")) {
                                    entity.setIsRead(jsonObject.getInt("isRead"));
                                }
                                //add the entity object into the entities instance
                                answerEntities.add(entity);
                            }
                            // receive data from server & notify to show data
                            if (jsonArray.length() != 0 || pageNum == Integer.MAX_VALUE) {
                                // The presenter is notified when the server returned at least
                                // one item, and always on refresh.
                                answerDetailsFragmentPresenter.notifyData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // On a non-refresh load, a null string, the text "null" or the empty
                            // array "[]" means no more posts came back, so the all-loaded toast is
                            // shown. Refreshes never show it.
                            if (pageNum != Integer.MAX_VALUE && jsonString == null) {
                                ToastUtil.showToast("数据已经全部加载完毕");
                            } else if (pageNum != Integer.MAX_VALUE && jsonString.equals("null")) {
                                ToastUtil.showToast("数据已经全部加载完毕");
                            } else if (pageNum != Integer.MAX_VALUE && jsonString.equals("[]")) {
                                ToastUtil.showToast("数据已经全部加载完毕");
                            }
                        }
                        // Runs on every refresh response. After an empty "[]" the cleared list is
                        // cached. After an unparsable body the clear never happened, so the list
                        // held before is saved again.
                        if (pageNum == Integer.MAX_VALUE) {
                            //刷新过后把数据缓存在本地
                            CacheAnswerEntity cacheAnswerEntity = new CacheAnswerEntity();
                            cacheAnswerEntity.setTime("");
                            cacheAnswerEntity.setAnswerEntities(answerEntities);
                            // Other categories' pages save to the same file, so it is read again first.
                            answerMap = getAnswerMap(answerMap);
                            answerMap.put(mPage, cacheAnswerEntity);
                            // The whole map, including other categories, is written back to
                            // answer.dat.
                            ObjectSaveUtil.saveAnswerObject("answer.dat", answerMap, MyApplication.getMyApplication());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Nothing in the list or the cache is touched on failure, so a failed
                        // refresh keeps what was shown before.
                        answerDetailsFragmentPresenter.onFailedGetData();
                        // Exceptions from building or showing the message are swallowed, so the
                        // refresh flag below is still reset.
                        try {
                            ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                        } catch (Exception ignored){

                        }
                        answerDetailsFragmentPresenter.setRefreshLayoutBoolean(false);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("Content-type", "application/json");
                if (!TextUtils.isEmpty(token)) {
                    map.put("Authorization", "Bearer " + token);
                }
                // Example: version name X and UUID U give p="2"; a="1"; v="X"; u="U".
                map.put("App", "p=\"2\"; a=\"1\"; v=\""
                        + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\""
                        + MyApplication.getMyApplication().getUUID() + "\"");
                return map;
            }
        };
        // Queuing returns at once; the result arrives later through one of the two listeners
        // above.
        requestQueue.add(stringRequest);
    }

    /**
     * Returns the field itself, which later responses clear and append to.
     */
    public List<AnswerEntity> getAnswerEntities() {
        return answerEntities;
    }

    /**
     * After replacement, later responses clear and append to the new list.
     */
    public void setAnswerEntities(List<AnswerEntity> answerEntities) {
        this.answerEntities = answerEntities;
    }

    public AnswerCategories getAnswerCategories() {
        return answerCategories;
    }

    /**
     * 判断相关是否需要刷新数据；发布答疑、修改问题／答疑、删除问题、回复答疑；
     */
    public void judgeShouldRefreshData(final AnswerDetailsFragmentPresenter answerDetailsFragmentPresenter) {
        //判断发布答疑之后是否刷新数据。
        String isOption = sharedPreferences.getString("isAnswerSucceedPublish", null);
        // A missing key reads as category 0, so when no type was saved the flag is matched against
        // category 0.
        int category = sharedPreferences.getInt("answerPublishType", 0);
        // The publish flag is reset to "n" only when the category matches, so it triggers one
        // refresh. For another category it stays set until a later call whose mPage matches.
        if (isOption != null && isOption.contains("y") && mPage == category) {
            handleNetWork(String.valueOf(Integer.MAX_VALUE), answerDetailsFragmentPresenter, false);
            editor.putString("isAnswerSucceedPublish", "n");
            editor.commit();
        }

        //判断修改问题或者答疑之后是否刷新数据。
        String isQuesEditOption = sharedPreferences.getString("isQuestionSucceedEdit", null);
        String isAnswerEditOption = sharedPreferences.getString("isAnswerSucceedEdit", null);
        int categoryQuesEdit = sharedPreferences.getInt("questionEditType", 0);
        int categoryAnswerEdit = sharedPreferences.getInt("answerEditType",0 );

        // Question-edit takes precedence. The answer-edit flag is checked only when no
        // question-edit flag is pending for this page.
        if (isQuesEditOption != null && isQuesEditOption.contains("y") && !isQuesEditOption.contains("out")
                && mPage == categoryQuesEdit) {
            if (mPage == categoryQuesEdit) {
                handleNetWork(String.valueOf(Integer.MAX_VALUE), answerDetailsFragmentPresenter, false);
                // Edit flags are marked by appending "&out" rather than being reset. For example
                // "y" becomes "y&out", which the contains("out") test then rejects on later calls.
                editor.putString("isQuestionSucceedEdit", String.valueOf(isQuesEditOption + "&out"));
                editor.commit();
            }
        } else {
            if (isAnswerEditOption != null && isAnswerEditOption.contains("y") && !isAnswerEditOption.contains("out")) {
                if (mPage == categoryAnswerEdit) {
                    handleNetWork(String.valueOf(Integer.MAX_VALUE), answerDetailsFragmentPresenter, false);
                    editor.putString("isAnswerSucceedEdit", String.valueOf(isAnswerEditOption + "&out"));
                    editor.commit();
                }
            }
        }

        //判断删除问题之后是否刷新数据。
        String isDeleteOption = sharedPreferences.getString("isDeleteSucceed", null);
        int categoryDelete = sharedPreferences.getInt("deleteType", 0);
        // Unlike the edit and reply flags, the delete flag has no "out" check and is reset to "n",
        // in the same way as the publish flag.
        if (isDeleteOption != null && isDeleteOption.contains("y")) {
            if (mPage == categoryDelete) {
                handleNetWork(String.valueOf(Integer.MAX_VALUE), answerDetailsFragmentPresenter, false);
                editor.putString("isDeleteSucceed", "n");
                editor.commit();
            }
        }

        //判断回复答疑之后是否刷新数据。
        String isReplyOption = sharedPreferences.getString("isAnswerSucceedReply", null);
        int categoryReply = sharedPreferences.getInt("answerReplyType", 0);
        // Reply uses the same "&out" marking as the edit flags. Several flags can be pending at
        // once, and each match starts its own refresh within this one call.
        if (isReplyOption != null && isReplyOption.contains("y")
                && !isReplyOption.contains("out")) {
            if (mPage == categoryReply) {
                handleNetWork(String.valueOf(Integer.MAX_VALUE), answerDetailsFragmentPresenter, false);
                editor.putString("isAnswerSucceedReply", String.valueOf(isReplyOption + "&out"));
                editor.commit();
            }
        }
    }

    public void setLastVisibleItem(int lastVisibleItem) {
        this.lastVisibleItem = lastVisibleItem;
    }

    public int getLastVisibleItem() {
        return lastVisibleItem;
    }

    /**
     * token请求成功之后的执行操作
     */
    public void doSucceedGetToken(String token, IPresenter iPresenter) {
        // The token is stored under tokenKey before any fetch. A refresh with page
        // Integer.MAX_VALUE starts only when the presenter is the answer-list presenter; for other
        // presenters the token is only stored.
        editor.putString("tokenKey", token);
        editor.commit();
        if (iPresenter instanceof AnswerDetailsFragmentPresenter) {
            getAnswerDataMethod(Integer.MAX_VALUE, (AnswerDetailsFragmentPresenter) iPresenter, token, true);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void handleNetWork(String page, AnswerDetailsFragmentPresenter answerDetailsFragmentPresenter, final boolean isNeeded) {
        // The page travels as a string, for example "2147483647" from
        // String.valueOf(Integer.MAX_VALUE) on refreshes, and isNeeded is passed through
        // unchanged.
        NetWorkUtils.checkToken(requestQueue, answerDetailsFragmentPresenter, page, isNeeded);
    }
}
