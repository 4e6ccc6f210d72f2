/*
 * Model behind a single blessing ("加持") detail screen. It holds the current JiaChiEntity and the
 * screen's click and option flags, and it talks to the server on port 806 through the shared
 * Volley queue. init must run before any other method, and setJiaChiEntity before the network
 * methods, because both supply state that every request reads. Adding a bless raises the local
 * count, then POSTs it, and lowers the count again if the request fails. Removing a bless lowers
 * the count, looks up the bless id with getBlessId and then cancels it through delBlessMethod, and
 * each of these callbacks releases isCanClick. Deleting the whole blessing sends a PUT; on success
 * a "blessingDelete" preference is written and the presenter closes the page.
 */
package com.cyroto.shiqi.forum.plus.model;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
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
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.forum.plus.presenter.PlusInfoPresenter;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.entity.ErrorLogEntity;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.ErrorEntityFactory;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlusInfoModel implements IModel {
    //    判断是否为成员本人添加的加持
    private boolean isMyBless;
    //    记录加值是否加持过
    private boolean isBlessed;
    // 记录加持是否可点击
    private boolean isCanClick;
    /**
     * Toggled by saveUserOption; saveBlessId reads it to decide whether to store the given id or
     * -1.
     */
    private boolean isOption;
    /**
     * Starts at -1 and is set back to -1 after a successful cancel in delBlessMethod or a failed
     * add in addGoodBless.
     */
    private int blessId = -1;
    /**
     * The blessing on screen. URLs are built from its BlessingId, getBlessingsOnNet overwrites its
     * fields in place, and the add and remove paths adjust its count locally.
     */
    private JiaChiEntity jiaChiEntity;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private BitmapUtils bitmapUtils;
    private int twoJiaChiIcon;
    private RequestQueue requestQueue;
    private String witch;
    /**
     * Keyed by ImageView id. showNetImage sets "NO" when it starts and "OK" when a load finishes;
     * callers read it through getImageStatus.
     */
    private Map<Integer, String> imageStatus;

    /**
     * Must run before anything else: it fetches the editor, preferences, request queue and bitmap
     * loader from MyApplication, and it resets the flags so a fresh model accepts clicks.
     */
    public void init() {
        isMyBless = false;
        isBlessed = false;
        isOption = false;
        isCanClick = true;
        imageStatus = new HashMap<>();
        editor = MyApplication.getMyApplication().getEditor();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        // Both the loading placeholder and the failure image are small_default for loads made
        // through this bitmapUtils.
        bitmapUtils.configDefaultLoadingImage(R.drawable.small_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.small_default);
    }

    public void setWitch(String witch) {
        this.witch = witch;
    }

    /**
     * Decides whether saveUserOption also persists the bless id through saveBlessId.
     */
    public void setIsMyBless(boolean myBless) {
        isMyBless = myBless;
    }

    public void setJiaChiEntity(JiaChiEntity jiaChiEntity) {
        this.jiaChiEntity = jiaChiEntity;
    }

    /**
     * 判断用户是否有删除加持的权限
     */

    public boolean isJurisdictionDelete(List<BlessingCategories> blocks, int blessingCateGories) {
        // Only the first category whose id matches is checked, and its allowed actions are tested
        // with mask 32. A null list, an empty list or no match gives false. Example: categories 3
        // and 7, asked for 7, so only 7's actions are tested and any later duplicate 7 is ignored.
        boolean isJurisdication = false;
        if (blocks == null || blocks.size() == 0)
            return false;
        for (BlessingCategories mBlessingCategories : blocks) {
            if (mBlessingCategories.getBlessingCategoryId() == blessingCateGories) {
                isJurisdication = ToolUtils.isJurisdiction(mBlessingCategories.getAllowActions(), 32);
                break;
            }
        }
        return isJurisdication;
    }

    /**
     * GETs /api/Blessings/{BlessingId} and merges the reply into jiaChiEntity before handing the
     * result to the presenter.
     */
    public void getBlessingsOnNet(final String token, final PlusInfoPresenter plusInfoPresenter) {
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) +
                ":806" +
                "/api/Blessings/" + jiaChiEntity.getBlessingId();
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Each key is copied only when present, so absent keys keep their earlier
                    // values. A type mismatch throws JSONException partway through, which leaves
                    // the fields already copied updated and skips both presenter calls.
                    if (jsonObject.has("BlessingId")) {
                        jiaChiEntity.setBlessingId(jsonObject.getInt("BlessingId"));
                    }
                    if (jsonObject.has("Message")) {
                        jiaChiEntity.setMessage(jsonObject.getString("Message"));
                    }
                    if (jsonObject.has("Images")) {
                        jiaChiEntity.setImages(jsonObject.getString("Images"));
                    }
                    if (jsonObject.has("UserId")) {
                        jiaChiEntity.setUserId(jsonObject.getString("UserId"));
                    }
                    if (jsonObject.has("CreateDateTime")) {
                        jiaChiEntity.setCreateDateTime(jsonObject.getString("CreateDateTime"));
                    }
                    if (jsonObject.has("BlessingCategory")) {
                        jiaChiEntity.setBlessingCateGory(jsonObject.getInt("BlessingCategory"));
                    }
                    if (jsonObject.has("BlessedByOfficial")) {
                        jiaChiEntity.setBlessedByOfficial(jsonObject.getBoolean("BlessedByOfficial"));
                    }
                    if (jsonObject.has("isOfficial")) {
                        jiaChiEntity.setIsOfficial(jsonObject.getBoolean("isOfficial"));
                    }
                    if (jsonObject.has("Count")) {
                        jiaChiEntity.setCount(jsonObject.getInt("Count"));
                    }
                    if (jsonObject.has("PublishByUserName")) {
                        jiaChiEntity.setPublishByUserName(jsonObject.getString("PublishByUserName"));
                    }
                    if (jsonObject.has("BlessedByUser")) {
                        jiaChiEntity.setBlessedByUser(jsonObject.getBoolean("BlessedByUser"));
                    }
                    // The count string is pushed before the whole entity, so the count view is set
                    // even if the presenter's later handling differs.
                    plusInfoPresenter.setBlessingCount((String.valueOf(jiaChiEntity.getCount())));
                    plusInfoPresenter.setDataFromJiaChiEntity(jiaChiEntity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the presenter still gets the locally held count, so the
                // screen shows the last known value.
                plusInfoPresenter.setBlessingCount((String.valueOf(jiaChiEntity.getCount())));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                // Authorization is added only for a non-empty token, so a request without a login
                // is still sent. The App header carries the version name and device UUID.
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 用户点击加持图标自定义ImageView的特殊加载
     *
     * @param imageView 自定义的ImageView
     * @param url       图片的相对地址
     */
    public void showNetImage(final ImageView imageView, final String url) {
        // The view is marked as loading before branching. A missing url leaves the status at "NO"
        // because no callback runs.
        imageStatus.put(imageView.getId(), "NO");
        // The literal strings "null" and "(null)" are treated the same as a missing url and get
        // bitmap_default_icon.
        if (url == null || TextUtils.isEmpty(url) || url.equals("null") || url.equals("(null)")) {
            imageView.setImageResource(R.drawable.bitmap_default_icon);
        } else {
            // The relative path is appended to host plus port and suffixed with "@official".
            // Example: "/img/a.jpg" gives "<host>:806/img/a.jpg@official".
            String ImageUrl = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806" + url + "@official";
            bitmapUtils.display(imageView, ImageUrl, null, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // The bitmap is set on the captured imageView rather than on the container
                    // argument.
                    imageStatus.put(imageView.getId(), "OK");
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    // Failure also records "OK", so "OK" means the load has finished, not that it
                    // succeeded; the view then shows small_default_icon.
                    imageStatus.put(imageView.getId(), "OK");
                    imageView.setImageResource(R.drawable.small_default_icon);
                }
            });
        }
    }

    /**
     * 删除加持成功之后的处理:记录删除标记并关闭页面
     */
    public void handleSucceedDelete(PlusInfoPresenter plusInfoPresenter) {
        // commit writes synchronously, so the flag is stored in shared preferences before the page
        // is closed.
        editor.putString("blessingDelete", "y");
        editor.commit();
        plusInfoPresenter.finishActivity();
    }


    /**
     * 获取加持ID号
     */
    public void getBlessId(final String userId) {
        // Looks up the id of this user's bless on the current blessing. A null userId is
        // concatenated into the path as the text "null".
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) +
                ":806" +
                "/api/Blesses/BlessId/" + jiaChiEntity.getBlessingId() +
                "/UserId/" + userId;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response body is passed on unparsed as the bless id to cancel.
                delBlessMethod(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // If the lookup fails, clicks are re-enabled and the count that delGoodBless
                // already lowered is raised again.
                isCanClick = true;
                if (jiaChiEntity != null)
                    jiaChiEntity.setCount(jiaChiEntity.getCount() + 1);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * 删除加持
     */
    public void deleteJiaChiMethod(final PlusInfoPresenter plusInfoPresenter, final String token, final boolean isSure) {
        // Sends the whole blessing back with a PUT and "Stat": 1. On success it shows a toast and
        // runs handleSucceedDelete; on failure it shows a toast and posts an error log.
        String strUrl = NetWorkUtils.getHostRequestUrl(requestQueue) +
                ":806" +
                "/api/Blessings/" + jiaChiEntity.getBlessingId();
        StringRequest request = new StringRequest(Request.Method.PUT, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ToastUtil.showToast("操作成功");
                handleSucceedDelete(plusInfoPresenter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The toast is wrapped in try so that an exception while building the message
                // cannot stop the error log below from being posted.
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The user id for the log is the text before the first comma of the "userInfo"
                // preference, or null when there is no comma.
                String mUserId = null;
                if (getUserInfo() != null && getUserInfo().contains(",")) {
                    mUserId = getUserInfo().split(",")[0];
                }
                // With no network response the log records status 0 and the body "空"; otherwise it
                // records the HTTP status and the raw response bytes as text.
                int errorCode = 0;
                String volleyErrorData = "空";
                if (volleyError.networkResponse != null) {
                    errorCode = volleyError.networkResponse.statusCode;
                    if (volleyError.networkResponse.data != null)
                        volleyErrorData = new String(volleyError.networkResponse.data);
                }
                ErrorLogEntity errorLogEntity = ErrorEntityFactory.produceEntityByData(mUserId, "屏蔽加持", String.valueOf("屏蔽加持"), errorCode, volleyErrorData, 0);
                NetWorkUtils.postErrorLog(requestQueue, errorLogEntity);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String blessingId = String.valueOf(jiaChiEntity.getBlessingId());
                String mUserId = null;
                if (getUserInfo() != null && getUserInfo().contains(",")) {
                    String[] userInfos = getUserInfo().split(",");
                    mUserId = userInfos[0];
                }
                // A null image string is written as a bare JSON null because quote is applied only
                // to non-null values.
                String images = jiaChiEntity.getImages();
                if (images != null)
                    images = JSONObject.quote(images);
                // 内容与图片地址需转义后再拼入JSON
                String body = "{" + "\n" + "  \"BlessingId\": " + blessingId + "," + "\n" +
                        "  \"Message\": " + JSONObject.quote(String.valueOf(jiaChiEntity.getMessage())) + "," + "\n" +
                        "  \"Images\": " + images + "," + "\n" +
                        "  \"UserId\": \"" + jiaChiEntity.getUserId() + "\"," + "\n" +
                        "  \"CreateDateTime\": \"" + ToolUtils.getUTCTime() + "\"," + "\n" +
                        "  \"BlessingCategory\": " + jiaChiEntity.getBlessingCateGory() + "," + "\n" +
                        "  \"BlessedByOfficial\": false," + "\n" +
                        "  \"isOfficial\": false," + "\n" +
                        "  \"Count\": " + jiaChiEntity.getCount() + "," + "\n" +
                        "  \"Title\": null," + "\n" +
                        "  \"Stat\": " + 1 + "\n" + "}";
                return body.getBytes();
            }
        };
        requestQueue.add(request);
    }


    /**
     * 删除加持
     *
     * @param response 加持ID号
     */

    public void delBlessMethod(final String response) {
        // Cancels a bless by id with a GET to /api/Blesses/Cancel/{response}, the id being the
        // body returned by getBlessId.
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) +
                ":806" +
                "/api/Blesses/Cancel/" + response;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Success releases the click lock and resets blessId.
                isCanClick = true;
                blessId = -1;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Error releases only the click lock; the count already lowered by delGoodBless is
                // left as it is.
                isCanClick = true;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(request);
    }


    /**
     * 查询用户是否重新设置tokenId
     *
     * @param plusInfoPresenter
     */
    public void checkToken(PlusInfoPresenter plusInfoPresenter) {
        // Forwards to NetWorkUtils.checkToken with an empty tag and true.
        NetWorkUtils.checkToken(requestQueue, plusInfoPresenter, "", true);
    }

    /**
     * 切换用户的操作状态并保存
     * 如果是成员本人添加的加持,同时保存加持的id号
     *
     * @param mBlessId 用户对当前加持的操作的id值
     */
    public void saveUserOption(int mBlessId) {
        // Flips the option. Only the switch to true writes "isOption"="y"; switching back leaves
        // the stored value unchanged.
        if (!isOption)
            isOption = true;
        else
            isOption = false;
        if (isOption) {
            editor.putString("isOption", "y");
            editor.commit();
        }
        // Runs after the flip, so saveBlessId sees the new isOption value: true stores mBlessId,
        // false stores -1.
        if (isMyBless) {
            saveBlessId(mBlessId);
        }
    }

    //保存用户对某事件的加持的id号
    public void saveBlessId(int mBlessId) {
        // Example: isOption true with id 12 stores 12 under "mBlessId"; isOption false stores -1
        // whatever id is passed.
        if (isOption) {
            editor.putInt("mBlessId", mBlessId);
            editor.commit();
        } else {
            editor.putInt("mBlessId", -1);
            editor.commit();
        }
    }


    /**
     * 添加加持
     */
    public void addGoodBless() {
        // The count is raised before the request is sent. It is lowered again if the request
        // fails or the server answers with an error code.
        if (jiaChiEntity != null)
            jiaChiEntity.setCount(jiaChiEntity.getCount() + 1);
        // POSTs a new bless for the current blessing with an empty message, null images and a
        // constant BlessId.
        String strUrl = NetWorkUtils.getHostRequestUrl(requestQueue) +
                ":806" +
                "/api/Blesses";
        StringRequest request = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The click lock is released as soon as any response arrives, before the body is
                // parsed, so a parse failure still re-enables clicks.
                isCanClick = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode"))
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    if (jsonObject.has("contents"))
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    // The server's contents text is always shown. A non-zero errorCode undoes the
                    // earlier increment. Example: count 4 became 5 before sending, and
                    // {"errorCode":1} brings it back to 4.
                    ToastUtil.showToast(httpResultEntity.getContents());
                    if (httpResultEntity.getErrorCode() != 0) {
                        if (jiaChiEntity != null)
                            jiaChiEntity.setCount(jiaChiEntity.getCount() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport failure releases the lock, resets blessId and undoes the increment.
                isCanClick = true;
                blessId = -1;
                if (jiaChiEntity != null)
                    jiaChiEntity.setCount(jiaChiEntity.getCount() - 1);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String mBlessingId = String.valueOf(jiaChiEntity.getBlessingId());
                String mUserId = null;
                // The quotes are added here, so without a comma in userInfo the id goes out as a
                // bare JSON null.
                if (getUserInfo() != null && getUserInfo().contains(","))
                    mUserId = "\"" + (getUserInfo().split(","))[0] + "\"";
                String body = "{" + "\n" + "  \"BlessingId\": " + mBlessingId + "," + "\n" +
                        "  \"UserId\": " + mUserId + "," + "\n" +
                        "  \"BlessDatetime\": \"" + ToolUtils.getUTCTime() + "\"," + "\n" +
                        "  \"BlessingMessage\": \"\"," + "\n" + "  \"Images\": null," + "\n" + "  \"BlessId\": 5" + "\n" + "}";
                return body.getBytes();
            }
        };
        requestQueue.add(request);
    }

    /**
     * 删除加持
     */
    public void delGoodBless() {
        // The count is lowered only when it is not zero, so 0 stays 0 and 3 becomes 2.
        if (jiaChiEntity != null) {
            if (jiaChiEntity.getCount() != 0)
                jiaChiEntity.setCount(jiaChiEntity.getCount() - 1);
        }
        String userId = null;
        // Without a comma the whole userInfo string is used as the id. A null userInfo passes
        // null, which getBlessId puts into the URL.
        if (getUserInfo() != null) {
            String[] strs = getUserInfo().split(",");
            userId = strs[0];
        }
        // Starts the removal chain: getBlessId finds the id, then delBlessMethod cancels it.
        getBlessId(userId);
    }

    /**
     * 判断用户在指定板块是否拥有权限值为4的操作权限
     */
    public boolean isJurisdiction(List<BlessingCategories> blessingCategories, int mBlessingCategories) {
        // Works like isJurisdictionDelete but tests the matched category's allowed actions against
        // mask 4; a null list, an empty list or no match gives false.
        boolean isJurisdication = false;
        if (blessingCategories == null || blessingCategories.size() == 0)
            return false;
        for (BlessingCategories blessingCategory : blessingCategories) {
            if (blessingCategory.getBlessingCategoryId() == mBlessingCategories) {
                isJurisdication = ToolUtils.isJurisdiction(blessingCategory.getAllowActions(), 4);
                break;
            }
        }
        return isJurisdication;
    }

    public JiaChiEntity getJiaChiEntity() {
        return jiaChiEntity;
    }

    public Map<Integer, String> getImageStatus() {
        return imageStatus;
    }

    public String getWitch() {
        return witch;
    }

    public void setIsBlessed(boolean blessed) {
        isBlessed = blessed;
    }

    public boolean isCanClick() {
        return isCanClick;
    }

    public void setIsCanClick(boolean canClick) {
        isCanClick = canClick;
    }

    public boolean getIsBlessed() {
        return isBlessed;
    }

    public String getUserInfo() {
        // Read afresh from preferences on every call, so callers that call it several times in a
        // row may each read the stored value again; it returns null when nothing is stored.
        String userInfoStr = MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null);
        return userInfoStr;
    }

    //    判断是否为成员本人添加的加持
    public boolean getIsMyBlessed() {
        return isMyBless;
    }

    @Override
    public void handleNetWork(String tag, IPresenter iPresenter, boolean isNeeded) {
        // IModel hook that forwards the caller's tag and flag to NetWorkUtils.checkToken on the
        // shared queue.
        NetWorkUtils.checkToken(requestQueue, iPresenter, tag, isNeeded);
    }
}
