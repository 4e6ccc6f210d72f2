/*
 * Downloads a full-size wallpaper identified by a name hash and saves it on external storage.
 * download sizes the request to the screen, keeps it in the request field tagged with the hash,
 * and skips a new request while the held one carries the same tag. The response's Base64 reference
 * is decoded and written as image_<hash>.png under ShiQi/wallpaper, after which the view is
 * notified. fileExists checks that same path, letting callers avoid downloading twice.
 */
package com.cyroto.shiqi.wallpaper.presenter;

import android.os.Environment;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.OnResponse;
import com.cyroto.shiqi.network.RequestUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.wallpaper.view.IWallpaperInfoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class WallpaperInfoPresenter {

    private IWallpaperInfoView iWallpaperInfoView;
    /**
     * Last request issued; its tag holds the hash it was for and guards against duplicate
     * downloads.
     */
    private Request request;

    public WallpaperInfoPresenter(IWallpaperInfoView iWallpaperInfoView) {
        this.iWallpaperInfoView = iWallpaperInfoView;
    }

    //获取原图
    public void download(final int nameHash) {
        // A new request is made when none is held, it has no tag, or its tag is a different hash;
        // e.g. calling twice with 42 sends one request, since the boxed Integer tag equals the
        // boxed argument.
        if(request ==null || request.getTag()==null||!request.getTag().equals(nameHash))
        {
            request = RequestUtil.getSouresImage(nameHash, ToolUtils.getScreenWidth(MyApplication.getMyApplication()),
                    ToolUtils.getScreenHeight(MyApplication.getMyApplication()), new OnResponse<String>() {
                        @Override
                        public void onResponse(String result)
                        {
                            try{
                                JSONObject jsonObject = new JSONObject(result);
                                int errorCode = jsonObject.getInt("errorCode");
                                // errorCode 0 means success; a missing or null reference ends
                                // quietly without notifying the view.
                                if (errorCode == 0){
                                    if (!jsonObject.has("reference") || jsonObject.isNull("reference"))
                                        return;
                                    byte[] b = Base64.decode(jsonObject.getString("reference"), Base64.DEFAULT);
                                    String fileName="image_"+nameHash+".png";
                                    File file = saveFile(b, fileName);
                                    // saveFile returns null when storage is not mounted or the
                                    // write fails, and then the view is not notified.
                                    if(file!=null){
                                       iWallpaperInfoView.onDownSuccess();
                                    }
                                }else{
                                    // For a nonzero code, the server's contents text is toasted
                                    // when present.
                                    if (jsonObject.has("contents") && !jsonObject.isNull("contents"))
                                        ToastUtil.showToast(jsonObject.getString("contents"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                            ToastUtil.showToast(VolleyErrorHelper.getMessageV2(volleyError));
                            // Clearing the field only when it still holds this hash's request lets
                            // the same wallpaper be retried; after a success the field is kept, so
                            // later calls for that hash send nothing.
                            if (request != null && Integer.valueOf(nameHash).equals(request.getTag()))
                                request = null;
                        }
                    });
            // This tag is what the guard above and onError compare against.
            request.setTag(nameHash);
        }
    }

    /** 将字节数组保存为存储卡上的图片文件
     * @param b
     * @param fileName
     * @return 保存失败时返回null
     */
    private File saveFile(byte[] b,String fileName) {
        //存储卡路径的获取
        File file=null;
        // Returns null unless external storage is mounted.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {//判断存储卡是否存在
            return  file;
        }
        File dir = Environment.getExternalStorageDirectory();
        File mdir =new File(dir,"ShiQi/wallpaper");
        if(!mdir.exists()){
            mdir.mkdirs();
        }
        file = new File(mdir, fileName);
        FileOutputStream fos = null;
        try {
            // Overwrites any file of the same name; on any write error the result is set to null
            // so callers see failure, and the stream is closed in finally either way.
            fos = new FileOutputStream(file);
            fos.write(b, 0, b.length);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file=null;
        }finally {
            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 判断文件是否存在
     * @param nameHash
     * @return
     */
    public boolean fileExists(int nameHash){
        // False when storage is unmounted or the directory is missing; the name must match
        // saveFile's pattern, e.g. hash 42 checks image_42.png.
        boolean isExists=false;
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {//判断存储卡是否存在
            return  isExists;
        }
        File dir = Environment.getExternalStorageDirectory();
        File mdir =new File(dir,"ShiQi/wallpaper");
        if(mdir.exists()){
            String fileName="image_"+nameHash+".png";
            File file = new File(mdir, fileName);
            isExists=file.exists();
        }
        return isExists;
    }



}
