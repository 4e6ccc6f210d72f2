/*
 * Loads wallpapers and groups them into categories for a listener. getNewestList first replays any
 * cached XML through the listener, then calls startRequest and fetches fresh data. The response's
 * reference string is cached under a fixed name, parsed, grouped and delivered again, so with a
 * cache present the listener can receive success twice. Grouping builds one category per
 * configured content type, in the configured order, each holding the matching wallpapers sorted
 * ascending by their categories value.
 */
package com.cyroto.shiqi.wallpaper.model;

import com.android.volley.VolleyError;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;
import com.cyroto.shiqi.network.OnResponse;
import com.cyroto.shiqi.network.RequestUtil;
import com.cyroto.shiqi.util.FileCache;
import com.cyroto.shiqi.util.ParseXMLUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.util.WallpaperSizeUtil;
import com.cyroto.shiqi.wallpaper.entity.WallpaperCategoryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class WallpaperCategoryModel {

    /**
     * Key under which the raw reference XML is saved to and read back from the file cache.
     */
    private static final String CACHE_NAME="WallpaperCategory";

    private OnWallpaperCategoryListener onWallpaperCategoryListener;
    private FileCache fileCache;

    public WallpaperCategoryModel(OnWallpaperCategoryListener onWallpaperCategoryListener) {
        this.onWallpaperCategoryListener = onWallpaperCategoryListener;
        fileCache=FileCache.getFileCache(MyApplication.getMyApplication());
    }

    public void getNewestList(){
        //判断有没有缓存
        String cache=fileCache.readCache(CACHE_NAME);
        // A null read means nothing is cached yet; then the only results come from the network
        // callbacks below.
        if(cache != null){
            //有缓存则在返回最新数据之前先将缓存数据返回
            List<WallpaperNewEntity> wallpaperNewEntities = ParseXMLUtil.paraseObject(cache);
            onWallpaperCategoryListener.onWallpaperCategorySuccess(getWallpapers(wallpaperNewEntities));
        }
        onWallpaperCategoryListener.startRequest();
        int width= ToolUtils.getScreenWidth(MyApplication.getMyApplication());
        // Asks for 15 items starting at offset 0, each sized to a quarter of the screen width in
        // both dimensions; e.g. a 1080-pixel-wide screen asks for 270 by 270.
        RequestUtil.getNewestList(width/4, width/4, 15, 0, new OnResponse<String>() {
            @Override
            public void onResponse(String result) {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the reference field is kept, and it is cached before parsing, so text
                    // that later fails to parse is still saved and replayed from cache on the next
                    // call.
                    String reference = jsonObject.getString("reference");
                    //缓存数据
                    fileCache.saveCache(CACHE_NAME, reference);
                    List<WallpaperNewEntity> wallpaperNewEntities = ParseXMLUtil.paraseObject(reference);
                    onWallpaperCategoryListener.onWallpaperCategorySuccess(getWallpapers(wallpaperNewEntities));
                }catch (Exception e){
                   e.printStackTrace();
                   // Any failure here, such as a missing reference key, bad JSON, or an exception
                   // from parsing or the listener, is wrapped in a VolleyError so the same message
                   // helper formats it.
                   onWallpaperCategoryListener.onWallpaperCategoryError(VolleyErrorHelper.getMessageV2(new VolleyError(e)));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                try{
                    // Exceptions thrown by the listener while reporting the error are printed and
                    // swallowed so they do not escape the network callback.
                    onWallpaperCategoryListener.onWallpaperCategoryError(VolleyErrorHelper.getMessageV2(volleyError));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 将List<WallpaperNewEntity>按照ImageContentsType的值来获取每种类型的壁纸，根据自选的顺序排列
     * @param wallpaperNewEntities
     * @return
     */
    public List<WallpaperCategoryEntity> getWallpapers(List<WallpaperNewEntity> wallpaperNewEntities){
        List<WallpaperCategoryEntity> wallpapercategorys=new ArrayList<WallpaperCategoryEntity>();
        // Type ids and type names are read as parallel arrays: index i gives both the id and the
        // label of one category, so the names array must be at least as long as the ids.
        int[] contentsTypes = WallpaperSizeUtil.getImageContentsType();
        String[] contentsTypeNames = WallpaperSizeUtil.getImageContentsTypeName();
        // Every configured type yields a category even when no wallpaper matches it, so the
        // result's size and order follow the type array, not the data.
        for (int i = 0; i < contentsTypes.length; i++) {
            WallpaperCategoryEntity wallpaperEntity=new WallpaperCategoryEntity();
            wallpaperEntity.setCategoryName(contentsTypeNames[i]);
            wallpaperEntity.setCategoryId(contentsTypes[i]);
            wallpaperEntity.setWallpapers(getWallpaperEntitys(contentsTypes[i],wallpaperNewEntities));
            wallpapercategorys.add(wallpaperEntity);
        }
        return wallpapercategorys;
    }

    /**
     * Filters linearly, keeping only entries whose content type equals the given id, then sorts
     * that new list; the input list is not reordered.
     */
    private List<WallpaperNewEntity> getWallpaperEntitys(int imageContentsType,List<WallpaperNewEntity> wallpaperNewEntities){
        List<WallpaperNewEntity> wallpaperNewEntitysList = new ArrayList<WallpaperNewEntity>();
        for(WallpaperNewEntity wallpaperNewEntity : wallpaperNewEntities){
               if(wallpaperNewEntity.getImageContentsType()==imageContentsType){
                     wallpaperNewEntitysList.add(wallpaperNewEntity);
               }
        }
        Collections.sort(wallpaperNewEntitysList, new Comparator<WallpaperNewEntity>() {
            @Override
            public int compare(WallpaperNewEntity lhs, WallpaperNewEntity rhs) {//正序排列
              // Ascending by the natural compareTo of getCategories; Collections.sort is stable,
              // so entries with equal values keep their filtered order.
              return lhs.getCategories().compareTo(rhs.getCategories());
            }
        });
        return wallpaperNewEntitysList;
    }

}
