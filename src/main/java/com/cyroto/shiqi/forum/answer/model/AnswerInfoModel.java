/*
 * Loads a forum post and the entries that follow it over HTTP with Volley, keeps them in a list
 * whose first entry becomes the current entity, and sends favorite, status-change and
 * favorite-removal requests for posts. Every request goes through the shared application
 * RequestQueue, carries an optional Bearer token plus an App header, and reports back to an
 * AnswerInfoPresenter from the Volley response callbacks. Token refresh starts in handleNetWork,
 * and doSucceedGetToken routes a new token to the matching request by the text of callBackType,
 * where an "@index" suffix points into the loaded list. Flags in SharedPreferences ask for a
 * one-time reload, and delete and favorite-cancel results are written back into them. init must
 * run first, since it creates the list, status map, queue and image settings that the other
 * methods use.
 */
package com.cyroto.shiqi.forum.answer.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.presenter.AnswerInfoPresenter;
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
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one post view between calls; network callbacks and request bodies run later
 * and read the fields as they stand at that time, not as they were when the request was queued.
 */
public class AnswerInfoModel implements IModel {

    /**
     * Maps an ImageView id to "NO" while its image is pending or has no usable address, and to
     * "OK" once the loader calls back; keyed by id, so views sharing an id share one entry.
     */
    private Map<Integer, String> imageStatus;
    private List<AnswerEntity> answerEntities;
    /**
     * Application-wide editor used for the token and the status flags; the logout branch in
     * getAnswerFromNet takes a separate editor from SharedPreferencesUtils instead.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private BitmapUtils bitmapUtils;
    /**
     * Display settings shared by every showNetImage call.
     */
    private BitmapDisplayConfig config;
    /**
     * Current entity: replaced by the first parsed entry after each successful load, or set to
     * null when the load returned an empty array; question-level actions and both favorite
     * requests read their post id from it.
     */
    private AnswerEntity answerEntity;
    /**
     * Set false by init and setIsFinishHttp, and true once a load response or load error arrives.
     */
    private boolean isFinishHttp;
    private RequestQueue requestQueue;
    /**
     * Stored only through setPosition and getPosition; the status-change methods use their own
     * local index taken from callBackType instead.
     */
    private int position;
    /**
     * Category id that savePublishStatus and saveCancelForumsStatus write into preferences.
     */
    private int answerCategoriesId;
    private boolean isPopShowing; //判断popup是否显示
    /**
     * Held for callers through getPriority and setPriority; loaded entities carry their own
     * Priority value separately.
     */
    private int priority;

    /**
     * Must be called before any other method, since it creates the list, status map and image
     * config and fetches the shared queue, editor and preferences from MyApplication; calling it
     * again replaces the list and map, so references taken earlier from getAnswerEntities or
     * getImageStatus stop tracking the model.
     */
    public void init(Context context) {
        imageStatus = new Hashtable<>();
        answerEntities = new ArrayList<>();
        isFinishHttp = false;
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        editor = MyApplication.getMyApplication().getEditor();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();

        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        config = new BitmapDisplayConfig();
        // Loading and failure placeholders are both small_default; the failure callback in
        // showNetImage then swaps in small_default_icon.
        config.setLoadingDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
        config.setLoadFailedDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
    }

    public AnswerEntity getAnswerEntity() {
        return answerEntity;
    }

    public void setAnswerEntity(AnswerEntity answerEntity) {
        this.answerEntity = answerEntity;
    }


    /**
     * Marks the view as pending, then starts an asynchronous load; the status becomes "OK" on
     * either outcome, so "OK" means the load finished, not that it succeeded.
     */
    public void showNetImage(final ImageView imageView, String httpAddress) {
        imageStatus.put(imageView.getId(), "NO");
        // Rejects null, empty, and the literal texts "null" and "(null)" (org.json getString turns
        // a JSON null into "null"); such views get bitmap_default_icon at once and their status
        // stays "NO".
        if (httpAddress != null && !TextUtils.isEmpty(httpAddress) && !httpAddress.equals("null")&& !httpAddress.equals("(null)")) {
            // No separator is added between port and path, so the path must supply its own leading
            // slash: "/img/a.png" becomes host:806/img/a.png@official.
            bitmapUtils.display(imageView, String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)
                    + ":806" + httpAddress + "@official"), config, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView Container, String uri
                        , Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // The outer imageView captured from the call is updated, not the Container
                    // argument.
                    imageStatus.put(imageView.getId(), "OK");
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    imageStatus.put(imageView.getId(), "OK");
                    // Failure shows small_default_icon, which differs from the small_default
                    // placeholder set in config.
                    imageView.setImageResource(R.drawable.small_default_icon);
                }
            });
        } else {
            imageView.setImageResource(R.drawable.bitmap_default_icon);
        }
    }

    /**
     * Returns the live map itself, so callers see later status changes.
     */
    public Map<Integer, String> getImageStatus() {
        return imageStatus;
    }


    /**
     * Loads the first ten entries (floor 0, size 10) of the current post; when answerEntity is
     * null nothing is sent and no presenter callback runs, so setRefreshStatus(false) is not
     * called in that case.
     */
    public void getAnswerFromNet(final AnswerInfoPresenter answerInfoPresenter,
                                 final String token, final boolean isCorrectToken, final String callBackType) {

        // With no token but stored user info, the stored user info, name and password are wiped
        // and shouldRefresh is set to "#"; the load below is still sent, only without an
        // Authorization header.
        if (token == null && getUserInfo() != null) {
            SharedPreferences.Editor editor = SharedPreferencesUtils.newInstanceEditor();
            editor.putString("userInfo", null);
            editor.putString("username", null);
            editor.putString("password", null);
            editor.putString("shouldRefresh", "#");
            // commit writes synchronously, so the cleared values are in place before the request
            // is queued.
            editor.commit();
        }

        if (answerEntity != null) {
            // For post id 42 the path is /api/ForumPosts/Post/42/Floor/0/Size/10 on port 806 of
            // the current host.
            String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) +
                    ":806/api/ForumPosts/Post/" + answerEntity.getForumPostId() + "/Floor/0/Size/10");
            StringRequest request = new StringRequest(strUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // Refresh state and isFinishHttp are set before parsing, so both happen even
                    // when parsing fails.
                    answerInfoPresenter.setRefreshStatus(false);
                    isFinishHttp = true;
                    // The list is emptied in place rather than replaced, so the list object
                    // previously handed to showAnswerLayoutToActivity is the one refilled.
                    if (answerEntities.size() > 0) {
                        answerEntities.clear();
                    }
                    try {
                        // If the body is not a JSON array, or a typed field is JSON null, parsing
                        // stops; the list is then emptied and the error is reported like a
                        // network failure.
                        JSONArray jsonArray = new JSONArray(s);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // This local shadows the field; each array element gets a fresh entity
                            // and only the first is later promoted to the field.
                            AnswerEntity answerEntity = new AnswerEntity();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each key is optional: an absent key leaves the entity's default,
                            // while a present value that cannot be read as the requested type
                            // throws and ends the whole parse.
                            if (jsonObject.has("ForumPostId")) {
                                answerEntity.setForumPostId(jsonObject.getInt("ForumPostId"));
                            }
                            if (jsonObject.has("FollowId")) {
                                answerEntity.setFollowId(jsonObject.getInt("FollowId"));
                            }
                            if (jsonObject.has("MainCategoryId")) {
                                answerEntity.setMainCategoryId(jsonObject.getInt("MainCategoryId"));
                            }
                            if (jsonObject.has("UserId")) {
                                answerEntity.setUserId(jsonObject.getString("UserId"));
                            }
                            if (jsonObject.has("Email")) {
                                answerEntity.setEmail(jsonObject.getString("Email"));
                            }
                            if (jsonObject.has("UserName")) {
                                answerEntity.setUserName(jsonObject.getString("UserName"));
                            }
                            if (jsonObject.has("Images")) {
                                answerEntity.setImages(jsonObject.getString("Images"));
                            }
                            if (jsonObject.has("Image")) {
                                answerEntity.setImage(jsonObject.getString("Image"));
                            }
                            if (jsonObject.has("Levels")) {
                                answerEntity.setLevels(jsonObject.getInt("Levels"));
                            }
                            if (jsonObject.has("Date")) {
                                answerEntity.setDate(jsonObject.getString("Date"));
                            }
                            if (jsonObject.has("Status")) {
                                answerEntity.setStatus(jsonObject.getInt("Status"));
                            }
                            if (jsonObject.has("Permission")) {
                                answerEntity.setPermission(jsonObject.getInt("Permission"));
                            }
                            if (jsonObject.has("ReadCount")) {
                                answerEntity.setReadCount(jsonObject.getInt("ReadCount"));
                            }
                            if (jsonObject.has("VoteCount")) {
                                answerEntity.setVoteCount(jsonObject.getInt("VoteCount"));
                            }
                            if (jsonObject.has("Priority")) {
                                answerEntity.setPriority(jsonObject.getInt("Priority"));
                            }
                            if (jsonObject.has("IsTop")) {
                                answerEntity.setIsTop(jsonObject.getBoolean("IsTop"));
                            }
                            if (jsonObject.has("IsHot")) {
                                answerEntity.setIsHot(jsonObject.getBoolean("IsHot"));
                            }
                            if (jsonObject.has("Subject")) {
                                answerEntity.setSubject(jsonObject.getString("Subject"));
                            }
                            if (jsonObject.has("Body")) {
                                answerEntity.setBody(jsonObject.getString("Body"));
                            }
                            if (jsonObject.has("RowNumber")) {
                                answerEntity.setRowNumber(jsonObject.getInt("RowNumber"));
                            }
                            if (jsonObject.has("FloorNumber")) {
                                answerEntity.setFloorNumber(jsonObject.getInt("FloorNumber"));
                            }
                            if (jsonObject.has("Keywords")) {
                                answerEntity.setKeyWords(jsonObject.getString("Keywords"));
                            }
                            if (jsonObject.has("ReplyCount")){
                                answerEntity.setReplyCount(jsonObject.getInt("ReplyCount"));
                            }
                            // isFavorite and isRead are read as ints; delUserForumsData later puts
                            // the isFavorite value into the favorite URL path.
                            if(jsonObject.has("isFavorite")){
                                answerEntity.setIsFavorite(jsonObject.getInt("isFavorite"));
                            }
                            if(jsonObject.has("isRead")){
                                answerEntity.setIsRead(jsonObject.getInt("isRead"));
                            }
                            answerEntities.add(answerEntity);
                        }
                        // The action button is shown after any successful parse, including an
                        // empty array.
                        answerInfoPresenter.setFabVisibility(View.VISIBLE);
                        // Two or more entries pass the flag true, exactly one passes false; a
                        // three-element array sets answerEntity to element 0 and calls
                        // showAnswerLayoutToActivity(list, true).
                        if (jsonArray.length() > 1) {
                            setAnswerEntity(answerEntities.get(0));
                            answerInfoPresenter.showAnswerLayoutToActivity(answerEntities, true);
                        } else if (jsonArray.length() > 0) {
                            setAnswerEntity(answerEntities.get(0));
                            answerInfoPresenter.showAnswerLayoutToActivity(answerEntities, false);
                        } else {
                            // An empty array clears the current entity, so question-level actions
                            // and the favorite requests have no post to read an id from until a
                            // later load succeeds.
                            setAnswerEntity(null);
                            answerInfoPresenter.showAnswerLayoutToActivity(null, false);
                            ToastUtil.showToast("无对应资料,资料可能已被删除");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        answerEntities.clear();
                        answerInfoPresenter.setFabVisibility(View.INVISIBLE);
                        try {
                            // Any exception from building or showing the message is ignored.
                            ToastUtil.showToast(VolleyErrorHelper.getMessage(new ParseError(e)));
                        } catch (Exception ex) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network failure the button is hidden, while the previous list and
                    // answerEntity are kept as they were.
                    answerInfoPresenter.setFabVisibility(View.INVISIBLE);
                    answerInfoPresenter.setRefreshStatus(false);
                    isFinishHttp = true;

                    try {
                        ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers are built when Volley asks for them, using the token captured by the
                    // outer call.
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-type", "application/json");
                    // A null or empty token sends no Authorization header at all.
                    if (!TextUtils.isEmpty(token)) {
                        params.put("Authorization", "Bearer " + token);
                    }
                    // App header carries fixed p and a values, the app's version name and the
                    // application UUID, each quoted and separated by "; ".
                    params.put("App", "p=\"2\"; a=\"1\""
                            + "; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication())
                            + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                    return params;
                }
            };
            requestQueue.add(request);
        }
    }


    /**
     * Each of three preference flags starts one token check when it contains "y" but not yet
     * "inner"; appending "&inner" marks it consumed, so a flag "y" becomes "y&inner" and later
     * calls skip it until another writer replaces the value.
     */
    public void judgeShouldRefreshData(AnswerInfoPresenter answerInfoPresenter) {

        String isReplyOption = sharedPreferences.getString("isAnswerSucceedReply", null);
        if (isReplyOption != null && isReplyOption.contains("y")) {
            if (!isReplyOption.contains("inner")) {
                // Reply success and answer edit both start an "edit" check, so when both flags are
                // fresh two checks start in the same call.
                handleNetWork("edit", answerInfoPresenter, false);
                editor.putString("isAnswerSucceedReply", String.valueOf(isReplyOption + "&inner"));
                editor.commit();
            }
        }

        String isEditOption = sharedPreferences.getString("isAnswerSucceedEdit", null);
        if (isEditOption != null && isEditOption.contains("y")) {
            if (!isEditOption.contains("inner")) {
                handleNetWork("edit", answerInfoPresenter, false);
                editor.putString("isAnswerSucceedEdit", String.valueOf(isEditOption + "&inner"));
                editor.commit();
            }
        }

        String isQuestionEditOption = sharedPreferences.getString("isQuestionSucceedEdit", null);
        if (isQuestionEditOption != null && isQuestionEditOption.contains("y")) {
            if (!isQuestionEditOption.contains("inner")) {
                // A question edit starts the check with the "question" type instead.
                handleNetWork("question", answerInfoPresenter, false);
                editor.putString("isQuestionSucceedEdit", String.valueOf(isQuestionEditOption + "&inner"));
                editor.commit();
            }
        }
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isFinishHttp() {
        return isFinishHttp;
    }

    public void setIsFinishHttp(boolean isFinishHttp) {
        this.isFinishHttp = isFinishHttp;
    }

    public List<AnswerEntity> getAnswerEntities() {
        return answerEntities;
    }

    public void setAnswerEntities(List<AnswerEntity> answerEntities) {
        this.answerEntities = answerEntities;
    }


    /**
     * Reads userInfo from the application preferences on each call; collectForumsNet treats it as
     * comma-separated text with the user id first.
     */
    public String getUserInfo() {
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null);
    }

    /**
     * Adds the current post to favorites with a POST; errorCode 0 toasts and asks the presenter to
     * reload through getAnswerInfoMethod, any other code toasts the server's contents.
     */
    public void collectForumsNet(final AnswerInfoPresenter answerInfoPresenter, final String token, final boolean isCorrectToken) {
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/ForumPostFavorites");
        StringRequest request = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Refresh state is cleared before parsing, so a body that is not a JSON object
                // only prints the stack trace and shows nothing.
                answerInfoPresenter.setRefreshStatus(false);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    }

                    if(httpResultEntity.getErrorCode()==0){
                        ToastUtil.showToast("收藏成功");
                        answerInfoPresenter.getAnswerInfoMethod();
                    }else {
                        ToastUtil.showToast(httpResultEntity.getContents());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                answerInfoPresenter.setRefreshStatus(false);
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares JSON with Volley's params encoding, UTF-8 unless overridden.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No Content-type entry is added here because Volley sends the type from
                // getBodyContentType.
                Map<String, String> params = new HashMap<>();
                if (!TextUtils.isEmpty(token)) {
                    params.put("Authorization", "Bearer " + token);
                }
                params.put("App", "p=\"2\"; a=\"1\""
                        + "; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication())
                        + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBody runs when the request is sent, so UserId and PostId come from the
                // preferences and answerEntity at that moment.
                String userId=null;

                // With userInfo "abc,xyz" the UserId is "abc"; with no userInfo or no comma,
                // userId stays null and the body carries the quoted text "null".
                if(getUserInfo()!=null&&getUserInfo().contains(",")){
                    String[] userInfos=  getUserInfo().split(",");
                    userId=userInfos[0];
                }

                // Values are concatenated into the JSON text as-is; Date comes from
                // ToolUtils.getUTCTime and the remaining fields are fixed.
                String strBody = "{\n" +
                        "  \"UserId\": \""+userId+"\",\n" +
                        "  \"PostId\": "+answerEntity.getForumPostId()+",\n" +
                        "  \"Date\": \""+ ToolUtils.getUTCTime()+"\",\n" +
                        "  \"Anonymous\": true,\n" +
                        "  \"Public\": true,\n" +
                        "  \"ForumPostfavoriteId\": 6\n" +
                        "}";
                // Encoded with the platform default charset, which is UTF-8 on Android.
                return strBody.getBytes();
            }
        };
        requestQueue.add(request);
    }


    /**
     * Passes the entity's permission with the constant 4 to ToolUtils.isJurisdiction; the delete
     * and shield checks below differ only in the constant, 8 and 32.
     */
    public boolean isCanEdit(AnswerEntity answerEntity) {
        return ToolUtils.isJurisdiction(answerEntity.getPermission(), 4);
    }

    public boolean isCanDelete(final AnswerEntity answerEntity) {
        return ToolUtils.isJurisdiction(answerEntity.getPermission(), 8);
    }

    public boolean isCanShield(final AnswerEntity answerEntity) {
        return ToolUtils.isJurisdiction(answerEntity.getPermission(), 32);
    }

    /**
     * Stores the new token under tokenKey, then picks the follow-up by substring of callBackType;
     * the "un" forms capitalise the next letter, so "unCancelAnswer@2" does not contain
     * "cancelAnswer@" and reaches its own branch.
     */
    public void doSucceedGetToken(String token, IPresenter iPresenter, String callBackType) {
        editor.putString("tokenKey", token);
        editor.commit();

        // Every branch requires an AnswerInfoPresenter; with any other presenter the token is
        // stored but no request follows.
        if (callBackType.contains("deleteQuestion@") || callBackType.contains("deleteAnswer@")) {
            if (iPresenter instanceof AnswerInfoPresenter)
                deleteForumsNet((AnswerInfoPresenter) iPresenter, token, callBackType);

        } else if (callBackType.contains("cancelQuestion@") || callBackType.contains("cancelAnswer@")) {
            if (iPresenter instanceof AnswerInfoPresenter)
                cancelForumsNet((AnswerInfoPresenter) iPresenter, token, callBackType);

        } else if (callBackType.contains("unCancelQuestion@") || callBackType.contains("unCancelAnswer@")) {
            if (iPresenter instanceof AnswerInfoPresenter)
                unCancelForumsNet((AnswerInfoPresenter) iPresenter, token, callBackType);

        } else if (callBackType.contains("unDeleteQuestion@") || callBackType.contains("unDeleteAnswer@")) {
            if (iPresenter instanceof AnswerInfoPresenter)
                unDeleteForumsNet((AnswerInfoPresenter) iPresenter, token, callBackType);

        } else {
            // "collect" only refreshes the token; anything else reloads the answers
            if (!callBackType.equals("collect") && iPresenter instanceof AnswerInfoPresenter)
                getAnswerFromNet((AnswerInfoPresenter) iPresenter, token, true, callBackType);
        }
    }

    /**
     * Sends PUT /api/ForumPosts/{id}/Status/1: "cancelQuestion@" uses the current entity, other
     * text with "@" uses the list entry at the index after the first "@", and text without "@"
     * leaves the id at -1.
     */
    public void cancelForumsNet(final AnswerInfoPresenter answerInfoPresenter, String token, final String callBackType) {
        int forumPostId = -1;
        if (callBackType.contains("cancelQuestion@"))
            forumPostId = answerEntity.getForumPostId();
        else if (callBackType.contains("@")) {
            // For "cancelAnswer@3" the index is 3 and the id comes from answerEntities.get(3); a
            // non-numeric suffix throws NumberFormatException and an index past the list throws
            // IndexOutOfBoundsException, both before anything is queued.
            int position = Integer.valueOf(callBackType.split("@")[1]);
            forumPostId = answerEntities.get(position).getForumPostId();
        }
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) +
                ":806/api/ForumPosts/" + forumPostId + "/Status/1");
        StringRequest request = new StringRequest(Request.Method.PUT, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    }

                    // The server's contents are toasted on both outcomes; errorCode 0 counts as
                    // success and hands callBackType back through doSucceedDelete.
                    ToastUtil.showToast(httpResultEntity.getContents());
                    if (httpResultEntity.getErrorCode() != 0) {
                        answerInfoPresenter.doFailedDelete();
                    } else {
                        answerInfoPresenter.doSucceedDelete(callBackType);
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object only prints the trace; neither presenter
                    // callback runs.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Network errors report through doFailedDelete, the same callback used for a
                // nonzero errorCode.
                answerInfoPresenter.doFailedDelete();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // This PUT sends no body; the type is given only as a header.
                params.put("Content-type", "application/json; charset=utf-8");
                if (!TextUtils.isEmpty(token)) {
                    params.put("Authorization", "Bearer " + token);
                }
                params.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");

                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Same flow as cancelForumsNet, with "unCancelQuestion@" selecting the current entity and the
     * path ending in Status/0; results go to the same doSucceedDelete and doFailedDelete
     * callbacks.
     */
    public void unCancelForumsNet(final AnswerInfoPresenter answerInfoPresenter, String token, final String callBackType) {
        int forumPostId = -1;
        if (callBackType.contains("unCancelQuestion@"))
            forumPostId = answerEntity.getForumPostId();
        else if (callBackType.contains("@")) {
            // An "unCancelAnswer@1" callback reads the id of list entry 1.
            int position = Integer.valueOf(callBackType.split("@")[1]);
            forumPostId = answerEntities.get(position).getForumPostId();
        }
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) +
                ":806/api/ForumPosts/" + forumPostId + "/Status/0");
        StringRequest request = new StringRequest(Request.Method.PUT, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    }

                    ToastUtil.showToast(httpResultEntity.getContents());
                    if (httpResultEntity.getErrorCode() != 0) {
                        answerInfoPresenter.doFailedDelete();
                    } else {
                        answerInfoPresenter.doSucceedDelete(callBackType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                answerInfoPresenter.doFailedDelete();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "application/json; charset=utf-8");
                if (!TextUtils.isEmpty(token)) {
                    params.put("Authorization", "Bearer " + token);
                }
                params.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");

                return params;
            }
        };
        requestQueue.add(request);
    }

    public void deleteForumsNet(final AnswerInfoPresenter answerInfoPresenter, String token, final String callBackType) {
        int forumPostId = -1;
        if (callBackType.contains("deleteQuestion@"))
            forumPostId = answerEntity.getForumPostId();
        else if (callBackType.contains("@")) {
            int position = Integer.valueOf(callBackType.split("@")[1]);
            forumPostId = answerEntities.get(position).getForumPostId();
        }
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) +
                ":806/api/ForumPosts/" + forumPostId + "/Status/2");
        StringRequest request = new StringRequest(Request.Method.PUT, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    }

                    ToastUtil.showToast(httpResultEntity.getContents());
                    if (httpResultEntity.getErrorCode() != 0) {
                        answerInfoPresenter.doFailedDelete();
                    } else {
                        answerInfoPresenter.doSucceedDelete(callBackType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                answerInfoPresenter.doFailedDelete();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "application/json; charset=utf-8");
                if (!TextUtils.isEmpty(token)) {
                    params.put("Authorization", "Bearer " + token);
                }
                params.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");

                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Delegates to NetWorkUtils.checkToken with the type; if that type later reaches
     * doSucceedGetToken as callBackType, "edit" and "question" fall to its reload branch.
     */
    @Override
    public void handleNetWork(String type, IPresenter iPresenter, boolean isFinishActivity) {
        NetWorkUtils.checkToken(requestQueue, iPresenter,type, isFinishActivity);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Commits the category id before setting isDeleteSucceed to "y", so a reader that sees the
     * flag also finds the matching deleteType.
     */
    public void savePublishStatus() {
        editor.putInt("deleteType", answerCategoriesId);
        editor.commit();
        editor.putString("isDeleteSucceed", "y");
        editor.commit();
    }

    /**
     * Same two-step write for a cancelled favorite, under cancelForumsType and
     * isCancelForumsSucceed.
     */
    public void saveCancelForumsStatus() {
        editor.putInt("cancelForumsType", answerCategoriesId);
        editor.commit();
        editor.putString("isCancelForumsSucceed", "y");
        editor.commit();
    }

    public void setAnswerCategoriesId(int answerCategoriesId) {
        this.answerCategoriesId = answerCategoriesId;
    }

    public int getAnswerCategoriesId() {
        return answerCategoriesId;
    }

    /**
     * Sends PUT /api/ForumPostFavorites/{n}, where n is the current entity's isFavorite value, so
     * isFavorite 17 gives /api/ForumPostFavorites/17; failures are reported only by toast, with no
     * presenter callback.
     */
    public void delUserForumsData(final AnswerInfoPresenter answerInfoPresenter, String token, boolean isCorrectToken) {
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) +
                ":806/api/ForumPostFavorites/" + answerEntity.getIsFavorite());
        StringRequest request = new StringRequest(Request.Method.PUT, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    }

                    ToastUtil.showToast(httpResultEntity.getContents());
                    // On errorCode 0 the post is reloaded and the presenter's
                    // saveCancelForumsStatus runs; other codes only show the toast above.
                    if (httpResultEntity.getErrorCode() == 0) {
                        answerInfoPresenter.getAnswerInfoMethod();
                        answerInfoPresenter.saveCancelForumsStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "application/json");
                if (!TextUtils.isEmpty(token)) {
                    params.put("Authorization", "Bearer " + token);
                }
                params.put("App", "p=\"2\"; a=\"1\""
                        + "; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\""
                        + MyApplication.getMyApplication().getUUID() + "\"");
                return params;
            }
        };
        requestQueue.add(request);
    }

    public boolean isPopShowing() {
        return isPopShowing;
    }

    public void setIsPopShowing(boolean isPopShowing) {
        this.isPopShowing = isPopShowing;
    }

    /**
     * Sends the same Status/0 path as unCancelForumsNet; only the selecting prefix differs, with
     * "unDeleteQuestion@" choosing the current entity.
     */
    public void unDeleteForumsNet(final AnswerInfoPresenter answerInfoPresenter, String token, final String callBackType) {
        int forumPostId = -1;
        if (callBackType.contains("unDeleteQuestion@"))
            forumPostId = answerEntity.getForumPostId();
        else if (callBackType.contains("@")) {
            // An "unDeleteAnswer@0" callback reads the id of the first list entry.
            int position = Integer.valueOf(callBackType.split("@")[1]);
            forumPostId = answerEntities.get(position).getForumPostId();
        }
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) +
                ":806/api/ForumPosts/" + forumPostId + "/Status/0");
        StringRequest request = new StringRequest(Request.Method.PUT, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    }

                    ToastUtil.showToast(httpResultEntity.getContents());
                    if (httpResultEntity.getErrorCode() != 0) {
                        answerInfoPresenter.doFailedDelete();
                    } else {
                        answerInfoPresenter.doSucceedDelete(callBackType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                answerInfoPresenter.doFailedDelete();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-type", "application/json; charset=utf-8");
                if (!TextUtils.isEmpty(token)) {
                    params.put("Authorization", "Bearer " + token);
                }
                params.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");

                return params;
            }
        };
        requestQueue.add(request);
    }
}
