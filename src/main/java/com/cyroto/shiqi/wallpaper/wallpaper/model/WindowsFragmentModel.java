/*
 * Loads a wallpaper list for one category pair and downloads full-size wallpapers to external
 * storage, reporting each outcome to an OnWindowsFragmentListener. getWallpaperData first posts
 * any list cached under a key built from CACHE_NAME and the WallpaperCategories id. It then
 * requests fresh data, saves the returned "reference" array text to the cache and posts the parsed
 * list again. download fetches a Base64 image and writes it with saveFile, and fileExists checks
 * that same path. setCategoryId and setWallpaperCategories must be called before getWallpaperData,
 * because both the key and the request read them.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.model;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;
import com.cyroto.shiqi.network.OnResponse;
import com.cyroto.shiqi.network.RequestUtil;
import com.cyroto.shiqi.util.DateFormatUtil;
import com.cyroto.shiqi.util.FileCache;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.wallpaper.wallpaper.entity.WallpaperCategories;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindowsFragmentModel {
    /**
     * Base cache key. setCategoryId appends "-<id>" on every call, so calling it with 3 and then
     * with 5 gives "wallpaper-3-5".
     */
    private String CACHE_NAME="wallpaper";


    private OnWindowsFragmentListener onWindowsFragmentListener;

    private FileCache fileCache;

    private int categoryId;

    private WallpaperCategories wallpaperCategories;

    public WindowsFragmentModel(OnWindowsFragmentListener onWindowsFragmentListener) {
        this.onWindowsFragmentListener = onWindowsFragmentListener;
        fileCache=FileCache.getFileCache(MyApplication.getMyApplication());
    }

    public void setWallpaperCategories(WallpaperCategories wallpaperCategories){
        this.wallpaperCategories=wallpaperCategories;
    }

    public void setCategoryId(int resId){
        this.categoryId=resId;
        // The id becomes part of the key, so each category caches its lists under a different file
        // key.
        CACHE_NAME+="-"+resId;
    }

    public int getCategoryId(){
        return categoryId;
    }

    public void getWallpaperData() {
        // With categoryId 3 and a WallpaperCategories id of 7, the key is "wallpaper-3_7".
        // wallpaperCategories must already be set, or the getId call throws a
        // NullPointerException.
        String key = CACHE_NAME + "_" + wallpaperCategories.getId();
        String json=fileCache.readCache(key);
        // Cached data is posted before the request starts. The listener can therefore get
        // onWallpaperSuccess twice: once with the cached list, before onStartRequest, and once
        // with the network result.
        if(json!=null) {
            List<WallpaperNewEntity> wallpaperEntities = paraseObject(json);
            handler.sendMessage(handler.obtainMessage(WALLPAPER_312_SUCCESS, wallpaperEntities));
        }
        handler.sendEmptyMessage(WALLPAPER_START);
        // Requests images sized to half the screen in each dimension; a 1080x1920 screen asks for
        // 540x960.
        int width= ToolUtils.getScreenWidth(MyApplication.getMyApplication())/2;
        int height=ToolUtils.getScreenHeight(MyApplication.getMyApplication())/2;
        RequestUtil.getWallPaperList(width, height, categoryId,wallpaperCategories.getId(), "1970-01-01", new OnResponse<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The "reference" value is the JSON array text. It is cached raw, so
                    // paraseObject parses the cache and the response the same way. If the field is
                    // missing, getString throws before saveCache runs, and the old cache stays.
                    String json=object.getString("reference");
                    fileCache.saveCache(key,json);
                    List<WallpaperNewEntity> wallpaperEntities = paraseObject(json);
                    handler.sendMessage(handler.obtainMessage(WALLPAPER_312_SUCCESS, wallpaperEntities));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing "reference" field reaches the listener as a
                    // fixed error text through onWallpaperError.
                    handler.sendMessage(handler.obtainMessage(WALLPAPER_ERROR, "网络不佳，请稍后再试"));
                }

            }

            @Override
            public void onError(VolleyError volleyError) {
                try {
                    // VolleyErrorHelper turns the Volley failure into the message text that the
                    // listener receives.
                    handler.sendMessage(handler.obtainMessage(WALLPAPER_ERROR, VolleyErrorHelper.getMessageV2(volleyError)));
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    public void download(int nameHash){
        // The image is requested at full screen size, unlike the halved list request.
        RequestUtil.getSouresImage(nameHash,
                ToolUtils.getScreenWidth(MyApplication.getMyApplication()),
                ToolUtils.getScreenHeight(MyApplication.getMyApplication()),
                new OnResponse<String>() {
            @Override
            public void onResponse(String response) {
                try {
                JSONObject object=new JSONObject(response);
                // getInt throws when "errorCode" is absent. The outer catch then only logs the
                // error, so the listener gets no message for that response.
                int errorCode=object.getInt("errorCode");
                if(errorCode==0) {
                    if(object.has("reference")&&!object.isNull("reference")) {
                        // A malformed Base64 string makes decode throw IllegalArgumentException.
                        // The outer catch takes it, and nothing is posted.
                        byte[] bytes=Base64.decode(object.getString("reference"),Base64.DEFAULT);
                        String name="image_"+nameHash+".png";
                        File file=saveFile(bytes,name);
                        // Every download outcome, success or failure, is sent as
                        // WALLPAPER_DOWNLOAD_SUCCESS. The outcomes differ only in the text passed
                        // to onDownSuccess.
                        if(file!=null)
                            handler.sendMessage(handler.obtainMessage(WALLPAPER_DOWNLOAD_SUCCESS,"下载完成"));
                        else
                            handler.sendMessage(handler.obtainMessage(WALLPAPER_DOWNLOAD_SUCCESS,"下载失败"));
                    }else{
                        handler.sendMessage(handler.obtainMessage(WALLPAPER_DOWNLOAD_SUCCESS,"下载失败"));
                    }
                }else{
                   // A non-zero errorCode sends the server's "contents" text when that field is
                   // present and not null, and a failure text otherwise.
                   if(object.has("contents")&&!object.isNull("contents")) {
                       handler.sendMessage(handler.obtainMessage(WALLPAPER_DOWNLOAD_SUCCESS,object.getString("contents")));
                   }else{
                       handler.sendMessage(handler.obtainMessage(WALLPAPER_DOWNLOAD_SUCCESS,"下载失败"));
                   }
                }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                handler.sendMessage(handler.obtainMessage(WALLPAPER_DOWNLOAD_SUCCESS, VolleyErrorHelper.getMessageV2(volleyError)));
            }
        });
    }

    /**
     * Writes the bytes to ShiQi/Download/<name> on external storage. Returns null when storage is
     * not mounted or the write fails. FileOutputStream truncates an existing file of the same
     * name, so a repeated download replaces the earlier one.
     */
    private File saveFile(byte[] data,String name){
        File file = null;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return file;
        }
        File rootFile = Environment.getExternalStorageDirectory();
        File mDir = new File(rootFile, "ShiQi/Download");
        if (!mDir.exists()) {
            // The result of mkdirs is not checked. If the directory still does not exist, the
            // FileOutputStream constructor throws and the method returns null.
            mDir.mkdirs();
        }
        file = new File(mDir, name);

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(data, 0, data.length);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Nulling the file tells download that the write failed, even though a partial file
            // may remain on disk.
            file = null;

        } finally {
            // The stream is closed in finally so it is released whether the write succeeds or
            // throws.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * True only when external storage is mounted and image_<nameHash>.png exists under
     * ShiQi/Download, where saveFile puts it.
     */
    public boolean fileExists(int nameHash){
        boolean exists=false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File rootFile = Environment.getExternalStorageDirectory();
            File mDir = new File(rootFile, "ShiQi/Download");
            if (mDir.exists()) {
                String fileName = "image_" + nameHash + ".png";
                File file = new File(mDir, fileName);
                exists=file.exists();
            }
        }
        return exists;
    }

    /**
     * Builds one WallpaperNewEntity per array element, setting only the fields that are present
     * and non-null. Any exception ends the loop and returns the entities built so far: a failure
     * at index 2 returns 2 entries, and text that is not a JSON array returns an empty list.
     */
    private List<WallpaperNewEntity> paraseObject(String json){
        List<WallpaperNewEntity> wallpaperEntities=new ArrayList<>();
        try{
            JSONArray array=new JSONArray(json);
            for(int i=0;i<array.length();i++){
                JSONObject jsonOblect=array.getJSONObject(i);
                WallpaperNewEntity wallpaperNewEntity=new WallpaperNewEntity();
                if(jsonOblect.has("Categories")&&!jsonOblect.isNull("Categories")){
                    // Keeps only digits and commas, so "[1, 5]" becomes "1,5".
                    wallpaperNewEntity.setCategories(jsonOblect.getString("Categories").replaceAll("[^0-9,]",""));
                }
                if(jsonOblect.has("CreateDateUtc")&&!jsonOblect.isNull("CreateDateUtc")){
                    // DateFormatUtil parses the server timestamp and rewrites it in "yyyy-MM-dd
                    // HH:mm:ss" form.
                    String CreateDateUtc= DateFormatUtil.getTimeFromat(DateFormatUtil.parase(jsonOblect.getString("CreateDateUtc")),"yyyy-MM-dd HH:mm:ss");
                    wallpaperNewEntity.setCreateDateUtc(CreateDateUtc);
                }
                if(jsonOblect.has("Description")&&!jsonOblect.isNull("Description")){
                    wallpaperNewEntity.setDescription(jsonOblect.getString("Description"));
                }
                if(jsonOblect.has("Height")&&!jsonOblect.isNull("Height")){
                    wallpaperNewEntity.setHeight(jsonOblect.getInt("Height"));
                }
                if(jsonOblect.has("ID")&&!jsonOblect.isNull("ID")){
                    wallpaperNewEntity.setID(jsonOblect.getInt("ID"));
                }
                if(jsonOblect.has("IsPortrait")&&!jsonOblect.isNull("IsPortrait")){
                    wallpaperNewEntity.setPortrait(jsonOblect.getBoolean("IsPortrait"));
                }
                if(jsonOblect.has("Labels")&&!jsonOblect.isNull("Labels")){
                    String Labels=jsonOblect.getString("Labels");
                    // Drops the first and last characters and all double quotes, so ["a","b"]
                    // becomes a,b. An empty string makes substring(1, -1) throw, which ends
                    // parsing at this element.
                    Labels=Labels.substring(1,Labels.length()-1).replaceAll("\"","");
                    wallpaperNewEntity.setLabels(Labels);
                }
                if(jsonOblect.has("Description")&&!jsonOblect.isNull("Description")){
                    wallpaperNewEntity.setDescription(jsonOblect.getString("Description"));
                }
                if(jsonOblect.has("Name")&&!jsonOblect.isNull("Name")){
                    wallpaperNewEntity.setName(jsonOblect.getString("Name"));
                }
                if(jsonOblect.has("NameHash")&&!jsonOblect.isNull("NameHash")){
                    wallpaperNewEntity.setNameHash(jsonOblect.getInt("NameHash"));
                }
                if(jsonOblect.has("PublishDateUtc")&&!jsonOblect.isNull("PublishDateUtc")){
                    String PublishDateUtc= DateFormatUtil.getTimeFromat(DateFormatUtil.parase(jsonOblect.getString("PublishDateUtc")), "yyyy-MM-dd HH:mm:ss");
                    wallpaperNewEntity.setPublishDateUtc(PublishDateUtc);
                }
                if(jsonOblect.has("ThumbUrl")&&!jsonOblect.isNull("ThumbUrl")){
                    wallpaperNewEntity.setThumbUrl(jsonOblect.getString("ThumbUrl"));
                }
                if(jsonOblect.has("Url")&&!jsonOblect.isNull("Url")){
                    wallpaperNewEntity.setUrl(jsonOblect.getString("Url"));
                }
                if(jsonOblect.has("Width")&&!jsonOblect.isNull("Width")){
                    wallpaperNewEntity.setWidth(jsonOblect.getInt("Width"));
                }
                if(jsonOblect.has("FullPath")&&!jsonOblect.isNull("FullPath")){
                    wallpaperNewEntity.setFullPath(jsonOblect.getString("FullPath"));
                }
                if(jsonOblect.has("imageContentsType")&&!jsonOblect.isNull("imageContentsType")){
                    wallpaperNewEntity.setImageContentsType(jsonOblect.getInt("imageContentsType"));
                }
                // jsonOblect now points at the nested "Stat" object. getJSONObject throws if
                // "Stat" is missing or null, so that element is never added and parsing stops.
                jsonOblect=jsonOblect.getJSONObject("Stat");
                if(jsonOblect.has("Download")&&!jsonOblect.isNull("Download")){
                    wallpaperNewEntity.setDownload(jsonOblect.getInt("Download"));
                }
                if(jsonOblect.has("Rate")&&!jsonOblect.isNull("Rate")){
                    wallpaperNewEntity.setRate(jsonOblect.getInt("Rate"));
                }
                if(jsonOblect.has("Vote")&&!jsonOblect.isNull("Vote")){
                    wallpaperNewEntity.setVote(jsonOblect.getInt("Vote"));
                }
                wallpaperEntities.add(wallpaperNewEntity);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
       return wallpaperEntities;
    }

    /**
     * Message codes that the handler below maps to listener callbacks.
     */
    private static final int WALLPAPER_START=0x1110;
    private static final int WALLPAPER_312_SUCCESS=0x1111;
    private static final int WALLPAPER_ERROR=0x1112;
    private static final int WALLPAPER_DOWNLOAD_SUCCESS=0x1113;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the model.
     * Constructing the model on a thread without a Looper throws, and all listener calls run on
     * that thread.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case WALLPAPER_START:
                    onWindowsFragmentListener.onStartRequest();
                    break;
                case WALLPAPER_312_SUCCESS:
                    // The unchecked cast relies on every WALLPAPER_312_SUCCESS message carrying
                    // the List returned by paraseObject.
                    onWindowsFragmentListener.onWallpaperSuccess((List<WallpaperNewEntity>) msg.obj);
                    break;
                case WALLPAPER_ERROR:
                    // msg.obj must be non-null here. A null message from VolleyErrorHelper would
                    // throw a NullPointerException inside handleMessage.
                    onWindowsFragmentListener.onWallpaperError(msg.obj.toString());
                    break;
                case WALLPAPER_DOWNLOAD_SUCCESS:
                    onWindowsFragmentListener.onDownSuccess(msg.obj.toString());
                    break;
            }
        };
    };
}
