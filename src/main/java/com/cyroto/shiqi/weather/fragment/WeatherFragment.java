/*
 * Drives the app's main screen: three draggable panels (weather, calendar, wallpaper) stacked in a
 * DragGroupView, a pager of saved cities, pull-to-refresh and a side drawer, all kept on the same
 * day and city. Forecasts come from a serialized map cache keyed by city name, search name or
 * coordinates, and are fetched over Volley only when the cache is missing, blank or not from
 * today. Parsed days are written back to that cache. The field weaInnerItemEntities is the working
 * list that every weather page is rebuilt from. Rebuilds, refreshes, version checks and downloads
 * are routed through MyHandler message codes, fed by location, token, network and AsyncTask
 * callbacks.
 */
package com.cyroto.shiqi.weather.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.calendar.CalendarInnerActivity;
import com.cyroto.shiqi.calendar.adapter.MainCalendarAdapter;
import com.cyroto.shiqi.citymanager.CityManagerActivity;
import com.cyroto.shiqi.databases.CalendarManager;
import com.cyroto.shiqi.databases.DBManager;
import com.cyroto.shiqi.databases.LDBManager;
import com.cyroto.shiqi.databases.WPDBManager;
import com.cyroto.shiqi.databases.ZDBManager;
import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;
import com.cyroto.shiqi.location.LocationService;
import com.cyroto.shiqi.network.OnResponse;
import com.cyroto.shiqi.network.RequestUtil;
import com.cyroto.shiqi.network.entity.ErrorLogEntity;
import com.cyroto.shiqi.network.util.ErrorEntityFactory;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.settings.AboutUsActivity;
import com.cyroto.shiqi.settings.FeedBackActivity;
import com.cyroto.shiqi.settings.entity.AppVersionEntity;
import com.cyroto.shiqi.settings.service.DownLoadService;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.util.DateFormatUtil;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.ParseXMLUtil;
import com.cyroto.shiqi.util.ScrollViewListener;
import com.cyroto.shiqi.util.ShareUtil;
import com.cyroto.shiqi.util.SharedPreferencesUtils;
import com.cyroto.shiqi.util.StringHandleUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.util.request.WeatherReuest;
import com.cyroto.shiqi.util.request.XMLRequest;
import com.cyroto.shiqi.wallpaper.WallpaperListActivity;
import com.cyroto.shiqi.wallpaper.WallpaperManagerActivity;
import com.cyroto.shiqi.wallpaper.fragment.WallpaperMainFragment;
import com.cyroto.shiqi.wallpaper.wallpaperentity.WallpaperEntity;
import com.cyroto.shiqi.weather.FragmentLongClick;
import com.cyroto.shiqi.weather.MyRecyclerViewAdapter;
import com.cyroto.shiqi.weather.WeatherInnerActivity;
import com.cyroto.shiqi.weather.entity.IndexEntity;
import com.cyroto.shiqi.weather.entity.TenDaysWeatherEntity;
import com.cyroto.shiqi.weather.entity.WeaInnerItemEntity;
import com.cyroto.shiqi.weather.entity.WeatherItem;
import com.cyroto.shiqi.weather.presenter.WeatherPresenter;
import com.cyroto.shiqi.weather.view.IWeatherView;
import com.cyroto.shiqi.weight.CityViewPager;
import com.cyroto.shiqi.weight.DisallowParentTouchViewPager;
import com.cyroto.shiqi.weight.DragGroupView;
import com.cyroto.shiqi.weight.ObservableScrollView;
import com.cyroto.shiqi.weight.VpSwipeRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Acts as click, scroll, drag, long-press and city-cycle listener for its own child views and
 * pages, and as the view side of WeatherPresenter. Most of its state lives in the fields below and
 * is shared between lifecycle callbacks, network callbacks and the handler.
 */
public class WeatherFragment extends Fragment implements View.OnClickListener, ScrollViewListener,FragmentLongClick
        ,WeatherSmallFragment.CityChangeHandle, DragGroupView.OnDragScrollListener, IWeatherView {

    private View weatherView;//天气侧边、添加城市的View
    private View calendarView;//日历侧边的View
    private View wallpaperView;//壁纸侧边的View
    private DragGroupView dragGroupView;
    private View newDragView;//当前拖动的View
    private Toolbar toolbar;
    private CityViewPager cityViewpager;
    private ImageView toolbarBc;
    private LinearLayout weaToolbar;
    private LinearLayout calToolbar;
    private LinearLayout wallToolbar;
    /**
     * Main-thread handler that carries the numeric message codes used throughout; it is created in
     * init and cleared of pending messages in onDestroy.
     */
    private MyHandler ttsHandler = null;
    private static final int DEFAULTLOAD = 0;
    private static final int DOWNLOAD = 1;
    private static final int TOPLOAD = 2;
    private ObservableScrollView scrollView = null;
    private TextView calText;//天气名
    private LinearLayout cityLay;//添加城市布局
    private RequestQueue requestQueue;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Map<Integer,View> dragMap = null;
    /**
     * In-memory copy of the weather.dat cache. One city can appear under several keys: its display
     * name, its English search name from getSearchStr, or a "lat,lon" string, which is why lookups
     * try a second key when the first gives nothing or an empty list.
     */
    private HashMap<String,List<WeaInnerItemEntity>> weatherMap = null;
    private DBManager dbManager;
    /**
     * Today's date, compared with the first cached day's dateTime in the city pager listener to
     * decide whether a cache is stale.
     */
    private String currentDate;
    /**
     * Coordinates string "lat,lon" of the last location fix that needed a fetch; setDownRefresh
     * uses it once for a coordinate request after a deferred token registration.
     */
    private String loctionData;//定位保存的数据
    private TextView city_name;//主城市名称
    private int dragIndex = -1;//当前拖动的窗口ID
    /**
     * Page to restore on the small and main weather pagers after their adapters are replaced; -1
     * keeps whatever page the new adapter starts on. Both indices are set together by
     * setIndexPage.
     */
    private int weaSmallIndex = -1;
    /**
     * Index in cityList of the city on screen; -1 when the city is not in the list, as indexOf
     * returns.
     */
    private int cityIndex = -1;
    private int weaMainIndex = -1;
    private DisallowParentTouchViewPager weaLayout;
    private ViewPager weaSmall;
    /**
     * Calendar pager position of today, from CalendarManager. Weather page i corresponds to
     * calendar position initPosition + i, so the ten weather pages cover today and the next nine
     * days.
     */
    private int initPosition;
    private DisallowParentTouchViewPager calMain;
    private DisallowParentTouchViewPager wallViewpager;
    private ViewPager calLayout;
    private MainCalendarAdapter calendarMainAdapter;
    private MainCalendarAdapter calendarAdapter;
    private LinearLayout wallMain;
    private RelativeLayout wallLayout;
    private List<FatherFragment> wallpaperList;
    /**
     * Wallpaper index derived from the horizontal scroll of the main wallpaper strip, clamped to
     * 0..9; the wallpaper pager jumps to it when scrolling stops.
     */
    private int wallpaperPos;//设置适配器后记录当前位置
    private FragmentAdapter fgtAdp;
    private FragmentAdapter wAdapter;//天气小日历数据源
    private List<String> cityList;
    private CityFragmentAdapter cAdapter;//城市管理适配器
    private List<FatherFragment> cityFragments;//多城界面
    private List<WeatherItem> weatherItems;
    private TextView weaText;
    private ImageView mirror;//侧边按钮
    private LocationService locationService;
    private MyRecyclerViewAdapter adapter;//壁纸侧边
    private MyRecyclerViewAdapter smallAdapter;//壁纸小日历
    private RecyclerView recyclerView2;//壁纸列表
    private int width;
    private VpSwipeRefreshLayout refreshLayout;
    /**
     * Identifiers passed to longClick by child lists to say which panel they belong to; longClick
     * maps each to the panel to drag.
     */
    public static final int WALLPAPER_MAIN = 2;//壁纸主界面列表
    public static final int WEATHER_MAIN = 1;//天气主界面列表
    public static final int CALENDAR_MAIN = 3;//日历主界面列表
    public static final int WEATHER_SMALL = 4;//天气侧边小日历列表
    public static final int WALLPAPER_SMALL = 5;//壁纸侧边小日历列表
    public static final int CALENDAR_SMALL = 6;//天历侧边小日历列表
    /**
     * Number of wallpaper slots; also the count of blank entries created when the local wallpaper
     * table is empty.
     */
    public static final int WALLPAPERSIZE = 10;
    private TextView appName;
    private int height;
    private ImageView weaSwitch;//天气源切换按钮
    /**
     * True selects weather source id "2", false id "1". Read from the weaSwitch preference in
     * initSlideView and written back only in onDestroy.
     */
    private boolean weaSwitchSatus;//天气源开关状态
    private ImageView shareBtn;//分享加天气、壁纸
    /**
     * Working list of forecast days for the city on screen, first entry today. Many paths assign
     * it straight from weatherMap.get, so the list object can be the very one stored in the cache
     * map, and in-place changes such as clear or the date filtering reach that cached entry too.
     */
    private List<WeaInnerItemEntity> weaInnerItemEntities;
    private LDBManager ldbManager;
    private TextView cityZhezhao;
    private ImageView locIcon;
    private List<WallpaperNewEntity> wallpapers;
    private WPDBManager wpdbManager;
    /**
     * Argument object of the last small weather page built; initWeaSmFragment overwrites it for
     * each page, so after a rebuild it carries index 9.
     */
    private TenDaysWeatherEntity tenDaysWeatherEntity;
    private ZDBManager zdbManager;
    /**
     * City name sent back by the detail screen. While set, onStart and onResume select it instead
     * of the stored main city; it is cleared when the user swipes to another city.
     */
    private String innerCity;
    /**
     * Set when the detail screen returns result code 2, consumed once by the next onStart and then
     * reset.
     */
    private boolean isJumpToInner;//跳转详情标志
    private MyReceiver myReceiver;
    /**
     * Last known connectivity. MyReceiver only triggers a refresh on the change from false to
     * true, so repeated connectivity broadcasts while online do nothing.
     */
    private boolean isNetConnect;//网络连接状态
    /**
     * True until the end of the first onStart; gates permission requests, location start, token
     * registration and the wallpaper list so they run once per fragment instance.
     */
    private boolean isFirstLuncher;//程序第一次运行
    private TextView slideCity;//侧边滑动城市
    private ImageView leftIcon;
    private LinearLayout mainLayout;//主内容布局
    private DrawerLayout drawerLayout;
    /**
     * Exchanged with the detail screen; onStart forces it false while selecting the main city page
     * and true afterwards.
     */
    private boolean isShouldRequest;//标记详情跳转是否重新请求数据
    /**
     * City pager index that changeAdapter moves to; changeHandle advances it cyclically.
     */
    private int citySmlIndex = 0;
    /**
     * Set in onDestroy and cleared in onStart. The adapter setters do nothing while it is true, so
     * queued rebuilds cannot touch the views of a destroyed fragment.
     */
    private boolean isDestory;//退出标记
    private ImageView weaBcSwitch;//天气背景切换
    private boolean weaBcSwitchSatus;//天气背景状态
    private AlertDialog alertDialog;
    private Toast mToast;
    private List<WallpaperEntity> wlEntities = null;
    private WallpaperEntity wlEntity = null;
    /**
     * False for one onScrolled callback after the strip is scrolled by code, so a scroll caused by
     * the wallpaper pager does not recompute wallpaperPos and feed back into the pager.
     */
    private boolean isShouleMove = false;//判断是否放在壁纸适配器创建的时候
    private boolean isGifViewPause = false;
    private View viOne;
    private View viTwo;
    private View viTHree;
    private List<FatherFragment> weaMiFragments;
    private List<FatherFragment> weaSmFragments;
    private List<FatherFragment> calMiFragments;
    private List<FatherFragment> calSmFragments;
    private List<FatherFragment> calMainFragments;
    private List<FatherFragment> wallMiFragments;
    private List<FatherFragment> wallSmFragments;
    private String downPath;
    private boolean isShouldPause = false;//是否停止请求数据
    private boolean isLocationInit;
    /**
     * True while the fragment is hidden; toasts and permission prompts triggered by background
     * callbacks are skipped then.
     */
    private boolean isHide;//当前页面是否相应UI操作
    /**
     * Makes the location-failure fallback (toast plus cached or fetched weather for the saved
     * location city) run at most once per fragment instance.
     */
    private boolean isLocationFalse;//定位是否失败，页面回退重新请求数据
    /**
     * Set when a location fix needs weather but no token exists yet; after token registration,
     * setDownRefresh consumes it to request by coordinates once.
     */
    private boolean isRequestByLoc;
    private boolean isWeaSlide;
    private boolean isTest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weather_fragment_layout,container,false);
        // init must come first: initView reads the preferences, city list and weather cache that
        // init loads.
        init();
        initView(view);
        return view;
    }

    /**
     * Tracks show/hide transactions into isHide; only the flag changes, no refresh is started
     * here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(hidden){
            isHide = true;
        }else{
            isHide = false;
        }
    }

    /*
    *	初始化实例
    *	缓存器
    *	侧边显示器
    */

    private void init() {
        // Loads all state the view setup needs: presenter, caches, managers, screen size, UUID and
        // the saved city list. It uses getActivity for the connectivity check, so it must run
        // while attached, as it does from onCreateView.
        weatherPresenter = new WeatherPresenter(this);//绑定视图与presenter
        // Today's calendar position, looked up with a yyyyMMdd string; handler code 4096
        // recomputes it because the date can change while the fragment lives.
        initPosition = CalendarManager.getPoisition(DateFormatUtil.getCurDateFormat("yyyyMMdd"));
        cityList = new ArrayList<>();
        weaMiFragments = new ArrayList<>();
        calSmFragments = new ArrayList<>();
        calMainFragments = new ArrayList<>();
        wallSmFragments = new ArrayList<>();
        weaSmFragments = new ArrayList<>();
        calMiFragments = new ArrayList<>();
        wallMiFragments = new ArrayList<>();
        cityFragments = new ArrayList<>();
        wallpaperList = new ArrayList<>();
        // Volley queue, preferences and editor come from the application object and are shared
        // with other screens.
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();
        //UUID不存在时生成并保存UUID
        if(SharedPreferencesUtils.getUUID() == null){
            // A random UUID is generated once and stored; later runs reuse the stored value, and
            // the copy on MyApplication is what getWeatherData sends as token.
            String uuidStr = UUID.randomUUID().toString();
            SharedPreferencesUtils.putUUID(uuidStr);
        }
        MyApplication.getMyApplication().setUUID(SharedPreferencesUtils.getUUID());
        //网络连接状态默认值
        isNetConnect = setNetConnectStatus();
        // The handler must exist before onStart sends its first messages.
        ttsHandler = new MyHandler(this);
        //读取天气缓存
        weatherMap = getWeatherMap(weatherMap);
        // Unpadded pattern: month 3 prints as 3, not 03, matching the dateTime strings built by
        // the parser.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d");
        Date curDate = new Date(System.currentTimeMillis());
        currentDate = sdf.format(curDate) ;
        zdbManager = MyApplication.getMyApplication().getZdbManager();
        dbManager = MyApplication.getMyApplication().getDbManager();
        ldbManager = MyApplication.getMyApplication().getLdbManager();
        wpdbManager = MyApplication.getMyApplication().getWpdbManager();
        height = ToolUtils.getScreenHeight(MyApplication.getMyApplication());
        width = ToolUtils.getScreenWidth(MyApplication.getMyApplication());
        isFirstLuncher = true;
        //获取天气主界面城市列表
        String cities = sharedPreferences.getString("cities", null);
        // Cities are stored as one '@'-joined string, so "A@B@C" gives three entries, and the
        // first entry becomes the main city.
        if (cities != null) {
            List<String> list = Arrays.asList(cities.split("@"));
            // Arrays.asList is fixed-size, so entries are copied into the growable cityList that
            // later code inserts into and removes from.
            cityList.addAll(list);
            //主城市标记
            MyApplication.getMyApplication().setMainCity(list.get(0));
        }
        weaInnerItemEntities = new ArrayList<>();
    }


    /*
    *请求权限
    *注册广播
    *注册定位监听
    *检查当前的缓存城市
    */

    @Override
    public void onStart() {
        // Each start re-syncs the screen: registers the receiver and the location listener,
        // rebuilds the city list from preferences, puts the location city first, recreates the
        // city pages and decides per city whether cached weather can be shown or a fetch is
        // needed. onStop undoes the registrations.
        super.onStart();
        //注册网络连接状态广播接收
        registerBroadcastReceiver();
        // Lets setWeaMainAdapter and setWeaSmallAdapter work again.
        isDestory = false;
        //通过当前城市名获取对应下标
        if (innerCity != null) {
            // A city returned from the detail screen wins over the stored main city; indexOf gives
            // -1 when the name is not in the list.
            cityIndex = cityList.indexOf(innerCity);
        } else {
            cityIndex = cityList.indexOf(MyApplication.getMyApplication().getMainCity());
        }
        citySmlIndex = cityIndex;
        //通过百度监听事件回调定位数据
        locationService = ((MyApplication) getActivity().getApplication()).locationService;
        //注册监听
        locationService.registerListener(mListener);
        // Launch source from the activity intent: 0 or absent uses the default location option, 1
        // the alternative option, and any other value leaves the option as it was.
        int type = getActivity().getIntent().getIntExtra("from",0);
        //根据启动来源选择定位参数
        if(type == 0){
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        }else if(type == 1){
            locationService.setLocationOption(locationService.getOption());
        }
        // Only the very first start asks for permissions; getPersimmions also starts the location
        // service when fine location is already granted or not needed.
        if (isFirstLuncher) {
            //请求权限
            getPersimmions();
        }
        //获取当前所有缓存城市
        String cities = sharedPreferences.getString("cities", null);
        // Re-read on every start so edits written to the preference while stopped are reflected.
        if (cities != null) {
            //修改城市列表
            List<String> list = Arrays.asList(cities.split("@"));
            if (cityList.size() > 0) cityList.clear();
            cityList.addAll(list);
            //程序第一次运行时没有定位结果不添加定位城市到第1位置
            if(!isFirstLuncher) {
                //定位开启前提下的定位城市添加
                if (sharedPreferences.getBoolean("switchStatus", true)) {
                    // Moves the location city to the front when location is switched on, the last
                    // fix succeeded and the list does not already start with it, or the list is
                    // empty. The name is removed first so it never appears twice: with [B, L] and
                    // location city L the list becomes [L, B]. This is skipped on the first start,
                    // before any fix of this run.
                    if ((sharedPreferences.getBoolean("isLocation", false) && cityList.size() > 0 && !cityList.get(0).equals(sharedPreferences.getString("locationCity", "北京"))) || cityList.size() == 0) {
                        if (cityList.contains(sharedPreferences.getString("locationCity", "北京"))) {
                            cityList.remove(sharedPreferences.getString("locationCity", "北京"));
                        }
                        cityList.add(0, sharedPreferences.getString("locationCity", "北京"));
                    }
                }
            }
            // Either the city pager or the add-city prompt is visible, never both; setDownRefresh,
            // getCityName and toWeatherInnerActivity choose their branch from cityLay's
            // visibility.
            if(cityList.size() >0){
                //如果有缓存城市，显示多城视图
                cityViewpager.setVisibility(View.VISIBLE);
                cityLay.setVisibility(View.GONE);
            }else{
                //没有缓存城市，显示添加城市按钮
                cityLay.setVisibility(View.VISIBLE);
                cityViewpager.setVisibility(View.GONE);
            }
            // Fragments and adapter are recreated because the list may have changed; the new
            // adapter starts the pager on page 0.
            initCityFragments(cityList);
            cAdapter = new CityFragmentAdapter(getChildFragmentManager(), cityFragments);
            //多城viewpager初始化
            cityViewpager.setAdapter(cAdapter);
            // Queued messages: 273 rebuilds the main weather pages, 1638 the small ones, 4096
            // moves both calendars to today. They run after onStart returns, so they use the
            // weaInnerItemEntities that the rest of this method assigns.
            ttsHandler.sendEmptyMessage(273);//刷新天气
            ttsHandler.sendEmptyMessage(1638);
            ttsHandler.sendEmptyMessage(4096);
            String mainCity = MyApplication.getMyApplication().getMainCity();
            if (mainCity != null && cityList.contains(mainCity)) {
                // isShouldRequest is false while the page is selected and true afterwards,
                // whatever it was before.
                if(isShouldRequest){
                    isShouldRequest = false;
                }
                //设置多城显示对应的城市
                cityViewpager.setCurrentItem(cityList.indexOf(mainCity));
                //重置数据请求标记
                if(!isShouldRequest){
                    isShouldRequest = true;
                }
                // Returning from the detail screen: with a returned city the detail screen's
                // published list is used, otherwise the main city's cache is checked as on a
                // normal start.
                if (isJumpToInner) {
                    if (innerCity != null) {
                        weatherDataChange();
                    } else {
                        // Looks up by display name first and by English search name when that
                        // gives nothing or an empty list.
                        weaInnerItemEntities = weatherMap.get(mainCity);
                        if (weaInnerItemEntities == null || weaInnerItemEntities.size() ==0) weaInnerItemEntities = weatherMap.get(getSearchStr(mainCity));
                        if (weaInnerItemEntities == null) {
                            weaInnerItemEntities = new ArrayList<>();
                            // No cache at all: start from an empty list and fetch by city name;
                            // the fetch stores its result under the display name.
                            getWeatherData(getSearchStr(mainCity), 0, "正常", mainCity);
                        } else {
                            // getDate pads month and day, and Integer.valueOf drops the padding:
                            // "03" and "05" become "3月5日", the same shape as the date field the
                            // parser writes.
                            String[] dateArr = getDate().split("/");
                            String date = String.valueOf(Integer.valueOf(dateArr[1]) + "月" + Integer.valueOf(dateArr[2]) + "日");
                            // A cache whose first day is today is shown as is; anything else is
                            // refetched for the city the pager is on.
                            if(weaInnerItemEntities.get(0).getDate() != null && weaInnerItemEntities.get(0).getDate().equals(date)){
                                ttsHandler.sendEmptyMessage(273);
                                ttsHandler.sendEmptyMessage(1638);
                            }else{
                                getWeatherData(getSearchStr(cityList.get(cityViewpager.getCurrentItem())), 0, "正常", cityList.get(cityViewpager.getCurrentItem()));
                            }
                        }
                    }
                    isJumpToInner = false;
                } else {
                    weaInnerItemEntities = weatherMap.get(mainCity);
                    if (weaInnerItemEntities == null || weaInnerItemEntities.size() == 0) weaInnerItemEntities = weatherMap.get(getSearchStr(mainCity));
                    if (weaInnerItemEntities == null) {
                        weaInnerItemEntities = new ArrayList<>();
                        getWeatherData(getSearchStr(mainCity), 0, "正常", mainCity);
                    } else {
                        String[] dateArr = getDate().split("/");
                        String date = String.valueOf(Integer.valueOf(dateArr[1]) + "月" + Integer.valueOf(dateArr[2]) + "日");
                        // Unlike the detail-return branch, an empty cached list is not refetched
                        // here; the handler's size check then skips the rebuild.
                        if (weaInnerItemEntities.size() > 0 && (weaInnerItemEntities.get(0).getDate() == null || !weaInnerItemEntities.get(0).getDate().equals(date))) {
                            getWeatherData(getSearchStr(cityList.get(cityViewpager.getCurrentItem())), 0, "正常", cityList.get(cityViewpager.getCurrentItem()));
                        } else {
                            ttsHandler.sendEmptyMessage(273);
                            ttsHandler.sendEmptyMessage(1638);
                        }
                    }
                }
            } else {
                // The stored main city is not among the saved cities, so the first city becomes
                // main; the pager position is not changed here.
                MyApplication.getMyApplication().setMainCity(cityList.get(0));
                if (innerCity != null) {
                    weatherDataChange();
                }else{
                    weaInnerItemEntities = weatherMap.get(cityList.get(cityViewpager.getCurrentItem()));
                    if (weaInnerItemEntities == null || weaInnerItemEntities.size() ==0) weaInnerItemEntities = weatherMap.get(getSearchStr(cityList.get(cityViewpager.getCurrentItem())));
                    if (weaInnerItemEntities == null) {
                        weaInnerItemEntities = new ArrayList<>();
                        getWeatherData(getSearchStr(cityList.get(cityViewpager.getCurrentItem())), 0, "正常", cityList.get(cityViewpager.getCurrentItem()));
                    } else {
                        String[] dateArr = getDate().split("/");
                        String date = String.valueOf(Integer.valueOf(dateArr[1]) + "月" + Integer.valueOf(dateArr[2]) + "日");
                        if(weaInnerItemEntities.size() > 0 && (weaInnerItemEntities.get(0).getDate() == null || !weaInnerItemEntities.get(0).getDate().equals(date))){
                            getWeatherData(getSearchStr(cityList.get(cityViewpager.getCurrentItem())), 0, "正常", cityList.get(cityViewpager.getCurrentItem()));
                        }else{
                            ttsHandler.sendEmptyMessage(273);
                            ttsHandler.sendEmptyMessage(1638);
                        }
                    }
                }
            }
        } else {
            // No saved cities: only the location city shown in city_name drives the weather.
            if (cityList.size() > 0) cityList.clear();
            cityViewpager.setVisibility(View.GONE);
            cityLay.setVisibility(View.VISIBLE);
        }
        //首次启动时注册token并初始化壁纸列表
        if (isFirstLuncher) {
            // Cleared before the first-start work so later starts skip it; registerToken also
            // leads to the version check, and initWallMinList fills the wallpaper strips from the
            // local table.
            isFirstLuncher = false;
            registerToken();
            initWallMinList(getWallpaperSize());
        }
    }

    /**
     * 设置城市实例化
     *
     * @param cities
     */
    private void initCityFragments(List<String> cities) {
        // One CityFragment per name, in list order, so pager index and cityList index always
        // match; the old fragments are dropped first.
        if (cityFragments.size() > 0) cityFragments.clear();
        for (int i = 0; i < cities.size(); i++) {
            CityFragment cityFragment = new CityFragment();
            Bundle bundle = new Bundle();
            bundle.putString("cityName", cities.get(i));
            cityFragment.setArguments(bundle);
            cityFragments.add(cityFragment);
        }
    }
    /**
     * 实时天气数据转换
     *
     */
    private void changeIndexEntities(List<WeaInnerItemEntity> weaInnerItemEntities) {
        // Maps each forecast day to an IndexEntity and publishes the whole list on MyApplication
        // for other screens.
        List<IndexEntity> indexEntities = new ArrayList<>();
        IndexEntity indexEntity;
        for (int i = 0; i < weaInnerItemEntities.size(); i++) {
            WeaInnerItemEntity weaInnerItemEntity = weaInnerItemEntities.get(i);
            indexEntity = new IndexEntity();
            indexEntity.setTempRange(weaInnerItemEntity.getHighTemp() + "/" + weaInnerItemEntity.getLowTemp());
            indexEntity.setWeatherInfo(weaInnerItemEntity.getWeather());
            indexEntity.setCurrentTemp(weaInnerItemEntity.getCurrentTemp());
            String date = weaInnerItemEntity.getDate();
            // Turns "3月5日" into "3.5": the final character is cut and 月 becomes a dot. A null date
            // throws here.
            date = date.substring(0, date.length() - 1).replace("月", ".");
            indexEntity.setDate(date);
            indexEntity.setTiTemp(weaInnerItemEntity.getTiTemp());
            indexEntity.setUV(weaInnerItemEntity.getUV());
            indexEntity.setWeek(weaInnerItemEntity.getWeek());
            indexEntity.setWindInfo(weaInnerItemEntity.getWindD() + " " + weaInnerItemEntity.getWindP());
            indexEntities.add(indexEntity);
        }
        MyApplication.getMyApplication().setIndexEntities(indexEntities);
    }


    /**
     * 取消广播接收
     * 取消监听回调
     */
    @Override
    public void onStop() {
        // Mirrors onStart: the receiver registered there is unregistered, and the location
        // listener is removed and the service stopped so no fix arrives while stopped.
        super.onStop();
        // The drawer is shut so the screen comes back with it closed; the null check covers a stop
        // before initSlideView assigned it.
        if(drawerLayout != null) drawerLayout.closeDrawer(Gravity.LEFT);
        getActivity().unregisterReceiver(myReceiver);
        locationService.unregisterListener(mListener);
        locationService.stop();
    }

    /**
     * Builds every child view once: orders the three panels from the saved childPosition, wires
     * the city, weather, calendar and wallpaper pagers to each other, and sets up refresh and the
     * drawer. Listeners registered here stay for the fragment's life and read fields that onStart
     * and the network callbacks keep changing.
     */
    private void initView(View view) {
        dragGroupView = (DragGroupView) view.findViewById(R.id.parent_layout);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        weatherView = inflater.inflate(R.layout.view_content_weather, null);
        calendarView = inflater.inflate(R.layout.view_content_calendar, null);
        wallpaperView = inflater.inflate(R.layout.view_content_wallpaper, null);
        weatherView.setTag("weatherView");
        calendarView.setTag("calendarView");
        wallpaperView.setTag("wallpaperView");
        // Saved panel order as comma-separated ids, 0 weather, 1 calendar, 2 wallpaper; "2,0,1"
        // puts wallpaper on top. rememberChildViewPos writes this string.
        String childPosition = sharedPreferences.getString("childPosition",null);
        if(childPosition != null){
            String[] childs = childPosition.split(",");
            for(int i = 0; i < childs.length; i++){
                if(Integer.valueOf(childs[i]) == 0){
                    dragGroupView.addView(weatherView);
                }else if(Integer.valueOf(childs[i]) == 1){
                    dragGroupView.addView(calendarView);
                }else if(Integer.valueOf(childs[i]) == 2){
                    dragGroupView.addView(wallpaperView);
                }
            }
        }else{
            dragGroupView.addView(weatherView);
            dragGroupView.addView(calendarView);
            dragGroupView.addView(wallpaperView);
        }
        dragGroupView.setOnDragScrollListener(this);
        // Exactly three panels are expected. The top panel shows its first, full child and the
        // others their second, compact child, as swapView sets by position.
        for (int i = 0; i < 3; i++) {
            ViewGroup viewGroup = (ViewGroup) dragGroupView.getChildAt(i);
            swapView(viewGroup,i);
        }
        //初始化控件
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbarBc = (ImageView) view.findViewById(R.id.zhezhao);
        weaToolbar = (LinearLayout) view.findViewById(R.id.wea_toobal);
        calToolbar = (LinearLayout) view.findViewById(R.id.cal_toobal);
        wallToolbar = (LinearLayout) view.findViewById(R.id.wall_toobal);
        calText = (TextView) view.findViewById(R.id.parent_text);
        cityZhezhao = (TextView) view.findViewById(R.id.city_zhezhao);
        // Overlay hidden at start; getWeatherData shows it disabled during a request and hides it
        // once today's high temperature is known.
        cityZhezhao.setOnClickListener(this);
        cityZhezhao.setVisibility(View.GONE);
        Typeface tf = MyApplication.getMyApplication().getTf();
        calText.setTypeface(tf);
        locIcon = (ImageView) view.findViewById(R.id.loc_icon);
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        leftIcon.setOnClickListener(this);
        city_name = (TextView) view.findViewById(R.id.city_name);
        city_name.setOnClickListener(this);
        cityLay = (LinearLayout) view.findViewById(R.id.loc_city_lay);
        shareBtn = (ImageView) view.findViewById(R.id.share);
        shareBtn.setOnClickListener(this);
        // Needs city_name bound and weatherMap loaded, so it runs after both.
        setHistoryLocation();
        refreshLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh is the same path that handler code 257 runs after reconnecting
                // or a date change.
                setDownRefresh();
            }
        });
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.holo_blue_dark));
        scrollView = (ObservableScrollView) view.findViewById(R.id.scroll_view);
        scrollView.setScrollViewListener(this);
        scrollView.setOnClickListener(this);
        cityViewpager = (CityViewPager) view.findViewById(R.id.loc_viewpager);
        // Initial pages from the list read in init; onStart rebuilds them with the location city
        // placed.
        initCityFragments(cityList);
        cAdapter = new CityFragmentAdapter(getChildFragmentManager(), cityFragments);
        cityViewpager.setAdapter(cAdapter);
        cityViewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(final int position) {
                // Work runs 500 ms after selection with the position captured at that moment; each
                // selection posts its own run.
                cityViewpager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //切换城市后清除详情返回的城市标记
                        if(innerCity != null){
                            innerCity = null;
                        }
                        // The swiped-to city becomes the main city for cache lookups and for the
                        // detail screen.
                        MyApplication.getMyApplication().setMainCity(cityList.get(position));
                        weaInnerItemEntities = weatherMap.get(cityList.get(position));
                        if (weaInnerItemEntities == null || weaInnerItemEntities.size() == 0) weaInnerItemEntities = weatherMap.get(getSearchStr(cityList.get(position)));
                        if (weaInnerItemEntities == null) {
                            weaInnerItemEntities = new ArrayList<>();
                            getWeatherData(getSearchStr(cityList.get(position)), 0, "正常", cityList.get(position));
                        }else{
                            List<WeaInnerItemEntity> entities = weatherMap.get(cityList.get(position));
                            // Refetch when the cache holds nothing usable: an empty list, or a
                            // first day whose weather is the empty string, which is what the blank
                            // rows from errorRequestData contain.
                            if(entities == null) entities = weatherMap.get(getSearchStr(cityList.get(position)));
                            //缓存为空或日期与当前日期不一致时从网络请求数据
                            if((entities != null && entities.size() > 0 && entities.get(0).getWeather().equals("")) || (entities != null && entities.size() == 0)){
                                getWeatherData(getSearchStr(cityList.get(position)), 0, "正常", cityList.get(position));
                            } else if(entities != null && entities.size() > 0 && !entities.get(0).getDateTime().equals(currentDate) && !cityList.get(position).contains("(")){
                                getWeatherData(getSearchStr(cityList.get(position)), 0, "正常", cityList.get(position));
                            }else{
                                // Cache is usable: publish index entities, then rebuild both
                                // weather pagers from it.
                                changeIndexEntities(entities);
                                ttsHandler.sendEmptyMessage(273);
                                ttsHandler.sendEmptyMessage(1638);
                            }
                        }
                        // Kept in step so changeHandle continues cycling from the page the user
                        // chose.
                        cityIndex = position;
                        citySmlIndex = position;
                    }
                }, 500);
            }
        });
        mirror = (ImageView) view.findViewById(R.id.mirror);
        weaText = (TextView) view.findViewById(R.id.wea_text);
        //天气主界面viewpager初始化
        initWeaMiFragment();
        FragmentAdapter fragmentAdapter1 = new FragmentAdapter(getChildFragmentManager(), weaMiFragments);
        weaLayout = (DisallowParentTouchViewPager) weatherView.findViewById(R.id.frameLayout);
        weaLayout.setAdapter(fragmentAdapter1);
        // Keeps two pages on each side alive so neighbouring days are not recreated on every
        // swipe.
        weaLayout.setOffscreenPageLimit(2);
        //天气小日历初始化
        initWeaSmFragment();
        weaSmall = (ViewPager) weatherView.findViewById(R.id.wea_small_lay);
        wAdapter = new FragmentAdapter(getChildFragmentManager(), weaSmFragments);
        weaSmall.setAdapter(wAdapter);
        //主日历viewpager初始化
        calMain = (DisallowParentTouchViewPager) calendarView.findViewById(R.id.calendar_main);
        calendarMainAdapter = new MainCalendarAdapter(getChildFragmentManager());
        //主日历模式
        calendarMainAdapter.setMode(1);
        calMain.setAdapter(calendarMainAdapter);
        // Both calendars start on today; weather pages are offsets from this position.
        calMain.setCurrentItem(initPosition);
        //滑动主日历，天气主界面和天气小日历同时翻页
        calMain.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Calendar position minus today's position gives the weather day: with
                // initPosition 500, position 503 selects weather page 3, while 499 or 510 leave
                // the weather pagers alone because only ten days exist.
                int i = position - initPosition;
                if(i >= 0 && i < 10){
                    weaLayout.setCurrentItem(i);
                    weaSmall.setCurrentItem(i);
                }
            }
        });
        //日历小日历viewpager初始化
        calLayout = (ViewPager) calendarView.findViewById(R.id.cal_main_lay);
        calendarAdapter = new MainCalendarAdapter(getChildFragmentManager());
        calendarAdapter.setMode(0);
        calLayout.setAdapter(calendarAdapter);
        calLayout.setCurrentItem(initPosition);
        //滑动日历小日历，天气主界面和天气小日历同时翻页
        calLayout.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int i = position - initPosition;
                if(i >= 0 && i < 10){
                    weaLayout.setCurrentItem(i);
                    weaSmall.setCurrentItem(i);
                }
            }
        });
        // Compact wallpaper strip; a long press starts dragging the wallpaper panel and a tap
        // opens the wallpaper list.
        smallAdapter = new MyRecyclerViewAdapter(getActivity(), 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView recyclerView = (RecyclerView) wallpaperView.findViewById(R.id.wea_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(smallAdapter);
        smallAdapter.setWallPaperLongClick(new MyRecyclerViewAdapter.WallPaperLongClick() {
            @Override
            public void longClick() {
                dragGroupView.startDrag(wallpaperView);
            }

            @Override
            public void singleClick(int pos) {
                Intent intent = new Intent(getActivity(), WallpaperListActivity.class);
                startActivity(intent);
            }
        });
        // Full-size wallpaper strip; setPositionView marks which item is the current one.
        adapter = new MyRecyclerViewAdapter(getActivity(), 1);
        //设置中间显示项
        adapter.setPositionView(0);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView2 = (RecyclerView) wallpaperView.findViewById(R.id.wall_main_list);
        wallpaperView.findViewById(R.id.tv_more).setOnClickListener(this);
        recyclerView2.setLayoutManager(layoutManager2);
        recyclerView2.setAdapter(adapter);
        //滑动壁纸主界面，viewpager联动翻页
        recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView , int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        // Once scrolling stops, the pager jumps without animation to the position
                        // computed while scrolling.
                        wallViewpager.setCurrentItem(wallpaperPos,false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取第一个可见项
                View firstVisibleItem  = recyclerView.getChildAt(0);
                // Pixels scrolled since item 0 are reconstructed as position times item width
                // minus the first item's left edge: item 2 of width 200 with left edge -50 gives
                // 400 + 50 = 450.
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                int itemWidth = firstVisibleItem.getWidth();
                int firstItemLeft = layoutManager.getDecoratedLeft(firstVisibleItem);
                int distance = firstItemPosition * itemWidth - firstItemLeft;
                if(isShouleMove){
                    // Each item counts after 60% of its width: 450 / 120 = 3.75, floored to 3. The
                    // result is capped at 9, the last of the ten wallpaper slots.
                    wallpaperPos =(int) Math.floor(distance * 1.0f / (itemWidth * 0.6f));
                    //壁纸数量最大10
                    if(wallpaperPos > 9){
                        wallpaperPos = 9;
                    }
                    adapter.setPositionView(wallpaperPos);
                    adapter.setUpdateImage(false);
                    adapter.notifyDataSetChanged();
                }else{
                    // This pass followed a scrollToPosition from the pager listener, so it is
                    // skipped once and the flag re-armed.
                    isShouleMove = true;
                }
            }
        });
        adapter.setWallPaperLongClick(new MyRecyclerViewAdapter.WallPaperLongClick() {
            @Override
            public void longClick() {
                dragGroupView.startDrag(wallpaperView);
            }

            @Override
            public void singleClick(int pos) {
                Intent intent = new Intent(getActivity(), WallpaperListActivity.class);
                startActivity(intent);
            }
        });
        //初始化壁纸主界面fragment
        initWallMainFragments();
        wallMain = (LinearLayout) wallpaperView.findViewById(R.id.wallpaper_main);
        wallViewpager = (DisallowParentTouchViewPager) wallpaperView.findViewById(R.id.wallpaper_viewpager);
        // Starts with the ten empty fragments from initWallMainFragments; setWallpaperAdapter
        // later installs ones carrying image hashes.
        fgtAdp = new FragmentAdapter(getChildFragmentManager(), wallpaperList);
        wallViewpager.setAdapter(fgtAdp);
        //壁纸翻页时列表联动
        wallViewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When the pager moves, the strip scrolls to match; isShouleMove is dropped first
                // so the resulting onScrolled does not recompute the position. Skipped while
                // wallpapers is empty.
                if(wallpapers.size() > 0){
                    isShouleMove = false;
                    recyclerView2.scrollToPosition(position);
                    adapter.setPositionView(position);
                    adapter.setUpdateImage(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        setViewPagerListener();
        // Shows the toolbar matching the top panel's first child.
        showToolbar(((ViewGroup)dragGroupView.getChildAt(0)).getChildAt(0).getId());
        initSlideView(view);
    }
    /*
    获取到当前定位的地址信息
     */
    private void setHistoryLocation() {
        if(sharedPreferences.getBoolean("switchStatus", true)){
            String cityData = sharedPreferences.getString("locationData",null);
            if(cityData != null && cityData.contains("@")){
                String cityName = cityData.split("@")[0];
                String key = cityData.split("@")[1];
                city_name.setText(cityName);
                if(cityList.size() == 0){
                    weaInnerItemEntities = weatherMap.get(sharedPreferences.getString("locationCity","北京"));
                    if(weaInnerItemEntities == null || weaInnerItemEntities.size() == 0) {
                        weaInnerItemEntities = weatherMap.get(key);
                        if(weaInnerItemEntities == null){
                            weaInnerItemEntities = new ArrayList<>();
                        }
                    }
                }
            }
        }
    }

    /**
     * 下拉刷新
     */
    public void setDownRefresh() {
        // Without a registered token the refresh becomes a registration; its success posts 257,
        // which calls this method again.
        if(!SharedPreferencesUtils.isSucceedToken()){
            registerToken();
        }else{
            // With no panels there is nothing to refresh and the spinner is stopped.
            if(dragGroupView.getChildCount() > 0 ){
                // Every refresh also pulls new wallpapers and puts the calendars back on today.
                getImage();
                ttsHandler.sendEmptyMessage(4096);
                // No saved cities: refresh the city shown in city_name, unless it is empty or the
                // location-failure text.
                if (cityLay.getVisibility() == View.VISIBLE) {
                    //没有缓存城市时按定位城市刷新
                    if(!city_name.getText().equals("") && !city_name.getText().equals("定位失败")){
                        // One-time coordinate request left pending by the location callback when
                        // no token existed.
                        if(isRequestByLoc){
                            isRequestByLoc = false;
                            getWeatherData(loctionData,1,"正常",city_name.getText().toString());
                        }else{
                            getWeatherData(getSearchStr(city_name.getText().toString()), 0, "正常",city_name.getText().toString());
                        }
                    }else{
                        if(!isHide) ToastUtil.showToast("请先设置城市");
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    // Saved cities: refresh the one on the city pager.
                    getWeatherData(getSearchStr(cityList.get(cityViewpager.getCurrentItem())),0,"正常",cityList.get(cityViewpager.getCurrentItem()));
                }
            }else{
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * 设置显示的toolbar
     */
    private void showToolbar(int viewId) {
        // Matches the top panel's first child against the three full-size views by id; any other
        // id leaves all toolbars as they are.
        if(viewId == weaLayout.getId()){
            weaToolbar.setVisibility(View.VISIBLE);
            calToolbar.setVisibility(View.GONE);
            wallToolbar.setVisibility(View.GONE);
        }else if(viewId == wallMain.getId()){
            wallToolbar.setVisibility(View.VISIBLE);
            calToolbar.setVisibility(View.GONE);
            weaToolbar.setVisibility(View.GONE);
        }else if(viewId == calMain.getId()){
            calToolbar.setVisibility(View.VISIBLE);
            weaToolbar.setVisibility(View.GONE);
            wallToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 获取侧边当前壁纸位置
     *
     * @return
     */
    public int getWallpaperIndex() {
        return wallViewpager.getCurrentItem();
    }

    /**
     * 初始化Adapter
     *
     * @param size
     */
    private void initWallMinList(int size) {
        // Loads the ten newest wallpapers by CreateDateUtc. With an empty table, size blank
        // entities fill the strips so they have slots; otherwise the stored ones are shown and
        // getImage asks the server for newer ones. The same list object is handed to both
        // adapters.
        wallpapers = new ArrayList<>();
        List<WallpaperNewEntity> wallpaperentity = wpdbManager.queryList(" order by CreateDateUtc desc limit 0,10; " );
        if (wallpaperentity.size() == 0) {
            for (int i = 0; i < size; i++) {
                WallpaperNewEntity entity = new WallpaperNewEntity();
                wallpapers.add(entity);
            }
        } else {
            wallpapers.addAll(wallpaperentity);
            getImage();
        }
        smallAdapter.setDatas(wallpapers);
        adapter.setDatas(wallpapers);
        setWallpaperAdapter();
    }

    /**
     * 设置初始数据连接状态
     */
    private boolean setNetConnectStatus() {
        // Reads connectivity once at init; false when there is no active network.
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = manager.getActiveNetworkInfo();
        return activeInfo != null ? activeInfo.isConnected() : false;
    }

    //设置壁纸数
    private int getWallpaperSize() {
        return WALLPAPERSIZE;
    }

    /**
     * Returns the shown city name only while the add-city prompt is visible; with the city pager
     * visible it returns the literal "city".
     */
    public String getCityName() {
        String city;
        if (cityLay.getVisibility() == View.VISIBLE) {
            city = city_name.getText().toString();
        } else {
            city = "city";
        }
        return city;
    }


    /**
     * 初始化壁纸主列表
     *
     */
    private void initWallMainFragments() {
        // Ten empty wallpaper pages. setWallpaperAdapter only rebuilds when this list is
        // non-empty, so these must exist first.
        for (int i = 0; i < 10; i++) {
            WallpaperMainFragment wmFragment = new WallpaperMainFragment();
            wallpaperList.add(wmFragment);
        }
    }

    private WeatherPresenter weatherPresenter;


    /**
     * 获取当前时间
     *
     * @return
     */
    private String getDate() {
        // Zero-padded yyyy/MM/dd; callers split it on '/' to build "M月d日" strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date curDate = new Date(System.currentTimeMillis());
        return sdf.format(curDate);
    }

    /**
     * 获取yyyy-MM-dd格式的当前日期
     *
     * @return
     */

    private String getUTCDate() {
        // Local clock date in yyyy-MM-dd, the same pattern getImage stores as the wallpaper update
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return sdf.format(curDate);
    }

    /**
     * 设置天气的适配器
     */
    public void setWeaMainAdapter() {
        // Installs a fresh adapter so every main weather page is recreated from weaMiFragments,
        // which initWeaMiFragment has just rebuilt, then starts the GIF of the selected page. The
        // cast expects WeatherMainFragment entries, and handler code 273 checks the data list
        // before calling this.
        if(!isDestory) {
            isShouldPause = false;
            FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), weaMiFragments);
            weaLayout.setAdapter(fragmentAdapter);
            weaLayout.setOffscreenPageLimit(2);
            // Restores the day chosen on the detail screen; -1 keeps page 0 of the new adapter.
            if (weaMainIndex != -1) {
                weaLayout.setCurrentItem(weaMainIndex);
            }
            WeatherMainFragment weatherMainFragment = (WeatherMainFragment) weaMiFragments.get(weaLayout.getCurrentItem());
            weatherMainFragment.startGifView();
        }
    }

    /**
     * 天气设置适配器
     */
    public void setWeaSmallAdapter() {
        // Same as setWeaMainAdapter for the compact pager, without the GIF step.
        if(!isDestory) {
            FragmentAdapter fragmentAdapter1 = new FragmentAdapter(getChildFragmentManager(), weaSmFragments);
            weaSmall.setAdapter(fragmentAdapter1);
            if (weaSmallIndex != -1) {
                weaSmall.setCurrentItem(weaSmallIndex);
            }
        }
    }

    /**
     * 请求壁纸列表并更新壁纸数据
     */
    public void getImage() {
        // Asks the server for wallpapers updated since the stored time, sized to this screen with
        // the same width and height as minimum and maximum. New rows are stored, the update time
        // moves to today, and when anything new arrived both strips, the pager and their positions
        // are reset to the newest ten.
        String date = SharedPreferencesUtils.getWallpaperUpdateTime();
        int maxWidth = ToolUtils.getScreenWidth(getActivity());
        int maxHeight = ToolUtils.getScreenHeight(getActivity());
        String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Image/WallPaperList/hash/999/updated/" +
                "" + date + "/minw/"+maxWidth+"/minh/" + maxHeight + "/maxw/"+maxWidth+"/maxh/"+maxHeight+"/type/2/category/0");
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Only errorCode 0 with a non-null reference is treated as data; another code
                    // shows the server's contents text, and a reply without errorCode is ignored.
                    if(object.has("errorCode")){
                        int errorCode = object.getInt("errorCode");
                        if(errorCode == 0){
                            if(object.has("reference") && !object.isNull("reference")){
                                String json = object.getString("reference");
                                Log.e("print", "onResponse: " + SharedPreferencesUtils.getWallpaperUpdateTime() + "   " + json);
                                List<WallpaperNewEntity> wall = ParseXMLUtil.paraseObject(json);
                                //对新的壁纸数据按照CreateDateUtc字段从小到大排序
                                Collections.sort(wall, new Comparator<WallpaperNewEntity>() {
                                    @Override
                                    public int compare(WallpaperNewEntity o1, WallpaperNewEntity o2) {
                                        return o1.getCreateDateUtc().compareTo(o2.getCreateDateUtc());
                                    }
                                });
                                wpdbManager.insertList(wall);
                                // Stamped after insertion so the next request only asks for newer
                                // wallpapers.
                                SharedPreferencesUtils.putWallpaperUpdateTime(DateFormatUtil.getCurDateFormat("yyyy-MM-dd"));
                                List<WallpaperNewEntity> wallpaperentity = wpdbManager.queryList(" order by CreateDateUtc desc limit 0,10; " );
                                // An empty reply leaves strips and pager untouched.
                                if(wall.size() > 0 && wallpaperentity.size() > 0) {
                                    smallAdapter.setDatas(wallpaperentity);
                                    adapter.setPositionView(0);
                                    adapter.setDatas(wallpaperentity);
                                    //初始化两个适配器的数据
                                    wallpapers.clear();
                                    wallpapers.addAll(wallpaperentity);
                                    //重置
                                    wallViewpager.setCurrentItem(0);
                                    recyclerView2.scrollToPosition(0);
                                    setWallpaperAdapter();
                                }
                            }
                        }else{
                            if(object.has("contents")){
                                String contents = object.getString("contents");
                                ToastUtil.showToast(contents);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are reported only while visible on Android 6 and later: if
                // READ_PHONE_STATE is missing it is requested with code 2 instead of showing the
                // Volley message.
                if(!isHide && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        getActivity().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},2);
                    } else {
                        ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                    }
                }
            }
        });
        requestQueue.add(stringRequest);
    }

    /*
    *注册token
    */

    private void registerToken() {
        // Registers once: success is remembered in preferences and posts 257 for a refresh and 17
        // for the version check. Later calls only publish the stored UUID and check the version.
        if(!SharedPreferencesUtils.isSucceedToken()){
            RequestUtil.registerToken(new OnResponse<XmlPullParser>() {
                @Override
                public void onResponse(XmlPullParser xmlPullParser) {
                    SharedPreferencesUtils.putSucceedToken(true);
                    //刷新数据并检查更新
                    ttsHandler.sendEmptyMessage(257);
                    ttsHandler.sendEmptyMessage(17);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    // Stops a pull-down spinner started before the registration attempt.
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                    if(!isHide && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},2);
                        } else {
                            try{
                                ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }else{
            MyApplication.getMyApplication().setUUID(SharedPreferencesUtils.getUUID());
            ttsHandler.sendEmptyMessage(17);
        }
    }

    /*
    *设置天气界面滑动监听
    */

    private void setViewPagerListener() {
        // Only the selected main weather page runs its GIF; every other page is paused.
        weaLayout.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(weaMiFragments != null) {
                    for (int i = 0; i < weaMiFragments.size(); i++) {
                        WeatherMainFragment weatherMainFragment = (WeatherMainFragment) weaMiFragments.get(i);
                        if (i == position) {
                            weatherMainFragment.startGifView();
                        } else {
                            weatherMainFragment.pauseGifView();
                        }
                    }
                }
                // Reverse of the calendar listeners: weather page i moves both calendars to
                // initPosition + i.
                int i = position + initPosition;
                calLayout.setCurrentItem(i);
                calMain.setCurrentItem(i);
            }
        });

        weaSmall.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int i = position + initPosition;
                calLayout.setCurrentItem(i);
                calMain.setCurrentItem(i);
            }
        });
    }
    /**
     * 侧边页面初始化
     */
    private void initSlideView(View view) {
        slideCity = (TextView) view.findViewById(R.id.city);
        appName = (TextView) view.findViewById(R.id.app_name);
        appName.setText("时气");
        Typeface tf = MyApplication.getMyApplication().getTf();
        appName.setTypeface(tf);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.slide_view);
        ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
        // Drawer takes three quarters of the width: 1080 px gives 810 px. Integer division happens
        // first, so 1081 px also gives 810.
        lp.width = width / 4 * 3;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        linearLayout.setLayoutParams(lp);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawerLayout);
        // Zero alpha, so the content behind the drawer is not dimmed.
        drawerLayout.setScrimColor(0x00ffffff);
        final FrameLayout mainLayout = (FrameLayout) view.findViewById(R.id.main_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener(){
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Content slides with the drawer by the same three quarters: half open on a 1080
                // px screen moves it 405 px.
                mainLayout.setTranslationX(width * slideOffset / 4 * 3);
            }
        });
        RelativeLayout cityM = (RelativeLayout) view.findViewById(R.id.city_lay);
        RelativeLayout wallM = (RelativeLayout) view.findViewById(R.id.wall_lay);
        RelativeLayout aboutM = (RelativeLayout) view.findViewById(R.id.about_us_lay);
        RelativeLayout feedBack = (RelativeLayout) view.findViewById(R.id.feed_back_lay);
        weaSwitch = (ImageView) view.findViewById(R.id.weather_source_btn);
        // Restores the weather source switch; the chosen source id is what getWeatherData sends.
        weaSwitchSatus = sharedPreferences.getBoolean("weaSwitch",false);
        if(weaSwitchSatus){
            weaSwitch.setImageResource(R.drawable.on);
            MyApplication.getMyApplication().setSourceId("2");
        }else{
            weaSwitch.setImageResource(R.drawable.off);
            MyApplication.getMyApplication().setSourceId("1");
        }
        weaSwitch.setOnClickListener(this);
        cityM.setOnClickListener(this);
        wallM.setOnClickListener(this);
        aboutM.setOnClickListener(this);
        feedBack.setOnClickListener(this);
    }

    /**
     * 天气主界面初始化fragment
     */
    private void initWeaMiFragment() {
        // Rebuilds the ten main weather pages from weaInnerItemEntities after dropping days before
        // today. The filter works in place on the shared list.
        if(weaMiFragments != null && weaMiFragments.size() > 0){
            weaMiFragments.clear();
        }
        //过滤掉今天之前的天气数据
        if(weaInnerItemEntities != null){
            List<WeaInnerItemEntity> weaInnerItemEntityList = new ArrayList<>();
            for(int i = 0; i < weaInnerItemEntities.size(); i ++){
                WeaInnerItemEntity weaInnerItemEntity = weaInnerItemEntities.get(i);
                // Both sides are zero-padded yyyy/MM/dd, so plain string order equals date order;
                // days equal to or after today are kept.
                if(DateFormatUtil.getCurDateFormat("yyyy/MM/dd").compareTo(DateFormatUtil.switchDateFormat(weaInnerItemEntity.getDateTime(),"yyyy/M/d","yyyy/MM/dd")) <= 0){
                    weaInnerItemEntityList.add(weaInnerItemEntity);
                }
            }
            weaInnerItemEntities.clear();
            weaInnerItemEntities.addAll(weaInnerItemEntityList);
        }

        // Always ten pages, one per day from today. Pages receive arguments only when data exists,
        // and each gets the whole list plus its own index.
        for (int i = 0; i < 10; i++) {
            WeatherMainFragment fragment = new WeatherMainFragment();
            TenDaysWeatherEntity entity = new TenDaysWeatherEntity();
            if(weaInnerItemEntities.size() != 0){
                Bundle bundle = new Bundle();
                entity.setWeaInnerItemEntities(weaInnerItemEntities);
                entity.setIndex(i);
                bundle.putSerializable("weatherItem", entity);
                fragment.setArguments(bundle);
            }
            weaMiFragments.add(fragment);
        }
    }

    /**
     * 天气小日历初始化
     */
    public void initWeaSmFragment() {
        // Same filtering and page count as initWeaMiFragment, for the compact pager.
        if(weaSmFragments != null && weaSmFragments.size() > 0){
            weaSmFragments.clear();
        }
        //过滤掉今天之前的天气数据
        if(weaInnerItemEntities != null){
            List<WeaInnerItemEntity> weaInnerItemEntityList = new ArrayList<>();
            for(int i = 0; i < weaInnerItemEntities.size(); i ++){
                WeaInnerItemEntity weaInnerItemEntity = weaInnerItemEntities.get(i);
                if(DateFormatUtil.getCurDateFormat("yyyy/MM/dd").compareTo(DateFormatUtil.switchDateFormat(weaInnerItemEntity.getDateTime(),"yyyy/M/d","yyyy/MM/dd")) <= 0){
                    weaInnerItemEntityList.add(weaInnerItemEntity);
                }
            }
            weaInnerItemEntities.clear();
            weaInnerItemEntities.addAll(weaInnerItemEntityList);
        }
        for (int i = 0; i < 10; i++) {
            WeatherSmallFragment fragment = new WeatherSmallFragment();
            if(weaInnerItemEntities.size() != 0){
                tenDaysWeatherEntity = new TenDaysWeatherEntity();
                tenDaysWeatherEntity.setWeaInnerItemEntities(weaInnerItemEntities);
                tenDaysWeatherEntity.setIndex(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable("weatherItem", tenDaysWeatherEntity);
                fragment.setArguments(bundle);
            }
            weaSmFragments.add(fragment);
        }
    }

    /**
     * 动态获取定位权限
     */
    private void getPersimmions() {
        // Location runs only when its permission is granted or the platform predates runtime
        // permissions. A request with code 1 is answered in onRequestPermissionsResult, which then
        // starts location through handler code 1092.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //没有权限，申请
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
            } else {
                locationService.start();
            }
        } else {
            // 不需要显示申请
            locationService.start();
        }
        // 申请写入SD权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage (code 3) and phone state (code 2) are requested through the activity,
            // independently of the location outcome.
            if(ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},3);
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE},2);
            }
        }
    }


    /**
     * Records the day to reopen on both weather pagers the next time their adapters are set.
     */
    public void setIndexPage(int index) {
        weaMainIndex = weaSmallIndex = index;
    }

    /**
     * Reads whichever weather pager is visible.
     */
    public int getWeaMainIndex() {
        return weaLayout.getVisibility() == View.VISIBLE ? weaLayout.getCurrentItem() : weaSmall.getCurrentItem();
    }

    /*
     *	动态注册广播
     */

    private void registerBroadcastReceiver() {
        // A new receiver per start, listening for connectivity and date changes; onStop
        // unregisters the instance held in myReceiver.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        getActivity().registerReceiver(myReceiver, filter);
    }



    /**
     * Opens the detail screen with a TenDaysWeatherEntity under "type", carrying city, its index,
     * the current list and the selected day, with request code 1. With no saved cities and the
     * prompt hidden, no entity is attached.
     */
    public void toWeatherInnerActivity() {
        ToastUtil.cancelToast();
        Intent intent = new Intent(getActivity(), WeatherInnerActivity.class);
        TenDaysWeatherEntity entity = new TenDaysWeatherEntity();
        // Saved cities: the main city and its index in cityList.
        if(cityList != null && cityList.size() > 0){
            entity.setCity(MyApplication.getMyApplication().getMainCity());
            entity.setIndex(cityList.indexOf(MyApplication.getMyApplication().getMainCity()));
            if(weaInnerItemEntities != null && weaInnerItemEntities.size() > 0){
                entity.setWeaInnerItemEntities(weaInnerItemEntities);
            }
            if(weaLayout.getVisibility() == View.VISIBLE){
                entity.setDateIndex(weaLayout.getCurrentItem());
            }else if(weaSmall.getVisibility() == View.VISIBLE){
                entity.setDateIndex(weaSmall.getCurrentItem());
            }
            entity.setIsShouldRequest(false);
            intent.putExtra("type",entity);
        }else if(cityLay.getVisibility() == View.VISIBLE){
            if(!city_name.getText().toString().equals("正在定位") && !city_name.getText().toString().equals("定位失败")){
                entity.setCity(MyApplication.getMyApplication().getCurrentCity());
                entity.setIndex(-1);
                if(weaInnerItemEntities != null && weaInnerItemEntities.size() > 0){
                    entity.setWeaInnerItemEntities(weaInnerItemEntities);
                }
                if(weaLayout.getVisibility() == View.VISIBLE){
                    entity.setDateIndex(weaLayout.getCurrentItem());
                }else if(weaSmall.getVisibility() == View.VISIBLE){
                    entity.setDateIndex(weaSmall.getCurrentItem());
                }
                entity.setIsShouldRequest(false);
                intent.putExtra("type",entity);
            }else{
                entity.setIndex(-1);
                entity.setDateIndex(0);
                entity.setCity("定位失败");
                entity.setIsShouldRequest(false);
                entity.setWeaInnerItemEntities(null);
                intent.putExtra("type",entity);
            }
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(cityViewpager.getVisibility() == View.VISIBLE){
            // Brings the pager to the city returned from the detail screen when it differs from
            // the current one and is still saved.
            if(innerCity != null && !innerCity.equals(cityList.get(cityViewpager.getCurrentItem())) && cityList.contains(innerCity)){
                cityViewpager.setCurrentItem(cityList.indexOf(innerCity));
            }
        }
        // Re-enables sharing, which a tap on the share button disables.
        shareBtn.setClickable(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ToastUtil.cancelToast();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Taps dispatch on view id; the city manager is opened for a result with request code 0 so
        // onActivityResult can update the main city.
        switch (v.getId()) {
            case R.id.about_us_lay: {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.feed_back_lay: {
                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.wall_lay: {
                Intent intent = new Intent(getActivity(), WallpaperManagerActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.left_icon:{
                drawerLayout.openDrawer(Gravity.LEFT);
            }
            break;
            case R.id.city_name: {
                Intent intent = new Intent(getActivity(), CityManagerActivity.class);
                intent.putExtra("city", city_name.getText().toString());
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.city_lay: {
                Intent intent = new Intent(getActivity(), CityManagerActivity.class);
                startActivityForResult(intent, 0);
            }
            break;
            // The wallpaper panel and its "more" link open the same list screen.
            case R.id.wallpaper_main:
            case R.id.tv_more: {
                Intent intent = new Intent(getActivity(), WallpaperListActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.calendar_main: {
                Intent intent = new Intent(getActivity(), CalendarInnerActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.share: {
                if(!isHide) ToastUtil.showToast("正在创建分享...");
                // Disabled until onResume; the screenshot runs 100 ms later from the button's
                // message queue.
                shareBtn.setClickable(false);
                shareBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareMsg();
                    }
                },100);
            }
            break;
            case R.id.weather_source_btn: {
                // Flips the weather source for later requests; the preference is written only in
                // onDestroy, and nothing is refetched here.
                if(weaSwitchSatus){
                    weaSwitchSatus = false;
                    weaSwitch.setImageResource(R.drawable.off);
                    MyApplication.getMyApplication().setSourceId("1");
                }else{
                    weaSwitchSatus = true;
                    weaSwitch.setImageResource(R.drawable.on);
                    MyApplication.getMyApplication().setSourceId("2");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 检查更新
     */
    private void checkAppVersion() {
        // Passes the saved update preference; a value containing "auto" makes a newer version
        // download without asking.
        String update = sharedPreferences.getString("update", null);
        updateAppVersion(update);
    }

    /**
     * 检查版本更新
     *
     * @param update
     */
    public void updateAppVersion(String update) {
        // Runs the version request off the main thread and reports only through the handler: code
        // 2457 downloads directly, 1365 asks first. The returned string is not used.
        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String update = params[0];
                int code;
                if (!TextUtils.isEmpty(update) && update.contains("auto")) {
                    code = 2457;
                } else {
                    code = 1365;
                }
                AppVersionEntity entity = updateVersion();
                if (entity != null) {
                    String newVersion = entity.getVersion();
                    String curVersion = ToolUtils.getVersionName(MyApplication.getMyApplication());
                    if (newVersion != null && newVersion.contains(".")) {
                        if (curVersion != null && curVersion.contains(".")) {
                            String[] nrr = newVersion.split("\\.");
                            String[] crr = curVersion.split("\\.");
                            // Versions are padded to five numeric parts and compared from the
                            // left: 1.2.1 against 1.2 gives [1,2,1,0,0] and [1,2,0,0,0], a larger
                            // third part, so a message is sent; the first smaller part ends the
                            // check. More than five parts or a non-numeric part throws.
                            String[] newArr = new String[5];
                            String[] curArr = new String[5];
                            Arrays.fill(newArr, "0");
                            Arrays.fill(curArr, "0");
                            System.arraycopy(nrr, 0, newArr, 0, nrr.length);
                            System.arraycopy(crr, 0, curArr, 0, crr.length);
                            for (int i = 0; i < newArr.length; i++) {
                                if (Integer.valueOf(newArr[i]) > Integer.valueOf(curArr[i])) {
                                    Message message = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", entity.getPath());
                                    message.setData(bundle);
                                    message.what = code;
                                    ttsHandler.sendMessage(message);
                                    return "OK";
                                } else if (Integer.valueOf(newArr[i]) < Integer.valueOf(curArr[i])) {
                                    break;
                                }
                            }
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
                // Reached when versions are equal, the current one is newer, or no entity could be
                // read.
                return "OK";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        };
        asyncTask.execute(update);
    }

    /**
     * 从服务器中获取最新的版本信息并解析
     */
    public AppVersionEntity updateVersion() {
        // Blocking HTTP call, so it belongs off the main thread, as in updateAppVersion. Sends the
        // stored UUID as token, returns the parsed entity for a 200 reply and null for any other
        // status or exception, and always disconnects.
        String token = SharedPreferencesUtils.getUUID();
        String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/service/app.asmx/getNewest?token=" + token + "&platformId=1&appId=shiqi&publishType=1");
        URL u;
        HttpURLConnection urlConnection = null;
        try {
            u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            // Ten-second limits for both connecting and reading.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            if (urlConnection.getResponseCode() == 200) {
                InputStream inStream = urlConnection.getInputStream();
                return ParseXMLUtil.parseVersionXML(inStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * 获取天气对象map
     * @param map
     * @return
     */
    private HashMap<String, List<WeaInnerItemEntity>> getWeatherMap(HashMap<String, List<WeaInnerItemEntity>> map) {
        // Deserializes weather.dat, or returns a new empty map when readObject gives null; the
        // argument is simply overwritten.
        if (ObjectSaveUtil.readObject("weather.dat", MyApplication.getMyApplication()) == null) {
            map = new HashMap<>();
        } else {
            map = (HashMap<String, List<WeaInnerItemEntity>>) ObjectSaveUtil.readObject("weather.dat", MyApplication.getMyApplication());
        }
        return map;
    }

    /**
     * Receives connectivity and date-change broadcasts while registered between onStart and
     * onStop.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 网络连接变化广播
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A null active network means offline; coming back online posts 257, the same path
                // as pull-down refresh.
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeInfo = manager.getActiveNetworkInfo();
                if (activeInfo != null) {
                    if (!isNetConnect) {//网络恢复时重新请求数据
                        ttsHandler.sendEmptyMessage(257);
                        isNetConnect = true;
                    }
                } else {
                    isNetConnect = false;
                }
            } else if ("android.intent.action.DATE_CHANGED".equals(intent.getAction())) {
                // A date change posts the same refresh so the pages are rebuilt for the new day.
                ttsHandler.sendEmptyMessage(257);
            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

    }


    /**
     * URL stored by the handler with each update prompt; handler code 1911 downloads from it once
     * storage permission is granted.
     */
    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    /**
     * 详情返回主界面时使用全局保存的天气数据刷新界面
     */
    public void weatherDataChange() {
        // Replaces the working list with the one the detail screen published on MyApplication and
        // rebuilds both pagers. The old list is cleared in place first, which also empties it for
        // any other holder of that object. Nothing happens while the list is null.
        if(weaInnerItemEntities != null) {
            if (weaInnerItemEntities.size() > 0) {
                weaInnerItemEntities.clear();
            }
            weaInnerItemEntities = MyApplication.getMyApplication().getWeaInnerItemEntities();
            ttsHandler.sendEmptyMessage(273);
            ttsHandler.sendEmptyMessage(1638);
        }
    }


    /**
     * 获取天气数据
     * @param city
     * @param mode 模式，1:经纬度信息内容,0:城市名称信息
     */
    private void getWeatherData(final String city, final int mode, final String type , final String key) {
        // Starts one forecast request. Mode 0 resolves the city to coordinates or a global
        // position through the local database; mode 1 treats city as "lat,lon". Type "观测" only
        // patches today's high temperature, any other type replaces the whole forecast, and key
        // names the cache entry and travels as the request tag.
        if(!refreshLayout.isRefreshing()) {
            refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(getActivity(), 60));
            refreshLayout.setRefreshing(true);
        }
        // The overlay is shown disabled while a request runs and stays until the reply shows
        // whether today's high is known.
        cityZhezhao.setVisibility(View.VISIBLE);
        cityZhezhao.setEnabled(false);
        String url = null;
        final String token = MyApplication.getMyApplication().getUUID();
        // No token yet: nothing is sent and the busy state is undone.
        if (token == null) {
            refreshLayout.setRefreshing(false);
            cityZhezhao.setVisibility(View.GONE);
        } else {
            final String sourceId = MyApplication.getMyApplication().getSourceId();
                //查天气数据
            if (mode == 0) {
                if(city == null){
                    refreshLayout.setRefreshing(false);
                    cityZhezhao.setVisibility(View.GONE);
                    return;
                }
                //查站点经纬度信息
                String loc = StringHandleUtil.getSearchLon(city, dbManager);
                // Coordinates from the local database are preferred; otherwise a global position
                // code is tried.
                if (loc != null && !TextUtils.isEmpty(loc)) {
                    url = "http://weather.example/service/sq/weather.asmx/Proxy?token=" + token + "&sourceId=" + sourceId + "&urlPart=/geolookup/conditions/forecast10day/q/" + loc + ".json&culture=zh-cn";
                } else {
                    String cityName = city;
                    //查站点全球位置信息
                    String qwz = StringHandleUtil.getSearchQwz(cityName, dbManager);
                    if (qwz != null) {
                        url = "http://weather.example/service/sq/weather.asmx/Proxy?token=" + token + "&sourceId=" + sourceId + "&urlPart=/geolookup/conditions/forecast10day/q/" + qwz + ".json&culture=zh-cn";
                    }
                }
            } else {
                url = "http://weather.example/service/sq/weather.asmx/Proxy?token=" + token + "&sourceId=" + sourceId + "&urlPart=/geolookup/conditions/forecast10day/q/" + city + ".json&culture=zh-cn";
            }
            // City unknown to the local database: stop without touching the current data.
            if (url == null) {//sql 中检索不到此城市数据
                refreshLayout.setRefreshing(false);
                cityZhezhao.setVisibility(View.GONE);
            } else {
                Log.e("print", "getWeatherData: " + key);
                Request<String> request = new WeatherReuest(url) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        cityZhezhao.setVisibility(View.GONE);
                        if (!isHide && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                getActivity().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},2);
                            } else {
                                ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                            }
                        }
                        // Falls back to today's and later cached days for key, or ten blank days.
                        errorRequestData(key);
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        // Collects the days put into weatherMap; it is a separate list from
                        // weaInnerItemEntities, though both receive the same entity objects.
                        List<WeaInnerItemEntity> itemEntity = new ArrayList<WeaInnerItemEntity>();
                        getCacheEntry();
                        try {
                            String weaData = response;
                            //缓存key优先使用请求tag
                            String dataCity = getTag().toString();
                            // The tag is always key, set before the request was queued.
                            if(dataCity == null){
                                dataCity = key;
                            }
                            // Any parse error or missing key below is caught, skipping straight to
                            // the overlay and spinner update at the end.
                            JSONObject object = new JSONObject(weaData);
                            JSONArray forecastdayObj;
                            // Station-coordinates request from doSearchWMOData: only today's high
                            // is replaced.
                            if(type.equals("观测")){
                                if(object.has("response")){
                                    JSONObject responseObj = object.getJSONObject("response");
                                    // An error object in the reply ends handling silently, keeping
                                    // the current data.
                                    if(responseObj.has("error")){
                                        refreshLayout.setRefreshing(false);
                                        cityZhezhao.setVisibility(View.GONE);
                                        return;
                                    }
                                }
                                String lat = null;
                                String lon = null;
                                String wmo = null;
                                if(object.has("location")){
                                    JSONObject locationObj = object.getJSONObject("location");
                                    if(locationObj.has("lat")){
                                        lat= locationObj.getString("lat");
                                    }
                                    if(locationObj.has("lon")){
                                        lon = locationObj.getString("lon");
                                    }
                                    if(locationObj.has("wmo")){
                                        wmo = locationObj.getString("wmo");
                                    }
                                }

                                JSONObject forecastObj = object.getJSONObject("forecast");
                                JSONObject simpleforecastObj = forecastObj.getJSONObject("simpleforecast");
                                forecastdayObj = simpleforecastObj.getJSONArray("forecastday");
                                if(forecastdayObj == null || forecastdayObj.length() < 1){
                                    if(!isHide) ToastUtil.showToast("服务器数据异常，请您稍后再试！");
                                    errorRequestData(dataCity);
                                    refreshLayout.setRefreshing(false);
                                    cityZhezhao.setVisibility(View.GONE);
                                    return;
                                }
                                // Needs an existing list to patch; only the first forecast day is
                                // used.
                                if(weaInnerItemEntities.size() > 0)
                                for(int i = 0 ; i < forecastdayObj.length(); i++){
                                    if(i == 0) {
                                        JSONObject dateInfoObj = forecastdayObj.getJSONObject(i);
                                        WeaInnerItemEntity entity = weaInnerItemEntities.get(0);
                                        if(dateInfoObj.has("high")){
                                            JSONObject highObj = dateInfoObj.getJSONObject("high");
                                            String highCelsius = highObj.getString("celsius");
                                            int highTemp;
                                            int currentTemp;
                                            int lowTemp;
                                            try {
                                                highTemp = Integer.valueOf(highCelsius);
                                                String crtTemp = entity.getCurrentTemp().replace("°", "");
                                                // -100 is used when the current temperature is
                                                // empty, so any server high is above it.
                                                currentTemp = -100;
                                                lowTemp = Integer.valueOf(entity.getLowTemp().replace("°", ""));
                                                if (!TextUtils.isEmpty(crtTemp)) {
                                                    currentTemp = Integer.valueOf(crtTemp);
                                                }
                                                // The shown high must exceed the current
                                                // temperature: high 30, now 25 keeps 30; high 20,
                                                // now 25, low 18 uses 25; high 15, now 17, low 18
                                                // uses 17 + 2 = 19. A parse failure keeps the server
                                                // value.
                                                if (highTemp > currentTemp) {
                                                    highCelsius = String.valueOf(highTemp);
                                                } else {
                                                    if (currentTemp > lowTemp) {
                                                        highCelsius = String.valueOf(currentTemp);
                                                    } else {
                                                        currentTemp = currentTemp + 2;
                                                        highCelsius = String.valueOf(currentTemp);
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                            // A usable high is logged with the data saved before
                                            // the station search, stored as today's entry,
                                            // published, cached under dataCity and shown; an empty
                                            // one widens the station search.
                                            if (!TextUtils.isEmpty(highCelsius)) {
                                                sendErrorCondition(sharedPreferences.getString("oldWeatherData", null), String.valueOf(lat + "," + lon + "@" + weaData), weatherNum);
                                                entity.setHighTemp(String.valueOf(highCelsius + "°"));
                                                weaInnerItemEntities.remove(0);
                                                weaInnerItemEntities.add(0, entity);
                                                itemEntity.addAll(weaInnerItemEntities);
                                                ttsHandler.sendEmptyMessage(273);
                                                ttsHandler.sendEmptyMessage(1638);
                                                MyApplication.getMyApplication().setWeaInnerItemEntities(weaInnerItemEntities);
                                                weatherMap.put(dataCity, itemEntity);
                                                ObjectSaveUtil.saveObject("weather.dat", weatherMap, MyApplication.getMyApplication());
                                            }else{
                                                doSearchWMOData(lat,lon, wmo,token, sourceId, dataCity);
                                            }
                                        }
                                    }
                                }
                            }else{
                                if(object.has("response")){
                                    JSONObject responseObj = object.getJSONObject("response");
                                    if(responseObj.has("error")){
                                        refreshLayout.setRefreshing(false);
                                        cityZhezhao.setVisibility(View.GONE);
                                        return;
                                    }
                                }
                                String lat = null;
                                String lon = null;
                                String wmo = null;
                                if(object.has("location")){
                                    JSONObject locationObj = object.getJSONObject("location");
                                    if(locationObj.has("lat")){
                                        lat= locationObj.getString("lat");
                                    }
                                    if(locationObj.has("lon")){
                                        lon = locationObj.getString("lon");
                                    }
                                    if(locationObj.has("wmo")){
                                        wmo = locationObj.getString("wmo");
                                    }
                                }
                                // The current observation supplies today's temperature, feels-like
                                // and UV; a literal "null" temperature is shown as "-".
                                JSONObject currentObsObj = object.getJSONObject("current_observation");
                                String crtTemp = currentObsObj.getString("temp_c");
                                if(crtTemp.equals("null")) crtTemp = "-";
                                String tiTemp = currentObsObj.getString("feelslike_c");
                                //紫外线
                                String uvIndex = currentObsObj.getString("UV");
                                String ultravioletRay =  uvIndex;
                                JSONObject forecastObj = object.getJSONObject("forecast");
                                JSONObject simpleforecastObj = forecastObj.getJSONObject("simpleforecast");
                                forecastdayObj = simpleforecastObj.getJSONArray("forecastday");
                                if(forecastdayObj == null || forecastdayObj.length() < 1){
                                    if(!isHide) ToastUtil.showToast("服务器数据异常，请您稍后再试！");
                                    errorRequestData(dataCity);
                                    refreshLayout.setRefreshing(false);
                                    cityZhezhao.setVisibility(View.GONE);
                                    return;
                                }
                                // The shared list is emptied in place before the new days are
                                // added.
                                if(weaInnerItemEntities.size() > 0)
                                    weaInnerItemEntities.clear();
                                for(int i = 0 ; i < forecastdayObj.length(); i++) {
                                    JSONObject dateInfoObj = forecastdayObj.getJSONObject(i);
                                    String weather;
                                    WeaInnerItemEntity entity = new WeaInnerItemEntity();
                                    // Every day carries the same current temperature.
                                    entity.setCurrentTemp(String.valueOf(crtTemp + "°"));
                                    String month = null,day = null;
                                    if (dateInfoObj.has("date")) {
                                        JSONObject dateObj = dateInfoObj.getJSONObject("date");
                                        month = dateObj.getString("month");
                                        day = dateObj.getString("day");
                                        String year = dateObj.getString("year");
                                        // Month 3 and day 5 give "3月5日" for display and year/3/5
                                        // for the date comparisons, both unpadded.
                                        entity.setDate(String.valueOf(month + "月" + day + "日"));
                                        entity.setDateTime(String.valueOf(year + "/" + month + "/" + day));
                                    }
                                    if (dateInfoObj.has("high")) {
                                        JSONObject highObj = dateInfoObj.getJSONObject("high");
                                        String highCelsius = highObj.getString("celsius");
                                        if (!TextUtils.isEmpty(highCelsius)) {
                                            entity.setHighTemp(String.valueOf(highCelsius + "°"));
                                        } else {
                                            // Missing high: "-" first, then for today the cached
                                            // entry with the same date supplies one if it exists.
                                            entity.setHighTemp("-");
                                            if(i == 0){
                                                //没有最高温度时先从缓存中取
                                                List<WeaInnerItemEntity> entities = weatherMap.get(dataCity);
                                                if(entities != null){
                                                    for(int j = 0; j < entities.size(); j++){
                                                        if(entities.get(j).getDate().equals(entity.getDate())){
                                                            entity.setHighTemp(entities.get(j).getHighTemp());
                                                        }
                                                    }
                                                }
                                                // Still no degree sign: the raw reply is saved under
                                                // oldWeatherData with its coordinates, and a search
                                                // of nearby stations starts.
                                                if(entity.getHighTemp() == null || !entity.getHighTemp().contains("°")) {
                                                    editor.putString("oldWeatherData",String.valueOf(lat + "," + lon + "@" +weaData)).commit();
                                                    doSearchWMOData(lat,lon,wmo,token, sourceId, dataCity);
                                                }
                                            }
                                        }
                                    }

                                    if (dateInfoObj.has("low")) {
                                        JSONObject lowObj = dateInfoObj.getJSONObject("low");
                                        String lowCelsius = lowObj.getString("celsius");
                                        if (!lowCelsius.equals("")) {
                                            entity.setLowTemp(String.valueOf(lowCelsius + "°"));
                                        } else {
                                            entity.setLowTemp("-");
                                        }
                                    }

                                    if (dateInfoObj.has("date")) {
                                        JSONObject dateObj = dateInfoObj.getJSONObject("date");
                                        DataManager.getWeekChinese(dateObj.getString("weekday"));
                                        entity.setWeek(DataManager.getWeekChinese(dateObj.getString("weekday")));
                                    }

                                    if (dateInfoObj.has("avewind")) {
                                        JSONObject avewindObj = dateInfoObj.getJSONObject("avewind");
                                        String windP = avewindObj.getString("kph");
                                        String windD = avewindObj.getString("dir");
                                        if (!windD.equals("")) {
                                            entity.setWindD(String.valueOf(windD));
                                        } else {
                                            entity.setWindD(windD);
                                        }
                                        // Whole numbers, negatives included, become a wind power
                                        // string; anything else, such as "12.5", is kept as given.
                                        if (windP.matches("-?[0-9]+")) {
                                            entity.setWindP(DataManager.getWindPower(Integer.valueOf(windP)));
                                        } else {
                                            entity.setWindP(windP);
                                        }
                                    }

                                    if (dateInfoObj.has("conditions")) {
                                        weather = dateInfoObj.getString("conditions");
                                        entity.setWeather(dateInfoObj.getString("conditions"));
                                    } else {
                                        weather = null;
                                    }

                                    if (dateInfoObj.has("icon")) {
                                        entity.setIcon(dateInfoObj.getString("icon"));
                                    }

                                    String currentIconUrl = currentObsObj.getString("icon_url");
                                    // Icon name between the last '/' and the last '.', so
                                    // a/b/nt_clear.gif yields nt_clear.
                                    String currentIcon = currentIconUrl.substring(currentIconUrl.lastIndexOf("/")+1,currentIconUrl.lastIndexOf("."));
                                    // An empty name or the bare "nt_" falls back to the forecast
                                    // icon, for today only.
                                    if((currentIcon == null || currentIcon.equals("") || currentIcon.equals("nt_")) && i == 0){
                                        currentIcon = entity.getIcon();
                                    }
                                    entity.setCurrentIcon(currentIcon);

                                    if (dateInfoObj.has("avehumidity")) {
                                        String avehumidity = dateInfoObj.getString("avehumidity");
                                        if (!avehumidity.equals("")) {
                                            // Humidity is shown as "湿度" + value + "%", so 60 gives
                                            // 湿度60%.
                                            entity.setHumidity(String.valueOf( "湿度" + avehumidity + "%"));
                                        } else {
                                            entity.setHumidity(avehumidity);
                                        }
                                    }
                                    if(month != null){
                                        entity.setDateEn(String.valueOf(month + "." + day));
                                    }
                                    entity.setTempRange(String.valueOf(entity.getHighTemp() + "/" + entity.getLowTemp()));
                                    entity.setWindInfo(entity.getWindD() + " " + entity.getWindP());
                                    if (weather != null) {
                                        entity.setWeatherInfo(weather);
                                    }
                                    // UV and feels-like belong to today; later days get empty
                                    // strings.
                                    if(i == 0){
                                        entity.setUV(ultravioletRay);
                                        entity.setTiTemp(tiTemp);
                                    }else{
                                        entity.setUV("");
                                        entity.setTiTemp("");
                                    }
                                    itemEntity.add(entity);
                                    WeatherFragment.this.weaInnerItemEntities.add(entity);
                                }
                                // Publishes, caches to disk under dataCity and rebuilds both
                                // pagers.
                                MyApplication.getMyApplication().setWeaInnerItemEntities(weaInnerItemEntities);
                                weatherMap.put(dataCity, itemEntity);
                                ObjectSaveUtil.saveObject("weather.dat", weatherMap, MyApplication.getMyApplication());
                                ttsHandler.sendEmptyMessage(273);//刷新各界面天气数据
                                ttsHandler.sendEmptyMessage(1638);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The overlay stays up while today's high is still "-", as it is while a
                        // station search is pending.
                        if(weaInnerItemEntities != null && weaInnerItemEntities.size() > 0 && !weaInnerItemEntities.get(0).getHighTemp().equals("-")){
                            cityZhezhao.setVisibility(View.GONE);
                        }else {
                            cityZhezhao.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setRefreshing(false);
                    }
                };
                request.setTag(key);
                requestQueue.add(request);
            }
        }
    }

    /**
     * Count of station search rounds since the last logged result; sendErrorCondition resets it.
     */
    private int weatherNum = 0;//重复搜索WMO测站数据次数
    /**
     * Offset step fields persist across calls and searches; doSearchWMOData adds weatherCount +
     * weatherConstant to both coordinates each round.
     */
    private double weatherCount = 0.0;//以WMO测站坐标向外扩张的偏移量
    private double weatherConstant = 0.01;


    /**
     *
     * @param oldData 原始数据
     * @param newData 当前词条数据
     * @param times 重复次数
     */
    private void sendErrorCondition(String oldData,String newData,int times) {
        // Posts a log entry for the observation-point lookup: the saved original data, the station
        // data and the number of search rounds.
        String userId;
        // User id is the part before the first comma of the userInfo preference, else the UUID.
        if(getUserInfo() != null && getUserInfo().contains(",")){
            userId = getUserInfo().split(",")[0];
        }else{
            userId = MyApplication.getMyApplication().getUUID();
        }
        String api = "天气观测点获取";
        int responseCode = 0;
        String responseData = "空";
        ErrorLogEntity errorLogEntity = ErrorEntityFactory.produceEntityByData(userId,api,String.valueOf("初始："+oldData+"\n"+" 观测点："+newData+"\n"+" 次数："+times),responseCode,responseData,0);
        weatherNum = 0;
        NetWorkUtils.postErrorLog(requestQueue,errorLogEntity);
    }

    /**
     * Looks for a different observation station near lat/lon by asking the geolookup service again
     * with shifted coordinates. All three inputs must be non-null, otherwise nothing happens.
     */
    private void doSearchWMOData(final String lat, final String lon, final String wmo, final String token, final String sourceId, final String key) {
        if(lat != null && lon != null && wmo != null){
            String loc = String.valueOf(lat + "," + lon);
            String dataUrl = "http://weather.example/service/sq/weather.asmx/Proxy?token=" + token + "&sourceId=" + sourceId + "&urlPart=/geolookup/q/"+loc+".json&culture=zh-cn";
            cityZhezhao.setVisibility(View.VISIBLE);
            // The reply is XML whose string element holds the JSON text.
            XMLRequest request = new XMLRequest(dataUrl, new Response.Listener<XmlPullParser>() {
                @Override
                public void onResponse( XmlPullParser response) {
                    try {
                        int eventType = response.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    String nodeName = response.getName();
                                    if ("string".equals(nodeName)) {
                                        String weaData = response.nextText();
                                        JSONObject object = new JSONObject(weaData);
                                        String latNew = lat;
                                        String lonNew = lon;
                                        String wmoNew = wmo;
                                        if(object.has("location")){
                                            JSONObject locationObj = object.getJSONObject("location");
                                            if(locationObj.has("lat")){
                                                latNew = locationObj.getString("lat");
                                            }
                                            if(locationObj.has("lon")){
                                                lonNew = locationObj.getString("lon");
                                            }
                                            if(locationObj.has("wmo")){
                                                wmoNew = locationObj.getString("wmo");
                                            }
                                        }
                                        // Different station: weatherCount becomes half of
                                        // weatherConstant. From 0.01 that is 0.005, so
                                        // weatherConstant is reset, doubled to 0.02, and the
                                        // search moves by 0.025 in both coordinates with the
                                        // original wmo. On the next differing reply
                                        // weatherConstant is 0.02, half is exactly 0.01, and that
                                        // station's coordinates are used for a "观测" forecast
                                        // request instead.
                                        if(!wmo.equals(wmoNew)){
                                            weatherCount = weatherConstant/2;
                                            if(weatherCount != 0.01){
                                                //	重置计数
                                                weatherConstant = 0.01;
                                                if(!TextUtils.isEmpty(latNew) && !TextUtils.isEmpty(lonNew)){
                                                    double latValue = Double.valueOf(latNew);
                                                    double lonValue = Double.valueOf(lonNew);
                                                    weatherConstant = weatherConstant * 2;
                                                    weatherNum ++;
                                                    latValue += weatherCount+weatherConstant;
                                                    lonValue += weatherCount+ weatherConstant;
                                                    //偏移量小于1时继续搜索
                                                    if(weatherCount+ weatherConstant < 1){
                                                        doSearchWMOData(String.valueOf(latValue),String.valueOf(lonValue),wmo,token, sourceId, key);
                                                    }
                                                }
                                            }else{
                                                //以观测点坐标重新请求天气数据
                                                getWeatherData(String.valueOf(latNew+ ","+lonNew),1,"观测",key);
                                            }
                                        }else{
                                            // Same station: the step doubles each round, so with
                                            // weatherCount 0 the shifts are 0.02, 0.04 up to 0.64,
                                            // and the search stops once the step reaches 1.28,
                                            // which is not below 1.
                                            if(!TextUtils.isEmpty(latNew) && !TextUtils.isEmpty(lonNew)){
                                                double latValue = Double.valueOf(latNew);
                                                double lonValue = Double.valueOf(lonNew);
                                                weatherConstant = weatherConstant * 2;
                                                weatherNum ++;
                                                latValue += weatherCount+weatherConstant;
                                                lonValue += weatherCount+weatherConstant;
                                                //偏移量小于1时继续搜索
                                                if(weatherCount+weatherConstant < 1){
                                                    doSearchWMOData(String.valueOf(latValue),String.valueOf(lonValue),wmo,token, sourceId, key);
                                                }
                                            }
                                        }
                                    }
                                    break;
                            }
                            eventType = response.next();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failed lookup only hides the overlay; the search ends there.
                    cityZhezhao.setVisibility(View.GONE);
                }
            });
            requestQueue.add(request);
        }
    }


    /**
     * Rebuilds the working list from the weather.dat file on disk for city, keeping today and
     * later days; if none remain, ten blank days are added so both pagers still get ten filled
     * entries. The cleared list is the same object as before.
     */
    private void errorRequestData(String city){
        if(weaInnerItemEntities.size() > 0){
            weaInnerItemEntities.clear();
        }
        HashMap<String, List<WeaInnerItemEntity>> hashMap = (HashMap<String, List<WeaInnerItemEntity>>)
                ObjectSaveUtil.readObject("weather.dat",getActivity());
        if(hashMap != null){
            List<WeaInnerItemEntity> weaInnerItemEntityList = hashMap.get(city);
            if(weaInnerItemEntityList != null){
                for(int i = 0; i < weaInnerItemEntityList.size(); i ++){
                    WeaInnerItemEntity weaInnerItemEntity = weaInnerItemEntityList.get(i);
                    if(DateFormatUtil.getCurDateFormat("yyyy/MM/dd").compareTo(DateFormatUtil.switchDateFormat(weaInnerItemEntity.getDateTime(),"yyyy/M/d","yyyy/MM/dd")) <= 0){
                        weaInnerItemEntities.add(weaInnerItemEntity);
                    }
                }
            }
        }
        // Blank rows carry weather "", which the city pager listener treats as a reason to
        // refetch.
        if(weaInnerItemEntities.size() == 0){
            for (int i = 0; i < 10; i++) {
                WeaInnerItemEntity entity =  new WeaInnerItemEntity();
                entity.setCurrentIcon("");
                entity.setUV("");
                entity.setIcon("");
                entity.setAirQ("");
                entity.setCurrentTemp("");
                entity.setDate("");
                entity.setHighTemp("");
                entity.setHumidity("");
                entity.setLowTemp("");
                entity.setWeather("");
                entity.setWindP("");
                entity.setWeek("");
                entity.setTiTemp("");
                entity.setWindD("");
                entity.setDateTime("");
                weaInnerItemEntities.add(entity);
            }
        }
        ttsHandler.sendEmptyMessage(273);
        ttsHandler.sendEmptyMessage(1638);
        MyApplication.getMyApplication().setWeaInnerItemEntities(weaInnerItemEntities);
    }



    /**
     * 中文城市名查询对应的英文名，查不到时返回原名
     */
    private String getSearchStr(String str) {
        // Names starting with a Latin letter are returned trimmed; others are looked up as city_c
        // in the cityList table and replaced by city_e, the last matching row winning, or kept
        // when nothing matches. str must be non-empty after trimming, and the cursor and the
        // database from dbManager are closed on every call.
        String searchStr = null;
        Pattern letpattern = Pattern.compile("[a-zA-Z]");
        Matcher letmatcher = letpattern.matcher(str.trim().substring(0, 1));
        SQLiteDatabase database = dbManager.getDb();
        Cursor cursor = null;
        if (!letmatcher.matches()) {
            cursor = database.query("cityList",
                    new String[]{"city_e"}, "city_c=?", new String[]{str},
                    null, null, null);
            while (cursor.moveToNext()) {
                //将存在数据据库中的英文名取出
                searchStr = cursor.getString(cursor.getColumnIndex("city_e"));
            }
            if (searchStr == null) {
                searchStr = str;
            }
        } else {
            searchStr = str.trim();
        }
        if (cursor != null) {
            cursor.close();
        }
        if (database != null) {
            database.close();
        }
        return searchStr;
    }

    /**
     * Starts dragging the panel a long-pressed child belongs to; WALLPAPER_SMALL and any other id
     * do nothing here.
     */
    @Override
    public void longClick(int view) {
        switch (view) {
            case CALENDAR_MAIN:
                dragGroupView.startDrag(calendarView);
                break;
            case WEATHER_MAIN:
                dragGroupView.startDrag(weatherView);
                break;
            case WALLPAPER_MAIN:
                dragGroupView.startDrag(wallpaperView);
                break;
            case WEATHER_SMALL:
                dragGroupView.startDrag(weatherView);
                break;
            case CALENDAR_SMALL:
                dragGroupView.startDrag(calendarView);
                break;
        }
    }

    /**
     * 授予权限的结果回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes used by this fragment: 0 storage for sharing, 1 location, 2 phone state, 4
        // storage for an app update. Code 3 is requested through the activity and has no case
        // here.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // mdir was assigned by shareMsg before it requested code 0; on grant the
                    // folder is created and 819 runs shareMsg again.
                    if (!mdir.exists()) {
                        mdir.mkdirs();
                    }
                    ttsHandler.sendEmptyMessage(819);
                } else {
                    if(!isHide) ToastUtil.showToast("您未授予该权限");
                }
                break;
            // Location granted starts the service through 1092; denied falls back to the saved
            // location city as current and main city.
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ttsHandler.sendEmptyMessage(1092);
                } else {
                    city_name.setText(sharedPreferences.getString("locationCity","北京"));
                    if(locIcon != null && locIcon.getVisibility() == View.VISIBLE){
                        locIcon.setVisibility(View.GONE);
                    }
                    MyApplication.getMyApplication().setCurrentCity(sharedPreferences.getString("locationCity","北京"));
                    MyApplication.getMyApplication().setMainCity(sharedPreferences.getString("locationCity","北京"));
                    if(!isHide) ToastUtil.showToast("您未授予该权限");
                }
                break;
            // Granting phone state needs no follow-up; only a denial is reported.
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    if(!isHide) ToastUtil.showToast("您未授予该权限");
                }
                break;
            // Storage for the update granted: 1911 downloads from downPath.
            case 4:
                if(grantResults.length >0 &&
                        grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    ttsHandler.sendEmptyMessage(1911);
                }else{
                    if(!isHide)ToastUtil.showToast("您未授予该权限");
                }
                break;
        }
    }


    /**
     * Dispatches message codes to fragment methods on the thread that created it. Several codes
     * often arrive in a row, such as 273 then 1638, and each is handled independently.
     */
    class MyHandler extends Handler {
        /**
         * The fragment is held weakly; pending messages are dropped in onDestroy.
         */
        WeakReference<WeatherFragment> weakReference;

        MyHandler(WeatherFragment weatherFragment) {
            this.weakReference = new WeakReference<>(weatherFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            WeatherFragment weatherFragment = weakReference.get();
            // 257 runs a refresh and 17 the version check.
            if (msg.what == 257) {
                weatherFragment.setDownRefresh();
            }
            if (msg.what == 17) {
                weatherFragment.checkAppVersion();
            }
            // 291 makes the wallpaper strip reload its images.
            if(msg.what == 291){
                weatherFragment.adapter.setUpdateImage(true);
                weatherFragment.adapter.notifyDataSetChanged();
            }
            if (msg.what == 273) {
                weatherFragment.refreshLayout.setRefreshing(false);
                // Empty data keeps the existing pages; the spinner stops either way.
                if(weatherFragment.weaInnerItemEntities.size() > 0) {
                    weatherFragment.initWeaMiFragment();
                    weatherFragment.setWeaMainAdapter();
                }
            }
            if (msg.what == 546) {
                weatherFragment.refreshLayout.setRefreshing(false);
            }
            if (msg.what == 819) {
                weatherFragment.shareMsg();
            }
            if (msg.what == 1092) {
                weatherFragment.locationService.start();// 定位SDK
            }
            // 1365 shows the update dialog; the same URL is kept in downPath for a download
            // delayed by the permission request.
            if (msg.what == 1365) {
                String url = msg.getData().getString("url");
                weatherFragment.downLoadApp(String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806" + url));
                weatherFragment.setDownPath(String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806" + url));
            }
            if (msg.what == 1638) {
                if(weatherFragment.weaInnerItemEntities.size() > 0) {
                        weatherFragment.initWeaSmFragment();
                        weatherFragment.setWeaSmallAdapter();
                }
            }
            if (msg.what == 801) {
                weatherFragment.showToastText();
            }
            // getDownPath and requestQueue here resolve to the enclosing fragment.
            if (msg.what == 1911) {
                weatherFragment.downLoadAppMethod(getDownPath());
            }
            if (msg.what == 2184) {
                // 2184 returns the city pager to citySmlIndex, only when cities exist.
                if(weatherFragment.cityList.size() > 0){
                    weatherFragment.changeAdapter();
                }
            }
            // 2457 downloads without asking, subject to storage permission.
            if (msg.what == 2457) {
                String url = msg.getData().getString("url");
                weatherFragment.getApp(String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806" + url));//更新的url地址
                weatherFragment.setDownPath(String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806" + url));
            }
            // 4096 recomputes today's calendar position, since the date may have moved on, and
            // resets both calendars to it.
            if(msg.what == 4096){
                weatherFragment.initPosition = CalendarManager.getPoisition(DateFormatUtil.getCurDateFormat("yyyyMMdd"));
                weatherFragment.calMain.setCurrentItem(weatherFragment.initPosition);
                weatherFragment.calLayout.setCurrentItem(weatherFragment.initPosition);
            }
        }
    }

    public int getWeaSmallIndex() {
        return weaSmall.getCurrentItem();
    }



    /**
     * Moves the city pager to citySmlIndex; run by handler code 2184.
     */
    public void changeAdapter(){
        cityViewpager.setCurrentItem(citySmlIndex);
    }


    /**
     * Advances to the next saved city cyclically and makes it the main city without moving the
     * pager: with three cities, index 2 goes to 0.
     */
    @Override
    public void changeHandle() {
        if (cityList.size() > 0) {
            citySmlIndex++;
            if (citySmlIndex == cityList.size()) {
                citySmlIndex = 0;
            }
            MyApplication.getMyApplication().setMainCity(cityList.get(citySmlIndex));
            cityIndex = citySmlIndex;
        }
    }

    /**
     * 设置壁纸
     */
    public void setWallpaperAdapter() {
        // Recreates ten wallpaper pages, the first ones carrying each loaded wallpaper's hash as
        // imgUrl and the rest null, then installs a fresh adapter. Nothing is rebuilt when
        // wallpaperList is empty, but a new adapter is still set.
        if(wallpaperList.size() > 0){
            wallpaperList.clear();
            for (int i = 0; i < 10; i++) {
                WallpaperMainFragment wmFragment = new WallpaperMainFragment();
                Bundle bundle = new Bundle();
                if(wallpapers.size() > 0 && i < wallpapers.size()){
                    bundle.putString("imgUrl", wallpapers.get(i).getNameHash() + "");
                }else{
                    bundle.putString("imgUrl", null);
                }
                wmFragment.setArguments(bundle);
                wallpaperList.add(wmFragment);
            }
        }
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), wallpaperList);
        wallViewpager.setAdapter(adapter);
    }

    public void setWeatherMap(HashMap<String, List<WeaInnerItemEntity>> weatherMap) {
        this.weatherMap = weatherMap;
    }

    /**
     * A panel being dragged switches to its compact child.
     */
    @Override
    public void onDragStart(View view, int pos, View dragChild) {
        ViewGroup viewGroup = (ViewGroup)view;
        viewGroup.getChildAt(0).setVisibility(View.GONE);
        viewGroup.getChildAt(1).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDragEnd(View overView, int pos, View dragChild) {
        // The panel landing at position 0 shows its full child and becomes the toolbar source; the
        // new order is persisted for the next initView.
        swapView((ViewGroup) overView,pos);
        if(pos == 0){
            ViewGroup viewGroup = (ViewGroup)overView;
            if(viewGroup.getChildCount() > 0){
                showToolbar(viewGroup.getChildAt(0).getId());
            }
        }
        String childPosition = rememberChildViewPos();
        editor.putString("childPosition",childPosition).commit();
    }

    /**
     * After a drop, pages are rebuilt, the city pager restored and the calendars moved back to
     * today.
     */
    @Override
    public void onDrop(View overView, int childPos, View dragChild) {
        ttsHandler.sendEmptyMessage(273);
        ttsHandler.sendEmptyMessage(1638);
        ttsHandler.sendEmptyMessage(2184);
        ttsHandler.sendEmptyMessage(4096);
    }


    /**
     * Each panel has two children: index 0 is the full view, index 1 the compact one; position 0
     * shows the full view.
     */
    private void swapView(ViewGroup viewGroup,int index){
        if(index == 0){
            viewGroup.getChildAt(0).setVisibility(View.VISIBLE);
            viewGroup.getChildAt(1).setVisibility(View.GONE);
        }else{
            viewGroup.getChildAt(0).setVisibility(View.GONE);
            viewGroup.getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断是该视图第几位置标记
     */
    private int tagChildView(String tagStr){
        // Inverse of the decoding in initView: weatherView 0, calendarView 1, wallpaperView 2, and
        // -1 for any other tag.
        int key = -1;
        if(tagStr.equals(weatherView.getTag())){
            key = 0;
        }else if(tagStr.equals(calendarView.getTag())){
            key = 1;
        }else if(tagStr.equals(wallpaperView.getTag())){
            key = 2;
        }
        return key;
    }

    /**
     * 记住子view顺序
     */
    private String rememberChildViewPos(){
        // Joins panel ids in order with commas; calendar, weather, wallpaper gives "1,0,2".
        StringBuilder stringBuffer = new StringBuilder();
        for(int i = 0; i < dragGroupView.getChildCount(); i++){
            String key = String.valueOf(tagChildView((String)dragGroupView.getChildAt(i).getTag()));
            stringBuffer.append(key);
            if(i + 1 < dragGroupView.getChildCount()){
                stringBuffer.append(",");
            }
        }
        return stringBuffer.toString();
    }

    private void showToastText() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the download service started for an update.
        Intent updateIntent = new Intent(getActivity(),DownLoadService.class);
        getActivity().stopService(updateIntent);
        //消除所有消息队列
        ttsHandler.removeCallbacksAndMessages(null);
        isDestory = true;
        // The source switch is saved only here. isLocation is reset so the next onStart does not
        // move the saved location city to the front until a new fix sets it again.
        editor.putBoolean("weaSwitch",weaSwitchSatus).commit();
        editor.putBoolean("isLocation",false).commit();
    }

    /**
     * Screenshot folder, set by shareMsg and reused by the permission callback.
     */
    private File mdir = null;

    /**
     * Captures the window first, writes it as a PNG in the external ShiQi/shot folder and hands it
     * to the share helper. Without storage permission on Android 6 and later it requests code 0
     * and returns; the grant callback calls it again, which takes a new capture.
     */
    public void shareMsg() {
        Bitmap bmp = ShareUtil.shotWindow(getActivity());
        String imgPath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            mdir = new File(root, "ShiQi/shot");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
                    return;
                }else{
                    if (!mdir.exists()) {
                        mdir.mkdirs();
                    }
                }
            } else {
                if (!mdir.exists()) {
                    mdir.mkdirs();
                }
            }
            // Always the same file name, so each share overwrites the previous picture.
            File file = new File(mdir + "/shot.png");
            imgPath = file.getPath();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument has no effect; the bitmap is recycled
                // once written.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                bmp.recycle();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write or close leaves no path, so nothing is shared.
                imgPath = null;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    imgPath = null;
                }
            }
        }
        //未挂载外部存储或截图写入失败时没有截图文件可分享
        if (imgPath != null) {
            ShareUtil.share(this, new File(imgPath));
        }
    }

    /**
     * Passes the APK address to DownLoadService under "apkUrl"; onDestroy stops that service.
     */
    private void downLoadAppMethod(String downloadUrl) {
        Intent updateIntent = new Intent(getActivity(),DownLoadService.class);
        updateIntent.putExtra("apkUrl",downloadUrl);
        getActivity().startService(updateIntent);
    }

    /**
     * 视图改变
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the city manager (result code 0, the same value as Activity.RESULT_CANCELED) and
        // the detail screen (result code 2); results without data are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null){
            if (resultCode == 0) {
                city_name.setText(data.getStringExtra("city"));
                // With a successful fix and location switched on, the location city stays main and
                // city_name only shows the chosen city.
                if (sharedPreferences.getBoolean("isLocation",false) && sharedPreferences.getBoolean("switchStatus", true)) {
                    MyApplication.getMyApplication().setMainCity(sharedPreferences.getString("locationCity","北京"));
                } else {
                    MyApplication.getMyApplication().setMainCity(data.getStringExtra("city"));
                    // Otherwise the chosen city becomes main and its cache is shown, or fetched
                    // when absent.
                    weaInnerItemEntities = weatherMap.get(data.getStringExtra("city"));
                    if (weaInnerItemEntities == null || weaInnerItemEntities.size()  == 0) weaInnerItemEntities = weatherMap.get(getSearchStr(data.getStringExtra("city")));
                    if (weaInnerItemEntities == null) {
                        weaInnerItemEntities = new ArrayList<>();
                        getWeatherData(getSearchStr(data.getStringExtra("city")), 0, "正常", data.getStringExtra("city"));
                    } else {
                        ttsHandler.sendEmptyMessage(273);
                        ttsHandler.sendEmptyMessage(1638);
                    }
                }
            }
            if (resultCode == 2) {
                //详情界面返回：dateIndex & city & index
                isJumpToInner = true;
                TenDaysWeatherEntity entity = (TenDaysWeatherEntity) data.getSerializableExtra("entity");
                // The detail screen's list, city, request flag, city index and day index replace
                // the local ones.
                weaInnerItemEntities = entity.getWeaInnerItemEntities();
                innerCity = entity.getCity();
                if(innerCity != null){
                    MyApplication.getMyApplication().setMainCity(innerCity);
                }
                isShouldRequest = entity.isShouldRequest();
                citySmlIndex = entity.getIndex();
                cityIndex = entity.getIndex();
                setIndexPage(entity.getDateIndex());
                //无缓存城市时onStart不重建天气页，直接翻到返回的日期
                weaLayout.setCurrentItem(weaMainIndex);
                weaSmall.setCurrentItem(weaSmallIndex);
            }
        }
    }

    /**
     * 参数为新城市
     * @param city
     */
    public void handlerCMBack(String city){
        // Public form of the city-manager result handling for a new city name; it also starts the
        // spinner before a fetch.
        city_name.setText(city);
        if(sharedPreferences.getBoolean("isLocation",false) && sharedPreferences.getBoolean("switchStatus", true)){
            MyApplication.getMyApplication().setMainCity(sharedPreferences.getString("locationCity","北京"));
        }else{
            MyApplication.getMyApplication().setMainCity(city);
            weaInnerItemEntities = weatherMap.get(city);
            if(weaInnerItemEntities == null || weaInnerItemEntities.size() == 0) weaInnerItemEntities = weatherMap.get(getSearchStr(city));
            if ( weaInnerItemEntities == null) {
                weaInnerItemEntities = new ArrayList<>();
                if(!refreshLayout.isRefreshing()) {
                    refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(MyApplication.getMyApplication(), 60));
                    refreshLayout.setRefreshing(true);
                }
                getWeatherData(getSearchStr(city), 0, "正常", city);
            }else{
                ttsHandler.sendEmptyMessage(273);
                ttsHandler.sendEmptyMessage(1638);
            }
        }
    }



    /**
     * 更新提示对话框
     *
     * @param url
     */

    public void downLoadApp(final String url) {
        // Non-cancelable prompt: yes goes through getApp, which may first ask for storage
        // permission; no only shows a toast.
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle("版本更新");
        alertDialog.setMessage("已检测到最新版本，是否更新");
        alertDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!isHide)  ToastUtil.showToast("您取消了更新");
            }
        });
        alertDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getApp(url);
            }
        });
        alertDialog.show();
    }

    /**
     * 检查是否有写入SD卡的权限
     * @param downloadUrl
     */
    public void getApp(String downloadUrl) {
        // Before Android 6, or with permission granted, the download starts at once; otherwise
        // request code 4 resumes it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},4);
            }else{
                downLoadAppMethod(downloadUrl);
            }
        }else{
            downLoadAppMethod(downloadUrl);
        }
    }

    //定位回调
    private BDLocationListener mListener = new BDLocationListener() {

        // Handles a location fix, then unregisters and stops, so location runs once per start. A
        // server-error result is ignored and leaves the service running.
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                if (location.getLocType() != BDLocation.TypeServerError) {
                    // A network failure reports and stops, then still falls through to the city
                    // check below.
                    if (location.getLocType() == BDLocation.TypeNetWorkException) {
                        if(!isHide) ToastUtil.showToast("网络不同导致定位失败，请检查网络是否通畅");
                        if (locIcon != null && locIcon.getVisibility() == View.VISIBLE)
                            locIcon.setVisibility(View.GONE);
                        slideCity.setText("定位失败");
                        locationService.unregisterListener(mListener);
                        locationService.stop();
                    }
                    // A fix with a city name: it becomes current and main city, its weather is
                    // shown from cache or fetched, and the fix is saved.
                    if (location.getCity() != null && !TextUtils.isEmpty(location.getCity())) {
                        city_name.setText(location.getCity());
                        MyApplication.getMyApplication().setCurrentCity(location.getCity());
                        slideCity.setText(location.getCity());
                        MyApplication.getMyApplication().setMainCity(location.getCity());
                        String[] dateArr = getDate().split("/");
                        String date = String.valueOf(Integer.valueOf(dateArr[1]) + "月" + Integer.valueOf(dateArr[2]) + "日");
                        if(sharedPreferences.getBoolean("switchStatus", true)){
                            weaInnerItemEntities = weatherMap.get(location.getCity());
                            // Falls back to the cache entry under the "lat,lon" string of this
                            // fix.
                            if (weaInnerItemEntities == null || weaInnerItemEntities.size() == 0) weaInnerItemEntities = weatherMap.get(String.valueOf(location.getLatitude() + "," + location.getLongitude()));
                            // A cache whose first day is today, or an empty list, is shown
                            // directly; otherwise the weather is fetched by coordinates, or
                            // deferred through token registration when no UUID is published yet.
                            if (weaInnerItemEntities != null && (weaInnerItemEntities.size() <= 0 || (weaInnerItemEntities.get(0).getDate() != null &&  weaInnerItemEntities.get(0).getDate().equals(date)))) {
                                ttsHandler.sendEmptyMessage(273);
                                ttsHandler.sendEmptyMessage(1638);
                            } else {
                                weaInnerItemEntities = new ArrayList<>();
                                if(!refreshLayout.isRefreshing()) {
                                    refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(getActivity(), 60));
                                    refreshLayout.setRefreshing(true);
                                }
                                loctionData = String.valueOf(location.getLatitude() + "," + location.getLongitude());
                                if(MyApplication.getMyApplication().getUUID() != null){
                                    getWeatherData(String.valueOf(location.getLatitude() + "," + location.getLongitude()),1,"正常",location.getCity());
                                }else{
                                    isRequestByLoc = true;
                                    registerToken();
                                }
                            }
                            // The location city is put first in the city list, replacing the
                            // previous location city, and the city pages are rebuilt.
                            if ((cityList.size() > 0 && !cityList.get(0).equals(location.getCity())) || cityList.size() == 0) {
                                if (cityList.contains(sharedPreferences.getString("locationCity","北京"))) {
                                    cityList.remove(sharedPreferences.getString("locationCity","北京"));
                                }
                                cityList.add(0, location.getCity());
                                initCityFragments(cityList);
                                cAdapter = new CityFragmentAdapter(getChildFragmentManager(), cityFragments);
                                cityViewpager.setAdapter(cAdapter);
                            }
                        }else{
                            // Location switched off: the fix only feeds weather while no saved
                            // cities are shown.
                            if (cityViewpager.getVisibility() != View.VISIBLE) {
                                weaInnerItemEntities = weatherMap.get(location.getCity());
                                if (weaInnerItemEntities == null || weaInnerItemEntities.size() == 0) weaInnerItemEntities = weatherMap.get(String.valueOf(location.getLatitude() + "," + location.getLongitude()));
                                if (weaInnerItemEntities != null && (weaInnerItemEntities.size() <= 0 || (weaInnerItemEntities.get(0).getDate() != null &&  weaInnerItemEntities.get(0).getDate().equals(date)))) {
                                    ttsHandler.sendEmptyMessage(273);
                                    ttsHandler.sendEmptyMessage(1638);
                                } else {
                                    weaInnerItemEntities = new ArrayList<>();
                                    if(!refreshLayout.isRefreshing()) {
                                        refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(getActivity(), 60));
                                        refreshLayout.setRefreshing(true);
                                    }
                                    loctionData = String.valueOf(location.getLatitude() + "," + location.getLongitude());
                                    if(MyApplication.getMyApplication().getUUID() != null){
                                        getWeatherData(String.valueOf(location.getLatitude() + "," + location.getLongitude()),1,"正常",location.getCity());
                                    }else{
                                        isRequestByLoc = true;
                                        registerToken();
                                    }
                                }
                            }
                        }
                        editor.putBoolean("isLocation", true).commit();
                        // Saved as "city@lat,lon", read back by setHistoryLocation and by the
                        // failure branch below.
                        editor.putString("locationData",String.valueOf(location.getCity() + "@" + String.valueOf(location.getLatitude() + "," + location.getLongitude()))).commit();
                        editor.putString("locationCity", location.getCity()).commit();
                        if (locIcon != null && locIcon.getVisibility() == View.GONE)
                            locIcon.setVisibility(View.VISIBLE);
                        locationService.unregisterListener(mListener);
                        locationService.stop();
                    }else {
                        if (locIcon != null && locIcon.getVisibility() == View.VISIBLE)
                            locIcon.setVisibility(View.GONE);
                        editor.putBoolean("isLocation", false).commit();
                        city_name.setText(sharedPreferences.getString("locationCity","北京"));
                        slideCity.setText("定位失败");
                        // Only once per fragment and only without saved cities: cached weather for
                        // the saved location city is tried by name, by the saved coordinate key or
                        // by search name, and fetched by name when not from today.
                        if((cityList == null || cityList.size() == 0) && !isLocationFalse){
                            if(!isHide) ToastUtil.showToast("定位失败，请手动添加城市");
                            String cityData = sharedPreferences.getString("locationData",null);
                            weaInnerItemEntities = weatherMap.get(sharedPreferences.getString("locationCity","北京"));
                            if(weaInnerItemEntities == null || weaInnerItemEntities.size() == 0) {
                                if(cityData != null && cityData.contains("@")){
                                    String key = cityData.split("@")[1];
                                    weaInnerItemEntities = weatherMap.get(key);//查询天气数据
                                }else{
                                    weaInnerItemEntities = weatherMap.get(getSearchStr(sharedPreferences.getString("locationCity","北京")));
                                }
                            }
                            String[] dateArr = getDate().split("/");
                            String date = String.valueOf(Integer.valueOf(dateArr[1]) + "月" + Integer.valueOf(dateArr[2]) + "日");
                            if (weaInnerItemEntities != null && (weaInnerItemEntities.size() <= 0 || (weaInnerItemEntities.get(0).getDate() != null &&  weaInnerItemEntities.get(0).getDate().equals(date)))) {
                                ttsHandler.sendEmptyMessage(273);
                                ttsHandler.sendEmptyMessage(1638);
                            } else {
                                weaInnerItemEntities = new ArrayList<>();
                                getWeatherData(getSearchStr(sharedPreferences.getString("locationCity","北京")), 0, "正常", sharedPreferences.getString("locationCity","北京"));
                            }
                            isLocationFalse = true;
                        }
                        MyApplication.getMyApplication().setCurrentCity(sharedPreferences.getString("locationCity","北京"));
                        // The first saved city stays main when there is one.
                        if(cityList != null && cityList.size() > 0){
                            MyApplication.getMyApplication().setMainCity(cityList.get(0));
                        }else{
                            MyApplication.getMyApplication().setMainCity(sharedPreferences.getString("locationCity","北京"));
                        }
                        locationService.unregisterListener(mListener);
                        locationService.stop();
                    }
                }
            }
        }
    };

    /**
     * Reads the userInfo preference; sendErrorCondition takes the part before the first comma as
     * user id.
     */
    private String getUserInfo(){
        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        return sharedPreferences.getString("userInfo",null);
    }


}
