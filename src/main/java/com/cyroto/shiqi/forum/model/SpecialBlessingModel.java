/*
 * Holds the state of the blessing detail screen and runs its network calls through the shared
 * Volley queue, reporting results back through SpecialBlessingPresenter. init must run first,
 * because it fills the queue, editor, image loader and display config that the other methods read.
 * The current JiaChiEntity is shared state. Adding a praise posts a bless and, on success, marks
 * the entity blessed and raises its count. Removing one takes two requests, first fetching the
 * user's bless id and then cancelling it, after which the count is lowered. When the server
 * answers errorCode 16, the presenter is asked to authenticate, and doSucceedGetToken stores the
 * new token and posts the bless again.
 */
package com.cyroto.shiqi.forum.model;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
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
import com.cyroto.shiqi.forum.presenter.SpecialBlessingPresenter;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.SharedPreferencesUtils;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加持界面的Model实现类
 */

public class SpecialBlessingModel implements IModel {

    /**
     * Set to true by init and again whenever an add or remove request ends, whether it succeeds or
     * fails; in this class only setIsCanNetWork can set it to false.
     */
    private boolean isCanNetWork;//是否可以请求网络，false为否，true为可以请求
    /**
     * The blessing on screen; addGoodBless, getBlessId and delBlessMethod read it without a null
     * check, so setJiaChiEntity must be called before any of them, while doCountAdd checks for
     * null.
     */
    private JiaChiEntity jiaChiEntity;//当前加持实体对象
    /**
     * Shared editor from the application; doSucceedGetToken writes the refreshed token through it.
     */
    private SharedPreferences.Editor editor;//SharedPreferences存储工具类
    private RequestQueue requestQueue;//请求队列实例对象
    private BitmapUtils bitmapUtils;//圖片緩存工具類new BitmapUtils().display(imageView, url) 通过imageview显示一个网络图片
    /**
     * Built in init with the same small_default drawable for both the loading and the failed
     * state.
     */
    private BitmapDisplayConfig config;//配置

    /**
     * 初始化相关对象
     */
    public void init() {
        // All fields below are null until this method runs, so it must be called before any other
        // method.
        isCanNetWork = true;
        editor = MyApplication.getMyApplication().getEditor();
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(MyApplication.getMyApplication().getResources().getDrawable(R.drawable.small_default));
        config.setLoadFailedDrawable(MyApplication.getMyApplication().getResources().getDrawable(R.drawable.small_default));
    }

    public void setJiaChiEntity(JiaChiEntity jiaChiEntity) {
        this.jiaChiEntity = jiaChiEntity;
    }

    public JiaChiEntity getJiaChiEntity() {
        return jiaChiEntity;
    }

    /**
     * 用网络加载图片
     *
     * @param specialBlessingPresenter 加持页面视图回调接口
     * @param images                   图片在服务器上的地址
     */
    public void showJiaChiImage(final SpecialBlessingPresenter specialBlessingPresenter, String images) {
        String jiaChiImages = images;
        // Only the first path of a pipe-separated list is shown, e.g. "/a.jpg|/b.jpg" becomes
        // "/a.jpg".
        if (jiaChiImages != null && jiaChiImages.contains("|")) {
            jiaChiImages = jiaChiImages.split("\\|")[0];
        }
        //如果没有图片则显示默认图片
        if (jiaChiImages == null || TextUtils.isEmpty(jiaChiImages) || jiaChiImages.equals("null") || jiaChiImages.equals("(null)")) {
            // Empty input, or the literal text "null" or "(null)", counts as no image; the
            // presenter's default resource is decoded and passed straight to getImageView without
            // any request.
            Bitmap bit = BitmapFactory.decodeResource(specialBlessingPresenter.getResource(), specialBlessingPresenter.getDefaultImage());
            specialBlessingPresenter.getImageView(bit);
        } else {
            // The URL joins the host from NetWorkUtils, the text ":806", the image path and
            // "@official", e.g. path "/a.jpg" gives host + ":806/a.jpg@official"; a loaded bitmap
            // goes to getImageView, and on failure the drawable from the callback goes to
            // setDefaultDrawable.
            bitmapUtils.display(specialBlessingPresenter.getJiaChiImageView(), String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806" + jiaChiImages + "@official"), config, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView Container, String uri, Bitmap bitmap,
                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                    //加载完成调用
                    specialBlessingPresenter.getImageView(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    specialBlessingPresenter.setDefaultDrawable(drawable);
                }
            });
        }
    }

    public boolean isCanNetWork() {
        return isCanNetWork;
    }

    public void setIsCanNetWork(boolean isCanNetWork) {
        this.isCanNetWork = isCanNetWork;
    }

    /**
     * 返回该用户是否有发布该条加持的权限
     */
    public boolean isJurisdiction(List<BlessingCategories> blessingCategoriesList, int blessingCategories) {
        // Returns false for a null or empty list and when no entry has the given category id.
        boolean isJurisdiction = false;
        if (blessingCategoriesList == null || blessingCategoriesList.size() == 0)
            return isJurisdiction;
        for (BlessingCategories bc : blessingCategoriesList) {
            // Only the first entry with a matching id is used; the answer is
            // ToolUtils.isJurisdiction over its allowed actions with 4, and any later entry with
            // the same id is ignored.
            if (bc.getBlessingCategoryId() == blessingCategories) {
                isJurisdiction = ToolUtils.isJurisdiction(bc.getAllowActions(), 4);
                break;
            }
        }
        return isJurisdiction;
    }

    /**
     * 添加赞美的网络请求方法
     *
     * @param token                    用于网络请求的凭证
     * @param isCorrectToken           token是否有效
     * @param specialBlessingPresenter 加持页面视图回调接口
     */
    public void addGoodBless(final SpecialBlessingPresenter specialBlessingPresenter, final String token, final boolean isCorrectToken) {
        // The response handler and getBody both read jiaChiEntity, so it must be set before this
        // call; the request goes to ":806/api/Blesses/V2" on the current host.
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blesses/V2");
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Reset before parsing so the flag is restored even when the body is not valid
                // JSON.
                isCanNetWork = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    HttpResultEntity httpResultEntity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        httpResultEntity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        httpResultEntity.setContents(jsonObject.getString("contents"));
                    }
                    //操作出现错误
                    if (httpResultEntity.getErrorCode() != 0) {
                        if (httpResultEntity.getErrorCode() == 16) {//未登录，重新获取token并提交
                            specialBlessingPresenter.doAuthentication();
                        } else {
                            // Any non-zero code other than 16 shows the server's contents text and
                            // reports the failure through doFailedPublish.
                            ToastUtil.showToast(httpResultEntity.getContents());
                            specialBlessingPresenter.doFailedPublish();
                        }
                    } else {
                        //发表加持成功
                        ToastUtil.showToast(httpResultEntity.getContents());
                        // On success the local entity is updated without fetching it again: marked
                        // blessed and its count raised by one, e.g. 12 becomes 13, before the
                        // animation plays and the view is refreshed.
                        jiaChiEntity.setBlessedByUser(true);
                        jiaChiEntity.setCount(jiaChiEntity.getCount() + 1);
                        specialBlessingPresenter.showAnimator();
                        specialBlessingPresenter.setDataToView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON is treated as a failed publish.
                    specialBlessingPresenter.doFailedPublish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    // The message lookup is wrapped so that an exception inside it cannot skip
                    // resetting the flag below.
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isCanNetWork = true;
            }
        }) {
            @Override
            public String getBodyContentType() {
                // The body is declared as JSON in the request's parameter encoding.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The Authorization header is added only for a non-empty token; the App header,
                // with the app's version name and the device UUID, is always sent.
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                SharedPreferences sharedPreferences = SharedPreferencesUtils.newInstanceSharedPreferences();
                String userInfo = sharedPreferences.getString("userInfo", null);
                // The user id is the text before the first comma of the stored userInfo; with no
                // userInfo or no comma it stays null, and after quoting it goes out as the JSON
                // string "null".
                String userId = null;
                if (userInfo != null && userInfo.contains(",")) {
                    userId = userInfo.split(",")[0];
                }
                userId = "\"" + userId + "\"";
                // The JSON is assembled by string concatenation: BlessingId unquoted, the quoted
                // user id, the current UTC time from ToolUtils, an empty message, null images and
                // BlessId 0.
                String requestBody = "{\n" +
                        "  \"BlessingId\": " + jiaChiEntity.getBlessingId() + ",\n" +
                        "  \"UserId\": " + userId + ",\n" +
                        "  \"BlessDatetime\": \"" + ToolUtils.getUTCTime() + "\",\n" +
                        "  \"BlessingMessage\": \"\",\n" +
                        "  \"Images\": null,\n" +
                        "  \"BlessId\": 0\n" +
                        "}";
                // getBytes() without an argument uses the platform default charset.
                return requestBody.getBytes();
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 删除加持的网络请求方法
     *
     * @param specialBlessingPresenter 加持页面视图回调接口
     */
    public void delGoodBless(SpecialBlessingPresenter specialBlessingPresenter) {
        // Removing a praise takes two requests: getBlessId looks up the user's bless id, and its
        // response drives delBlessMethod, which cancels it.
        SharedPreferences sharedPreferences = SharedPreferencesUtils.newInstanceSharedPreferences();
        String userInfo = sharedPreferences.getString("userInfo", null);
        String userId = null;
        if (userInfo != null && userInfo.contains(",")) {
            userId = userInfo.split(",")[0];
        }
        // The user id is read from userInfo the same way as in getBody; when it is null it enters
        // the lookup URL as the text "null".
        getBlessId(specialBlessingPresenter, userId);
    }

    /**
     * 请求当前用户赞美的BlessId
     *
     * @param specialBlessingPresenter 加持页面视图回调接口
     * @param userId                   当前登录用户的ID
     */
    private void getBlessId(final SpecialBlessingPresenter specialBlessingPresenter, String userId) {
        // URL pattern ":806/api/Blesses/BlessId/{blessingId}/UserId/{userId}", e.g. blessing 7 and
        // user 42 give ":806/api/Blesses/BlessId/7/UserId/42".
        String urlStr = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blesses/BlessId/" + jiaChiEntity.getBlessingId() + "/UserId/" + userId);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The whole response body is passed on unparsed as the bless id; the flag is reset
                // by the cancel request's handlers rather than here.
                delBlessMethod(specialBlessingPresenter, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed lookup only resets the flag, with no toast and no change to the view.
                isCanNetWork = true;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-type", "application/json");
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 删除加持的网络请求方法
     *
     * @param blessId 服务器返回的当前用户赞美该条加持的blessId
     */
    private void delBlessMethod(final SpecialBlessingPresenter specialBlessingPresenter, String blessId) {

        // The raw lookup body is appended to the cancel URL as the bless id.
        String urlStr = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blesses/Cancel/" + blessId);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                isCanNetWork = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a non-zero errorCode stops the update, after showing the contents text;
                    // a reply without errorCode, or one that is not JSON, falls through and the
                    // entity is still updated.
                    if (jsonObject.has("errorCode") && jsonObject.getInt("errorCode") != 0) {
                        ToastUtil.showToast(jsonObject.optString("contents"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The count drops by one, e.g. 13 to 12, and the entity is marked not blessed
                // before the view is redrawn.
                jiaChiEntity.setCount(jiaChiEntity.getCount() - 1);
                jiaChiEntity.setBlessedByUser(false);
                specialBlessingPresenter.setDataToView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isCanNetWork = true;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Unlike the lookup, this request sends neither the App header nor an
                // Authorization header.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-type", "application/json");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 获取token成功后的操作方法
     */
    public void doSucceedGetToken(String token, IPresenter iPresenter) {
        // The new token is saved under "tokenKey" with a synchronous commit before the bless is
        // posted again.
        editor.putString("tokenKey", token);
        editor.commit();
        // Only a SpecialBlessingPresenter triggers the retry; any other presenter just gets the
        // stored token.
        if (iPresenter instanceof SpecialBlessingPresenter) {
            addGoodBless((SpecialBlessingPresenter) iPresenter, token, true);
        }
    }

    /**
     * 请求网络（是否需要检查token时效性）
     *
     * @param tag        要保存到请求队列中的tag
     * @param iPresenter 各界面的IPresenter
     * @param isNeeded   是否需要调用检查并重新获取新token的方法
     */
    @Override
    public void handleNetWork(String tag, IPresenter iPresenter, boolean isNeeded) {
        // The token check, and any refresh it needs, are left to NetWorkUtils with this queue, tag
        // and presenter.
        NetWorkUtils.checkToken(requestQueue, iPresenter, tag, isNeeded);
    }

    /**
     * 添加一条加持赞美后对当前实体加持数量增加1
     */
    public void doCountAdd() {
        // Unlike the request handlers, this method does nothing when no entity has been set.
        if (jiaChiEntity != null) {
            jiaChiEntity.setCount(jiaChiEntity.getCount() + 1);
        }
    }

}
