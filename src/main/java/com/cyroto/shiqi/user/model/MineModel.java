/*
 * Supplies the profile screen with the nickname and user name that login saved in shared
 * preferences. It also loads the stored avatar path into an ImageView through BitmapUtils, using
 * the app icon while the image loads and when loading fails. init must run before showImage,
 * because it sets the image loader and its display config.
 */
package com.cyroto.shiqi.user.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.util.NetWorkUtils;

/**
 * 个人中心处理类
 */
public class MineModel {

    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;
    /**
     * 获取当前昵称
     * @return 昵称
     */
    public String getUserInfo(){
        String loginInfo = MyApplication.getMyApplication().getSharedPreferences().getString("userInfo",null);

        if (loginInfo != null && loginInfo.contains(",")){
            // Returns the second comma field untrimmed. For example, "42,Bob" gives "Bob" and
            // "42," gives an empty string.
            return loginInfo.split(",", -1)[1];
        } else {
            return null;
        }
    }

    public void init(){
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();

        config = new BitmapDisplayConfig();
        // The same app icon is used as both the loading and the failure placeholder.
        config.setLoadingDrawable(MyApplication.getMyApplication().getResources().getDrawable(R.drawable.shiqi_icon));
        config.setLoadFailedDrawable(MyApplication.getMyApplication().getResources().getDrawable(R.drawable.shiqi_icon));
    }


    /**
     * 显示用户头像
     */
    public void showImage(final ImageView userIcon){

        // With no stored icon path, the view is left unchanged.
        if (getUserIcon() != null){

            String url;

            // Double quotes stored around the path are removed before the URL is built.
            if (getUserIcon().contains("\"")){
                url = getUserIcon().replaceAll("\"","");
            } else {
                url = getUserIcon();
            }

            // The URL is host + ":806" + path + "@official", so a path of /img/a.png becomes
            // host:806/img/a.png@official.
            bitmapUtils.display(userIcon,
                    String.valueOf(NetWorkUtils.getHostRequestUrl(null) +
                            ":806" + url + "@official")
                    ,config,
                    new BitmapLoadCallBack<ImageView>() {

                        @Override
                        public void onLoadCompleted(ImageView Container,
                                String uri, Bitmap bitmap,
                                BitmapDisplayConfig config, BitmapLoadFrom from) {
                            // The view is set from the callback's bitmap directly, rather than
                            // through the container argument.
                            userIcon.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            // A failed load falls back to the app icon.
                            userIcon.setImageResource(R.drawable.shiqi_icon);
                        }
                    });
        }
    }

    /**
     * 从本地获取当前用户ICON路径
     * @return 用户ICON路径
     */
    private String getUserIcon(){
        return MyApplication.getMyApplication().getSharedPreferences().getString("userIcon", null);
    }

    /**
     * 从本地获取用户名
     * @return 用户名
     */
    public String getUserName(){
        // Reads the trimmed user name that LoginModel.saveUserInfo stores. It is null before any
        // login.
        return MyApplication.getMyApplication().getSharedPreferences().getString("username", null);
    }
}
