/*
 * Shows the signed-in user's nickname and avatar, and uploads a new avatar. init() must run first,
 * because it pulls the request queue, preferences, editor and image loader that every other method
 * uses from the application object. setUserInfo reads the nickname from the saved userInfo text
 * and, when a userIcon path is saved, loads that image from the server for the presenter.
 * updateHeadIcon PUTs the Base64 image set by setImageBase64Data. On success it saves the returned
 * path as userIcon, which the next setUserInfo loads, and shows the bitmap set by setPhotoData.
 */
package com.cyroto.shiqi.user.model;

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
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.model.IModel;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.presenter.UserInfoPresenter;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息处理类：显示昵称与头像，上传新头像并记录其路径（userIcon）
 */
public class UserInfoModel implements IModel {
    private RequestQueue requestQueue;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private BitmapUtils bitmapUtils;
    /**
     * Body of the next avatar upload; it must be set before updateHeadIcon, which reads it only
     * when the request builds its body.
     */
    private String imageBase64Data;
    /**
     * Local bitmap shown after a successful upload, so the new avatar appears without downloading
     * it again.
     */
    private Bitmap photoData;

    public void init() {
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
    }

    public void setImageBase64Data(String imageBase64Data) {
        this.imageBase64Data = imageBase64Data;
    }

    public void setPhotoData(Bitmap photoData) {
        this.photoData = photoData;
    }

    public String getUserInfo() {
        return sharedPreferences.getString("userInfo", null);
    }

    /**
     * 显示昵称，并从网络取头像
     */
    public void setUserInfo(final UserInfoPresenter userInfoPresenter) {
        // Takes the second comma-separated field of userInfo as the nickname, e.g. "id,nick,x"
        // gives "nick". The -1 limit keeps empty fields, so "id," gives an empty name instead of a
        // missing index.
        userInfoPresenter.setUserNameText(getUserInfo().split(",", -1)[1]);
        String userIcon = sharedPreferences.getString("userIcon", null);
        // With no saved path, no image is requested.
        if (userIcon != null) {
            // The URL is the NetWorkUtils host, then port 806, then the saved path with its quotes
            // removed, then "@official".
            bitmapUtils.display(userInfoPresenter.getUserIconWeight(),
                    NetWorkUtils.getHostRequestUrl(null) + ":806" + userIcon.replaceAll("\"", "") + "@official",
                    null, new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                            userInfoPresenter.getPhotoFromNet(bitmap);
                        }

                        // A failed load is ignored, so the presenter gets no callback.
                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        }
                    });
        }
    }

    /**
     * 上传头像（Base64），成功后保存服务器返回的头像路径并显示
     */
    public void updateHeadIcon(final String token, final UserInfoPresenter userInfoPresenter) {
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Account/SetUserIcon";
        StringRequest putRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any non-zero errorCode is a failure; the server's "contents" text is shown,
                    // or the default text when it is absent.
                    if (jsonObject.getInt("errorCode") != 0) {
                        ToastUtil.showToast(jsonObject.optString("contents", "头像上传失败"));
                    } else {
                        // commit writes synchronously, so a setUserInfo call right after this
                        // already finds the new path.
                        editor.putString("userIcon", jsonObject.getString("reference"));
                        editor.commit();
                        // Shows the locally held photo instead of fetching the uploaded one.
                        userInfoPresenter.getPhotoFromNet(photoData);
                    }
                } catch (JSONException e) {
                    // A response that is not the expected JSON is only logged; the user sees no
                    // message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Marks the hand-built body as JSON, using the request's parameter encoding as the
                // charset.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // An empty or null token sends no Authorization header, so the request goes out
                // unauthenticated.
                if (!TextUtils.isEmpty(token)) {
                    map.put("Authorization", "Bearer " + token);
                }
                // The App header carries the version name and the application's UUID in a fixed
                // key="value" layout.
                map.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return map;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // JSONObject.quote escapes the Base64 text inside the one-field JSON object.
                return ("{\"Image\": " + JSONObject.quote(imageBase64Data) + "}").getBytes();
            }
        };
        requestQueue.add(putRequest);
    }

    @Override
    public void handleNetWork(String reFlash, IPresenter hostPresenter, boolean isNeeded) {
        // Delegates token checking to NetWorkUtils with this model's queue.
        NetWorkUtils.checkToken(requestQueue, hostPresenter, reFlash, isNeeded);
    }
}
