/*
 * Shows a ten-day forecast for one header city or for a swipeable list of saved cities, with
 * car-wash, traffic-restriction, dressing, UV and air-quality readings for the selected day.
 * Forecast lists come from the map cached in "weather.dat" or, when no usable entry exists, from
 * getWeatherItemNet, whose listener rebuilds the shared list, the ten day fragments and the
 * adapter, then saves the map. cityViewPager chooses the city, and viewPager's position indexes
 * the day within that one list. onCreate reads the launch entity, initView builds views, onStart
 * builds the city list and loads data, and onStop records the shown city for onResume.
 */
package com.cyroto.shiqi.weather;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.citymanager.CityManagerActivity;
import com.cyroto.shiqi.network.OnResponse;
import com.cyroto.shiqi.network.RequestUtil;
import com.cyroto.shiqi.network.entity.ErrorLogEntity;
import com.cyroto.shiqi.network.util.ErrorEntityFactory;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.util.DateFormatUtil;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.DividerItemDecoration;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.ParseXMLUtil;
import com.cyroto.shiqi.util.StringHandleUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.util.request.XMLRequest;
import com.cyroto.shiqi.weather.adapter.MyWeatherAdapter;
import com.cyroto.shiqi.weather.entity.IndexEntity;
import com.cyroto.shiqi.weather.entity.TenDaysWeatherEntity;
import com.cyroto.shiqi.weather.entity.WeaInnerItemEntity;
import com.cyroto.shiqi.weather.fragment.CityFragment;
import com.cyroto.shiqi.weather.fragment.CityFragmentAdapter;
import com.cyroto.shiqi.weather.fragment.FatherFragment;
import com.cyroto.shiqi.weather.fragment.FragmentAdapter;
import com.cyroto.shiqi.weather.fragment.WeatherInnerFragment;
import com.cyroto.shiqi.weather.weatherinner.CarWashActivity;
import com.cyroto.shiqi.weather.weatherinner.DressActivity;
import com.cyroto.shiqi.weather.weatherinner.LimitActivity;
import com.cyroto.shiqi.weather.weatherinner.LimitDataManager;
import com.cyroto.shiqi.weather.weatherinner.UltravioletRayActivity;
import com.cyroto.shiqi.weight.VpSwipeRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 天气主页内界面
 */
public class WeatherInnerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bottom edge, in dp, of the pull-to-refresh spinner when it is started from code on a city
     * switch; DensityUtil.dip2px converts it to pixels before setProgressViewOffset.
     */
    private static final int LAYOUT_REFRESH_WEIGHT = 60;
    private TextView cityName, carWashText, carLimitText, dressText, ultravioletText, cityZhezhao;
    private TextView curTemp,mainWea,mainCal,mainWeek,mainTemp;
    private ScrollView myScrollView;
    private RelativeLayout weatherLay;
    private ImageView leftBackBtn;
    private ImageView shareBtn;
    private ImageView locIcon;
    private RelativeLayout ultravioletLayout, dressLayout, limitNumLayout, carWashLayout;
    /**
     * Forecast entries for the city on screen, one per day, indexed by the day pager's position.
     * onCreate makes it non-null; later it is either replaced by a list taken from weatherMap or
     * cleared and refilled in place by the response parser, and the adapter holds the same object.
     */
    private List<WeaInnerItemEntity> weaInnerItemEntities;
    /**
     * Maps a weather icon key to a background drawable resource; a key with no entry leaves
     * weatherLay's background unchanged in changeBc.
     */
    private HashMap<String, Integer> weatherBtoMap;
    private MyWeatherAdapter adapter;
    private int width;
    private RequestQueue requestQueue;
    private ViewPager viewPager;
    private List<FatherFragment> weatherInnerFragments;
    /**
     * Last day page chosen in the day pager, or -1 before any selection; setWeaMainAdapter
     * restores it after installing a fresh adapter.
     */
    private int weaIndex = -1;
    /**
     * Today in yyyy/M/d form with no zero padding, so it compares equal to the dateTime strings
     * the parser builds from year/month/day.
     */
    private String todayDate;
    private List<String> holidays;
    private FileOutputStream fos = null;
    private File mdir = null;
    private VpSwipeRefreshLayout refreshLayout;
    /**
     * Any other value is the index into cityList that the city pager jumps to in onStart;
     * onActivityResult may reset it to the position of a returned city.
     */
    private int type = -1; // -1 表示current_location界面
    private String city;
    private MyReceiver myReceiver;
    /**
     * Connectivity as last seen; MyReceiver compares against it so only an offline-to-online
     * change triggers a refresh.
     */
    private boolean isNetConnect;
    /**
     * Cached forecast lists keyed by display name or by its search string, loaded from and saved
     * to "weather.dat"; lookups try the display name first, then StringHandleUtil.getSearchStr of
     * it.
     */
    private HashMap<String, List<WeaInnerItemEntity>> weatherMap;
    private String mainCityData;
    /**
     * yyyy/MM/dd formatter for currDate and for parsing the boundaries in getRange; its
     * zero-padded output is the form looked up in holidays and buXiuDays.
     */
    private SimpleDateFormat sdf;
    /**
     * True until onStart has moved the day pager to dateIndex once.
     */
    private boolean isFirstLaunch;
    private SharedPreferences sharedPreferences;
    private LimitDataManager limitDataManager;
    /**
     * Make-up working days from LimitDataManager; the Chengdu rule reads its first three elements
     * by position.
     */
    private List<String> buXiuDays;
    private String limitData;
    private List<String> cityList;

    /**
     * Set by the first onPageScrolled callback of a drag and cleared in onPageScrollStateChanged,
     * so the pause loop runs from the second scroll callback onward.
     */
    private boolean isShouldPause; //true为viewpager正在滚动状态
    private boolean isGifViewPause; //true为gif动画已暂停
    
    private List<FatherFragment> cityFragments;
    private MyHandler handler;
    /**
     * City whose data was last loaded; onStart reloads when the visible city differs from it, and
     * getAQI is queried with it.
     */
    private String currentCity;
    /**
     * City shown when the activity last stopped, unless it stopped to open the city manager;
     * onResume moves the city pager back to it and then clears it.
     */
    private String innerCity;
    /**
     * Set just before opening the city manager so onStop clears innerCity instead of recording the
     * shown city.
     */
    private boolean isToCityActivity;
    private TenDaysWeatherEntity tenDaysWeatherEntity;
    /**
     * Day page to open first, taken from the launch entity or from saved state.
     */
    private int dateIndex;
    private ViewPager cityViewPager;
    private SharedPreferences.Editor editor;
    private String currDate;
    /**
     * Gates the delayed load in the city pager's page listener; that Runnable reads the flag 500
     * ms after the page change, not at the moment of selection.
     */
    private boolean isShouldRequest = true;
    private CityFragmentAdapter cAdapter;
    private LinearLayout cityLay;
    /**
     * Set in onDestroy; setWeaMainAdapter skips replacing the pager adapter once it is true,
     * because network responses can arrive after destruction.
     */
    private boolean isDestory;
    /**
     * Offset state for doSearchWMOData, kept across calls: weatherConstant doubles on each shifted
     * retry, weatherCount holds half of it after a station change, and weatherNum counts shifted
     * retries and is sent with the error report.
     */
    private double weatherCount = 0.0;
    private double weatherConstant = 0.01;
    private int weatherNum = 0;
    private String carWashData;
    private String currWeather;
    private String toWeather;
    /**
     * Weekday-name-to-restriction table for the city being evaluated; the selected day's getWeek
     * string is the key.
     */
    private HashMap<String, String> limitNumMap;
    private String currCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_inner);

        isNetConnect = setNetConnectStatus();
        limitDataManager = new LimitDataManager();
        buXiuDays = limitDataManager.getBuXiuDays();
        holidays = limitDataManager.getHolidays();
        weatherBtoMap = DataManager.getWeatherBto();
        isFirstLaunch = true;
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();
        weatherMap = getWeatherMap(weatherMap);

        // The launch intent must carry a TenDaysWeatherEntity under "type"; when its list is
        // present it is shown without a request. Page index, city, date index and the request flag
        // all come from it.
        tenDaysWeatherEntity = (TenDaysWeatherEntity) getIntent().getSerializableExtra("type");
        if ( tenDaysWeatherEntity.getWeaInnerItemEntities()!=null) { //网络获取的数据
            weaInnerItemEntities = tenDaysWeatherEntity.getWeaInnerItemEntities();
        }
        type = tenDaysWeatherEntity.getIndex(); //界面index
        city = tenDaysWeatherEntity.getCity(); //城市名称
        dateIndex = tenDaysWeatherEntity.getDateIndex();
        currentCity = city;
        isShouldRequest = tenDaysWeatherEntity.isShouldRequest(); //true:需要刷新数据

        // Guarantees a non-null list, because initView reads its size and fills placeholders into
        // it.
        if ( weaInnerItemEntities == null) {
            weaInnerItemEntities = new ArrayList<>();
        }
        mainCityData = city;

        // currDate uses zero-padded yyyy/MM/dd for the holiday and make-up-day lookups, while
        // todayDate uses unpadded yyyy/M/d to match forecast dateTime values.
        sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        currDate = sdf.format(curDate);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/M/d");
        todayDate = simpleDateFormat.format(curDate);
        // 加载保存的数据
        if ( savedInstanceState != null && city == null) {
            city = savedInstanceState.getString("city");
            type = savedInstanceState.getInt("type");
            dateIndex = savedInstanceState.getInt("dateIndex");
            isShouldRequest = savedInstanceState.getBoolean("isShouldRequest");
            currentCity = city;
            mainCityData = city;
        }

        isShouldPause = false;

        // initView runs last because it needs weaInnerItemEntities, weatherBtoMap and
        // sharedPreferences already set.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册广播
        registerBroadcastReceiver();
        // The jump to dateIndex happens once and without animation; later restarts keep whatever
        // day the user left selected.
        if (isFirstLaunch) {
            viewPager.setCurrentItem(dateIndex, false);
            isFirstLaunch = false;
        }
        myScrollView.smoothScrollTo(0, 20);
        isDestory = false;//是否销毁activity
        // These read whatever list is current before the city list is rebuilt below; message 273
        // recomputes them after data loads.
        setIndexData();
        setUltravioletData();

        // type -1 shows the single-city header; any other value shows the city pager and, unless a
        // city was remembered in onStop, jumps to page type.
        if (type == -1) {
            cityViewPager.setVisibility(View.GONE);
            cityLay.setVisibility(View.VISIBLE);

        } else {
            cityViewPager.setVisibility(View.VISIBLE);
            // isShouldRequest ends this block true whatever its earlier value; the page listener's
            // delayed Runnable reads it only after this block has finished.
            if (isShouldRequest) {
                isShouldRequest = false;
            }
            if (innerCity == null) {
                cityViewPager.setCurrentItem(type);
            }
            if (!isShouldRequest) {
                isShouldRequest = true;
            }
            cityLay.setVisibility(View.GONE);
        }

        //加载后设置正确的城市
        String cities = MyApplication.getMyApplication().getSharedPreferences().getString("cities", null);

        if (cities != null) {
            // Rebuilt only when onStop remembered no city, so returning from a detail screen keeps
            // the existing city pages.
            if (innerCity == null) {
                if (cityLay.getVisibility() == View.VISIBLE) {
                    cityLay.setVisibility(View.GONE);
                }
                if (cityViewPager.getVisibility() == View.GONE) {
                    cityViewPager.setVisibility(View.VISIBLE);
                }
                List<String> list = Arrays.asList(cities.split("@"));
                if (cityList.size() > 0) {
                    cityList.clear();
                }
                cityList.addAll(list);
                //如果定位有，将定位的城市添加到第一个
                if ((sharedPreferences.getBoolean("switchStatus", true)) && ((sharedPreferences.getBoolean("isLocation", false)) && (cityList.size() > 0) && (!cityList.get(0).equals(sharedPreferences.getString("locationCity", "北京"))) || (cityList.size() == 0))) {
                    if (cityList.contains(sharedPreferences.getString("locationCity", "北京"))) {
                        cityList.remove(sharedPreferences.getString("locationCity", "北京"));
                    }
                    cityList.add(0, sharedPreferences.getString("locationCity", "北京"));
                }
                // Fresh fragments and a fresh adapter are installed because the saved list may
                // have changed while the activity was stopped.
                initCityFragments(cityList);
                cAdapter = new CityFragmentAdapter(getSupportFragmentManager(), cityFragments);
                cityViewPager.setAdapter(cAdapter);
                if (cityFragments.size() > 0) {
                    if (type != -1) {
                        if (isShouldRequest) {
                            isShouldRequest = false;
                        }
                        cityViewPager.setCurrentItem(type);
                        if (!isShouldRequest) {
                            isShouldRequest = true;
                        }
                    }
                }
            }
        } else {
            mainCityData = MyApplication.getMyApplication().getCurrentCity();
            cityViewPager.setVisibility(View.GONE);
            cityLay.setVisibility(View.VISIBLE);

        }
        //设置顶部界面
        if (cityLay.getVisibility() == View.VISIBLE) {
            if (mainCityData == null) {
                mainCityData = "北京";
            }
            cityName.setText(mainCityData);
            if (weaInnerItemEntities.size() > 0) {
                noNetSetData();
            } else {
                // Lookup order is the display name, then its search string; when neither yields a
                // list a mode 0 fetch starts and saves its result under the display name.
                weaInnerItemEntities = weatherMap.get(mainCityData);
                if (weaInnerItemEntities == null || weaInnerItemEntities.size() == 0) {
                    weaInnerItemEntities = weatherMap.get(StringHandleUtil.getSearchStr(mainCityData, getApplicationContext()));
                }

                if ( weaInnerItemEntities == null) {
                    weaInnerItemEntities = new ArrayList<>();
                    getWeatherItemNet(StringHandleUtil.getSearchStr(mainCityData, getApplicationContext()), 0, "正常", mainCityData);
                } else {
                    noNetSetData();
                }
            }
        } else {
            // Pager mode runs the same lookup sequence keyed by the city on the current page.
            if (cityList.size() > 0) {
                if (weaInnerItemEntities.size() > 0) {
                    noNetSetData();

                } else {
                    weaInnerItemEntities = weatherMap.get(cityList.get(cityViewPager.getCurrentItem()));
                    if (weaInnerItemEntities == null || weaInnerItemEntities.size() == 0) {
                        weaInnerItemEntities = weatherMap.get(StringHandleUtil.getSearchStr(cityList.get(cityViewPager.getCurrentItem()), getApplicationContext()));
                    }
                    if (weaInnerItemEntities == null) {
                        weaInnerItemEntities = new ArrayList<>();
                        getWeatherItemNet(StringHandleUtil.getSearchStr(cityList.get(cityViewPager.getCurrentItem()), getApplicationContext()), 0, "正常", cityList.get(cityViewPager.getCurrentItem()));
                    } else {
                        noNetSetData();
                    }

                }
            } else if (MyApplication.getMyApplication().getCurrentCity() != null) {
                mainCityData = MyApplication.getMyApplication().getCurrentCity();
                cityName.setText(mainCityData);
                if (weaInnerItemEntities.size() > 0) {
                    noNetSetData();

                } else {
                    weaInnerItemEntities = weatherMap.get(mainCityData);
                    if (weaInnerItemEntities == null || weaInnerItemEntities.size() == 0) {
                        weaInnerItemEntities = weatherMap.get(StringHandleUtil.getSearchStr(mainCityData, getApplicationContext()));
                    }
                    if (weaInnerItemEntities == null) {
                        weaInnerItemEntities = new ArrayList<>();
                        getWeatherItemNet(StringHandleUtil.getSearchStr(mainCityData, getApplicationContext()), 0, "正常", mainCityData);
                    } else {
                        noNetSetData();
                    }
                }
            }
        }
        // A second pass reloads when the visible city differs from currentCity, which onStop set
        // to the city shown when the activity stopped; currentCity is then updated so this reload
        // happens once per change.
        if (cityLay.getVisibility() == View.VISIBLE) {
            if (currentCity == null || (!currentCity.equals(cityName.getText()))) {
                weaInnerItemEntities = weatherMap.get(cityName.getText().toString());
                if (weaInnerItemEntities == null || weaInnerItemEntities.size() == 0) {
                    weaInnerItemEntities = weatherMap.get(StringHandleUtil.getSearchStr(cityName.getText().toString(),getApplicationContext()));
                }
                if (weaInnerItemEntities == null) {
                    weaInnerItemEntities = new ArrayList<>();
                    getWeatherItemNet(StringHandleUtil.getSearchStr(cityName.getText().toString(),getApplicationContext()), 0, "正常", cityName.getText().toString());
                } else {
                    noNetSetData();
                }
                currentCity = cityName.getText().toString();
            }
        } else {
            // In pager mode cityList must hold the current page index here, since get is called
            // without a bounds check.
            if (!(currentCity.equals(cityList.get(cityViewPager.getCurrentItem())))) {
                weaInnerItemEntities = weatherMap.get(cityList.get(cityViewPager.getCurrentItem()));
                if (weaInnerItemEntities == null || weaInnerItemEntities.size() == 0) {
                    weaInnerItemEntities = weatherMap.get(StringHandleUtil.getSearchStr(cityList.get(cityViewPager.getCurrentItem()),getApplicationContext()));
                }
                if (weaInnerItemEntities == null) {
                    weaInnerItemEntities = new ArrayList<>();
                    getWeatherItemNet(StringHandleUtil.getSearchStr(cityList.get(cityViewPager.getCurrentItem()), getApplicationContext()), 0, "正常", cityList.get(cityViewPager.getCurrentItem()));
                } else {
                    noNetSetData();
                }
                currentCity = cityList.get(cityViewPager.getCurrentItem());
            }
        }

        // Restriction text is recomputed for the day pager's current day once the list has
        // settled.
        setLimitNumData();
        // Only the first day carries a feels-like temperature; the parser stores an empty string
        // for later days, so dressing advice is set only on day 0.
        if ( (viewPager.getCurrentItem() == 0) && (weaInnerItemEntities != null) &&  (weaInnerItemEntities.size() > 0) && (weaInnerItemEntities.get(0).getTiTemp() != null) && (!weaInnerItemEntities.get(0).getTiTemp().equals("")) ) {
            String temp = weaInnerItemEntities.get(0).getTiTemp();
            setDressData(temp);
        }

    }

    //判断当前是否有可用的网络连接
    private boolean setNetConnectStatus() {
        //获得连接状态对象
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A null active network means offline; otherwise the result is the network's isConnected.
        // The value seeds isNetConnect for the receiver.
        NetworkInfo activeInfo = manager.getActiveNetworkInfo();
        //获得网络状态对象(需要权限)
        return activeInfo != null && activeInfo.isConnected();

    }

    /**
     * 获取天气界面保存数据
     * @param  weatherMap 天气的map
     */
    private HashMap<String, List<WeaInnerItemEntity>> getWeatherMap(HashMap<String, List<WeaInnerItemEntity>> weatherMap) {
        // Reads the cache twice, once to test for null and once to keep the result; an absent file
        // yields an empty map. The incoming parameter value is not used.
        if (ObjectSaveUtil.readObject("weather.dat", this) == null) {
            weatherMap = new HashMap<>();
        } else {
            weatherMap = ObjectSaveUtil.readObject("weather.dat", this);
        }
        return weatherMap;
    }

    //无网情况所做操作
    private void noNetSetData() {
        // Shows the current weaInnerItemEntities without a request. Fragments are rebuilt first
        // because each copies the list into its arguments, then setWeaMainAdapter installs them.
        // The list must hold more entries than viewPager's current index, since get(0) and
        // get(index) are called unchecked.
        initWeaInFragment();
        setWeaMainAdapter();
        int index = viewPager.getCurrentItem();
        if (index == 0) {
            if ( (weaInnerItemEntities.get(0).getTiTemp() != null) && (!weaInnerItemEntities.get(0).getTiTemp().equals("")) ) {
                String tiTemp = weaInnerItemEntities.get(0).getTiTemp();
                setDressData(tiTemp);
            }
        } else {
            dressText.setText("- -");
        }
        adapter.setMode(0);
        adapter.setWeathers(weaInnerItemEntities);
        adapter.notifyDataSetChanged();

        // Air quality is queried for currentCity, which some callers update only after this method
        // returns.
        getAQI(currentCity);

        // The first argument matters only when the position is -1; for other positions changeBc
        // picks the observed or forecast icon itself.
        changeBc(weaInnerItemEntities.get(index).getWeather(), index);
        // Message 273 is handled later on the main thread: it stops the spinner, recomputes the
        // car-wash, UV and restriction texts and publishes the list to MyApplication, replacing
        // the raw UV text set on the next line with the mapped one.
        handler.sendEmptyMessage(273);
        ultravioletText.setText(weaInnerItemEntities.get(index).getUV());
    }

    //根据当前时间判断限号范围：0、1、2，不在范围内返回-1
    private int getRange(String city) {
        // Finds which restriction period currDate falls in by comparing millisecond times against
        // three fixed boundaries. "BJ" picks one boundary set; every other argument picks the set
        // one day earlier. Returns 0 on or before the first boundary, 1 after it up to the second,
        // 2 after that up to the third, and -1 later. setLimitNumData sets currDate to the viewed
        // day first, so the period follows that day.
        Date date0 = null, date1 = null, date2 = null, date3 = null;
        try {
            if (city.equals("BJ")) {
                date0 = sdf.parse("2017/10/09");
                date1 = sdf.parse("2018/01/07");
                date2 = sdf.parse("2018/04/08");
                date3 = sdf.parse(currDate);
            } else {
                date0 = sdf.parse("2017/10/08");
                date1 = sdf.parse("2018/01/06");
                date2 = sdf.parse("2018/04/07");
                date3 = sdf.parse(currDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal0 = Calendar.getInstance();
        cal0.setTime(date0);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        Calendar cal3 = Calendar.getInstance();
        cal3.setTime(date3);
        long l0 = cal0.getTimeInMillis();//新的range开始之日
        long l1 = cal1.getTimeInMillis();
        long l2 = cal2.getTimeInMillis();
        long l3 = cal3.getTimeInMillis();
        if (l3 <= l0) {
            return 0;
        } else if (l3>l0 && l3<=l1) {
            return 1;
        } else if (l3>l1 && l3<=l2) {
            return 2;
        } else {
            return -1;
        }

    }

    //注册广播
    private void registerBroadcastReceiver() {
        // A fresh receiver each time; onStop unregisters the instance stored here.
        myReceiver = new MyReceiver();
        //注册广播
        IntentFilter filter = new IntentFilter();
        //给接收器添加动作
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(myReceiver, filter);
    }

    //-----------------------------------以下是生活指数操作--------------------------------------------------

    //设置穿衣建议
    private void setDressData(String feelsLikeC) {
        // DataManager.getDress maps the feels-like Celsius string to the advice text.
        dressText.setText(DataManager.getDress(feelsLikeC));
    }

    private void setLimitNumData() {
        //设置限号数据
        Calendar selectedDay = Calendar.getInstance();
        selectedDay.add(Calendar.DAY_OF_MONTH, viewPager.getCurrentItem());
        currDate = sdf.format(selectedDay.getTime());
        if (cityLay.getVisibility() == View.VISIBLE) {
            // Header mode shows nothing while the header holds an empty name or one of the two
            // locating-status texts.
            if (cityName.getText().toString().equals("") || cityName.getText().toString().equals("定位失败") || cityName.getText().toString().equals("正在定位")) {
                carLimitText.setText("");
            } else {
                if ((weaInnerItemEntities != null) && (weaInnerItemEntities.size() > 0)) {
                    if (cityLay.getVisibility() == View.VISIBLE) {
                        currCity = cityName.getText().toString();
                    } else {
                        currCity = cityList.get(cityViewPager.getCurrentItem());
                    }
                    // Matching tests whether the trimmed name is a substring of an alias list, so
                    // both "北京" and "北京市" select this rule, and a name found in no list falls
                    // through to the final else.
                    if ( "北京，北京市，北京首都国际机场，Beijing".contains(currCity.trim())) { //北京
                        // Listed holidays show no restriction; otherwise the period-specific
                        // weekday table is keyed by the selected day's week name.
                        if (holidays.contains(currDate)) {
                            limitData = "不限号";
                        } else {
                            limitNumMap = limitDataManager.getBJLimitNumber(getRange("BJ"));
                            limitData = limitNumMap.get(weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek());
                        }
                        carLimitText.setText(limitData);

                    } else if ( "杭州，杭州萧山国际机场，萧山区，杭州市，Hangzhou".contains(currCity.trim()) ) { //杭州
                        if (holidays.contains(currDate)) {
                            limitData = "不限号";
                        } else {
                            limitNumMap = limitDataManager.getHZLimitNumber();
                            limitData = limitNumMap.get(weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek());
                        }
                        carLimitText.setText(limitData);

                    } else if (  "贵阳市，Guiyang".contains(currCity.trim()) ) { //贵阳
                        if (holidays.contains(currDate)) {
                            limitData = "不限号";
                        } else {
                            limitNumMap = limitDataManager.getGYLimitNumber();
                            limitData = limitNumMap.get(weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek());
                        }
                        carLimitText.setText(limitData);

                    } else if ( "成都双流国际机场，成都，Chengdu，成都市".contains(currCity.trim()) ) { //成都
                        if (holidays.contains(currDate)) {
                            limitData = "不限号";
                        } else {
                            // 不休数据存在
                            if (buXiuDays.contains(currDate)) {
                                // Chengdu make-up working days use fixed pairs by list position:
                                // the first and third entries share one pair, the second uses
                                // another; other dates use the weekday table.
                                if (currDate.equals(buXiuDays.get(0))) {
                                    limitData = "1和6";
                                } else if (currDate.equals(buXiuDays.get(1))) {
                                    limitData = "2和7";
                                } else if (currDate.equals(buXiuDays.get(2))) {
                                    limitData = "1和6";
                                }
                            } else { //正常工作日
                                //正常数据
                                limitNumMap = limitDataManager.getCDLimitNumber();
                                limitData = limitNumMap.get(weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek());
                            }
                        }
                        carLimitText.setText(limitData);

                    } else if ( "大任庄（天津市西青区大任庄），河北屯镇（天津市武清区河北屯镇），天津市，天津滨海国际机场，杨柳青镇（天津市西青区杨柳青镇），闫各庄（天津市宝坻区闫各庄），杨家泊镇（天津市滨海新区），造甲城（天津市宁河县造甲城），中心桥（天津滨海新区），Tianjin".contains(currCity.trim()) ) { //天津
                        if (holidays.contains(currDate)) {
                            limitData = "不限号";
                        } else {
                            limitNumMap = limitDataManager.getTJLimitNumber(getRange("TJ"));
                            limitData = limitNumMap.get(weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek());
                        }
                        carLimitText.setText(limitData);

                    } else if ( "南昌市，南昌，Nanchang".contains(currCity.trim()) ) { //南昌
                        if (holidays.contains(currDate)) {
                            limitData = "不限号";
                        } else {
                            limitNumMap = limitDataManager.getNCLimitNumber();
                            limitData = limitNumMap.get(weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek());
                        }
                        carLimitText.setText(limitData);

                    } else if ( "武汉，武汉天河国际机场，武汉市".contains(currCity.trim()) ) { //武汉
                        if (holidays.contains(currDate)) {
                            limitData = "不限号";
                        } else {
                            // The day of month is the text after the last "/", so a currDate
                            // ending in "/07" gives 7, and the restriction comes from that number.
                            String date = currDate.substring(currDate.lastIndexOf("/") + 1, currDate.length());
                            limitData = limitDataManager.getWHLimitNumber(Integer.valueOf(date));
                        }
                        carLimitText.setText(limitData);

                    } else if ( "哈尔滨太平国际机场，五常（黑龙江省哈尔滨市五常市），哈尔滨市，Harbin".contains(currCity.trim()) ) { //哈尔滨
                        // This rule and the Jinan rule skip the holiday list; the day of month
                        // alone selects the value.
                        String date = currDate.substring(currDate.lastIndexOf("/") + 1, currDate.length());
                        limitData = limitDataManager.getHEBLimitNumber(Integer.valueOf(date));
                        carLimitText.setText(limitData);

                    } else if ( "济南遥墙国际机场，济南，Jinan，济南市".contains(currCity.trim()) ) { //济南
                        String date = currDate.substring(currDate.lastIndexOf("/") + 1, currDate.length());
                        limitData = limitDataManager.getJNLimitNumber(Integer.valueOf(date));
                        carLimitText.setText(limitData);

                    } else if ( "兰州中川机场，兰州，兰州市，Lanzhou".contains(currCity.trim()) ) { //兰州
                        if (holidays.contains(currDate)) {
                            limitData = "不限号";
                        } else {
                            // Weekends show no restriction; on weekdays only the final digit of
                            // the date is used, so day 17 passes 7.
                            if (!weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek().equals("星期六") && !weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek().equals("星期日")) {
                                String date = currDate.substring(currDate.length() - 1, currDate.length());
                                limitData = limitDataManager.getLZLimitNumber(Integer.valueOf(date));
                            } else {
                                limitData = "不限号";
                            }
                        }
                        carLimitText.setText(limitData);

                    } else if ( "长春，长春市，长春龙嘉国际机场，Changchun".contains(currCity.trim()) ) { //长春
                        // Day 31 shows no restriction; any other day passes its last digit, so day
                        // 21 passes 1.
                        String date = currDate.substring(currDate.lastIndexOf("/") + 1, currDate.length());
                        String tail = currDate.substring(currDate.length() - 1, currDate.length());
                        if (date.equals("31")) {
                            limitData = "不限号";
                        } else {
                            limitData = limitDataManager.getCCLimitNumber(Integer.valueOf(tail));
                        }
                        carLimitText.setText(limitData);

                    } else {
                        // Any city outside the lists gets the fixed not-restricted message.
                        limitData = "该城市不限号";
                        carLimitText.setText(limitData);
                    }
                }
            }
        } else {
            // Pager mode applies the same rules without filtering locating-status names; cityLay
            // is hidden in this branch, so currCity comes from the city pager.
            if ((weaInnerItemEntities != null) && (weaInnerItemEntities.size() > 0)) {
                if (cityLay.getVisibility() == View.VISIBLE) {
                    currCity = cityName.getText().toString();
                } else {
                    currCity = cityList.get(cityViewPager.getCurrentItem());
                }
                // Same rule chain as the header branch; a change to one city's rule has to be made
                // in both places.
                if ( "北京，北京市，北京首都国际机场，Beijing".contains(currCity.trim()) ) { //北京
                    if (holidays.contains(currDate)) {
                        limitData = "不限号";
                    } else {
                        limitNumMap = limitDataManager.getBJLimitNumber(getRange("BJ"));
                        limitData = limitNumMap.get(weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek());
                    }
                    carLimitText.setText(limitData);

                } else if ( "杭州，杭州萧山国际机场，萧山区，杭州市，Hangzhou".contains(currCity.trim()) ) { //杭州
                    if (holidays.contains(currDate)) {
                        limitData = "不限号";
                    } else {
                        limitNumMap = limitDataManager.getHZLimitNumber();
                        limitData = limitNumMap.get(weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek());
                    }
                    carLimitText.setText(limitData);

                } else if ( "贵阳市，Guiyang".contains(currCity.trim()) ) { //贵阳
                    if (holidays.contains(currDate)) {
                        limitData = "不限号";
                    } else {
                        limitNumMap = limitDataManager.getGYLimitNumber();
                        limitData = limitNumMap.get(weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek());
                    }
                    carLimitText.setText(limitData);

                } else if ( "成都双流国际机场，成都，Chengdu，成都市".contains(currCity.trim()) ) { //成都
                    if (holidays.contains(currDate)) {
                        limitData = "不限号";
                    } else {
                        // 不休数据存在
                        if (buXiuDays.contains(currDate)) {
                            if (currDate.equals(buXiuDays.get(0))) {
                                limitData = "1和6";
                            } else if (currDate.equals(buXiuDays.get(1))) {
                                limitData = "2和7";
                            } else if (currDate.equals(buXiuDays.get(2))) {
                                limitData = "1和6";
                            }
                        } else { //正常工作日
                            //正常数据
                            limitNumMap = limitDataManager.getCDLimitNumber();
                            limitData = limitNumMap.get(weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek());
                        }
                    }
                    carLimitText.setText(limitData);

                } else if ( "大任庄（天津市西青区大任庄），河北屯镇（天津市武清区河北屯镇），天津市，天津滨海国际机场，杨柳青镇（天津市西青区杨柳青镇），闫各庄（天津市宝坻区闫各庄），杨家泊镇（天津市滨海新区），造甲城（天津市宁河县造甲城），中心桥（天津滨海新区），Tianjin".contains(currCity.trim()) ) { //天津
                    if (holidays.contains(currDate)) {
                        limitData = "不限号";
                    } else {
                        limitNumMap = limitDataManager.getTJLimitNumber(getRange("TJ"));
                        limitData = limitNumMap.get(weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek());
                    }
                    carLimitText.setText(limitData);

                } else if ( "南昌市，南昌，Nanchang".contains(currCity.trim()) ) { //南昌
                    if (holidays.contains(currDate)) {
                        limitData = "不限号";
                    } else {
                        limitNumMap = limitDataManager.getNCLimitNumber();
                        limitData = limitNumMap.get(weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek());
                    }
                    carLimitText.setText(limitData);

                } else if ( "武汉，武汉天河国际机场，武汉市".contains(currCity.trim()) ) { //武汉
                    if (holidays.contains(currDate)) {
                        limitData = "不限号";
                    } else {
                        String date = currDate.substring(currDate.lastIndexOf("/") + 1, currDate.length());
                        limitData = limitDataManager.getWHLimitNumber(Integer.valueOf(date));
                    }
                    carLimitText.setText(limitData);

                } else if ( "哈尔滨太平国际机场，五常（黑龙江省哈尔滨市五常市），哈尔滨市，Harbin".contains(currCity.trim()) ) { //哈尔滨
                    String date = currDate.substring(currDate.lastIndexOf("/") + 1, currDate.length());
                    limitData = limitDataManager.getHEBLimitNumber(Integer.valueOf(date));
                    carLimitText.setText(limitData);

                } else if ( "济南遥墙国际机场，济南，Jinan，济南市".contains(currCity.trim()) ) { //济南
                    String date = currDate.substring(currDate.lastIndexOf("/") + 1, currDate.length());
                    limitData = limitDataManager.getJNLimitNumber(Integer.valueOf(date));
                    carLimitText.setText(limitData);

                } else if ( "兰州中川机场，兰州，兰州市，Lanzhou".contains(currCity.trim()) ) { //兰州
                    if (holidays.contains(currDate)) {
                        limitData = "不限号";
                    } else {
                        if (!weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek().equals("星期六") && !weaInnerItemEntities.get(viewPager.getCurrentItem()).getWeek().equals("星期日")) {
                            String date = currDate.substring(currDate.length() - 1, currDate.length());
                            limitData = limitDataManager.getLZLimitNumber(Integer.valueOf(date));
                        } else {
                            limitData = "不限号";
                        }
                    }
                    carLimitText.setText(limitData);

                } else if ( "长春，长春市，长春龙嘉国际机场，Changchun".contains(currCity.trim()) ) { //长春
                    String date = currDate.substring(currDate.lastIndexOf("/") + 1, currDate.length());
                    String tail = currDate.substring(currDate.length() - 1, currDate.length());
                    if (date.equals("31")) {
                        limitData = "不限号";
                    } else {
                        limitData = limitDataManager.getCCLimitNumber(Integer.valueOf(tail));
                    }
                    carLimitText.setText(limitData);

                } else {
                    limitData = "该城市不限号";
                    carLimitText.setText(limitData);
                }
            }
        }
    }

    //设置紫外线文字
    private void setUltravioletData() {
        // Maps the selected day's raw UV value through DataManager.getUV; days after the first
        // carry an empty UV string from the parser.
        int index = viewPager.getCurrentItem();
        if ((weaInnerItemEntities != null) && (weaInnerItemEntities.size() > 0)) {
            ultravioletText.setText(DataManager.getUV(weaInnerItemEntities.get(index).getUV()));
        }
    }

    //设置洗车数据
    private void setIndexData() {
        // Car-wash suitability for the selected day, judged mostly by the following day's weather.
        if (cityLay.getVisibility() == View.VISIBLE) {
            if (cityName.getText().toString().equals("") || cityName.getText().toString().equals("定位失败") || cityName.getText().toString().equals("正在定位")) {
                carWashText.setText("");
            } else {
                int index = viewPager.getCurrentItem();
                if ((weaInnerItemEntities != null) && (weaInnerItemEntities.size() > 0)) {
                    currWeather = weaInnerItemEntities.get(index).getWeather();
                    // Day 9 is the last of the ten pages and has no following day, so it is judged
                    // on its own weather: clear gives suitable, any rain or thunder condition
                    // unsuitable, anything else less suitable.
                    if (index == 9) {
                        if ( currWeather.equals("晴朗") ) {
                            carWashData = "适宜";
                        } else if (currWeather.equals("雷雨") || currWeather.equals("可能有雷雨") || currWeather.equals("可能有雨") || currWeather.equals("雨")) {
                            carWashData = "不适宜";
                        } else {
                            carWashData = "较不适宜";
                        }
                    } else {
                        toWeather = weaInnerItemEntities.get(index + 1).getWeather();
                        // The chained test reduces to: tomorrow is "晴朗" and today is none of
                        // likely rain, rain, thunder, likely thunder or snow. Example: today "雨",
                        // tomorrow "晴朗" fails it and tomorrow is not precipitation, giving "较不适宜";
                        // today "晴朗", tomorrow "雪" gives "不适宜".
                        if ((!currWeather.equals("可能有雨") && toWeather.equals("晴朗"))
                                && (!currWeather.equals("雨") && toWeather.equals("晴朗"))
                                && (!currWeather.equals("雷雨")&& toWeather.equals("晴朗"))
                                && (!currWeather.equals("可能有雷雨")&& toWeather.equals("晴朗"))
                                && (!currWeather.equals("雪")&& toWeather.equals("晴朗"))
                                ) {
                            carWashData = "适宜";
                        } else if ((toWeather.equals("雨") || toWeather.equals("可能有雨")
                                || toWeather.equals("雷雨") || toWeather.equals("可能有雷雨") || toWeather.equals("雪"))) {
                            carWashData = "不适宜";
                        } else {
                            carWashData = "较不适宜";
                        }
                    }
                    carWashText.setText(carWashData);
                }

            }
        } else {
            // Pager mode uses the same rules without the locating-status check.
            int index = viewPager.getCurrentItem();
            if ((weaInnerItemEntities != null) && (weaInnerItemEntities.size() > 0)) {
                currWeather = weaInnerItemEntities.get(index).getWeather();
                if (index == 9) {
                    if ( currWeather.equals("晴朗") ) {
                        carWashData = "适宜";
                    } else if (currWeather.equals("雷雨") || currWeather.equals("可能有雷雨") || currWeather.equals("可能有雨") || currWeather.equals("雨")) {
                        carWashData = "不适宜";
                    } else {
                        carWashData = "较不适宜";
                    }
                } else {
                    toWeather = weaInnerItemEntities.get(index + 1).getWeather();
                    if ((!currWeather.equals("可能有雨") && toWeather.equals("晴朗"))
                            && (!currWeather.equals("雨") && toWeather.equals("晴朗"))
                            && (!currWeather.equals("雷雨")&& toWeather.equals("晴朗"))
                            && (!currWeather.equals("可能有雷雨")&& toWeather.equals("晴朗"))
                            && (!currWeather.equals("雪")&& toWeather.equals("晴朗"))
                            ) {
                        carWashData = "适宜";
                    } else if ((toWeather.equals("雨") || toWeather.equals("可能有雨")
                            || toWeather.equals("雷雨") || toWeather.equals("可能有雷雨") || toWeather.equals("雪"))) {
                        carWashData = "不适宜";
                    } else {
                        carWashData = "较不适宜";
                    }
                }
                carWashText.setText(carWashData);
            }
        }
    }



    private void initView() {
        // Collections and the handler are created first because the city-list code below and
        // onStart use them.
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        cityFragments = new ArrayList<>();
        cityList = new ArrayList<>();
        handler = new MyHandler(this);
        locIcon = (ImageView) findViewById(R.id.loc_icon);
        leftBackBtn = (ImageView) findViewById(R.id.left_back);
        shareBtn = (ImageView) findViewById(R.id.share);
        // The overlay is shown and disabled while a request runs; it starts hidden.
        cityZhezhao = (TextView) findViewById(R.id.city_zhezhao);
        cityZhezhao.setOnClickListener(this);
        cityZhezhao.setVisibility(View.GONE);
        myScrollView = (ScrollView) findViewById(R.id.scroll_view);
        //判断单独界面/多个城市界面
        cityLay = (LinearLayout) findViewById(R.id.loc_city_lay);
        // Unlike onStart, this pass ignores switchStatus and prepends the location city without
        // removing an existing copy; onStart rebuilds the list again on first start, when
        // innerCity is still null.
        String cities = MyApplication.getMyApplication().getSharedPreferences().getString("cities", null);
        if (cities != null) {
            List<String> list = Arrays.asList(cities.split("@"));
            if (cityList.size() > 0) {
                cityList.clear();
            }
            cityList.addAll(list);
            //如果定位有，将定位的城市添加到第一个
            if ( (sharedPreferences.getBoolean("isLocation", false)) && (cityList.size() > 0) && (!cityList.get(0).equals(sharedPreferences.getString("locationCity", "北京"))) || (cityList.size() == 0)) {
                cityList.add(0, sharedPreferences.getString("locationCity", "北京"));
            }
        }

        cityViewPager = (ViewPager) findViewById(R.id.loc_viewpager);
        initCityFragments(cityList);

        cAdapter = new CityFragmentAdapter(getSupportFragmentManager(), cityFragments);
        cityViewPager.setAdapter(cAdapter);
        // Page changes are acted on 500 ms later inside a posted Runnable, so the restriction,
        // dressing and load steps read fields as they are at that moment.
        cityViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {

                cityViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setLimitNumData();
                        if (position != 0) {
                            dressText.setText("- -");
                        } else {
                            if (weaInnerItemEntities != null && weaInnerItemEntities.size() > 0) {
                                if ( !weaInnerItemEntities.get(0).getTiTemp().equals("") ) {
                                    String temp = weaInnerItemEntities.get(0).getTiTemp();
                                    setDressData(temp);
                                }
                            }
                        }
                        // The selected city becomes the application's main city before any data
                        // loads.
                        MyApplication.getMyApplication().setMainCity(cityList.get(position));
                        //设置顶部
                        if (isShouldRequest) {
                            weaInnerItemEntities = weatherMap.get(cityList.get(cityViewPager.getCurrentItem()));
                            if (weaInnerItemEntities == null || weaInnerItemEntities.size() == 0) {
                                weaInnerItemEntities = weatherMap.get(StringHandleUtil.getSearchStr(cityList.get(cityViewPager.getCurrentItem()),getApplicationContext()));
                            }
                            if ( weaInnerItemEntities == null) {
                                weaInnerItemEntities = new ArrayList<>();
                                // The spinner is started only if not already running, with its
                                // offset taken from LAYOUT_REFRESH_WEIGHT.
                                if (!refreshLayout.isRefreshing()) {
                                    refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(WeatherInnerActivity.this, LAYOUT_REFRESH_WEIGHT));
                                    refreshLayout.setRefreshing(true);
                                }
                                getWeatherItemNet(StringHandleUtil.getSearchStr(cityList.get(cityViewPager.getCurrentItem()),getApplicationContext()), 0, "正常", cityList.get(cityViewPager.getCurrentItem()));
                            } else {
                                // weaInnerItemEntities is the same list object held in weatherMap,
                                // so the clear() calls below also empty that cached entry until
                                // the response stores a new list under the key.
                                List<WeaInnerItemEntity> list = weatherMap.get(cityList.get(cityViewPager.getCurrentItem()));
                                if (list == null || list.size() == 0) {
                                    list = weatherMap.get(StringHandleUtil.getSearchStr(cityList.get(cityViewPager.getCurrentItem()),getApplicationContext()));
                                }

                                if ((list.size()>0 && list.get(0).getWeather().equals("")) || (list.size() == 0) ) {
                                    weaInnerItemEntities.clear();
                                    if (!refreshLayout.isRefreshing()) {
                                        refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(WeatherInnerActivity.this, LAYOUT_REFRESH_WEIGHT));
                                        refreshLayout.setRefreshing(true);
                                    }

                                    getWeatherItemNet(StringHandleUtil.getSearchStr(cityList.get(cityViewPager.getCurrentItem()),getApplicationContext()), 0, "正常", cityList.get(cityViewPager.getCurrentItem()));

                                } else if ( (list.size() > 0) && (!list.get(0).getDateTime().equals(todayDate) && !(cityList.get(cityViewPager.getCurrentItem())).contains("(")) ) {
                                    weaInnerItemEntities.clear();
                                    if (!refreshLayout.isRefreshing()) {
                                        refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(WeatherInnerActivity.this, LAYOUT_REFRESH_WEIGHT));
                                        refreshLayout.setRefreshing(true);
                                    }

                                    getWeatherItemNet(StringHandleUtil.getSearchStr(cityList.get(cityViewPager.getCurrentItem()),getApplicationContext()), 0, "正常", cityList.get(cityViewPager.getCurrentItem()));

                                } else {
                                    changeIndexEntities(weaInnerItemEntities);
                                    noNetSetData();
                                }
                            }
                        }
                    }
                }, 500);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.holo_blue_dark));
        // A pull-down refreshes the city currently shown through setDownRefresh.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setDownRefresh();
            }
        });

        cityName = (TextView) findViewById(R.id.city_name);
        cityName.setOnClickListener(this);
        weatherLay = (RelativeLayout) findViewById(R.id.weather_lay);

        carWashText = (TextView) findViewById(R.id.car_wash_text);
        carLimitText = (TextView) findViewById(R.id.car_limit_text);

        dressText = (TextView) findViewById(R.id.dress_text);
        ultravioletText = (TextView) findViewById(R.id.ultraviolet_text);

        // With data, the background follows the first entry's observed icon; without, ten blank
        // entries are added so the adapter and the ten day fragments have something to bind.
        if (weaInnerItemEntities != null && weaInnerItemEntities.size() > 0) {
            String weaIcon = weaInnerItemEntities.get(0).getCurrentIcon();
            if (weatherBtoMap.get(weaIcon) != null) {
                weatherLay.setBackgroundResource(weatherBtoMap.get(weaIcon));
            }
        } else { // 默认情况下
            initDefaultWeaInnerItem();
        }

        width = ToolUtils.getScreenWidth(WeatherInnerActivity.this);
        // The adapter gets the screen width and the same list object the activity mutates, so
        // in-place changes appear after notifyDataSetChanged.
        adapter = new MyWeatherAdapter(this, weaInnerItemEntities, width);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.wea_list);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this, LinearLayoutManager.HORIZONTAL, 1, Color.WHITE));
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);

        adapter.setItemOnclickListener(new MyWeatherAdapter.WeaItemOnclickListener() {
            @Override
            public void onClick(View view, int pos) {
                // Ignored while the list still holds placeholders, which have no dateTime.
                // Otherwise the tapped day becomes the selected day page without animation, and
                // the list and AQI are refreshed.
                if (weaInnerItemEntities.size() > 0 && !TextUtils.isEmpty(weaInnerItemEntities.get(0).getDateTime())) {
                    currDate = weaInnerItemEntities.get(pos).getDateTime();
                    viewPager.setCurrentItem(pos, false);
                    adapter.setPosition(pos);
                    adapter.setMode(0);
                    adapter.setWeathers(weaInnerItemEntities);
                    getAQI(currentCity);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The day pager gets ten WeatherInnerFragment pages, matching the ten placeholder or
        // forecast entries.
        weatherInnerFragments = new ArrayList<>();
        initWeaInFragment();

        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), weatherInnerFragments);
        viewPager = (ViewPager) findViewById(R.id.wea_inner_viewpager);
        viewPager.setAdapter(fragmentAdapter);


        ultravioletLayout =(RelativeLayout) findViewById(R.id.ultraviolet_ray_lay);
        dressLayout =(RelativeLayout) findViewById(R.id.dress_lay);
        limitNumLayout =(RelativeLayout) findViewById(R.id.limit_num_lay);
        carWashLayout =(RelativeLayout) findViewById(R.id.car_wash_lay);

        ultravioletLayout.setOnClickListener(this);
        dressLayout.setOnClickListener(this);
        limitNumLayout.setOnClickListener(this);
        carWashLayout.setOnClickListener(this);


        // Scrolling pauses every fragment's animation once per drag, and onPageScrollStateChanged
        // restarts only the current page's. Each element is cast to WeatherInnerFragment, which
        // holds because initWeaInFragment adds only that type.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // The first scroll callback only sets isShouldPause; from the second on, the loop
                // pauses all fragments once and isGifViewPause stops it repeating.
                if (isShouldPause && !isGifViewPause) {
                    for(int i=0;i<weatherInnerFragments.size();i++){
                        WeatherInnerFragment weatherInnerFragment = (WeatherInnerFragment) weatherInnerFragments.get(i);
                        weatherInnerFragment.pauseGifView();
                    }
                    isGifViewPause=true;
                }
                if(!isShouldPause){
                    isShouldPause=true;
                }
            }

            @Override
            public void onPageSelected(int position) {

                // Selecting a day syncs the horizontal list, AQI, indices and background, and
                // records weaIndex so later adapter replacements return to this day.
                recyclerView.scrollToPosition(position);
                adapter.setPosition(position);
                adapter.setMode(0);
                adapter.setWeathers(weaInnerItemEntities);
                adapter.notifyDataSetChanged();
                getAQI(currentCity);

                setIndexData();
                setUltravioletData();
                setLimitNumData();
                weaIndex = position;
                if (weaInnerItemEntities != null && weaInnerItemEntities.size() > 0) {
                    changeBc(weaInnerItemEntities.get(position).getWeather(), position);
                }
                if (position != 0) {
                    dressText.setText("- -");
                } else {
                    if (weaInnerItemEntities != null && weaInnerItemEntities.size() > 0) {
                        if ( !TextUtils.isEmpty(weaInnerItemEntities.get(0).getTiTemp()) ) {
                            String temp = weaInnerItemEntities.get(0).getTiTemp();
                            setDressData(temp);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll-state change clears both flags and starts the current page's
                // animation.
                isShouldPause=false;
                if(isGifViewPause==true){
                    isGifViewPause=false;
                }
                WeatherInnerFragment weatherInnerFragment = (WeatherInnerFragment) weatherInnerFragments.get(viewPager.getCurrentItem());
                weatherInnerFragment.startGifView();
            }
        });


        leftBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns result code 2 with the shown city, the list and the selected day, and
                // tells the caller not to refetch; unlike the back key, the city index is left
                // unset.
                Intent intent = new Intent();
                TenDaysWeatherEntity entity = new TenDaysWeatherEntity();
                if (cityViewPager.getVisibility() == View.VISIBLE) {
                    entity.setCity(cityList.get(cityViewPager.getCurrentItem()));
                } else {
                    entity.setCity(cityName.getText().toString());
                }
                entity.setIsShouldRequest(false);
                entity.setWeaInnerItemEntities(weaInnerItemEntities);
                entity.setDateIndex(viewPager.getCurrentItem());
                intent.putExtra("entity", entity);
                setResult(2, intent);
                finish();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until onResume re-enables it; the capture runs 100 ms
                // later from a posted Runnable, after this click handler has returned.
                shareBtn.setClickable(false);
                ToastUtil.showToast("正在创建分享...");
                shareBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareMsg();
                    }
                },100);
            }
        });

        // Starts the first visible page's animation 100 ms after setup; the size check guards
        // against a current item beyond the fragment list.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (weatherInnerFragments.size() > viewPager.getCurrentItem()) {
                    WeatherInnerFragment weatherInnerFragment = (WeatherInnerFragment) weatherInnerFragments.get(viewPager.getCurrentItem());
                    weatherInnerFragment.startGifView();
                }
            }
        },100);

    }

    @Override
    protected void onResume() {
        super.onResume();
        shareBtn.setClickable(true);
        // Pager mode: if onStop remembered a city that is still in the list but not on screen,
        // jump back to it, then forget it.
        if (cityViewPager.getVisibility() == View.VISIBLE) { //多个城市显示
            if (innerCity != null && (!innerCity.equals(cityList.get(cityViewPager.getCurrentItem()))) && (cityList.contains(innerCity))) {
                if (isShouldRequest) {
                    isShouldRequest = false;
                }
                cityViewPager.setCurrentItem(cityList.indexOf(innerCity));
                if (!isShouldRequest) {
                    isShouldRequest = true;
                }
                innerCity = null;
            }
        } else {

            // Header mode: the location icon shows only when location succeeded and the header
            // text equals the stored location city.
            String locCity = sharedPreferences.getString("locationCity", "北京");

            boolean isSucceedLoc = sharedPreferences.getBoolean("isLocation", false);

            if (isSucceedLoc) {
                if (!cityName.getText().toString().equals(locCity)) {
                    locIcon.setVisibility(View.GONE);
                } else {
                    locIcon.setVisibility(View.VISIBLE);
                }
            } else {
                locIcon.setVisibility(View.GONE);
            }

        }
    }

    //下拉刷新事件处理
    private void setDownRefresh() {
        // Fetches with mode 0 for the header city or the current city page, saving under its
        // display name; message 257 also calls this when the network returns.
        cityZhezhao.setVisibility(View.VISIBLE);
        cityZhezhao.setEnabled(false);
        if (cityLay.getVisibility() == View.VISIBLE) {
            getWeatherItemNet(StringHandleUtil.getSearchStr(cityName.getText().toString(),getApplicationContext()), 0, "正常", cityName.getText().toString());
        } else {
            getWeatherItemNet(StringHandleUtil.getSearchStr(cityList.get(cityViewPager.getCurrentItem()),getApplicationContext()), 0, "正常", cityList.get(cityViewPager.getCurrentItem()));
        }
    }

    private void initWeaInFragment() {
        // Clears and refills the same list object the current FragmentAdapter holds, so
        // setWeaMainAdapter must follow to install a new adapter over the new fragments.
        if (weatherInnerFragments.size() > 0) {
            weatherInnerFragments.clear();
        }
        // Ten pages regardless of list length; with an empty list the fragments get no arguments,
        // otherwise each receives the whole list and its own day index under "weatherItem".
        for (int i=0; i<10; i++) {
            FatherFragment fragment = new WeatherInnerFragment();
            TenDaysWeatherEntity entity = new TenDaysWeatherEntity();
            if ( (weaInnerItemEntities != null) && (weaInnerItemEntities.size() != 0) ) {
                Bundle bundle = new Bundle();
                entity.setWeaInnerItemEntities(weaInnerItemEntities);
                entity.setIndex(i);
                bundle.putSerializable("weatherItem", entity);
                fragment.setArguments(bundle);
            }
            weatherInnerFragments.add(fragment);
        }

    }

    private void initCityFragments(List<String> cities) {
        // One CityFragment per name in list order, with the name under "cityName", so a page index
        // equals the matching cityList index.
        if (cityFragments.size() > 0) {
            cityFragments.clear();
        }
        for (int i=0; i<cities.size(); i++) {
            CityFragment cityFragment = new CityFragment();
            Bundle bundle = new Bundle();
            bundle.putString("cityName", cities.get(i));
            cityFragment.setArguments(bundle);
            cityFragments.add(cityFragment);
        }
    }

    // 将原来的weaInnerItemEntities集合转化为IndexEntity集合并放入MyApplication中
    private void changeIndexEntities(List<WeaInnerItemEntity> weaInnerItemEntities) {
        // Copies each day into an IndexEntity and publishes the whole list through MyApplication.
        List<IndexEntity> indexEntities = new ArrayList<>();
        for (int i=0; i<weaInnerItemEntities.size();i++) {
            WeaInnerItemEntity weaInnerItemEntity = weaInnerItemEntities.get(i);
            IndexEntity indexEntity = new IndexEntity();
            indexEntity.setTempRange(weaInnerItemEntity.getHighTemp()+"/"+weaInnerItemEntity.getLowTemp());
            indexEntity.setWeatherInfo(weaInnerItemEntity.getWeather());
            indexEntity.setCurrentTemp(weaInnerItemEntity.getCurrentTemp());

            String date = weaInnerItemEntity.getDate();
            // Drops the last character and turns "月" into ".", so "M月D日" becomes "M.D"; the date
            // must be non-empty or substring throws.
            date = date.substring(0,date.length()-1).replace("月",".");
            indexEntity.setDate(date);
            indexEntity.setTiTemp(weaInnerItemEntity.getTiTemp());
            indexEntity.setUV(weaInnerItemEntity.getUV());
            indexEntity.setWeek(weaInnerItemEntity.getWeek());
            indexEntity.setWindInfo(weaInnerItemEntity.getWindD()+" "+weaInnerItemEntity.getWindP());
            indexEntities.add(indexEntity);
        }
        MyApplication.getMyApplication().setIndexEntities(indexEntities);
    }

    public void setWeaMainAdapter() {
        // Clearing isShouldPause means the next drag's first scroll callback again skips the pause
        // loop.
        isShouldPause=false;
        if(!isDestory){
            // A new adapter is needed because initWeaInFragment replaced the fragments in place.
            FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), weatherInnerFragments);
            viewPager.setAdapter(fragmentAdapter);
            if (weaIndex != -1) {
                viewPager.setCurrentItem(weaIndex);
            }
        }
    }

    //修改背景色
    public void changeBc(String weatherName, int pos) {
        String weather;
        // pos -1 uses weatherName as the icon key, 0 uses the observed icon, and any other day its
        // forecast icon, so weatherName is unused unless pos is -1.
        if (pos == -1) {
            weather = weatherName;
        } else if (pos == 0) {
            weather = weaInnerItemEntities.get(pos).getCurrentIcon();
        } else {
            weather = weaInnerItemEntities.get(pos).getIcon();
        }
        if (weatherBtoMap.get(weather) != null) {
            weatherLay.setBackgroundResource(weatherBtoMap.get(weather));
        }
    }

    //获取天气返回数据处理
    public void getWeatherItemNet(final String city, final int mode, final String searchType, final String key) {
        // Requests a ten-day forecast with current conditions and location. city is the query
        // text, mode selects how it becomes a location, searchType picks the parsing path, and key
        // is the weatherMap key the result is saved under. The overlay is shown and disabled for
        // the whole request.
        cityZhezhao.setVisibility(View.VISIBLE);
        cityZhezhao.setEnabled(false);
        String url = null;
        final String token = MyApplication.getMyApplication().getUUID();
        final String sourceId = MyApplication.getMyApplication().getSourceId();
        String loc = StringHandleUtil.getSearchLon(city,MyApplication.getMyApplication().getDbManager());
        // Mode 0 resolves city through the database: the stored location string if there is one,
        // else the name before any " (" suffix mapped by getSearchQwz. Any other mode uses city as
        // given, as doSearchWMOData does with "lat,lon".
        if (mode == 0) {
            if (loc != null && (!loc.trim().equals(""))) {
                url = "http://service-host.example/service/sq/weather.asmx/Proxy?token="+token+"&sourceId="+sourceId+"&urlPart=/geolookup/conditions/forecast10day/q/" + loc + ".json&culture=zh-cn";
            } else {
                if (city == null) { return;}
                String c = city;
                if (c.contains(" (")) {
                    c = c.split(" \\(")[0];
                }
                String l = StringHandleUtil.getSearchQwz(c,MyApplication.getMyApplication().getDbManager());
                url = "http://service-host.example/service/sq/weather.asmx/Proxy?token="+token+"&sourceId="+sourceId+"&urlPart=/geolookup/conditions/forecast10day/q/" + l + ".json&culture=zh-cn";
            }
        } else {
            url = "http://service-host.example/service/sq/weather.asmx/Proxy?token="+token+"&sourceId="+sourceId+"&urlPart=/geolookup/conditions/forecast10day/q/" + city+ ".json&culture=zh-cn";
        }

        // The response is XML whose string element holds JSON text; all parsing and view updates
        // below run in this listener.
        XMLRequest request = new XMLRequest(url, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                List<WeaInnerItemEntity> itemEntities = new ArrayList<>();
                String lat = null;String lon = null;String wmo = null;
                String ultravioletRay = null;
                String tiTemp = null;
                try{
                    int eventType = response.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                String nodeName1 = response.getName();
                                if ("string".equals(nodeName1)) {
                                    String weaData = response.nextText();
                                    // Snapshot of the list taken before parsing, restored if the
                                    // JSON cannot be read.
                                    List<WeaInnerItemEntity> savedEntities = new ArrayList<>(weaInnerItemEntities);
                                    try {
                                        JSONObject object = new JSONObject(weaData);

                                        //解析数据
                                        if (searchType.equals("观测")) {
                                            if (object.has("response")) {
                                                JSONObject responseObj = object.getJSONObject("response");
                                                // An error object means the station lookup found
                                                // nothing; the spinner and overlay are cleared and
                                                // parsing stops.
                                                if (responseObj.has("error")) { //观测点不存在
                                                    refreshLayout.setRefreshing(false);
                                                    cityZhezhao.setVisibility(View.GONE);
                                                    return;
                                                }

                                            }
                                            JSONObject currentObsObj = object.getJSONObject("current_observation");
                                            tiTemp = currentObsObj.getString("feelslike_c");
                                            ultravioletRay = currentObsObj.getString("UV");

                                            if (object.has("location")) {
                                                JSONObject locationObj = object.getJSONObject("location");
                                                if (locationObj.has("lat")) lat = locationObj.getString("lat");
                                                if (locationObj.has("lon")) lon = locationObj.getString("lon");
                                                if (locationObj.has("wmo")) wmo = locationObj.getString("wmo");
                                            }
                                            JSONObject forecastObj = object.getJSONObject("forecast");
                                            JSONObject simpleforecastObj = forecastObj.getJSONObject("simpleforecast");
                                            JSONArray forecastdayObj = simpleforecastObj.getJSONArray("forecastday");

                                            if ( (forecastdayObj==null) || (forecastdayObj.length() < 1) ) {
                                                ToastUtil.showToast("服务器数据异常，请您稍后再试！");
                                                refreshLayout.setRefreshing(false);
                                                cityZhezhao.setVisibility(View.GONE);
                                                return;
                                            }

                                            // 用观测点数据修正当天的最高温度
                                            if (weaInnerItemEntities.size() > 0) {
                                                JSONObject dateInfoObj = forecastdayObj.getJSONObject(0);
                                                WeaInnerItemEntity entity = weaInnerItemEntities.get(0);
                                                if (dateInfoObj.has("high")) {
                                                    JSONObject highObj = dateInfoObj.getJSONObject("high");
                                                    String highCelsius = highObj.getString("celsius");
                                                    if (TextUtils.isEmpty(highCelsius)) {
                                                        // An empty high restarts the station search from
                                                        // this response's location.
                                                        doSearchWMOData(lat, lon, wmo, token, sourceId, key);
                                                    } else {
                                                        // 最高温度不低于当前温度
                                                        try {
                                                            // Example: high 20, current 23, low 15 gives 23,
                                                            // since 20 is not above 23 and 23 is above 15;
                                                            // current 14 with low 15 gives 16. An empty current
                                                            // value stays -100, so any parsed high is kept; a
                                                            // value that fails to parse leaves the high as
                                                            // received.
                                                            int highTemp = Integer.valueOf(highCelsius);
                                                            String crtTemp = entity.getCurrentTemp().replace("°", "");
                                                            int currentTemp = -100;
                                                            int lowTemp = Integer.valueOf(entity.getLowTemp().replace("°", ""));
                                                            if (!TextUtils.isEmpty(crtTemp)) {
                                                                currentTemp = Integer.valueOf(crtTemp);
                                                            }
                                                            if (highTemp > currentTemp) {
                                                                highCelsius = String.valueOf(highTemp);
                                                            } else if (currentTemp <= lowTemp) {
                                                                currentTemp += 2;
                                                                highCelsius = String.valueOf(currentTemp);
                                                            } else {
                                                                highCelsius = String.valueOf(currentTemp);
                                                            }
                                                        } catch (Exception ex) {
                                                            // 温度无法解析时保留观测点数据
                                                        }
                                                        // Reports the correction with the stored old data,
                                                        // the new location plus response, and the retry
                                                        // count.
                                                        sendErrorCondition(sharedPreferences.getString("oldWeatherData",null), String.valueOf(lat+","+lon+"@"+weaData),weatherNum);
                                                        entity.setHighTemp(String.valueOf(highCelsius + "°"));
                                                        // The same entity object is removed and reinserted
                                                        // at the front, then the list is copied into
                                                        // itemEntities for the cache.
                                                        weaInnerItemEntities.remove(0);
                                                        weaInnerItemEntities.add(0, entity);
                                                        itemEntities.addAll(weaInnerItemEntities);
                                                        adapter.setMode(0);
                                                        adapter.setWeathers(weaInnerItemEntities);
                                                        adapter.notifyDataSetChanged();

                                                        getAQI(currentCity);

                                                        refreshLayout.setRefreshing(false);
                                                        initWeaInFragment();
                                                        setWeaMainAdapter();

                                                        int index = viewPager.getCurrentItem();
                                                        if (index == 0) {
                                                            setDressData(tiTemp);
                                                        } else {
                                                            dressText.setText("- -");
                                                        }
                                                        if ((weaInnerItemEntities.size()>0)) {
                                                            changeBc(weaInnerItemEntities.get(index).getWeather(), viewPager.getCurrentItem());
                                                        }
                                                        handler.sendEmptyMessage(273);
                                                        ultravioletText.setText(DataManager.getUV(ultravioletRay));
                                                        // Saves the corrected copy under key and writes the
                                                        // whole map to "weather.dat".
                                                        weatherMap.put(key, itemEntities);
                                                        ObjectSaveUtil.saveObject("weather.dat", weatherMap, WeatherInnerActivity.this);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Normal path: the list is rebuilt from every forecast
                                            // day, and the observed temperature is copied into
                                            // each entry, with a JSON "null" turned into "-".
                                            JSONObject currentObsObj = object.getJSONObject("current_observation");
                                            String temp_c = currentObsObj.getString("temp_c");
                                            if (temp_c.equals("null"))  temp_c = "-";
                                            tiTemp = currentObsObj.getString("feelslike_c");
                                            ultravioletRay = currentObsObj.getString("UV");

                                            if (object.has("location")) {
                                                JSONObject locationObj = object.getJSONObject("location");
                                                if (locationObj.has("lat")) lat = locationObj.getString("lat");
                                                if (locationObj.has("lon")) lon = locationObj.getString("lon");
                                                if (locationObj.has("wmo")) wmo = locationObj.getString("wmo");
                                            }
                                            JSONObject forecastObj = object.getJSONObject("forecast");
                                            JSONObject simpleforecastObj = forecastObj.getJSONObject("simpleforecast");
                                            JSONArray forecastdayObj = simpleforecastObj.getJSONArray("forecastday");

                                            if ( (forecastdayObj==null) || (forecastdayObj.length() < 1) ) {
                                                ToastUtil.showToast("服务器数据异常，请您稍后再试");
                                                refreshLayout.setRefreshing(false);
                                                cityZhezhao.setVisibility(View.GONE);
                                                return;
                                            } else {
                                                if (weaInnerItemEntities.size()>0) {
                                                    weaInnerItemEntities.clear();
                                                }
                                                for (int i = 0; i < forecastdayObj.length(); i++) {
                                                    JSONObject dateInfoObj = forecastdayObj.getJSONObject(i);
                                                    WeaInnerItemEntity entity = new WeaInnerItemEntity();
                                                    //设置当前温度
                                                    entity.setCurrentTemp(String.valueOf(temp_c + "°"));

                                                    String month = null,day = null;
                                                    if (dateInfoObj.has("date")) {
                                                        JSONObject dateObj = dateInfoObj.getJSONObject("date");
                                                        month = dateObj.getString("month");
                                                        day = dateObj.getString("day");
                                                        String year = dateObj.getString("year");
                                                        // Date is "M月D日" and dateTime "year/month/day"
                                                        // exactly as the service sends the numbers; onStart
                                                        // and the city-page staleness check compare dateTime
                                                        // with todayDate.
                                                        entity.setDate(String.valueOf(month + "月" + day + "日"));
                                                        entity.setDateTime(String.valueOf(year + "/" + month + "/" + day));
                                                    }

                                                    boolean has = dateInfoObj.has("high");
                                                    if (has) {
                                                        JSONObject highObj = dateInfoObj.getJSONObject("high");
                                                        String highCelsius = highObj.getString("celsius");

                                                        if (!highCelsius.equals("")) {
                                                            if (searchType.equals("观测") && (i == 0)) {
                                                                sendErrorCondition(sharedPreferences.getString("oldWeatherData",null), String.valueOf(lat+","+lon+" "+weaData),weatherNum);
                                                            }
                                                            entity.setHighTemp(String.valueOf(highCelsius + "°"));
                                                        } else {
                                                            // A missing high becomes "-". For day 0 a cached
                                                            // entry with the same date supplies its high; if the
                                                            // result still lacks "°", the raw response is stored
                                                            // as "oldWeatherData" and the station search starts.
                                                            entity.setHighTemp("-");

                                                            if (i == 0) {
                                                                List<WeaInnerItemEntity> entities = weatherMap.get(key);

                                                                if (entities != null) {
                                                                    for (int k=0;k<entities.size();k++) {
                                                                        if (entities.get(k).getDate().equals(entity.getDate())) {
                                                                            entity.setHighTemp(entities.get(k).getHighTemp());
                                                                        }
                                                                    }
                                                                }

                                                                if (entity.getHighTemp() == null || !entity.getHighTemp().contains("°")) {
                                                                    // 保存老数据
                                                                    editor.putString("oldWeatherData", String.valueOf(lat+","+lon+" "+weaData));
                                                                    editor.commit();
                                                                    doSearchWMOData(lat, lon, wmo, token, sourceId, key);
                                                                }
                                                            }
                                                        }
                                                    }

                                                    if (dateInfoObj.has("low")) {
                                                        JSONObject highObj = dateInfoObj.getJSONObject("low");
                                                        String lowCelsius = highObj.getString("celsius");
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

                                                    //设置风力风向
                                                    String windD, windP;
                                                    if (dateInfoObj.has("avewind")) {
                                                        JSONObject avewindObj = dateInfoObj.getJSONObject("avewind");
                                                        windP = avewindObj.getString("kph");
                                                        windD = avewindObj.getString("dir");
                                                        if (!windD.equals("")) {
                                                            entity.setWindD(String.valueOf(windD));
                                                        } else {
                                                            entity.setWindD(windD);
                                                        }
                                                        // Only an integer kph value is converted to a
                                                        // wind-power label; anything else is stored raw.
                                                        if ((!windP.equals("")) && (windP.matches("-?[0-9]+"))) {
                                                            entity.setWindP(DataManager.getWindPower((Integer.valueOf(windP))));
                                                        } else {
                                                            entity.setWindP(windP);
                                                        }
                                                    }

                                                    String weather = null;
                                                    if (dateInfoObj.has("conditions")) {
                                                        weather = dateInfoObj.getString("conditions");

                                                        entity.setWeather(dateInfoObj.getString("conditions"));
                                                    }


                                                    if (dateInfoObj.has("icon")) {
                                                        entity.setIcon(dateInfoObj.getString("icon"));
                                                    }


                                                    // The observed icon key is the icon URL's file name
                                                    // without extension, so ".../abc.gif" gives "abc";
                                                    // on day 0 an empty or "nt_" key falls back to that
                                                    // day's forecast icon.
                                                    String currentIconUrl = currentObsObj.getString("icon_url");
                                                    String currentIcon = currentIconUrl.substring(currentIconUrl.lastIndexOf("/")+1,currentIconUrl.lastIndexOf("."));
                                                    if ( (currentIcon == null) || (currentIcon != null && (currentIcon.equals("") || currentIcon.equals("nt_")) && i==0 )) {
                                                        currentIcon = entity.getIcon();
                                                    }
                                                    entity.setCurrentIcon(currentIcon);

                                                    String avehumidity;
                                                    if (dateInfoObj.has("avehumidity")) { //湿度
                                                        avehumidity = dateInfoObj.getString("avehumidity");
                                                        if (!avehumidity.equals("")) {
                                                            entity.setHumidity(String.valueOf("湿度" + avehumidity + "%"));
                                                        } else {
                                                            entity.setHumidity(avehumidity);
                                                        }
                                                    }

                                                    //setDateEn
                                                    if (month != null) {
                                                        entity.setDateEn(String.valueOf(month + "." + day));
                                                    }

                                                    entity.setTempRange(String.valueOf(entity.getHighTemp() + "/" + entity.getLowTemp()));
                                                    entity.setWindInfo(entity.getWindD() + " " + entity.getWindP());
                                                    //weather
                                                    if (weather != null) {
                                                        entity.setWeatherInfo(weather);
                                                    }
                                                    // UV and feels-like values come from the current
                                                    // observation, so they go on day 0 and are blank
                                                    // elsewhere.
                                                    if (i==0) {
                                                        entity.setUV(ultravioletRay);
                                                        entity.setTiTemp(tiTemp);
                                                    } else {
                                                        entity.setUV("");
                                                        entity.setTiTemp("");
                                                    }
                                                    // Each entity goes into both the cache copy and the
                                                    // displayed list.
                                                    itemEntities.add(entity);

                                                    weaInnerItemEntities.add(entity);
                                                }
                                            }
                                            // After the loop the adapter, fragments, pager,
                                            // dressing, background, indices and cache are
                                            // refreshed in the same order as on the observation
                                            // path.
                                            adapter.setMode(0);
                                            adapter.setWeathers(weaInnerItemEntities);
                                            adapter.notifyDataSetChanged();

                                            getAQI(currentCity);


                                            refreshLayout.setRefreshing(false);
                                            initWeaInFragment();
                                            setWeaMainAdapter();
                                            int index = viewPager.getCurrentItem();
                                            if (index == 0) {
                                                setDressData(tiTemp);
                                            } else {
                                                dressText.setText("- -");
                                            }
                                            if ((weaInnerItemEntities.size()>0)) {
                                                changeBc(weaInnerItemEntities.get(index).getWeather(), viewPager.getCurrentItem());
                                            }
                                            handler.sendEmptyMessage(273);
                                            ultravioletText.setText(DataManager.getUV(ultravioletRay));
                                            weatherMap.put(key, itemEntities);
                                            ObjectSaveUtil.saveObject("weather.dat", weatherMap, WeatherInnerActivity.this);
                                        }
                                    } catch (JSONException e) {
                                        // Bad JSON restores the pre-parse snapshot into the list
                                        // and shows a server-data toast; the cache is left
                                        // untouched.
                                        e.printStackTrace();
                                        weaInnerItemEntities.clear();
                                        weaInnerItemEntities.addAll(savedEntities);
                                        adapter.setWeathers(weaInnerItemEntities);
                                        adapter.notifyDataSetChanged();
                                        ToastUtil.showToast("服务器数据异常，请您稍后再试");
                                    }
                                }
                                break;
                        }
                        eventType = response.next();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The overlay stays visible while the first day's high is still "-", which covers
                // the time the station search runs.
                if ( (weaInnerItemEntities != null) && (weaInnerItemEntities.size() > 0) && (!weaInnerItemEntities.get(0).getHighTemp().equals("-")) ) {
                    cityZhezhao.setVisibility(View.GONE);

                } else {
                    cityZhezhao.setVisibility(View.VISIBLE);
                }
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a request failure the overlay is hidden, the Volley error message is shown as
                // a toast and the spinner stops.
                cityZhezhao.setVisibility(View.GONE);
                ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                refreshLayout.setRefreshing(false);
            }
        });
        requestQueue.add(request);
    }

    /**
     * 统计天气错误次数
     * @param times 次数
     */
    private void sendErrorCondition(String oldData, String newData, int times) {
        // The user id is the first comma-separated field of the stored "userInfo", else the device
        // UUID. The report carries old data, new location plus response and the retry count, with
        // a zero response code.
        String userId;
        if ( (getUserInfo() != null) && (getUserInfo().contains(",")) ) {
            userId = getUserInfo().split(",")[0];
        } else {
            userId = MyApplication.getMyApplication().getUUID();
        }
        int responseCode = 0;
        String responseData = "空";
        String data = "初始："+oldData+"\n"+" 观测点："+newData+"\n"+" 次数："+times;
        ErrorLogEntity errorLogEntity = ErrorEntityFactory.produceEntityByData(userId,"天气观测点获取",data,responseCode,responseData,0);
        NetWorkUtils.postErrorLog(requestQueue,errorLogEntity);
    }

    private String getUserInfo() {
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo",null);
    }

    /**
     * 按经纬度查询观测点的wmo编号，不同时改用新观测点重新获取天气，相同时偏移经纬度继续查询
     */
    private void doSearchWMOData(final String lat, final String lon, final String wmo, final String token, final String sourceId, final String key) {
        // Runs only when latitude, longitude and station id are all known; any null ends the
        // search with no request.
        if ((lat != null) && (lon != null) && (wmo != null)) {
            String loc = String.valueOf(lat + "," + lon);
            cityZhezhao.setVisibility(View.VISIBLE);
            String url = "http://service-host.example/service/sq/weather.asmx/Proxy?token="+token+"&sourceId="+sourceId+"&urlPart=/geolookup/q/"+loc+".json&culture=zh-cn";
            XMLRequest request = new XMLRequest(url, new Response.Listener<XmlPullParser>() {
                @Override
                public void onResponse(XmlPullParser response) {
                    try {
                        int eventType = response.getEventType();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    String nodeName0 = response.getName();
                                    if ("string".equals(nodeName0)) {
                                        String weaData = response.nextText();
                                        JSONObject object = new JSONObject(weaData);
                                        //解析数据
                                        String lat_new = lat;
                                        String lon_new = lon;
                                        String wmo_new = wmo;
                                        if (object.has("location")) {
                                            JSONObject locationObj = object.getJSONObject("location");
                                            if (locationObj.has("lat")) lat_new = locationObj.getString("lat");
                                            if (locationObj.has("lon")) lon_new = locationObj.getString("lon");
                                            if (locationObj.has("wmo")) wmo_new = locationObj.getString("wmo");
                                        }

                                        // Station changed: weatherCount becomes half of
                                        // weatherConstant. If the last step was the first 0.02
                                        // shift, that half is 0.01 and the forecast is fetched
                                        // from the new location with mode 1 and "观測"; otherwise
                                        // the constant restarts at 0.01, doubles to 0.02 and the
                                        // search shifts again.
                                        if (!wmo.equals(wmo_new)) {
                                            //减掉1/2
                                            weatherCount = weatherConstant / 2;
                                            if (weatherCount != 0.01) {
                                                weatherConstant = 0.01;

                                                if (!(TextUtils.isEmpty(lat_new)) && !(TextUtils.isEmpty(lon_new))) {
                                                    double latValue = Double.valueOf(lat_new);
                                                    double lonValue = Double.valueOf(lon_new);
                                                    weatherConstant = weatherConstant * 2;
                                                    weatherNum ++;
                                                    latValue = latValue + weatherCount + weatherConstant;
                                                    lonValue = lonValue + weatherCount + weatherConstant;

                                                    // The search stops once weatherCount plus
                                                    // weatherConstant reaches 1, without fetching.
                                                    if (weatherCount + weatherConstant < 1) {
                                                        doSearchWMOData(String.valueOf(latValue), String.valueOf(lonValue), wmo, token, sourceId, key);
                                                    }
                                                }
                                            } else {
                                                getWeatherItemNet(String.valueOf(lat_new + "," + lon_new),1,"观测", key);
                                            }


                                        } else {
                                            // Same station: double the step and shift both
                                            // coordinates by weatherCount plus the new step. With
                                            // weatherCount 0, weatherConstant runs 0.02, 0.04 up
                                            // to 0.64, and 1.28 ends the search; a station change
                                            // seen while it is 0.02 leads to the fetch.
                                            if (!(TextUtils.isEmpty(lat_new)) && !(TextUtils.isEmpty(lon_new))) {
                                                double latValue = Double.valueOf(lat_new);
                                                double lonValue = Double.valueOf(lon_new);
                                                weatherConstant = weatherConstant * 2;
                                                weatherNum ++;
                                                latValue = latValue + weatherCount + weatherConstant;
                                                lonValue = lonValue + weatherCount + weatherConstant;

                                                if (weatherCount + weatherConstant < 1) {
                                                    doSearchWMOData(String.valueOf(latValue), String.valueOf(lonValue), wmo, token, sourceId, key);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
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
                    // A failed lookup only hides the overlay, which ends the search.
                    cityZhezhao.setVisibility(View.GONE);
                }
            });
            requestQueue.add(request);

        }
    }

    private void initDefaultWeaInnerItem() {
        // Ten blank entries; dateTime, observed icon, UV and feels-like stay unset, so the
        // item-click guard treats the list as not loaded.
        for (int i=0;i<10;i++) {
            WeaInnerItemEntity entityOne = new WeaInnerItemEntity();
            entityOne.setAirQ("");
            entityOne.setDate("");
            entityOne.setHighTemp("");
            entityOne.setIcon("");
            entityOne.setLowTemp("");
            entityOne.setWeather("");
            entityOne.setWeek("");
            entityOne.setWindD("");
            entityOne.setWindP("");
            weaInnerItemEntities.add(entityOne);
        }
    }

    //-------------------------------------以下是一些生命周期的调用---------------------------------------------------------

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterReceiver(myReceiver);
        // Leaving for the city manager forgets the shown city so onStart rebuilds the city pages;
        // otherwise the shown city is kept in both currentCity and innerCity for onStart and
        // onResume.
        if (isToCityActivity) {
            innerCity = null;
            isToCityActivity = false;
        } else {
            if (cityLay.getVisibility() == View.GONE) {
                currentCity = cityList.get(cityViewPager.getCurrentItem());
                innerCity = cityList.get(cityViewPager.getCurrentItem());
            } else {
                currentCity = cityName.getText().toString();
                innerCity = cityName.getText().toString();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate only when the launch entity has no city.
        outState.putString("city", city);
        outState.putInt("type", type);
        outState.putInt("dateIndex", dateIndex);
        outState.putBoolean("isShouldRequest",isShouldRequest);
    }

    //分享操作
    public void shareMsg(){
        // Screenshots the window from the decor view's drawing cache, crops off the status bar
        // height taken from the visible frame, and offers the image through a share chooser.
        View view = getWindow().getDecorView();
        view.buildDrawingCache();
        Rect rect = new Rect();//定义一个矩形区域，用来存储状态栏区域的大小
        view.getWindowVisibleDisplayFrame(rect);
        int statusBarHeights = rect.top;

        Display display = getWindowManager().getDefaultDisplay();//获取屏幕的宽和高
        int widths = display.getWidth();
        int heights = display.getHeight();
        view.setDrawingCacheEnabled(true);
        // Rows start at statusBarHeights and span the display height minus it, so the cache must
        // be at least the display size.
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeights, widths, heights - statusBarHeights);
        String imgPath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //检查手机内存卡是否存在，并且可以进行读写
            File root = Environment.getExternalStorageDirectory(); //获取存储卡的目录
            mdir = new File(root, "ShiQi/shot");

            // On API 23 and above a missing storage permission triggers a request with code 0 and
            // stops here; onRequestPermissionsResult retries through message 819.
            if (Build.VERSION.SDK_INT >= 23) {// 针对6.0做专门的权限兼容
                int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    view.destroyDrawingCache();
                    return;
                } else {
                    if (!mdir.exists()) {
                        mdir.mkdirs();
                    }
                }
            } else {
                if (!mdir.exists()){
                    mdir.mkdirs();
                }
            }

            // Writes to the same file name each time, replacing the previous shot.
            File file = new File(mdir + "/shot.png");// 截取图片的名称是shot.png，而且用png的高保真格式
            imgPath = file.getPath();
            try {
                fos = new FileOutputStream(file);
                if (fos != null) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any write or close failure clears imgPath so the share falls back to text only.
                imgPath = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        imgPath = null;
                    }
                }
            }
        }
        view.destroyDrawingCache();

        // Without an image the intent is plain text; with one, a file Uri is attached as the
        // stream.
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // purely text
        } else {
            File f = new File(imgPath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/png");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "时气APP分享");
        intent.putExtra(Intent.EXTRA_TEXT, "时气APP截图分享");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "主页分享"));
    }

    /**
     * Runs queued work on the main thread and holds the activity through a weak reference, so a
     * pending message does not keep it reachable.
     */
    static class MyHandler extends Handler {
        WeakReference<WeatherInnerActivity> mActivity;

        MyHandler(WeatherInnerActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WeatherInnerActivity theActivity = mActivity.get();
            // 257 refreshes the shown city, 273 finishes a load by stopping the spinner and, when
            // the list has entries, recomputing the indices and publishing the list, and 819
            // retries the share.
            if (msg.what == 257) {
                theActivity.setDownRefresh();
            }
            if (msg.what == 273) {
                theActivity.refreshLayout.setRefreshing(false);
                if (theActivity.weaInnerItemEntities.size()>0) {
                    theActivity.setIndexData();
                    theActivity.setUltravioletData();
                    theActivity.setLimitNumData();
                    MyApplication.getMyApplication().setIsUpdated(true);
                    MyApplication.getMyApplication().setWeaInnerItemEntities(theActivity.weaInnerItemEntities);
                }

            }
            if (msg.what == 819) {
                theActivity.shareMsg();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A header tap marks the shown city to be forgotten in onStop and opens the city
            // manager with request code 1.
            case R.id.city_name:
                isShouldRequest = true;
                setToCityActivity();
                Intent it = new Intent(WeatherInnerActivity.this, CityManagerActivity.class);
                startActivityForResult(it, 1);
                break;
            case R.id.car_wash_lay:
                // Each index tile opens its detail screen with the selected day index and request
                // code 2.
                Intent carWashIntent = new Intent(WeatherInnerActivity.this, CarWashActivity.class);
                carWashIntent.putExtra("index",viewPager.getCurrentItem());
                startActivityForResult(carWashIntent, 2);
                break;
            case R.id.dress_lay:
                Intent dressIntent = new Intent(WeatherInnerActivity.this, DressActivity.class);
                dressIntent.putExtra("index",viewPager.getCurrentItem());
                startActivityForResult(dressIntent, 2);
                break;
            case R.id.limit_num_lay:
                Intent limitIntent = new Intent(WeatherInnerActivity.this, LimitActivity.class);
                limitIntent.putExtra("index",viewPager.getCurrentItem());
                startActivityForResult(limitIntent, 2);
                break;
            case R.id.ultraviolet_ray_lay:
                Intent ultravioletRayIntent = new Intent(WeatherInnerActivity.this, UltravioletRayActivity.class);
                ultravioletRayIntent.putExtra("index",viewPager.getCurrentItem());
                startActivityForResult(ultravioletRayIntent, 2);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Result 0 carries a city name that becomes both the header text and the main city;
            // result 3 sets type to that city's position in cityList, or -1 when absent.
            if (resultCode == 0) { //回传定位的城市
                cityName.setText(data.getStringExtra("city"));
                MyApplication.getMyApplication().setMainCity(data.getStringExtra("city"));
            }
            if (resultCode == 3) {//多个城市
                String city = data.getStringExtra("cityName");
                type = cityList.indexOf(city);
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: //判断存储相关的权限
                // Request 0 is the storage permission from shareMsg; when granted the directory is
                // created and the share is retried through message 819.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!mdir.exists()){
                        mdir.mkdirs();
                    }
                    handler.sendEmptyMessage(819);
                } else {
                    ToastUtil.showToast("您未授予该权限");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns result code 2 like the back button, also recording the city page index,
            // or -1 in header mode, and consumes the key.
            Intent intent = new Intent();
            TenDaysWeatherEntity entity = new TenDaysWeatherEntity();
            if (cityViewPager.getVisibility() == View.VISIBLE) {
                entity.setCity(cityList.get(cityViewPager.getCurrentItem()));
                entity.setIndex(cityViewPager.getCurrentItem());
            } else {
                entity.setCity(cityName.getText().toString());
                entity.setIndex(-1);
            }
            entity.setIsShouldRequest(false);
            entity.setWeaInnerItemEntities(weaInnerItemEntities);
            entity.setDateIndex(viewPager.getCurrentItem());
            intent.putExtra("entity", entity);
            setResult(2, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read by setWeaMainAdapter so responses arriving later do not replace the pager adapter.
        isDestory = true;
    }

    //设置是否需要刷新
    public void setShouldeRequest() {
        // Re-enables loading in the city pager's delayed page handler.
        isShouldRequest = true;
    }

    //判断是否跳转到CityActivity
    public void setToCityActivity() {
        // Makes the next onStop forget the shown city.
        isToCityActivity = true;
    }
    /**
     * 广播接收网络状态是否变化
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //获得连接状态对象
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            // Any non-null active network counts as online; a change from offline sends message
            // 257 once, and a null network marks offline so the next return triggers again.
            NetworkInfo activeInfo = manager.getActiveNetworkInfo();
            //获得网络状态对象(需要权限)
            if (activeInfo != null) {
                //网络连接状况
                if (!isNetConnect) {
                    handler.sendEmptyMessage(257);
                    isNetConnect = true;
                }
            } else {
                //断网状况
                isNetConnect = false;
            }
        }
    }

    private void getAQI(String city) {
        // A null city does nothing. Otherwise the name is cut before its first "市", then "县", then
        // "区", so "杭州市" gives "杭州", and that short name keys the cache.
        if (city != null) {

            if (city.contains("市")) {
                city = city.split("市")[0];
            }
            if (city.contains("县")) {
                city = city.split("县")[0];
            }
            if (city.contains("区")) {
                city = city.split("区")[0];
            }
            final String cityName = city;
            Map<String, String> aqiMap = ObjectSaveUtil.getAqi(this);
            String value = aqiMap.get(cityName);
            // Cached values are "timestamp,aqi"; one younger than 10 minutes, 600000 ms, is reused
            // without a request.
            if (value != null) { //判断是否已经获取到数据并且时间不超过10分钟
                String[] values = value.split(",");
                Date cityDate = DateFormatUtil.paraseDate(values[0], "yyyy-MM-dd HH:mm:ss");
                long now = new Date().getTime();
                if ( (now - cityDate.getTime()) <= 10 * 60 * 1000) {
                    int num = Integer.valueOf(values[1]);
                    // The adapter receives today's date as M/d with the value; -1 is passed
                    // whenever the request or parsing fails.
                    adapter.setAqi(DateFormatUtil.getCurDateFormat("M/d"), num);
                    return;
                }
            }
            // The request uses the shortened name; the JSON must hold retData.aqi as an integer.
            RequestUtil.getAqi(city, new OnResponse<XmlPullParser>() {
                @Override
                public void onResponse(XmlPullParser xmlPullParser) {
                    String json = ParseXMLUtil.paraseString(xmlPullParser);
                    if (json == null) {
                        adapter.setAqi(DateFormatUtil.getCurDateFormat("M/d"), -1);
                    } else {
                        try {
                            JSONObject object = new JSONObject(json);
                            JSONObject retData = object.getJSONObject("retData");
                            int num = retData.getInt("aqi");
                            // The cache is read again before writing so entries stored since the
                            // age check are kept.
                            Map<String, String> aqiMap = ObjectSaveUtil.getAqi(WeatherInnerActivity.this);
                            aqiMap.put(cityName, DateFormatUtil.getCurDateFormat("yyyy-MM-dd HH:mm:ss") + "," + num);
                            ObjectSaveUtil.putAqi(aqiMap, WeatherInnerActivity.this);
                            adapter.setAqi(DateFormatUtil.getCurDateFormat("M/d"), num);
                        } catch (Exception e) {
                            e.printStackTrace();
                            adapter.setAqi(DateFormatUtil.getCurDateFormat("M/d"), -1);
                        }
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    adapter.setAqi(DateFormatUtil.getCurDateFormat("M/d"), -1);
                }
            });
        }
    }
}
