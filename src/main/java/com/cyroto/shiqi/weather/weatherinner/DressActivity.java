/*
 * Shows a ten-day weather detail screen for the app's main city. There is one selectable cell per
 * forecast day, plus the temperature, wind, conditions, sunrise and sunset times, an air-quality
 * icon for today and a clothing hint derived from the feels-like temperature. On creation it reads
 * cached forecasts from "weather.dat" and sun times from "sunTime.dat". When either cache has
 * nothing for the city, it calls getData, which fetches the forecast through Volley and the sun
 * times through an AsyncTask and then refreshes the panel. Tapping a cell redraws the panel from
 * the two shared lists, or refetches through MyHandler when they are empty. The share button
 * captures the window to a PNG on external storage and opens a send chooser, asking for the
 * storage permission first on API 23 and later.
 */
package com.cyroto.shiqi.weather.weatherinner;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.OnResponse;
import com.cyroto.shiqi.network.RequestUtil;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.util.DateFormatUtil;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.ParseXMLUtil;
import com.cyroto.shiqi.util.StringHandleUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.util.request.XMLRequest;
import com.cyroto.shiqi.weather.entity.IndexTimeEntity;
import com.cyroto.shiqi.weather.entity.WeaInnerItemEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity is its own click listener, so all ten day cells share onClick, which switches on
 * the tapped cell's view id.
 */
public class DressActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Volley queue taken from the application object; getData adds its forecast request here.
     */
    private RequestQueue requestQueue;
    private ImageView one, two, three, four, five, six, seven, eight, nine, ten, aqi, locIcon, shareBtn;
    private RelativeLayout oneLay, twoLay, threeLay, fourLay, fiveLay, sixLay, sevenLay, eightLay, nineLay, tenLay;
    private HorizontalScrollView scrollView;
    /**
     * Screen width in pixels, read in onCreate before initView runs; each day cell is a third of
     * it, and the scroll offset to the selected day is computed from it.
     */
    private int width;
    /**
     * Output stream for the screenshot, opened and closed within a single shareMsg call.
     */
    private FileOutputStream fos = null;
    /**
     * Screenshot folder ShiQi/shot under external storage; shareMsg sets it, and
     * onRequestPermissionsResult reuses it to create the folder after a grant.
     */
    private File mdir = null;
    private TextView temp, wind, weather, city, feel, currentTemp, sun;
    private TextView oneTxt, twoTxt, threeTxt, fourTxt, fiveTxt, sixTxt, sevenTxt, eightTxt, nineTxt, tenTxt;
    /**
     * Forecast for the current city, one entry per day in order, with position 0 being today; the
     * panel and onClick read positions 0 to 9, so a filled list is expected to hold ten days.
     */
    private List<WeaInnerItemEntity> weaInnerItemEntities;
    /**
     * Sunrise and sunset entries, one per day in the same order as the forecast list; getTimeNet
     * replaces the whole list when a fetch succeeds.
     */
    private List<IndexTimeEntity> indexTimeEntities;
    /**
     * City name taken from the application's main city in initView; it keys the forecast and
     * sun-time caches and the AQI lookup.
     */
    private String currentCity;
    /**
     * Selected day, 0 meaning today, read from the "index" intent extra.
     */
    private int index;
    /**
     * Indicator images in day order, so position i belongs to day i; showIndicator walks this
     * list.
     */
    private List<ImageView> indicators;
    /**
     * Carries refetch and share requests back onto this activity; see MyHandler.
     */
    private MyHandler handler;

    /**
     * Order matters here: the sun-time map must be loaded before initView reads it, and initView
     * must run before getAQI because it sets currentCity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dress);
        // The screen width is needed before initView, which sizes the day cells from it.
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        // The default of 0 selects today when the caller sends no "index" extra.
        index = getIntent().getIntExtra("index", 0);
        // Must run before initView, which looks up this city's cached sun times in sunTimeMap.
        sunTimeMap = getSunTimeMap(sunTimeMap);
        initView();
        // Runs after initView because currentCity is only set there; the icon can appear only when
        // index is 0.
        getAQI(currentCity, index);
        // Posted to the scroll view's queue, so the scroll runs after onCreate returns rather than
        // before the strip is laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Moves the selected cell to the left edge. Each cell is width/3 wide plus one
                // R.dimen.one gap, so on a 1080-pixel screen with index 2 the offset is 360*2 plus
                // two gaps.
                scrollView.scrollTo(width / 3 * index + (int) getResources().getDimension(R.dimen.one) * index, 0);
            }
        });
        // Converts the day number into its indicator view id and shows only that indicator.
        showIndicator(getViewIdByIndex(index));

        // Both caches must hold data for the city; otherwise the whole panel is fetched from the
        // network for the selected day.
        if (weaInnerItemEntities.size() > 0 && indexTimeEntities.size() > 0) {
            // Today shows the observed temperature in the large text; any other day shows its
            // high/low range there instead.
            if (index == 0) {
                currentTemp.setText(String.valueOf(weaInnerItemEntities.get(0).getCurrentTemp()));
            } else {
                currentTemp.setText(String.valueOf(weaInnerItemEntities.get(index).getTempRange()));
            }
            temp.setText(weaInnerItemEntities.get(index).getTempRange());
            wind.setText(weaInnerItemEntities.get(index).getWindInfo());
            weather.setText(weaInnerItemEntities.get(index).getWeatherInfo());
            // Labels the ten cells with their "month.day" text, reading positions 0 to 9.
            oneTxt.setText(weaInnerItemEntities.get(0).getDateEn());
            twoTxt.setText(weaInnerItemEntities.get(1).getDateEn());
            threeTxt.setText(weaInnerItemEntities.get(2).getDateEn());
            fourTxt.setText(weaInnerItemEntities.get(3).getDateEn());
            fiveTxt.setText(weaInnerItemEntities.get(4).getDateEn());
            sixTxt.setText(weaInnerItemEntities.get(5).getDateEn());
            sevenTxt.setText(weaInnerItemEntities.get(6).getDateEn());
            eightTxt.setText(weaInnerItemEntities.get(7).getDateEn());
            nineTxt.setText(weaInnerItemEntities.get(8).getDateEn());
            tenTxt.setText(weaInnerItemEntities.get(9).getDateEn());
            // Rise and set times carry a "T" separator; the text after it is cut to five
            // characters, so "…T06:12:00" becomes "06:12" and the label reads like "06:12/18:45".
            sun.setText(String.valueOf(indexTimeEntities.get(index).getRiseTime().split("T")[1].substring(0, 5) + "/" + indexTimeEntities.get(index).getSetTime().split("T")[1].substring(0, 5)));
            // Feels-like temperature; only today's entry carries a real value, and later days hold
            // "- -".
            String body_temprature = weaInnerItemEntities.get(index).getTiTemp();
            setDressData(body_temprature);
        } else {
            // Passes the search form of the name as the query and the sun-time key, and the raw
            // name as the key for the high-temperature fallback in the forecast cache.
            getData(StringHandleUtil.getSearchStr(currentCity, getApplicationContext()), index, currentCity);
        }
    }

    /**
     * Binds the views, loads the forecast cache and picks this city's cached lists; it also sets
     * currentCity, so anything that reads the city has to run after it.
     */
    private void initView() {
        // Loaded first because the list lookup at the end of this method reads it.
        weatherMap = getWeatherMap(weatherMap);
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        // The handler holds this activity only weakly.
        handler = new MyHandler(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Navigating up returns result code 3 with the displayed city name, the same result the
        // back key gives in onKeyDown.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("cityName", city.getText());
                setResult(3, intent);
                finish();
            }
        });
        // Horizontal strip holding the ten day cells; onCreate scrolls it to the selected day.
        scrollView = (HorizontalScrollView) findViewById(R.id.bottom_list);
        one = (ImageView) findViewById(R.id.img_one);
        two = (ImageView) findViewById(R.id.img_two);
        three = (ImageView) findViewById(R.id.img_three);
        four = (ImageView) findViewById(R.id.img_four);
        five = (ImageView) findViewById(R.id.img_five);
        six = (ImageView) findViewById(R.id.img_six);
        seven = (ImageView) findViewById(R.id.img_seven);
        eight = (ImageView) findViewById(R.id.img_eight);
        nine = (ImageView) findViewById(R.id.img_nine);
        ten = (ImageView) findViewById(R.id.img_ten);
        oneLay = (RelativeLayout) findViewById(R.id.today);
        twoLay = (RelativeLayout) findViewById(R.id.tomorrow);
        threeLay = (RelativeLayout) findViewById(R.id.after_tomorrow);
        fourLay = (RelativeLayout) findViewById(R.id.four);
        fiveLay = (RelativeLayout) findViewById(R.id.five);
        sixLay = (RelativeLayout) findViewById(R.id.six);
        sevenLay = (RelativeLayout) findViewById(R.id.seven);
        eightLay = (RelativeLayout) findViewById(R.id.eight);
        nineLay = (RelativeLayout) findViewById(R.id.nine);
        tenLay = (RelativeLayout) findViewById(R.id.ten);
        // One LayoutParams object, taken from the first cell and set to a third of the screen
        // width, is given to all ten cells, so exactly three cells span the screen.
        ViewGroup.LayoutParams lp = oneLay.getLayoutParams();
        lp.width = width / 3;
        oneLay.setLayoutParams(lp);
        twoLay.setLayoutParams(lp);
        threeLay.setLayoutParams(lp);
        fourLay.setLayoutParams(lp);
        fiveLay.setLayoutParams(lp);
        sixLay.setLayoutParams(lp);
        sevenLay.setLayoutParams(lp);
        eightLay.setLayoutParams(lp);
        nineLay.setLayoutParams(lp);
        tenLay.setLayoutParams(lp);
        oneLay.setOnClickListener(this);
        twoLay.setOnClickListener(this);
        threeLay.setOnClickListener(this);
        fourLay.setOnClickListener(this);
        fiveLay.setOnClickListener(this);
        sixLay.setOnClickListener(this);
        sevenLay.setOnClickListener(this);
        eightLay.setOnClickListener(this);
        nineLay.setOnClickListener(this);
        tenLay.setOnClickListener(this);
        // Only the first indicator starts visible; onCreate then calls showIndicator for the
        // selected day.
        two.setVisibility(View.GONE);
        three.setVisibility(View.GONE);
        four.setVisibility(View.GONE);
        five.setVisibility(View.GONE);
        six.setVisibility(View.GONE);
        seven.setVisibility(View.GONE);
        eight.setVisibility(View.GONE);
        nine.setVisibility(View.GONE);
        ten.setVisibility(View.GONE);
        // The order of this list must match the day positions and getViewIdByIndex.
        indicators = new ArrayList<>();
        indicators.add(one);
        indicators.add(two);
        indicators.add(three);
        indicators.add(four);
        indicators.add(five);
        indicators.add(six);
        indicators.add(seven);
        indicators.add(eight);
        indicators.add(nine);
        indicators.add(ten);
        // The first three labels use bottom_text ids and the rest use top_text ids; the assignment
        // order still runs from day 0 to day 9.
        oneTxt = (TextView) findViewById(R.id.bottom_text_one);
        twoTxt = (TextView) findViewById(R.id.bottom_text_two);
        threeTxt = (TextView) findViewById(R.id.bottom_text_three);
        fourTxt = (TextView) findViewById(R.id.top_text_four);
        fiveTxt = (TextView) findViewById(R.id.top_text_five);
        sixTxt = (TextView) findViewById(R.id.top_text_six);
        sevenTxt = (TextView) findViewById(R.id.top_text_seven);
        eightTxt = (TextView) findViewById(R.id.top_text_eight);
        nineTxt = (TextView) findViewById(R.id.top_text_nine);
        tenTxt = (TextView) findViewById(R.id.top_text_ten);
        temp = (TextView) findViewById(R.id.temp);
        feel = (TextView) findViewById(R.id.feel);
        currentTemp = (TextView) findViewById(R.id.current_temp);
        weather = (TextView) findViewById(R.id.weather);
        wind = (TextView) findViewById(R.id.wind);
        city = (TextView) findViewById(R.id.city);
        sun = (TextView) findViewById(R.id.sun);
        locIcon = (ImageView) findViewById(R.id.loc_icon);
        shareBtn = (ImageView) findViewById(R.id.share);
        aqi = (ImageView) findViewById(R.id.aqi);
        currentCity = MyApplication.getMyApplication().getMainCity();
        // When the application has no main city, the title and the location icon are left as laid
        // out.
        if (currentCity != null) {
            // The location icon marks the main city when it equals the city the application
            // reports as current.
            if (currentCity.equals(MyApplication.getMyApplication().getCurrentCity())) {
                locIcon.setVisibility(View.VISIBLE);
            } else {
                locIcon.setVisibility(View.GONE);
            }
            city.setText(currentCity);
        }
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps do not start several captures; onResume enables it
                // again.
                shareBtn.setClickable(false);
                Toast.makeText(DressActivity.this, "正在创建分享...", Toast.LENGTH_LONG).show();
                // The capture runs 100 ms later on the UI thread, after the toast has been queued.
                shareBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareMsg();
                    }
                }, 100);
            }
        });
        // The forecast cache is tried first by the raw city name and then by its search form; an
        // empty list makes onCreate fetch from the network.
        weaInnerItemEntities = weatherMap.get(currentCity);
        if (weaInnerItemEntities == null) {
            weaInnerItemEntities = weatherMap.get(StringHandleUtil.getSearchStr(currentCity, getApplicationContext()));
        }
        if (weaInnerItemEntities == null) {
            weaInnerItemEntities = new ArrayList<>();
        }
        // Sun times are cached only under the search form of the name, which is the key
        // getTimeData writes.
        indexTimeEntities = sunTimeMap.get(StringHandleUtil.getSearchStr(currentCity, getApplicationContext()));
        // 缓存的日出日落不是从今天开始时重新获取
        if (indexTimeEntities == null || (indexTimeEntities.size() > 0 && !indexTimeEntities.get(0).getRiseTime()
                .startsWith(DateFormatUtil.getCurDateFormat("yyyy-MM-dd")))) {
            indexTimeEntities = new ArrayList<>();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the share button that the share click disabled.
        shareBtn.setClickable(true);
    }
    /**
     * Forecast cache keyed by city name, each value a day-ordered list; getWeatherMap fills it
     * from "weather.dat".
     */
    private HashMap<String, List<WeaInnerItemEntity>> weatherMap = null;
    /**
     * Returns the map stored in "weather.dat", or a new empty map when reading yields null; the
     * argument is only overwritten, and the file is read twice when it exists.
     */
    private HashMap<String, List<WeaInnerItemEntity>> getWeatherMap(HashMap<String, List<WeaInnerItemEntity>> weatherMap) {
        if (null == ObjectSaveUtil.readObject("weather.dat", MyApplication.getMyApplication())) {
            weatherMap = new HashMap<>();
        } else {
            weatherMap = ObjectSaveUtil.readObject("weather.dat", MyApplication.getMyApplication());
        }
        return weatherMap;
    }
    /**
     * Sun-time cache keyed by the search form of the city name; it is written back to
     * "sunTime.dat" after each successful fetch.
     */
    private HashMap<String, List<IndexTimeEntity>> sunTimeMap = null;

    /**
     * Tests for the file with readObject but loads it with readTimeObject, the reader paired with
     * the saveTimeObject call in getTimeData; a null result yields a new empty map.
     */
    private HashMap<String, List<IndexTimeEntity>> getSunTimeMap(HashMap<String, List<IndexTimeEntity>> sunTimeMap) {
        if (null == ObjectSaveUtil.readObject("sunTime.dat", this)) {
            sunTimeMap = new HashMap<>();
        } else {
            sunTimeMap = ObjectSaveUtil.readTimeObject("sunTime.dat", this);
        }
        return sunTimeMap;
    }

    /**
     * Shows the air-quality icon only for today (index 0). It uses a per-city cached value while
     * that value is under ten minutes old, and otherwise fetches a fresh one and caches it.
     */
    private void getAQI(String city, final int index) {
        if (city != null) {
            // Keeps the text before the first suffix, so "北京市" becomes "北京" and "朝阳区" becomes
            // "朝阳"; the three checks run in order, each on the already cut name.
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
            // Cached values are strings of the form "yyyy-MM-dd HH:mm:ss,aqi", keyed by the
            // stripped city name.
            Map<String, String> aqiMap = ObjectSaveUtil.getAqi(this);
            String value = aqiMap.get(cityName);
            if (value != null) {
                String[] values = value.split(",");
                // 时间缓存, 超过10分钟就不使用缓存
                Date date = DateFormatUtil.paraseDate(values[0], "yyyy-MM-dd HH:mm:ss");
                // 600000 ms is ten minutes: an entry saved at 10:00:00 is used until 10:10:00 and
                // refetched after that.
                if (new Date().getTime() - date.getTime() <= 600000L) {
                    int num = Integer.valueOf(values[1]);
                    // DataManager maps the index value to a drawable id; a non-positive id hides
                    // the icon.
                    int id = DataManager.getAqi(num);
                    if (id > 0 && index == 0) {
                        aqi.setVisibility(View.VISIBLE);
                        aqi.setImageResource(id);
                    } else {
                        aqi.setVisibility(View.GONE);
                    }
                    // Returns early, so a fresh cache entry causes no request; a stale or missing
                    // one falls through to the fetch below.
                    return;
                }
            }
            // The XML response wraps JSON text, which ParseXMLUtil extracts.
            RequestUtil.getAqi(cityName, new OnResponse<XmlPullParser>() {
                @Override
                public void onResponse(XmlPullParser response) {
                    String json = ParseXMLUtil.paraseString(response);
                    if (json == null) {
                        // When no JSON is found, a fixed drawable is set and the icon's visibility
                        // is left unchanged.
                        aqi.setImageResource(R.drawable.you);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // The value is read as an int from retData.aqi; a missing key throws
                            // and is handled by the catch below.
                            JSONObject retDataObj = jsonObject.getJSONObject("retData");
                            int num = retDataObj.getInt("aqi");
                            // The map is re-read from storage, this city's entry is added, and the
                            // whole map is written back.
                            Map<String, String> aqiMap = ObjectSaveUtil.getAqi(DressActivity.this);
                            // Stores the current time and the value joined by a comma, e.g.
                            // "yyyy-MM-dd 10:00:00,85", which is the form the cache check splits.
                            aqiMap.put(cityName, DateFormatUtil.getCurDateFormat("yyyy-MM-dd HH:mm:ss") + "," + num);
                            ObjectSaveUtil.putAqi(aqiMap, DressActivity.this);
                            int id = DataManager.getAqi(num);
                            if (id > 0 && index == 0) {
                                aqi.setVisibility(View.VISIBLE);
                                aqi.setImageResource(id);
                            } else {
                                aqi.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            aqi.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // A network error hides the icon.
                    aqi.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns result code 3 with the city name, matching the toolbar's up action, and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("cityName", city.getText());
            setResult(3, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置着装指数
     *
     * @param body_temprature 体感温度
     */
    private void setDressData(String body_temprature) {
        // The hint text comes from DataManager.getDress, which is given the feels-like value as
        // text, such as "12".
        feel.setText(DataManager.getDress(body_temprature));
    }

    /**
     * 从网络中获取数据更新ui
     *
     * @param current 查询用的城市名
     * @param day     哪天
     * @param key     缓存中的城市名
     */
    public void getData(String current, final int day, final String key) {
        // The same token goes into both the forecast request and the sun-time request.
        final String token = MyApplication.getMyApplication().getUUID();
        // Sun times are fetched on an AsyncTask, in parallel with the forecast request built
        // below.
        getTimeData(current, day);
        String url = null;
        // The list may be the same object held in weatherMap, so clearing it also empties that
        // in-memory entry; the high-temperature fallback below therefore re-reads the file.
        if (weaInnerItemEntities.size() != 0) {
            weaInnerItemEntities.clear();
        }
        // Coordinates from the local database are tried first; otherwise a lookup by name, with
        // any " (…)" suffix removed, supplies the query part; if both fail, url stays null.
        String loc = StringHandleUtil.getSearchLon(current, MyApplication.getMyApplication().getDbManager());
        if (loc != null && !loc.trim().equals("")) {
            url = "http://weather-api.example/service/sq/weather.asmx/Proxy?token=" + token + "&sourceId=1&urlPart=/geolookup/conditions/forecast10day/q/" + loc + ".json&culture=zh-cn";
        } else {
            // For example, "X (Y)" is looked up as "X".
            String qwzLoc = StringHandleUtil.getSearchQwz(current.contains(" (") ? current.split(" \\(")[0] : current, MyApplication.getMyApplication().getDbManager());
            if (qwzLoc != null) {
                url = "http://weather-api.example/service/sq/weather.asmx/Proxy?token=" + token + "&sourceId=1&urlPart=/geolookup/conditions/forecast10day/q/" + qwzLoc + ".json&culture=zh-cn";
            }
        }
        // The response is XML with a "string" element whose text is the JSON forecast.
        XMLRequest request = new XMLRequest(url,
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser response) {
                        // The XML is walked event by event; only a START_TAG named "string" does
                        // any work.
                        try {
                            int eventType = response.getEventType();
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                switch (eventType) {
                                    //从xml开始解析
                                    case XmlPullParser.START_DOCUMENT:
                                        break;
                                    case XmlPullParser.START_TAG:
                                        String nodeName = response.getName();
                                        if ("string".equals(nodeName)) {
                                            // nextText reads the element's text and leaves the
                                            // parser on its end tag, so the next() call at the
                                            // bottom moves past it.
                                            String weaData = response.nextText();
                                            try {
                                                JSONObject object = new JSONObject(weaData);
                                                JSONObject currentObsObj = object.getJSONObject("current_observation");
                                                // The literal text "null" is replaced with "-", so
                                                // the current temperature then shows as "-°".
                                                String crtTemp = currentObsObj.getString("temp_c");
                                                if (crtTemp.equals("null")) {
                                                    crtTemp = "-";
                                                }
                                                // 体感温度
                                                String tiTemp = currentObsObj.getString("feelslike_c");
                                                // Today's UV index, kept only on the first entry.
                                                String sunline = currentObsObj.getString("UV");
                                                String ultravioletRay = sunline;
                                                // forecast.simpleforecast.forecastday holds one
                                                // object per day, with index 0 being today.
                                                JSONObject forecastObj = object.getJSONObject("forecast");
                                                JSONObject simpleforecastObj = forecastObj.getJSONObject("simpleforecast");
                                                JSONArray forecastdayObj = simpleforecastObj.getJSONArray("forecastday");
                                                // 解析十天的数据
                                                for (int i = 0; i < forecastdayObj.length(); i++) {
                                                    JSONObject dateInfoObj = forecastdayObj.getJSONObject(i);
                                                    WeaInnerItemEntity entity = new WeaInnerItemEntity();
                                                    // Every day's entry carries today's observed
                                                    // temperature.
                                                    entity.setCurrentTemp(String.valueOf(crtTemp + "°"));
                                                    String month = null;
                                                    String day = null;
                                                    if (dateInfoObj.has("date")) {
                                                        JSONObject dateObj = dateInfoObj.getJSONObject("date");
                                                        month = dateObj.getString("month");
                                                        day = dateObj.getString("day");
                                                        String year = dateObj.getString("year");
                                                        // Month 3 and day 7 give "3月7日" for display and
                                                        // year/3/7 as the date-time text.
                                                        entity.setDate(String.valueOf(month + "月" + day + "日"));
                                                        entity.setDateTime(String.valueOf(year + "/" + month + "/" + day));
                                                    }
                                                    if (dateInfoObj.has("high")) {
                                                        JSONObject highObj = dateInfoObj.getJSONObject("high");
                                                        String highCelsius = highObj.getString("celsius");
                                                        // An empty high becomes "-"; for the first day only,
                                                        // the saved list under key is searched for an entry
                                                        // with the same date and its high is copied, with
                                                        // the last match winning.
                                                        if (!TextUtils.isEmpty(highCelsius)) {
                                                            entity.setHighTemp(String.valueOf(highCelsius + "°"));
                                                        } else {
                                                            entity.setHighTemp("-");
                                                            if (i == 0) {
                                                                // Re-read from the file because the in-memory list
                                                                // may have been cleared at the start of getData.
                                                                weatherMap = getWeatherMap(weatherMap);
                                                                List<WeaInnerItemEntity> entities = weatherMap.get(key);
                                                                if (entities != null) {
                                                                    for (int j = 0; j < entities.size(); j++) {
                                                                        if (entities.get(j).getDate().equals(entity.getDate())) {
                                                                            entity.setHighTemp(entities.get(j).getHighTemp());
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    }
                                                    if (dateInfoObj.has("low")) {
                                                        JSONObject highObj = dateInfoObj.getJSONObject("low");
                                                        String lowCelsius = highObj.getString("celsius");
                                                        // An empty low becomes "-"; no cache fallback is
                                                        // tried for lows.
                                                        if (!lowCelsius.equals("")) {
                                                            entity.setLowTemp(String.valueOf(lowCelsius + "°"));
                                                        } else {
                                                            entity.setLowTemp("-");
                                                        }
                                                    }
                                                    if (dateInfoObj.has("date")) {
                                                        JSONObject dateObj = dateInfoObj.getJSONObject("date");
                                                        // The result of this first call is not used; the
                                                        // next line sets the week from the same lookup.
                                                        DataManager.getWeekChinese(dateObj.getString("weekday"));
                                                        entity.setWeek(DataManager.getWeekChinese(dateObj.getString("weekday")));
                                                    }
                                                    // avewind supplies a speed in kph and a direction
                                                    // text.
                                                    if (dateInfoObj.has("avewind")) {
                                                        JSONObject avewindObj = dateInfoObj.getJSONObject("avewind");
                                                        String windP = avewindObj.getString("kph");
                                                        String windD = avewindObj.getString("dir");
                                                        // Both branches store the direction unchanged.
                                                        if (!windD.equals("")) {
                                                            entity.setWindD(String.valueOf(windD));
                                                        } else {
                                                            entity.setWindD(windD);
                                                        }
                                                        // Only an integer speed, optionally negative, such
                                                        // as "15", is turned into a power level by
                                                        // DataManager.getWindPower; anything else is stored
                                                        // as given.
                                                        if (windP.matches("-?[0-9]+")) {
                                                            entity.setWindP(DataManager.getWindPower(Integer.valueOf(windP)));
                                                        } else {
                                                            entity.setWindP(windP);
                                                        }
                                                    }
                                                    String weather = null;
                                                    // The conditions text becomes both the weather and
                                                    // the weatherInfo shown in the panel.
                                                    if (dateInfoObj.has("conditions")) {
                                                        weather = dateInfoObj.getString("conditions");
                                                        entity.setWeather(dateInfoObj.getString("conditions"));
                                                    }
                                                    if (dateInfoObj.has("icon")) {
                                                        entity.setIcon(dateInfoObj.getString("icon"));
                                                    }
                                                    // Every day also carries the current observation's
                                                    // icon.
                                                    entity.setCurrentIcon(currentObsObj.getString("icon"));
                                                    if (dateInfoObj.has("avehumidity")) {
                                                        String avehumidity = dateInfoObj.getString("avehumidity");
                                                        if (!avehumidity.equals("")) {
                                                            // For example, "60" becomes "湿度60%", while an empty
                                                            // value stays empty.
                                                            entity.setHumidity(String.valueOf("湿度" + avehumidity + "%"));
                                                        } else {
                                                            entity.setHumidity(avehumidity);
                                                        }
                                                    }
                                                    if (month != null) {
                                                        // Cell label "month.day", e.g. "3.7"; it is left
                                                        // unset when the date object is missing.
                                                        entity.setDateEn(String.valueOf(month + "." + day));
                                                    }
                                                    // A high of "25°" and a low of "18°" give "25°/18°",
                                                    // which is the text the panel shows.
                                                    entity.setTempRange(String.valueOf(entity.getHighTemp() + "/" + entity.getLowTemp()));
                                                    entity.setWindInfo(entity.getWindD() + " " + entity.getWindP());
                                                    if (weather != null) {
                                                        entity.setWeatherInfo(weather);
                                                    }
                                                    // UV and feels-like values exist only for today;
                                                    // later days get "- -", which onClick treats as
                                                    // having no clothing hint.
                                                    if (i == 0) {
                                                        entity.setUV(ultravioletRay);
                                                    } else {
                                                        entity.setUV("- -");
                                                    }
                                                    if (i == 0) {
                                                        entity.setTiTemp(tiTemp);
                                                    } else {
                                                        entity.setTiTemp("- -");
                                                    }
                                                    weaInnerItemEntities.add(entity);
                                                }
                                                // Shows the requested day and labels all ten cells,
                                                // so the response needs at least ten days and at
                                                // least day+1 entries.
                                                if (weaInnerItemEntities.size() > 0) {
                                                    temp.setText(weaInnerItemEntities.get(day).getTempRange());
                                                    wind.setText(weaInnerItemEntities.get(day).getWindInfo());
                                                    weather.setText(weaInnerItemEntities.get(day).getWeatherInfo());
                                                    oneTxt.setText(weaInnerItemEntities.get(0).getDateEn());
                                                    twoTxt.setText(weaInnerItemEntities.get(1).getDateEn());
                                                    threeTxt.setText(weaInnerItemEntities.get(2).getDateEn());
                                                    fourTxt.setText(weaInnerItemEntities.get(3).getDateEn());
                                                    fiveTxt.setText(weaInnerItemEntities.get(4).getDateEn());
                                                    sixTxt.setText(weaInnerItemEntities.get(5).getDateEn());
                                                    sevenTxt.setText(weaInnerItemEntities.get(6).getDateEn());
                                                    eightTxt.setText(weaInnerItemEntities.get(7).getDateEn());
                                                    nineTxt.setText(weaInnerItemEntities.get(8).getDateEn());
                                                    tenTxt.setText(weaInnerItemEntities.get(9).getDateEn());
                                                    // Today shows the observed temperature and the
                                                    // clothing hint; other days set the hint to "- -"
                                                    // and repeat the range in the large text.
                                                    if (day == 0) {
                                                        currentTemp.setText(String.valueOf(crtTemp + "°"));
                                                        setDressData(tiTemp);
                                                    } else {
                                                        feel.setText("- -");
                                                        currentTemp.setText(weaInnerItemEntities.get(day).getTempRange());
                                                    }
                                                }
                                                // The fresh list is handed to the application
                                                // object; it is not written to "weather.dat" here.
                                                MyApplication.getMyApplication().setWeaInnerItemEntities(weaInnerItemEntities);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                    case XmlPullParser.END_TAG:
                                        break;
                                    default:
                                        break;
                                }
                                // Advances to the next event; the loop ends at END_DOCUMENT.
                                eventType = response.next();
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Shows a readable message for the Volley error; a failure while
                            // building that message is only logged.
                            ToastUtil.showToast(VolleyErrorHelper.getMessage(error));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Volley delivers both listeners on the main thread, so they can update views directly.
        requestQueue.add(request);
    }

    /**
     * Fetches ten days of sun times for the coordinates of current, starting today, and caches
     * them under current.
     */
    private void getTimeData(final String current, final int day) {
        final String token = MyApplication.getMyApplication().getUUID();
        // Cleared at once; until the fetch finishes, onClick finds the list empty and asks the
        // handler to fetch again.
        if (indexTimeEntities.size() != 0) {
            indexTimeEntities.clear();
        }
        String loc = StringHandleUtil.getSearchLon(current, MyApplication.getMyApplication().getDbManager());
        // Expects "lat,lon"; without a comma, lat and lon keep the values from the previous call,
        // which start as null.
        if (loc != null && loc.contains(",")) {
            lat = loc.split(",")[0];
            lon = loc.split(",")[1];
        }
        // The service takes the start date as "yyyy/MM/dd".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        date = formatter.format(curDate);
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Runs off the main thread; on success, getTimeNet replaces indexTimeEntities.
                return getTimeNet(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The status string is not used further; the size check below decides whether
                // anything is shown.
                if (s.equals("OK")) {

                }
                // After a failed fetch the list stays as cleared above, so nothing is shown or
                // saved.
                if (indexTimeEntities != null && indexTimeEntities.size() > 0) {
                    // Uses the same "T" split as onCreate, for the day that getData was asked to
                    // show.
                    sun.setText(String.valueOf(indexTimeEntities.get(day).getRiseTime().split("T")[1].substring(0, 5) + "/" + indexTimeEntities.get(day).getSetTime().split("T")[1].substring(0, 5)));
                    MyApplication.getMyApplication().setIndexTimeEntities(indexTimeEntities);
                    MyApplication.getMyApplication().setIndexTimeEntities(indexTimeEntities);
                    // 存入集合, 集合存入文件
                    sunTimeMap.put(current, indexTimeEntities);
                    // The whole map is rewritten to "sunTime.dat".
                    ObjectSaveUtil.saveTimeObject("sunTime.dat", sunTimeMap, DressActivity.this);
                }
            }
        }.execute("http://weather-api.example/service/sq/weather.asmx/getSunTimesInPeriod?token=" + token + "&lat=" + lat + "&lon=" + lon + "&date=" + date + "&period=10");

    }

    /**
     * Coordinates and start date for the sun-time URL, set by getTimeData just before it builds
     * the URL.
     */
    private String lat;
    private String lon;
    private String date;

    /**
     * Runs on the AsyncTask's worker thread; returns "OK" only for HTTP 200 with a parsed body,
     * and "False" for any other status or any exception.
     */
    private String getTimeNet(String whichUrl) {
        try {
            URL u = new URL(whichUrl);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            if (connection.getResponseCode() == 200) {
                // Assigns the shared field from the worker thread; onPostExecute reads it on the
                // main thread after this returns.
                indexTimeEntities = ParseXMLUtil.parseXML(connection.getInputStream());
                return "OK";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "False";
    }

    /**
     * Captures the window, saves it as ShiQi/shot/shot.png and opens a share chooser.
     */
    public void shareMsg() {
        View view = getWindow().getDecorView();
        // The decor view's drawing cache supplies the pixels; it is destroyed both on the
        // permission-request return and at the end of the normal path.
        view.buildDrawingCache();
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is the status-bar height, and that strip is cut off.
        int statusBarHeights = rect.top;
        Display display = getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int widths = display.getWidth();
        @SuppressWarnings("deprecation")
        int heights = display.getHeight();
        view.setDrawingCacheEnabled(true);
        // Crops from below the status bar: a 1080x1920 display with a 72-pixel status bar gives a
        // 1080x1848 bitmap taken from y 72.
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeights, widths, heights - statusBarHeights);
        String imgPath = null;
        // Without mounted external storage, nothing is written and imgPath stays null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            mdir = new File(root, "ShiQi/shot");
            // From API 23 the write permission is asked for at run time and sharing waits for the
            // answer: a grant re-runs shareMsg through onRequestPermissionsResult and message 819.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Explains the need when the system says a rationale should be shown; the
                        // request itself is made in either case.
                        Toast.makeText(this, "需要存储权限才能保存截图", Toast.LENGTH_LONG).show();
                    }
                    // Request code 0 is what onRequestPermissionsResult matches.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    view.destroyDrawingCache();
                    return;
                } else {
                    if (!mdir.exists()) {
                        mdir.mkdirs();
                    }
                }
            } else {
                if (!mdir.exists()) {
                    mdir.mkdirs();
                }
            }
            // The file name is fixed, so each share overwrites the previous shot.
            File file = new File(mdir + "/shot.png");
            imgPath = file.getPath();
            try {
                fos = new FileOutputStream(file);
                if (fos != null) {
                    // PNG is lossless, so the quality value of 100 is ignored.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Any write failure drops the path, so the share falls back to text only.
                imgPath = null;
            } catch (IOException e) {
                e.printStackTrace();
                imgPath = null;
            } finally {
                // The close in finally runs whether or not compress succeeded; a failed close also
                // drops the path.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        imgPath = null;
                    }
                }
            }
        }
        view.destroyDrawingCache();

        // The subject and text are added in both cases.
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Without external storage, or when writing the shot fails, there is no image path and
        // only text is shared.
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            // The image type and stream are set only when the path names an existing file.
            if (f.exists() && f.isFile()) {
                intent.setType("image/png");
                // A file URI pointing at the saved shot.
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
     * Request code 0 comes from shareMsg, which sets mdir before making the request.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0:
                // An empty result array, as happens when the request is cancelled, counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Creates the screenshot folder now that writing is allowed.
                    if (!mdir.exists()) {
                        mdir.mkdirs();
                    }
                    handler.sendEmptyMessage(819);
                } else {
                    // When the permission is denied, nothing is shared.
                    Toast.makeText(this, "您未授予该权限", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Each cell moves the indicator, then redraws the panel from the cached lists at its day
     * position; if either list is empty, it sends its day number to MyHandler, which refetches for
     * that day.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.today:
                showIndicator(R.id.img_one);
                // The AQI icon is made visible for today without re-checking the value, and it is
                // hidden for every other day.
                aqi.setVisibility(View.VISIBLE);
                if (weaInnerItemEntities.size() > 0 && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(0).getRiseTime().split("T")[1].substring(0, 5) + "/" + indexTimeEntities.get(0).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(0).getTempRange());
                    wind.setText(weaInnerItemEntities.get(0).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(0).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(0).getCurrentTemp());
                    // Only a real feels-like value produces a clothing hint; "" or "- -" shows "-
                    // -".
                    if (weaInnerItemEntities.get(0).getTiTemp().equals("") || weaInnerItemEntities.get(0).getTiTemp().equals("- -")) {
                        feel.setText("- -");
                    } else {
                        String body_temprature = weaInnerItemEntities.get(0).getTiTemp();
                        setDressData(body_temprature);
                    }
                } else {
                    // Message 0 asks MyHandler to fetch with today selected.
                    handler.sendEmptyMessage(0);
                }
                break;
            // Later days show their high/low in the large text and no clothing hint.
            case R.id.tomorrow:
                showIndicator(R.id.img_two);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size() > 0 && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(1).getRiseTime().split("T")[1].substring(0, 5) + "/" + indexTimeEntities.get(1).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(1).getTempRange());
                    wind.setText(weaInnerItemEntities.get(1).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(1).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(1).getTempRange());
                    feel.setText("- -");
                } else {
                    // 1 is this cell's day index; each cell below sends its own index in the same
                    // way.
                    handler.sendEmptyMessage(1);
                }
                break;
            case R.id.after_tomorrow:
                showIndicator(R.id.img_three);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size() > 0 && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(2).getRiseTime().split("T")[1].substring(0, 5) + "/" + indexTimeEntities.get(2).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(2).getTempRange());
                    wind.setText(weaInnerItemEntities.get(2).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(2).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(2).getTempRange());
                    feel.setText("- -");
                } else {
                    handler.sendEmptyMessage(2);
                }
                break;
            case R.id.four:
                showIndicator(R.id.img_four);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size() > 0 && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(3).getRiseTime().split("T")[1].substring(0, 5) + "/" + indexTimeEntities.get(3).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(3).getTempRange());
                    wind.setText(weaInnerItemEntities.get(3).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(3).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(3).getTempRange());
                    feel.setText("- -");
                } else {
                    handler.sendEmptyMessage(3);
                }
                break;
            case R.id.five:
                showIndicator(R.id.img_five);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size() > 0 && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(4).getRiseTime().split("T")[1].substring(0, 5) + "/" + indexTimeEntities.get(4).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(4).getTempRange());
                    wind.setText(weaInnerItemEntities.get(4).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(4).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(4).getTempRange());
                    feel.setText("- -");
                } else {
                    handler.sendEmptyMessage(4);
                }
                break;
            case R.id.six:
                showIndicator(R.id.img_six);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size() > 0 && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(5).getRiseTime().split("T")[1].substring(0, 5) + "/" + indexTimeEntities.get(5).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(5).getTempRange());
                    wind.setText(weaInnerItemEntities.get(5).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(5).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(5).getTempRange());
                    feel.setText("- -");
                } else {
                    handler.sendEmptyMessage(5);
                }
                break;
            case R.id.seven:
                showIndicator(R.id.img_seven);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size() > 0 && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(6).getRiseTime().split("T")[1].substring(0, 5) + "/" + indexTimeEntities.get(6).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(6).getTempRange());
                    wind.setText(weaInnerItemEntities.get(6).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(6).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(6).getTempRange());
                    feel.setText("- -");
                } else {
                    handler.sendEmptyMessage(6);
                }
                break;
            case R.id.eight:
                showIndicator(R.id.img_eight);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size() > 0 && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(7).getRiseTime().split("T")[1].substring(0, 5) + "/" + indexTimeEntities.get(7).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(7).getTempRange());
                    wind.setText(weaInnerItemEntities.get(7).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(7).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(7).getTempRange());
                    feel.setText("- -");
                } else {
                    handler.sendEmptyMessage(7);
                }
                break;
            case R.id.nine:
                showIndicator(R.id.img_nine);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size() > 0 && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(8).getRiseTime().split("T")[1].substring(0, 5) + "/" + indexTimeEntities.get(8).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(8).getTempRange());
                    wind.setText(weaInnerItemEntities.get(8).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(8).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(8).getTempRange());
                    feel.setText("- -");
                } else {
                    handler.sendEmptyMessage(8);
                }
                break;
            case R.id.ten:
                showIndicator(R.id.img_ten);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size() > 0 && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(9).getRiseTime().split("T")[1].substring(0, 5) + "/" + indexTimeEntities.get(9).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(9).getTempRange());
                    wind.setText(weaInnerItemEntities.get(9).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(9).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(9).getTempRange());
                    feel.setText("- -");
                } else {
                    handler.sendEmptyMessage(9);
                }
                break;
        }
    }

    /**
     * Static nested class that holds the activity through a WeakReference, so queued messages do
     * not keep a finished activity alive.
     */
    static class MyHandler extends Handler {
        WeakReference<DressActivity> mActivity;

        MyHandler(DressActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * msg.what is either a day index, which calls getData for that day with the city's search
         * name as the query and currentCity as the cache key, or 819, which reruns shareMsg; -1 is
         * ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            DressActivity theActivity = mActivity.get();
            // For example, a what of 3 fetches and shows the fourth day.
            if (msg.what != -1 && msg.what != 819) {
                theActivity.getData(StringHandleUtil.getSearchStr(theActivity.currentCity, theActivity.getApplicationContext()), msg.what, theActivity.currentCity);
            }
            if (msg.what == 819) {
                theActivity.shareMsg();
            }
        }
    }

    /**
     * Compares each indicator's view id with the given id, showing the match and hiding the rest;
     * an id of -1 matches none and hides them all.
     */
    private void showIndicator(int index) {
        for (int i = 0; i < indicators.size(); i++) {
            ImageView iv = indicators.get(i);
            if (index != iv.getId()) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps days 0 to 9 onto the indicator view ids, e.g. 3 gives R.id.img_four; any other value
     * gives -1.
     */
    private int getViewIdByIndex(int index) {
        switch (index) {
            case 0:
                index = R.id.img_one;
                break;
            case 1:
                index = R.id.img_two;
                break;
            case 2:
                index = R.id.img_three;
                break;
            case 3:
                index = R.id.img_four;
                break;
            case 4:
                index = R.id.img_five;
                break;
            case 5:
                index = R.id.img_six;
                break;
            case 6:
                index = R.id.img_seven;
                break;
            case 7:
                index = R.id.img_eight;
                break;
            case 8:
                index = R.id.img_nine;
                break;
            case 9:
                index = R.id.img_ten;
                break;
            default:
                index = -1;
        }
        return index;
    }
}
