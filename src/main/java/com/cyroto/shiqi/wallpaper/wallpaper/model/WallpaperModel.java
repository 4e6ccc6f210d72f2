/*
 * Fetches the wallpaper category list and reports it to an OnWallpaperListener, first from a
 * file-cached copy and then from a fresh network copy. Every listener call goes through a Handler
 * built with the model, so callbacks run on the thread that constructed it. getWallpapercategory
 * posts any cached list, then a start message, then the server's list or error text.
 * getCurPosition matches the first entry of a comma-separated categories string against a fetched
 * list, and getTitle maps the numeric category id to a display title.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.model;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.OnResponse;
import com.cyroto.shiqi.network.RequestUtil;
import com.cyroto.shiqi.util.FileCache;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.wallpaper.wallpaper.entity.WallpaperCategories;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WallpaperModel {

    /**
     * These are the what codes of the Handler's messages; they only need to be distinct from one
     * another.
     */
    private static final int WHAT_START_REQUEST = 4368;
    private static final int WHAT_REQUEST_RESPONSE_SUCCESS = 4369;
    private static final int WHAT_REQUEST_RESPONSE_FAILED = 4370;

    /**
     * Prefix of the cache key; the category id is appended, so each id has its own cache entry.
     */
    private String CACHE_NAME = "wallpaper_category";

    private String categories;
    /**
     * Stays 0 until setCategoryId is called, and selects both the cache key and the title.
     */
    private int categoryId;
    private FileCache fileCache ;
    private OnWallpaperListener onWallpaperListener;
    /**
     * The no-argument Handler binds to the Looper of the thread creating the model, and every
     * listener callback is dispatched from here.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case WHAT_START_REQUEST:
                    onWallpaperListener.startRequest();
                    break;
                case WHAT_REQUEST_RESPONSE_SUCCESS:
                    onWallpaperListener.onPapercategorySuccess((List<WallpaperCategories>)msg.obj);
                    break;
                case WHAT_REQUEST_RESPONSE_FAILED:
                    // msg.obj is the error text put in by getWallpapercategory.
                    onWallpaperListener.onPaperCategoryError(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    public WallpaperModel(OnWallpaperListener onWallpaperListener) {
        this.onWallpaperListener = onWallpaperListener;
        fileCache =  FileCache.getFileCache(MyApplication.getMyApplication());
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategories(String categories) {this.categories = categories;}

    /**
     * Returns the index of the first category whose id equals the first comma-separated value in
     * categories, or -1. For example, with "3,5" and ids [1,3,5], buf[0] is "3", the loop stops at
     * i = 1 and returns 1. An empty string, an empty list, a non-numeric first value or no match
     * all give -1.
     */
    public int getCurPosition(List<WallpaperCategories> wallpaperCategories){
        int position = -1;
        if(TextUtils.isEmpty(this.categories)){
            return position;
        }else if(wallpaperCategories == null || wallpaperCategories.size() == 0){
            return position;
        }else{
            String[] buf = getCategories(this.categories);
            if(buf != null){
                for(int i =0; i < wallpaperCategories.size(); i++){
                    WallpaperCategories wallpaperCategory = wallpaperCategories.get(i);
                    // Only buf[0] is compared; the values after the first comma never affect the
                    // result.
                    if(!TextUtils.isEmpty(buf[0]) && TextUtils.isDigitsOnly(buf[0])){
                        if(wallpaperCategory.getId() == Integer.valueOf(buf[0])){
                            position = i;
                            break;
                        }
                    }
                }
            }
        }
        return position;
    }

    /**
     * Returns null for an empty input, so callers must check before indexing.
     */
    private String[] getCategories(String categories){
        String[] categoryList = null;
        if(TextUtils.isEmpty(categories)){
            return categoryList;
        }
        categoryList = categories.split(",");
        return categoryList;
    }

    public String getTitle(){
        String title = "";
        // Ids 1, 2, 4 and 8 each have a fixed title; any other id, including the default 0, gets
        // the catch-all title.
        switch (categoryId){
            case 1:
                title = "视窗壁纸";
                break;
            case 2:
                title = "开灯壁纸";
                break;
            case 4:
                title = "静态表情";
                break;
            case 8:
                title = "动态表情";
                break;
            default:
                title = "所有视图";
                break;
        }
        return title;
    }

    public void getWallpapercategory(){

        // With categoryId 4 the key is "wallpaper_category_4".
        final String key = CACHE_NAME + "_" + categoryId;
        String json = fileCache.readCache(key);
        // A cached copy is posted at once, so the listener can get onPapercategorySuccess twice
        // per call: first cached, then fresh.
        if (json != null) {
            List<WallpaperCategories> wallpaperCategories = paraseObject(json);
            handler.sendMessage(handler.obtainMessage(WHAT_REQUEST_RESPONSE_SUCCESS,
                    wallpaperCategories));
        }

        // The start message is sent after any cached success, so startRequest may come after the
        // cached list.
        handler.sendEmptyMessage(WHAT_START_REQUEST);
        RequestUtil.getWallpaperCategory(0, new OnResponse<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorCode = jsonObject.getInt("errorCode");
                    if(errorCode == 0){
                        String reference = jsonObject.getString("reference");
                        // The raw reference text is cached before parsing, so the next call's
                        // cache read parses exactly what the server sent.
                        fileCache.saveCache(key, reference);
                        List<WallpaperCategories> wallpaperCategories = paraseObject(reference);
                        handler.sendMessage(handler.obtainMessage(WHAT_REQUEST_RESPONSE_SUCCESS,
                                wallpaperCategories));
                    }else{
                        handler.sendMessage(handler.obtainMessage(WHAT_REQUEST_RESPONSE_FAILED,
                                jsonObject.getString("contents")));
                    }

                } catch (Exception e) {
                    // Any exception here, such as a body that is not JSON or a missing errorCode,
                    // reference or contents key, is reported as one fixed network-error message.
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(WHAT_REQUEST_RESPONSE_FAILED,
                            "网络不佳，请稍后再试"));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // The callback runs inside a try, so an exception thrown while building the error
                // text is only printed and no failure message is posted.
                try {
                    handler.sendMessage(handler.obtainMessage(WHAT_REQUEST_RESPONSE_FAILED,
                            VolleyErrorHelper.getMessageV2(volleyError)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses a JSON array into categories through Gson with a TypeToken for the generic list type.
     * Any exception, including the one addAll raises if Gson returns null, is caught, and the list
     * is returned with whatever was added, usually empty.
     */
    private List<WallpaperCategories> paraseObject(String response) {
        List<WallpaperCategories> wallpaperCategories = new ArrayList<>();
        try {
            Type listType = new TypeToken<List<WallpaperCategories>>() {}.getType();
            Gson gson = new Gson();
            List<WallpaperCategories> wallpapers = gson.fromJson(response, listType);
            wallpaperCategories.addAll(wallpapers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wallpaperCategories;
    }
}
