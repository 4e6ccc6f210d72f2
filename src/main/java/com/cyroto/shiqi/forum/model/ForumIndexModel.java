/*
 * Backs the forum index screen by fetching official blessings, important blessings, paged user
 * blessings and forum posts with Volley from port 806 of the host given by NetWorkUtils. Each
 * fetch parses the JSON reply into one of the entity lists held in fields, then hands the result
 * or a refresh signal to ForumIndexPresenter. It also adds or cancels a like on an entry of
 * jiaChiEntities chosen by list position; cancelling chains two GET requests. init must run before
 * anything else, because it creates every list and picks up the shared request queue, preferences
 * and image loader. A "shouldRefresh" preference string records whether the index still needs
 * refreshing.
 */
package com.cyroto.shiqi.forum.model;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.entity.IndexAnswerEntity;
import com.cyroto.shiqi.forum.answer.fragment.AnswerTrendFragment;
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.forum.fragment.SpecialBlessingFragment;
import com.cyroto.shiqi.forum.presenter.ForumIndexPresenter;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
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

public class ForumIndexModel implements IModel {
    /**
     * Only stored and returned here; no method in this class reads it for its own work.
     */
    private int lastVisibleItem;
    /**
     * When true, the three blessing fetches show no error toast on a network failure. The posts
     * fetch is not affected, since it only toggles the error layout.
     */
    private boolean isHide;
    /**
     * Paged user blessings. getUserBlessingsData appends to this list and clears it only on a
     * first-page load. addGoodBless and getBlessId read it by position, so a pos from an adapter
     * must match this list's current order.
     */
    private List<JiaChiEntity> jiaChiEntities;
    private RequestQueue requestQueue;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;
    private static final int DEFAULTLOAD = 0;
    private static final int DOWNLOAD = 1;
    private static final int TOPLOAD = 2;
    /**
     * Starts at -1 and is not read or written by any method shown here.
     */
    private int blessId=(-1);
    private List<OfficialEntity> officialEntities;
    /**
     * Reset to 0 by init; otherwise it changes only through setCurrentClickItem.
     */
    private int currentClickItem;
    private List<AnswerTrendFragment> myAnswerViews;
    private List<IndexAnswerEntity> indexAnswerEntities;
    private List<SpecialBlessingFragment> specialBlessingFragments;
    private List<JiaChiEntity> specialJiaChiEntities;
    /**
     * Raised by one in plusMaxIndex and overwritten by setMainIndex; there is no upper bound.
     */
    private int mainIndex = 0;
    private List<AnswerTrendFragment> answerFragments;
    private int mainAnswerIndex = 0;
    /**
     * Becomes true after every important-blessing response, whether or not it parsed. It goes back
     * to false only through setIsShouldShow.
     */
    private boolean isShouldShow = false;
    /**
     * Page size sent with the forum-posts request. The grouping in getAnswerData cuts one page of
     * 12 into three groups of four.
     */
    private static final int DATA_SIZE = 12;
    private List<SpecialBlessingFragment> myViews;

    /**
     * Must run before any fetch, add or cancel call, because all of them use the lists and
     * requestQueue created here; calling them earlier dereferences null fields. Calling init again
     * replaces every list, so views holding the old list objects stop seeing updates.
     */
    public void init(ForumIndexPresenter presenter) {
        currentClickItem = 0;
        myViews = new ArrayList<>();
        myAnswerViews = new ArrayList<>();
        jiaChiEntities = new ArrayList<>();
        officialEntities = new ArrayList<>();
        answerFragments = new ArrayList<>();
        specialJiaChiEntities = new ArrayList<>();
        indexAnswerEntities = new ArrayList<>();
        specialBlessingFragments = new ArrayList<>();
        // The queue, editor, preferences and image loader come from the application object, so
        // requests made here share its single queue.
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        editor = MyApplication.getMyApplication().getEditor();
        sharedPreferences=MyApplication.getMyApplication().getSharedPreferences();
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        // A single display config serves every showOfficialImage call. It uses the presenter's
        // default drawable both while loading and when loading fails.
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(presenter.getDefaultDrawable());
        config.setLoadFailedDrawable(presenter.getDefaultDrawable());
    }


    public void setHide(boolean hide) {
        isHide = hide;
    }

    /**
     * Turns the refresh spinner on, then requests the official blessings for the signed-in user.
     * The user id is the text before the first comma of the "userInfo" preference, so "abc,def"
     * yields "abc". If the preference is absent or has no comma, the literal text "null" goes into
     * the path. The spinner is turned off again in both the success and the error callback.
     */
    public void getOfficialBlessingsData(final String token, final ForumIndexPresenter forumIndexPresenter) {
        forumIndexPresenter.setRefreshLayoutRefreshing(true);
        SharedPreferences sharedPreferences = SharedPreferencesUtils.newInstanceSharedPreferences();
        String uId = sharedPreferences.getString("userInfo", null);
        String url;
        if (uId == null || !uId.contains(",")) {
            url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/Official//UserId/" + "null";
        } else {
            uId = uId.split(",")[0];
            url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/Official//UserId/" + uId;
        }
        url = String.valueOf(url);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing before parsing makes each reply replace the previous list. If parsing
                // stops partway, the list keeps only the entries read before the failure.
                forumIndexPresenter.setRefreshLayoutRefreshing(false);
                if (officialEntities.size() > 0) {
                    officialEntities.clear();
                }
                try {
                    // Unlike the other parsers in this class, these getters do not check has()
                    // first. A single object missing any of these keys throws, which skips the
                    // rest of the array and the image update.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        OfficialEntity officialEntity = new OfficialEntity();
                        officialEntity.setBlessingId(jsonObject.getInt("BlessingId"));
                        officialEntity.setMessage(jsonObject.getString("Message"));
                        officialEntity.setImages(jsonObject.getString("Images"));
                        officialEntity.setUserId(jsonObject.getString("UserId"));
                        officialEntity.setCreateDateTime(jsonObject.getString("CreateDateTime"));
                        officialEntity.setBlessingCateGory(jsonObject.getInt("BlessingCategory"));
                        officialEntity.setBlessedByOfficial(jsonObject.getBoolean("BlessedByOfficial"));
                        officialEntity.setIsOfficial(jsonObject.getBoolean("isOfficial"));
                        officialEntity.setPublishByUserName(jsonObject.getString("PublishByUserName"));
                        officialEntity.setBlessedByUser(jsonObject.getBoolean("BlessedByUser"));
                        officialEntity.setCount(jsonObject.getInt("Count"));
                        officialEntities.add(officialEntity);
                    }
                    // Only the first official blessing drives the header image. An empty reply
                    // leaves the image view unchanged.
                    if (officialEntities.size() > 0) {
                        showOfficialImage(forumIndexPresenter.getOfficialImageView(), officialEntities.get(0).getImages());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                forumIndexPresenter.setRefreshLayoutRefreshing(false);
                // A braceless if: the whole try/catch below is its body, so nothing runs at all
                // while the screen is hidden.
                if (!isHide)
                    try {
                        ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "application/json");
                if (!TextUtils.isEmpty(token))
                    params.put("Authorization", "Bearer " + token);
                String version = "2";
                String app = "p=" + "\"" + version + "\"" + "; a=" + "\"" + "1" + "\"" + "; v=" +
                        "\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\"" +
                        MyApplication.getMyApplication().getUUID() + "\"";
                params.put("App", app);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * The image field may hold several paths separated by '|', and only the first is shown. For
     * example, "/a.jpg|/b.jpg" loads host + ":806/a.jpg@official". With a leading pipe, as in
     * "|/a.jpg", the first element is empty, so the default image is shown instead.
     */
    private void showOfficialImage(ImageView imageView, String imagePath) {
        if (imagePath != null) {
            if (imagePath.contains("|")) {
                String[] images = imagePath.split("\\|");
                imagePath = images[0];
            }
            // An empty path or the text "null" in any letter case falls back to the bundled
            // default image. Without this check the loader would request a bad URL.
            if (!(TextUtils.isEmpty(imagePath) || imagePath.equalsIgnoreCase("null"))) {
                bitmapUtils.display(imageView, String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806" + imagePath + "@official"), config);
            } else {
                imageView.setImageResource(R.drawable.default_image);
            }
        } else {
            imageView.setImageResource(R.drawable.default_image);
        }

    }

    /**
     * Same user-id rule as the official fetch, against the Important endpoint. Every key here is
     * checked with has(), so a missing field leaves that entity property at its default instead of
     * aborting the parse.
     */
    public void getSpecialBlessing(final String token, final ForumIndexPresenter forumIndexPresenter) {
        forumIndexPresenter.setRefreshLayoutRefreshing(true);
        SharedPreferences sharedPreferences = SharedPreferencesUtils.newInstanceSharedPreferences();
        String loginInfo = sharedPreferences.getString("userInfo", null);
        String url;
        if (loginInfo == null || !loginInfo.contains(",")) {
            url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/Important/UserId/" + "null";
        } else {
            String uId = loginInfo.split(",")[0];
            url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/Important/UserId/" + uId;
        }
        url = String.valueOf(url);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                forumIndexPresenter.setRefreshLayoutRefreshing(false);
                // The previous important list is dropped before the new reply is parsed. A reply
                // that fails to parse therefore leaves only the entries read before the error.
                if (specialJiaChiEntities.size() > 0) {
                    specialJiaChiEntities.clear();
                }
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        JiaChiEntity jiaChiEntity = new JiaChiEntity();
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
                        if (jsonObject.has("Stat"))
                            jiaChiEntity.setStat(jsonObject.getInt("Stat"));
                        if (jsonObject.has("PublishByUserName"))
                            jiaChiEntity.setPublishByUserName(jsonObject.getString("PublishByUserName"));
                        if (jsonObject.has("BlessedByUser"))
                            jiaChiEntity.setBlessedByUser(jsonObject.getBoolean("BlessedByUser"));
                        specialJiaChiEntities.add(jiaChiEntity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when parsing fails, so the presenter is always handed the list in
                    // whatever state it reached. A network error reaches neither line, which
                    // leaves both the flag and the page as they were.
                    isShouldShow = true;
                    forumIndexPresenter.showSpecialBlessingPage(specialJiaChiEntities);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                forumIndexPresenter.setRefreshLayoutRefreshing(false);
                if (!isHide)
                    try {
                        ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "application/json");
                if (!TextUtils.isEmpty(token))
                    params.put("Authorization", "Bearer " + token);
                String version = "2";
                String app = "p=" + "\"" + version + "\"" + "; a=" + "\"" + "1" + "\"" + "; v=" +
                        "\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\"" +
                        MyApplication.getMyApplication().getUUID() + "\"";
                params.put("App", app);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Returns the model's own list object rather than a copy; changes the caller makes are seen by
     * this model.
     */
    public List<SpecialBlessingFragment> getSpecialBlessingFragments() {
        return specialBlessingFragments;
    }

    public List<SpecialBlessingFragment> getMyViews() {
        return myViews;
    }

    public boolean isShouldShow() {
        return isShouldShow;
    }

    public void setIsShouldShow(boolean isShouldShow) {
        this.isShouldShow = isShouldShow;
    }

    /**
     * Moves mainIndex forward by one with no wrap or bound.
     */
    public void plusMaxIndex() {
        mainIndex++;
    }

    public List<JiaChiEntity> getJiaChiEntities() {
        return jiaChiEntities;
    }

    public int getLastVisibleItem() {
        return lastVisibleItem;
    }

    public boolean getHide() {
        return isHide;
    }

    /**
     * Fetches one page of user blessings starting at currentIndex with pageSize items.
     * Integer.MAX_VALUE as currentIndex marks a fresh load: the list is cleared before the new
     * items are appended. Any other value appends, which gives paging.
     */
    public void getUserBlessingsData(String token, ForumIndexPresenter forumIndexPresenter, int currentIndex, int pageSize) {
        forumIndexPresenter.setRefreshLayoutRefreshing(true);
        SharedPreferences sharedPreferences = SharedPreferencesUtils.newInstanceSharedPreferences();
        String uId = sharedPreferences.getString("userInfo", null);
        String url;
        if (uId == null || !uId.contains(",")) {
            url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/Ref/" + currentIndex + "/Size/" + pageSize + "/UserId/" + "null";
        } else {
            uId = uId.split(",")[0];
            url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/Ref/" + currentIndex + "/Size/" + pageSize + "/UserId/" + uId;
        }
        url = String.valueOf(url);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                forumIndexPresenter.setRefreshLayoutRefreshing(false);
                try {
                    JSONArray array = new JSONArray(response);
                    // The clear comes after new JSONArray succeeds. A reply that is not a JSON
                    // array therefore leaves the old list intact even on a fresh load.
                    if (currentIndex == Integer.MAX_VALUE) {
                        if (jiaChiEntities.size() > 0) {
                            jiaChiEntities.clear();
                        }
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        JiaChiEntity jiaChiEntity = new JiaChiEntity();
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
                        if (jsonObject.has("Stat"))
                            jiaChiEntity.setStat(jsonObject.getInt("Stat"));
                        if (jsonObject.has("PublishByUserName"))
                            jiaChiEntity.setPublishByUserName(jsonObject.getString("PublishByUserName"));
                        if (jsonObject.has("BlessedByUser"))
                            jiaChiEntity.setBlessedByUser(jsonObject.getBoolean("BlessedByUser"));
                        jiaChiEntities.add(jiaChiEntity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The "all data loaded" toast appears only while paging, and only when the
                    // reply is null, the text "null" or "[]". The null test comes first, and when
                    // currentIndex is MAX_VALUE every branch short-circuits, so equals is never
                    // called on a null reply.
                    if (currentIndex != Integer.MAX_VALUE && response==null) {
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }else if(currentIndex != Integer.MAX_VALUE && response.equals("null")){
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }else if (currentIndex != Integer.MAX_VALUE && response.equals("[]")) {
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }
                    // Called on every successful response, including failed parses and empty
                    // pages, so the adapter always redraws from jiaChiEntities.
                    forumIndexPresenter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                forumIndexPresenter.setRefreshLayoutRefreshing(false);
                if (!isHide)
                    try {
                        ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "application/json");
                if (!TextUtils.isEmpty(token))
                    params.put("Authorization", "Bearer " + token);
                String version = "2";
                String app = "p=" + "\"" + version + "\"" + "; a=" + "\"" + "1" + "\"" + "; v=" +
                        "\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\"" +
                        MyApplication.getMyApplication().getUUID() + "\"";
                params.put("App", app);
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }


    public void setLastVisibleItem(int lastVisibleItem) {
        this.lastVisibleItem = lastVisibleItem;
    }

    public List<AnswerTrendFragment> getMyAnswerViews() {
        return myAnswerViews;
    }

    public void setMainIndex(int mainIndex) {
        this.mainIndex = mainIndex;
    }

    public List<AnswerTrendFragment> getAnswerFragments() {
        return answerFragments;
    }

    public void setMainAnswerIndex(int mainAnswerIndex) {
        this.mainAnswerIndex = mainAnswerIndex;
    }

    public int getMainAnswerIndex() {
        return mainAnswerIndex;
    }

    public int getMainIndex() {
        return mainIndex;
    }

    /**
     * Requests page pageIndex of category-0 forum posts, DATA_SIZE at a time, and splits them into
     * groups of four for the presenter. The canclick argument is not read. A network error shows
     * the error layout but does not touch indexAnswerEntities.
     */
    public void getAnswerData(final ForumIndexPresenter forumIndexPresenter, int pageIndex, String token, boolean canclick) {
        forumIndexPresenter.setRefreshLayoutRefreshing(true);
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/ForumPosts/Ref/" + pageIndex + "/Size/" + DATA_SIZE + "/Category/" + 0;
        url = String.valueOf(url);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                forumIndexPresenter.setRefreshLayoutRefreshing(false);
                forumIndexPresenter.setErrorLayoutVisibility(View.GONE);
                // The grouped list is rebuilt from scratch on each reply. Only the newest page is
                // kept, unlike the appending user-blessing list.
                if (indexAnswerEntities.size() > 0) {
                    indexAnswerEntities.clear();
                }
                List<AnswerEntity> answerEntities = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        AnswerEntity item = new AnswerEntity();
                        if (jsonObject.has("ForumPostId"))
                            item.setForumPostId(jsonObject.getInt("ForumPostId"));
                        if (jsonObject.has("FollowId"))
                            item.setFollowId(jsonObject.getInt("FollowId"));
                        if (jsonObject.has("MainCategoryId"))
                            item.setMainCategoryId(jsonObject.getInt("MainCategoryId"));
                        if (jsonObject.has("UserId"))
                            item.setUserId(jsonObject.getString("UserId"));
                        if (jsonObject.has("Email"))
                            item.setEmail(jsonObject.getString("Email"));
                        if (jsonObject.has("UserName"))
                            item.setUserName(jsonObject.getString("UserName"));
                        if (jsonObject.has("Images"))
                            item.setImages(jsonObject.getString("Images"));
                        if (jsonObject.has("Image"))
                            item.setImage(jsonObject.getString("Image"));
                        if (jsonObject.has("Levels"))
                            item.setLevels(jsonObject.getInt("Levels"));
                        if (jsonObject.has("Date"))
                            item.setDate(jsonObject.getString("Date"));
                        if (jsonObject.has("Status"))
                            item.setStatus(jsonObject.getInt("Status"));
                        if (jsonObject.has("Permission"))
                            item.setPermission(jsonObject.getInt("Permission"));
                        if (jsonObject.has("ReadCount"))
                            item.setReadCount(jsonObject.getInt("ReadCount"));
                        if (jsonObject.has("VoteCount"))
                            item.setVoteCount(jsonObject.getInt("VoteCount"));
                        if (jsonObject.has("Priority"))
                            item.setPriority(jsonObject.getInt("Priority"));
                        if (jsonObject.has("IsTop"))
                            item.setIsTop(jsonObject.getBoolean("IsTop"));
                        if (jsonObject.has("IsHot"))
                            item.setIsHot(jsonObject.getBoolean("IsHot"));
                        if (jsonObject.has("Subject"))
                            item.setSubject(jsonObject.getString("Subject"));
                        if (jsonObject.has("Body"))
                            item.setBody(jsonObject.getString("Body"));
                        if (jsonObject.has("RowNumber"))
                            item.setRowNumber(jsonObject.getInt("RowNumber"));
                        if (jsonObject.has("FloorNumber"))
                            item.setFloorNumber(jsonObject.getInt("FloorNumber"));
                        if (jsonObject.has("Keywords"))
                            item.setKeyWords(jsonObject.getString("Keywords"));
                        if (jsonObject.has("ReplyCount"))
                            item.setReplyCount(jsonObject.getInt("ReplyCount"));
                        answerEntities.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // group the answers into pages of four
                    for (int i = 0; i < (answerEntities.size() / 4 + 1); i++) {
                        IndexAnswerEntity indexAnswerEntity = new IndexAnswerEntity();
                        ArrayList<AnswerEntity> innerList = new ArrayList<>();
                        int innerCount = 0;
                        // Starts at the group's first index, i*4, and stops after four items or at
                        // the end of the list, whichever comes first.
                        for (int k = i * 4; k < answerEntities.size(); k++) {
                            innerList.add(answerEntities.get(k));
                            if (++innerCount == 4) {
                                break;
                            }
                        }
                        // Leaves out the empty group the +1 in the outer bound produces when the
                        // size is a multiple of four.
                        if (innerList.size() > 0) {
                            indexAnswerEntity.setAnswerEntities(innerList);
                            indexAnswerEntities.add(indexAnswerEntity);
                        }
                    }
                    forumIndexPresenter.showAnswerPage(indexAnswerEntities);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                forumIndexPresenter.setRefreshLayoutRefreshing(false);
                forumIndexPresenter.setErrorLayoutVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "application/json");
                if (!TextUtils.isEmpty(token))
                    params.put("Authorization", "Bearer " + token);
                String version = "2";
                String app = "p=" + "\"" + version + "\"" + "; a=" + "\"" + "1" + "\"" + "; v=" +
                        "\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\"" +
                        MyApplication.getMyApplication().getUUID() + "\"";
                params.put("App", app);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Likes the user blessing at position pos. The blessing id is read at call time, so an
     * out-of-range pos throws IndexOutOfBoundsException before any request is made. The presenter
     * gets true only when the reply's errorCode is 0. Any other code or a network error gives
     * false, while a reply that is not JSON reaches neither handler call.
     */
    public void addGoodBless(final ForumIndexPresenter forumIndexPresenter, final int pos, String token, boolean canclick) {
        final int blessingId = jiaChiEntities.get(pos).getBlessingId();
        String strUrl = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blesses/V2";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode"))
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    if (jsonObject.has("contents"))
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    if (httpResultEntity.getErrorCode() == 0) {
                        forumIndexPresenter.handleAddGoodBless(blessingId, true);
                    } else {
                        if (httpResultEntity.getErrorCode() == 16) {
                        }
                        forumIndexPresenter.handleAddGoodBless(blessingId, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                forumIndexPresenter.handleAddGoodBless(blessingId, false);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (!TextUtils.isEmpty(token))
                    params.put("Authorization", "Bearer " + token);
                String version = "2";
                String app = "p=" + "\"" + version + "\"" + "; a=" + "\"" + "1" + "\"" + "; v=" +
                        "\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"" + "; u=" + "\"" +
                        MyApplication.getMyApplication().getUUID() + "\"";
                params.put("App", app);
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                SharedPreferences sharedPreferences = SharedPreferencesUtils.newInstanceSharedPreferences();
                String uId = sharedPreferences.getString("userInfo", null);
                if (uId == null || !uId.contains(",")) {
                    uId = null;
                } else {
                    uId = uId.split(",")[0];
                    uId = "\"" + uId + "\"";
                }
                String message = "{\n" +
                        "  \"BlessingId\": " + blessingId + ",\n" +
                        "  \"UserId\": " + uId + ",\n" +
                        "  \"BlessDatetime\": \"" + ToolUtils.getUTCTime() + "\",\n" +
                        "  \"BlessingMessage\": \"" + "" + "\",\n" +
                        "  \"Images\": " + null + ",\n" +
                        "  \"BlessId\": " + 0 + "\n" +
                        "}";
                // The JSON text is encoded with the platform default charset.
                return message.getBytes();
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Cancelling takes two requests: getBlessId looks up the bless id, then delBlessMethod cancels
     * it. The user id goes into the lookup path unquoted, or as the text "null" when unknown.
     */
    public void delGoodBless(final ForumIndexPresenter forumIndexPresenter, final int pos) {
        // The user id is read when the cancel starts. The lookup request later receives it as a
        // plain string or null.
        SharedPreferences sharedPreferences = SharedPreferencesUtils.newInstanceSharedPreferences();
        String uId = sharedPreferences.getString("userInfo", null);
        if (uId == null || !uId.contains(",")) {
            uId = null;
        } else {
            uId = uId.split(",")[0];
        }
        getBlessId(forumIndexPresenter, pos, uId);

    }

    /**
     * Sends the cancel for a bless id that the getBlessId lookup returned. Any successful HTTP
     * response counts as success whatever its body, and only a Volley error reports failure. Its
     * headers carry the app version name but no Authorization token.
     */
    public void delBlessMethod(final ForumIndexPresenter forumIndexPresenter, final int blessingId, String blessId) {
        // blessId is the lookup's raw response body, put into the path unchanged.
        String strUrl = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blesses/Cancel/" + blessId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                forumIndexPresenter.handleDelGoodBless(blessingId, true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                forumIndexPresenter.handleDelGoodBless(blessingId, false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "application/json");
                params.put("version", ToolUtils.getVersionName(MyApplication.getMyApplication()));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * The blessing id is read from pos once, when the lookup is sent, and both callbacks use it.
     */
    public void getBlessId(final ForumIndexPresenter forumIndexPresenter, final int pos, String uId) {
        final int blessingId = jiaChiEntities.get(pos).getBlessingId();
        // When uId is null, string concatenation writes the text "null" into the path.
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blesses/BlessId/" + blessingId + "/UserId/" + uId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The whole response body is passed on as the bless id, with no parsing or
                // trimming.
                delBlessMethod(forumIndexPresenter, blessingId, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                forumIndexPresenter.handleDelGoodBless(blessingId, false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only a content type is sent here; this lookup carries no token and no App
                // header.
                params.put("Content-type", "application/json");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void handleNetWork(String token, IPresenter iPresenter, boolean canClick) {
        NetWorkUtils.checkToken(requestQueue, iPresenter, token, canClick);
    }

    /**
     * Appends "&index" to the "shouldRefresh" preference, which defaults to "*". For example, "*#"
     * becomes "*#&index", which makes isShouldRefresh return false from then on. commit writes to
     * storage before returning.
     */
    public void refreshStatus() {
        SharedPreferences.Editor editor = SharedPreferencesUtils.newInstanceEditor();
        String refreshStatus = SharedPreferencesUtils.newInstanceSharedPreferences().getString("shouldRefresh", "*");
        refreshStatus += "&index";
        editor.putString("shouldRefresh", String.valueOf(refreshStatus));
        editor.commit();
    }

    /**
     * True only when the preference contains '#' and does not yet contain "index". For example,
     * "*#" gives true, "*#&index" gives false, and the default "*" gives false.
     */
    public boolean isShouldRefresh() {
        String str =  SharedPreferencesUtils.newInstanceSharedPreferences().getString("shouldRefresh", "*");
        if (str.contains("#")&&!str.contains("index"))
            return true;
        return false;
    }

    /**
     * Plain setter; read back through getCurrentClickItem and reset to 0 by init.
     */
    public void setCurrentClickItem(int currentClickItem) {
        this.currentClickItem = currentClickItem;
    }
    public int getCurrentClickItem(){
        return currentClickItem;
    }

}
