/*
 * Shows a two-column grid of wallpapers from the image server and keeps the grid's list in step
 * with the application-wide wallpaper list in MyApplication. On view creation it reads
 * connectivity, gets shared services from MyApplication and measures the screen width for the
 * adapter. When online it then requests today's list, and pull-to-refresh and a regained network
 * repeat that request. Each response is parsed into entities, deduplicated by name hash first
 * within itself and then against the grid, sorted by creation string and appended; the result is
 * published to MyApplication and the request date is persisted as the update time. The
 * connectivity receiver is registered in onStart and unregistered in onStop, so those two calls
 * must stay paired. On destroy, the update time is saved, and when the application's list holds at
 * least four items, up to its first ten are serialized, Base64-encoded and stored under the
 * "cache" preference key.
 */
package com.cyroto.shiqi.wallpaper.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.databases.WPDBManager;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.wallpaper.WallPaperInfoActivity;
import com.cyroto.shiqi.wallpaper.WallpaperInnerAdapter;
import com.cyroto.shiqi.wallpaper.entity.WallpaperCacheEntity;
import com.cyroto.shiqi.wallpaper.wallpaperentity.WallpaperEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时期+：壁纸内层fragment；
 */
public class WallpaperInnerFragment extends Fragment {

    /**
     * The list the adapter is built on, created in initView; items are only appended through
     * deleteSameWallpaper, and the same object is handed to MyApplication, so changes here are
     * seen there too.
     */
    private List<WallpaperEntity> wallpapers;
    private RecyclerView mRecyclerView;
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private WallpaperInnerAdapter adapter;
    /**
     * The last parsed response list, after deduplication within the response and sorting, before
     * it is merged into the grid.
     */
    private List<WallpaperEntity> wlEntities = null;
    /**
     * The entity being filled by the response loop; it is replaced by a new object for every array
     * element.
     */
    private WallpaperEntity wlEntity = null;
    /** 默认加载*/
    private static final int DEFAULTLOAD = 0;
    /** 下拉刷新*/
    private static final int DOWNLOAD = 1;
    /** 顶部刷新*/
    private static final int TOPLOAD = 2;

    /**
     * Updated on every scroll event and compared with the item count once scrolling stops, to
     * detect that the end of the list was reached.
     */
    private int lastVisibleItem;
    /**
     * Screen width in pixels; it must be set before initView because the adapter is constructed
     * with it.
     */
    private int width;
    private WPDBManager wpdbManager;
    private RequestQueue requestQueue;
    private MyReceiver myReceiver;         // 广播接受者
    /**
     * Connectivity as last seen by this fragment; the receiver fetches only when this flips from
     * false to true, so repeated broadcasts while connected don't refetch.
     */
    private boolean isNetConnect;
    private SharedPreferences sharedPreferences;
    /**
     * Shared editor from MyApplication; each commit here writes the preferences synchronously.
     */
    private SharedPreferences.Editor editor;
    // 记录位置
    private int position;
    private Toast mToast;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be created with arguments; getInt returns 0 when "index" is
        // absent.
        Bundle bundle = getArguments();
        //取出保存的值
        position = bundle.getInt("index");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaper_inner_fragment,null);
        // 1、获取网络状态
        isNetConnect = setNetConnectStatus();
        // These shared services must be in place before getImage runs below, since the request
        // uses requestQueue and the response handler uses editor.
        wpdbManager = new WPDBManager(getActivity());
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();

        // The width is measured before initView so the adapter gets the real screen width, not the
        // default 0.
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;

        // 2、初始化视图和数据
        initView(view);
        // Clears any entries in the grid's list; right after initView the list is new and empty,
        // so nothing is removed on first creation.
        loadWallpaper();
        // Offline, the grid stays empty until the receiver sees an active network and triggers a
        // DOWNLOAD fetch.
        if (isNetConnect) {
            getImage(getDate(), DEFAULTLOAD);
        }
        return view;
    }

    /**
     * Builds the adapter on the wallpapers list itself, so any later change to that list followed
     * by notifyDataSetChanged redraws the grid.
     */
    private void initView(View view){
        wallpapers = new ArrayList<WallpaperEntity>();
        adapter = new WallpaperInnerAdapter(getActivity(), wallpapers, width);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.wall_list);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // End-of-list check: with 10 items the last visible position is 9, and 9 + 1 == 10
                // triggers loadImage once scrolling has stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // The spinner shown here is hidden again by loadImage on both its online and
                    // offline branches.
                    refreshLayout.setRefreshing(true);

                    //滑到底部时加载
                    loadImage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setWallItemClickListener(new WallpaperInnerAdapter.WallItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                // This position is the callback's parameter (the tapped adapter position), not the
                // field read from the "index" argument.
                Intent it = new Intent(getActivity(),WallPaperInfoActivity.class);
                // 传递点击的位置
                it.putExtra("imgIndex", position);
                startActivity(it);
            }
        });

        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_widget);
        // Pull-to-refresh requests today's list in DOWNLOAD mode; both the success and error
        // listeners hide the spinner again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                String date = getDate();
                getImage(date, DOWNLOAD);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with registerBroadcastReceiver in onStart; each start creates a new receiver, so
        // this must remove the one registered by the matching start.
        getActivity().unregisterReceiver(myReceiver);
    }

    /**
     * Returns true only when an active network exists and reports itself connected; only the
     * active network is checked.
     */
    private boolean setNetConnectStatus() {
        // 获取网络状态
        ConnectivityManager manager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    private void registerBroadcastReceiver() {

        // A fresh receiver is created on every registration and kept in myReceiver so onStop can
        // unregister that same instance.
        myReceiver=new MyReceiver();
        // 实例化过滤器
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(myReceiver,filter);
    }

    /**
     * 读取缓存
     */
    public WallpaperCacheEntity readWallpaperCacheEntity(String urls) {
        // Reverses saveWallpaperCacheEntity: Base64-decodes the text, then Java-deserializes it;
        // returns null when the stream is corrupt, unreadable or names an unknown class, since
        // those exceptions are only logged.
        WallpaperCacheEntity cachEntity = null;
        // 解码
        byte[] todecode = Base64.decode(urls.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(todecode);
        try {
            ObjectInputStream bis = new ObjectInputStream(bais);
            try {
                cachEntity = (WallpaperCacheEntity)bis.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  cachEntity;
    }
    /**
     * 数据初始化：清除原有数据
     */
    private void loadWallpaper() {
        // Empties the grid's list without notifying the adapter.
        if (wallpapers.size() > 0){
            wallpapers.clear();
        }
    }

    private String getDate() {
        // Formats the current local date as a four-digit year, two-digit month and two-digit day
        // joined by hyphens; this text is both the "updated" path segment of the request and the
        // stored update time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return sdf.format(curDate);
    }

    private List<WallpaperEntity> initBitmaps() {
        // Builds ten placeholder entities, each with an empty name and URL.
        List<WallpaperEntity> wallpapers = new ArrayList<WallpaperEntity>();
        for (int i = 0; i < 10; i++) {
            WallpaperEntity entity = new WallpaperEntity();
            entity.setName("");
            entity.setUrl("");
            wallpapers.add(entity);
        }
        return wallpapers;
    }

    private void loadImage(){
        // Runs when the grid is scrolled to its end: if any network is connected it publishes the
        // grid's list to MyApplication; otherwise it shows a toast; in both cases it hides the
        // spinner set by the scroll listener.
        List<WallpaperEntity> temps = wallpapers;
        WallpaperEntity entity = null;
        if (temps != null) {
            if (isNetworkAvailable(getActivity())) {
                entity = wallpapers.get(wallpapers.size() - 1);
                String hashName = entity.getNameHash();
                // 全局
                MyApplication.getMyApplication().setWallpaperEntities(wallpapers);
                refreshLayout.setRefreshing(false);
            } else {
                refreshLayout.setRefreshing(false);
                ToastUtil.showToast("请检查网络是否可用");
            }
        }
    }

    @Override
    public void onStart() {
        // Registration happens on every start, matching the unregister in onStop.
        super.onStart();
        // 注册广播
        registerBroadcastReceiver();
    }

    /*
     * 获取程序启动后最新图片
     */
    public void getImage(final String date , final int mode){
        // Builds a path-style URL and queues a GET; the result arrives later on Volley's
        // listeners. DEFAULTLOAD, DOWNLOAD and TOPLOAD are all merged the same way.
        String metUrl ="";
        String url = "";
        int NameHash = 999;
        int type = 2;
        // The 10000 size bounds are kept only when the fragment is detached; while attached they
        // are replaced just below.
        int minw = 10000;
        int minh = 10000;
        int maxw = 10000;
        int maxh = 10000;
        int category = 0;

        if (getActivity() != null) {
            // Example: a 1080-pixel-wide screen gives minw = maxw = 540; the min and max bounds
            // are set equal for both width and height.
            minw = ToolUtils.getScreenWidth(getActivity()) / 2;
            minh = DensityUtil.dip2px(getActivity(), 320);
            maxw = minw;
            maxh = minh;
        }

        String uuid = MyApplication.getMyApplication().getUUID();
        // Host part of the URL; port 806 and the API path are appended to it.
        metUrl = NetWorkUtils.getHostRequestUrl(requestQueue);
        // 壁纸列表：nameHash/更新日期/最小宽度/最小高度/最大宽度/最大高度/壁纸类型/分类
        url = metUrl +":806/api/Image/WallPaperList/hash/" + NameHash + "/updated/" + date
                + "/minw/" + minw + "/minh/" + minh + "/maxw/" + maxw + "/maxh/" + maxh + "/type/" + type + "/category/" + category;
        // Example with a 1080-pixel screen:
        // host:806/api/Image/WallPaperList/hash/999/updated/<date>/minw/540/minh/<h>/maxw/540/maxh/<h>/type/2/category/0,
        // where h is the converted 320 value.
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        // 关闭刷新状态
                        refreshLayout.setRefreshing(false);
                        // A body without errorCode is ignored with no message; a nonzero code
                        // shows the server's contents text; code 0 with a non-null reference is
                        // parsed and merged.
                        try {
                            JSONObject object = new JSONObject(s);
                            if (!object.has("errorCode")) return;
                            int errorCode = object.getInt("errorCode");
                            if (errorCode != 0) {
                                if(object.has("contents")){
                                    String contents = object.getString("contents");
                                    ToastUtil.showToast(contents);
                                }
                            } else {
                                // getString returns the array's JSON text, which is then reparsed,
                                // so a nested array is handled this way as well as a string that
                                // holds one.
                                if (object.has("reference")) {
                                    if (!object.isNull("reference")) {
                                        JSONArray array = new JSONArray(object.getString("reference"));
                                        List<WallpaperEntity> changList = new ArrayList<WallpaperEntity>();
                                        // Each field is copied only when present; absent ones keep
                                        // the entity's defaults, and ID and NameHash are read as
                                        // ints and then stored as strings.
                                        for (int i = 0; i < array.length(); i++) {
                                            wlEntity = new WallpaperEntity();
                                            JSONObject obj = (JSONObject) array.get(i);
                                            if(obj.has("ID")){
                                                wlEntity.setId(String.valueOf(obj.getInt("ID")));
                                            }
                                            if(obj.has("NameHash")){
                                                wlEntity.setNameHash(String.valueOf(obj.getInt("NameHash")));
                                            }
                                            if(obj.has("Name")){
                                                wlEntity.setName(obj.getString("Name"));
                                            }
                                            if(obj.has("PublishDateUtc")){
                                                wlEntity.setPublishDateUtc(obj.getString("PublishDateUtc"));
                                            }
                                            if(obj.has("CreateDateUtc")){
                                                wlEntity.setCreateDateUtc(obj.getString("CreateDateUtc"));
                                            }
                                            // The same Url value is stored as both the full URL
                                            // and the mid URL, while ThumbUrl becomes the small
                                            // URL.
                                            if(obj.has("Url")){
                                                wlEntity.setUrl(obj.getString("Url"));
                                                wlEntity.setMidUrl((obj.getString("Url")));
                                            }
                                            if(obj.has("Width")){
                                                wlEntity.setWidth(obj.getString("Width"));
                                            }
                                            if(obj.has("Height")){
                                                wlEntity.setHeight(obj.getString("Height"));
                                            }
                                            if(obj.has("IsPortrait")){
                                                wlEntity.setIsPortrait(obj.getString("IsPortrait"));
                                            }
                                            if(obj.has("ThumbUrl")){
                                                wlEntity.setSmallUrl(obj.getString("ThumbUrl"));
                                            }
                                            if(obj.has("FullPath")){
                                                wlEntity.setFullPath(obj.getString("FullPath"));
                                            }
                                            // Deduplication within the response: an entry is
                                            // dropped if an earlier kept entry has the same
                                            // non-empty NameHash, and entries without a hash are
                                            // always kept. Example: hashes 5, 7, 5 keep the first
                                            // 5 and the 7.
                                            boolean isHaveAlready = false;
                                            for (int k = 0; k < changList.size(); k++) {
                                                WallpaperEntity netPaper = changList.get(k);
                                                //判断是否已包含nameHash相同的图片
                                                if(!TextUtils.isEmpty(netPaper.getNameHash()) && !TextUtils.isEmpty(wlEntity.getNameHash())){
                                                    if (netPaper.getNameHash().equals(wlEntity.getNameHash())) {
                                                        isHaveAlready = true;
                                                        break;
                                                    } else {
                                                        isHaveAlready = false;
                                                    }
                                                }
                                            }
                                            // 如果不包含则加入
                                            if (!isHaveAlready) {
                                                changList.add(wlEntity);
                                            }
                                        }
                                        // Sorts in ascending order by plain string comparison of
                                        // CreateDateUtc, which matches time order only while every
                                        // value uses the same fixed-width format.
                                        if(changList.size()>0){
                                            // 按照创建时间排序
                                            Collections.sort(changList, new Comparator<WallpaperEntity>() {
                                                @Override
                                                public int compare(WallpaperEntity lhs, WallpaperEntity rhs) {
                                                    return (lhs.getCreateDateUtc().compareTo(rhs.getCreateDateUtc()));
                                                }
                                            });
                                        } else {
                                            // An empty reference array only shows a toast; the
                                            // merge, notify and update-time save below still run
                                            // with an empty list.
                                            ToastUtil.showToast("已是最新壁纸");
                                        }
                                        // All three modes merge in the same way: new hashes are
                                        // appended after the existing grid items.
                                        wlEntities = changList;
                                        if (mode == DEFAULTLOAD) {
                                            // 删除相同图片
                                            deleteSameWallpaper(wlEntities);
                                        } else if(mode == DOWNLOAD) {
                                            deleteSameWallpaper(wlEntities);
                                        } else if(mode == TOPLOAD) {
                                            deleteSameWallpaper(wlEntities);
                                        }
                                        // Publishes the grid's own list object, so MyApplication
                                        // and the adapter share one list.
                                        MyApplication.getMyApplication().setWallpaperEntities(wallpapers);
                                        // 刷新适配器
                                        adapter.notifyDataSetChanged();
                                        // The request date is saved as the update time only after
                                        // a successful parse with a non-null reference.
                                        MyApplication.getMyApplication().setWallpaperUpdateTime(date);
                                        editor.putString("wallpaperUpdateTime", date);
                                        editor.commit();

                                    } else {
                                        // A null reference leaves the grid, MyApplication and the
                                        // stored time unchanged.
                                        ToastUtil.showToast("已是最新壁纸");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is logged, and the grid stays as it was, because the
                            // merge happens only after the whole array has been parsed.
                            e.printStackTrace();
                        }
                    };
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 关闭刷新状态
                refreshLayout.setRefreshing(false);
                // The spinner is hidden whether or not the fragment is attached, but the error
                // toast is shown only while it is attached.
                if (getActivity() != null){
                    try {
                        String verror = VolleyErrorHelper.getMessage(volleyError);
                        ToastUtil.showToast(verror);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The request runs asynchronously; Volley delivers both listeners on the main thread, so
        // they can touch views directly.
        requestQueue.add(stringRequest);
    }

    // 删除重复数据
    private void deleteSameWallpaper(List<WallpaperEntity> wallpaperEntities){
        // Appends, in order, each incoming entity whose non-empty NameHash is not already in the
        // grid; entities with an empty hash are always appended. Because the inner loop reads the
        // live list, duplicates among the newly appended items are also caught. Example: grid {3,
        // 5} plus incoming {5, 8} gives {3, 5, 8}.
        for (int i = 0; i < wallpaperEntities.size(); i++) {
            WallpaperEntity temCacheEntity = null;
            boolean isHaveAlready = false;
            WallpaperEntity newEntity = wallpaperEntities.get(i);
            for (int j = 0;j < wallpapers.size(); j++) {
                temCacheEntity = wallpapers.get(j);
                    if(!TextUtils.isEmpty(newEntity.getNameHash()) && newEntity.getNameHash().equals(temCacheEntity.getNameHash())){
                        isHaveAlready = true;
                        break;
                    } else {
                        isHaveAlready = false;
                    }
            }
            if (!isHaveAlready) {
                wallpapers.add(wallpaperEntities.get(i));
            }
        }
    }
    // 是否有网络
    public boolean isNetworkAvailable(Activity activity) {
        // Unlike setNetConnectStatus, this reports true if any network, not only the active one,
        // is in the CONNECTED state; a null manager or an empty array gives false.
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接信息
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /***
     * 保存缓存
     */
    public void saveWallpaperCacheEntity(WallpaperCacheEntity cacheEntity) {
        // Java-serializes the entity and stores the Base64 text under "cache" for
        // readWallpaperCacheEntity. If the entity or its contents are not serializable, the
        // resulting IOException is logged and nothing is stored.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(cacheEntity);
            String oAuth_Base64 = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
            editor.putString("cache", oAuth_Base64);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every connectivity change while registered: the first broadcast with an active
     * network after a disconnect refetches today's list in DOWNLOAD mode, and a broadcast with no
     * active network resets the flag.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                if (!isNetConnect) {
                    String date = getDate();
                    getImage(date,DOWNLOAD);
                    isNetConnect = true;
                }
            } else {
                isNetConnect = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtil.cancelToast();
        wallpapers.toString();
        // 保存壁纸更新时间
        String updateTime = MyApplication.getMyApplication().getWallpaperUpdateTime();
        if (updateTime != null) {
            editor.putString("wallpaperUpdateTime", updateTime);
            editor.commit();
        }
        // 保存壁纸
        List<WallpaperEntity> wallpaperEntities = MyApplication.getMyApplication().getWallpaperEntities();
        if (wallpaperEntities != null) {
            WallpaperCacheEntity entity = new WallpaperCacheEntity();
            // 至少4张时缓存到本地，最多保存10张
            if (wallpaperEntities.size() >= 4) {
                if (wallpaperEntities.size() < 10) {
                    // 直接存储
                    entity.setCacheWallpapers(wallpaperEntities);
                    saveWallpaperCacheEntity(entity);
                }else {
                    // 只保存10个
                    List<WallpaperEntity> cacheEntities = new ArrayList<WallpaperEntity>();
                    for (int i = 0; i < 10; i++) {
                        cacheEntities.add(wallpaperEntities.get(i));
                    }
                    entity.setCacheWallpapers(cacheEntities);
                }
                saveWallpaperCacheEntity(entity);
            }
        }
    }
}
