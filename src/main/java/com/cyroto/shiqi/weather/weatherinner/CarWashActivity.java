/*
 * Shows a ten-day car-wash suitability screen for the app's main city, built from a cached
 * forecast map and a cached sunrise/sunset map that are read from local files when the screen
 * opens. If either cache has nothing usable, getData starts a Volley XML request whose body wraps
 * forecast JSON, and getTimeData starts an AsyncTask that downloads sun times; both write their
 * results back to the caches. Tapping one of the ten day cells sets the shared index field,
 * recomputes the suitability text in setIndexData, moves the indicator and refreshes the header
 * labels. When data is missing, the tap instead posts the day number to MyHandler, which calls
 * getData for that day. Sharing captures the window to a PNG, asks for storage permission on
 * Android M and above, and resumes through handler message 819 once permission is granted.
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
import java.io.InputStream;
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

public class CarWashActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Day currently shown, from 0 for today to 9. setIndexData reads it to pick that day and the
     * day after, so it must be set before any call to setIndexData.
     */
    private int index;
    /**
     * Day requested by the caller through the "index" extra, defaulting to 0. It drives the first
     * scroll position, the first indicator and which entry fills the header in onCreate.
     */
    private int indexDate;
    private String currentCity;
    private RequestQueue requestQueue;
    /**
     * Screen width in pixels. Each day cell is sized to a third of it, so three cells fit across
     * the screen and the scroll offset is a multiple of it.
     */
    private int width;
    /**
     * Forecast lists keyed by city string, loaded from weather.dat. getData replaces the entry for
     * its key and rewrites the whole file after each successful parse.
     */
    private HashMap<String, List<WeaInnerItemEntity>> weatherMap = null;
    /**
     * Forecast for the current city, one entry per day. Every display path indexes entries 0 to 9
     * directly, so a non-empty list is expected to hold ten days.
     */
    private List<WeaInnerItemEntity> weaInnerItemEntities;
    /**
     * The ten indicator images in day order. The order must match getViewIdByIndex so that a day
     * number and its indicator refer to the same cell.
     */
    private List<ImageView> indicators;

    private HorizontalScrollView scrollView;
    private ImageView one,two,three,four,five,six,seven,eight,nine,ten;
    private TextView oneTxt,twoTxt,threeTxt,fourTxt,fiveTxt,sixTxt,sevenTxt,eightTxt,nineTxt,tenTxt,carWashText;
    private TextView temp,currentTemp, weather, wind, city,sun;
    private RelativeLayout oneLay,twoLay,threeLay,fourLay,fiveLay,sixLay,sevenLay,eightLay,nineLay,tenLay;
    private ImageView locIcon,shareBtn,aqi;
    /**
     * Turns day taps made without data into getData calls, and turns a granted permission into a
     * second shareMsg call.
     */
    private MyHandler handler;
    /**
     * Sun-time lists keyed by the city search string, loaded from sunTime.dat and saved again by
     * getTimeData after each download.
     */
    private HashMap<String, List<IndexTimeEntity>> sunTimeMap = null;
    /**
     * Sunrise and sunset entries per day for the current city. getTimeNet replaces this list with
     * the parsed response, and the display code reads entries by day number.
     */
    private List<IndexTimeEntity> indexTimeEntities;
    /**
     * Query values for the sun-time request, built in getTimeData. lat and lon keep their earlier
     * values when the location lookup returns nothing usable.
     */
    private String date,lat,lon;
    /**
     * Output stream for the screenshot file. shareMsg opens it and closes it in its finally block.
     */
    private FileOutputStream fos = null;
    /**
     * Screenshot folder, assigned in shareMsg. onRequestPermissionsResult reads it, so shareMsg
     * has to have run before a permission result arrives.
     */
    private File mdir = null;
    /**
     * carWashData holds the suitability label shown in carWashText; currWeather and toWeather hold
     * the condition strings of the chosen day and of the next day.
     */
    private String carWashData,currWeather,toWeather;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_wash);
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Reads the current display size so the cell width and the scroll offset can be computed
        // from the real screen width.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        indexDate = getIntent().getIntExtra("index", 0);
        // The sun-time map is loaded before initView because initView ends by looking up this
        // city's sun times in it.
        sunTimeMap = getSunTimeMap(sunTimeMap);
        initView();
        // Runs after initView because currentCity is only assigned inside initView. The badge can
        // appear only when indexDate is 0.
        getAQI(currentCity, indexDate);
        // 滚动到选中的日期
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // The offset is a third of the width per cell plus one R.dimen.one per cell. For
                // example, width 1080, day 4 and a dimension of 2 px give 360*4 + 2*4 = 1448.
                scrollView.scrollTo(width / 3 * indexDate + (int) getResources().getDimension(R.dimen.one) * indexDate, 0);
            }
        });
        // getViewIdByIndex returns -1 for a day outside 0..9, and showIndicator then hides every
        // indicator.
        showIndicator(getViewIdByIndex(indexDate));
        // The cached path runs only when both lists hold data. It then reads entries 0 to 9 of the
        // forecast, so it relies on ten cached days.
        if (weaInnerItemEntities.size() > 0 && indexTimeEntities.size()>0) { // 存在数据
            // index has to match indexDate before setIndexData runs, because setIndexData reads
            // the field, not a parameter.
            index = indexDate;
            setIndexData();
            // Cached entries keep the current temperature string as it was saved, so this shows
            // the value from the time of the last fetch.
            currentTemp.setText(weaInnerItemEntities.get(indexDate).getCurrentTemp());
            temp.setText(weaInnerItemEntities.get(indexDate).getTempRange());
            wind.setText(weaInnerItemEntities.get(indexDate).getWindInfo());
            weather.setText(weaInnerItemEntities.get(indexDate).getWeatherInfo());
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
            // Each time is taken from after the "T" separator, and its first five characters are
            // kept. A time part that starts "06:12:00" becomes "06:12", so the label reads like
            // "06:12/18:40".
            sun.setText(String.valueOf(indexTimeEntities.get(indexDate).getRiseTime().split("T")[1].substring(0, 5) + "/" + indexTimeEntities.get(indexDate).getSetTime().split("T")[1].substring(0, 5)));
        } else {// 不存在数据，重新获取
            index = indexDate;
            // The request uses the search form of the city name, while the raw name becomes the
            // cache key. getData also starts the sun-time download.
            getData(StringHandleUtil.getSearchStr(currentCity, getApplicationContext()),indexDate,currentCity);
        }
    }

    private void initView() {
        // The forecast cache is loaded here, before the lookups for the current city at the end of
        // this method.
        weatherMap = getWeatherMap(weatherMap);
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        // Creating the handler here means day taps and permission results can reach getData and
        // shareMsg as soon as the views are wired.
        handler = new MyHandler(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar back returns result code 3 with the displayed city name, the same result
                // that the hardware back key gives in onKeyDown.
                Intent intent = new Intent();
                intent.putExtra("cityName",city.getText());
                setResult(3,intent);
                finish();
            }
        });
        carWashText = (TextView) findViewById(R.id.car_wash_text);
        scrollView = (HorizontalScrollView) findViewById(R.id.bottom_list);
        // 指示器
        one = (ImageView) findViewById(R.id.img_one);
        two = (ImageView) findViewById(R.id.img_two);
        three = (ImageView) findViewById(R.id.img_three);
        four = (ImageView) findViewById(R.id.img_four);
        five = (ImageView)findViewById(R.id.img_five);
        six = (ImageView)findViewById(R.id.img_six);
        seven = (ImageView)findViewById(R.id.img_seven);
        eight = (ImageView)findViewById(R.id.img_eight);
        nine = (ImageView)findViewById(R.id.img_nine);
        ten = (ImageView)findViewById(R.id.img_ten);
        // 点击模块选择指示器
        oneLay = (RelativeLayout) findViewById(R.id.today);
        twoLay = (RelativeLayout) findViewById(R.id.tomorrow);
        threeLay = (RelativeLayout) findViewById(R.id.after_tomorrow);
        fourLay = (RelativeLayout)findViewById(R.id.four);
        fiveLay = (RelativeLayout)findViewById(R.id.five);
        sixLay = (RelativeLayout)findViewById(R.id.six);
        sevenLay = (RelativeLayout)findViewById(R.id.seven);
        eightLay = (RelativeLayout)findViewById(R.id.eight);
        nineLay = (RelativeLayout)findViewById(R.id.nine);
        tenLay = (RelativeLayout)findViewById(R.id.ten);
        // One LayoutParams object is given to all ten cells, so they all share width/3. Changing
        // lp later would change every cell at once.
        ViewGroup.LayoutParams lp = oneLay.getLayoutParams();
        lp.width = width / 3;  // 设置点击模块的宽度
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
        // 指示器
        two.setVisibility(View.GONE);
        three.setVisibility(View.GONE);
        four.setVisibility(View.GONE);
        five.setVisibility(View.GONE);
        six.setVisibility(View.GONE);
        seven.setVisibility(View.GONE);
        eight.setVisibility(View.GONE);
        nine.setVisibility(View.GONE);
        ten.setVisibility(View.GONE);
        // 集合
        indicators = new ArrayList<>();
        indicators.add(one); indicators.add(two); indicators.add(three); indicators.add(four); indicators.add(five);
        indicators.add(six); indicators.add(seven); indicators.add(eight); indicators.add(nine); indicators.add(ten);
        // 日期
        oneTxt = (TextView) findViewById(R.id.bottom_text_one);
        twoTxt = (TextView) findViewById(R.id.bottom_text_two);
        threeTxt = (TextView) findViewById(R.id.bottom_text_three);
        fourTxt = (TextView)findViewById(R.id.top_text_four);
        fiveTxt = (TextView)findViewById(R.id.top_text_five);
        sixTxt = (TextView)findViewById(R.id.top_text_six);
        sevenTxt = (TextView)findViewById(R.id.top_text_seven);
        eightTxt = (TextView)findViewById(R.id.top_text_eight);
        nineTxt = (TextView)findViewById(R.id.top_text_nine);
        tenTxt = (TextView)findViewById(R.id.top_text_ten);
        temp = (TextView) findViewById(R.id.temp);
        currentTemp = (TextView) findViewById(R.id.current_temp);
        weather = (TextView) findViewById(R.id.weather);
        wind = (TextView) findViewById(R.id.wind);
        city = (TextView) findViewById(R.id.city);
        sun = (TextView) findViewById(R.id.sun);
        locIcon = (ImageView)findViewById(R.id.loc_icon);
        shareBtn = (ImageView)findViewById(R.id.share);
        aqi = (ImageView)findViewById(R.id.aqi);
        // The main city sets the title. The location icon shows only when the main city equals the
        // app's current city.
        currentCity = MyApplication.getMyApplication().getMainCity();
        if (currentCity != null) {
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
                // The button stays disabled until onResume turns it back on, so repeated taps
                // during a capture do not start a second share.
                shareBtn.setClickable(false);
                Toast.makeText(CarWashActivity.this,"正在创建分享...",Toast.LENGTH_LONG).show();
                // shareMsg runs 100 ms later as a posted task on the UI thread, not inside the
                // click callback itself.
                shareBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareMsg();

                    }
                },100);

            }
        });
        // The forecast is looked up by the raw city name first and then by its search string. An
        // empty list is the fallback, so the later size checks never see null.
        weaInnerItemEntities = weatherMap.get(currentCity);
        if (weaInnerItemEntities == null) {
            weaInnerItemEntities = weatherMap.get(StringHandleUtil.getSearchStr(currentCity,getApplicationContext()));
        }
        if (weaInnerItemEntities == null) {
            weaInnerItemEntities = new ArrayList<>();
        }
        // Sun times are stored only under the search string, the same key that getTimeData uses
        // when it saves them.
        indexTimeEntities = sunTimeMap.get(StringHandleUtil.getSearchStr(currentCity,getApplicationContext()));
        // 缓存的日出日落不是从今天开始时重新获取
        if (indexTimeEntities ==null || (indexTimeEntities.size() > 0 && !indexTimeEntities.get(0).getRiseTime()
                .startsWith(DateFormatUtil.getCurDateFormat("yyyy-MM-dd")))) {
            indexTimeEntities = new ArrayList<>();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables sharing when the screen returns, for example after the share chooser closes.
        shareBtn.setClickable(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same result as the toolbar arrow: result code 3 with the city
        // name.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            intent.putExtra("cityName",city.getText());
            setResult(3,intent);
            finish();
            return true;
        }
        // Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    // 获取本地缓存天气
    private HashMap<String, List<WeaInnerItemEntity>> getWeatherMap(HashMap<String, List<WeaInnerItemEntity>> map) {
        // The file is read once to test for null and again to load it. A missing or unreadable
        // cache gives an empty map, and the incoming parameter value is never used.
        if (ObjectSaveUtil.readObject("weather.dat",this) == null) {
            map = new HashMap<>();
        } else {
            map = ObjectSaveUtil.readObject("weather.dat",this);
        }
        return map;
    }

    /**
     * The file's presence is tested with readObject, while its contents are loaded with
     * readTimeObject. A null read gives an empty map.
     */
    private HashMap<String, List<IndexTimeEntity>> getSunTimeMap(HashMap<String, List<IndexTimeEntity>> map) {
        if (ObjectSaveUtil.readObject("sunTime.dat",this) == null) {
            map = new HashMap<>();
        } else {
            map = ObjectSaveUtil.readTimeObject("sunTime.dat",this);
        }
        return map;
    }

    /**
     * The badge is drawn only when index is 0. Any other day hides it, whether the value comes
     * from the cache or from the network.
     */
    private void getAQI(String c,final int index) {
        if (c != null) {
            // The name is cut at the first 市, then at 县, then at 区, so that a suffixed name and
            // its bare form share one cache key. For example, "X市" becomes "X".
            if (c.contains("市")) {
                c = c.split("市")[0];
            }
            if (c.contains("县")) {
                c = c.split("县")[0];
            }
            if(c.contains("区")){
                c = c.split("区")[0];
            }
            final String cityName = c;
            Map<String,String> aqiMap = ObjectSaveUtil.getAqi(CarWashActivity.this);
            // Each cached value has the form "timestamp,aqi", with the timestamp written as
            // yyyy-MM-dd HH:mm:ss.
            String value = aqiMap.get(cityName);
            if (value!= null) {
                String []values = value.split(",");
                Date date = DateFormatUtil.paraseDate(values[0],"yyyy-MM-dd HH:mm:ss");
                long l = new Date().getTime() - date.getTime();
                // A cached value counts as fresh for up to 600000 ms, which is ten minutes; within
                // that window no request is made.
                if (l <= 1000*60*10) {
                    int num = Integer.valueOf(values[1]);
                    // DataManager.getAqi maps the index to a drawable id. An id of 0 or less hides
                    // the badge.
                    int id = DataManager.getAqi(num);
                    if(id > 0 && index == 0) {
                        aqi.setVisibility(View.VISIBLE);
                        aqi.setImageResource(id);
                    }else {
                        aqi.setVisibility(View.GONE);
                    }
                    return;
                }
            }
            // On a cache miss or a stale value, the stripped name is sent to the AQI service.
            RequestUtil.getAqi(c, new OnResponse<XmlPullParser>() {
                @Override
                public void onResponse(XmlPullParser xmlPullParser) {
                    String json = ParseXMLUtil.paraseString(xmlPullParser);
                    // A response that yields no JSON text sets the default drawable and leaves the
                    // badge's visibility as it was.
                    if (json == null) {
                        aqi.setImageResource(R.drawable.you);
                    }else {
                        try {
                            JSONObject aqiObj = new JSONObject(json);
                            // Expects retData.aqi as an integer. The value is stored with the
                            // current time so that the next call within ten minutes can skip the
                            // network.
                            JSONObject data = aqiObj.getJSONObject("retData");
                            int num = data.getInt("aqi");
                            Map<String,String> aqiMap = ObjectSaveUtil.getAqi(CarWashActivity.this);
                            aqiMap.put(cityName,DateFormatUtil.getCurDateFormat("yyyy-MM-dd HH:mm:ss") +","+num);
                            ObjectSaveUtil.putAqi(aqiMap,CarWashActivity.this);
                            int id = DataManager.getAqi(num);
                            if(id > 0 && index == 0) {
                                aqi.setVisibility(View.VISIBLE);
                                aqi.setImageResource(id);
                            }else {
                                aqi.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            aqi.setVisibility(View.GONE);
                        }
                    }
                }
                @Override
                public void onError(VolleyError volleyError) {
                    // A network failure hides the badge.
                    aqi.setVisibility(View.GONE);
                }
            });
        }
    }


    // 获取网络数据
    public void getData(String s, final int day, final String key) {
        // The app's UUID is sent as the token on both the forecast request and the sun-time
        // request.
        String token = MyApplication.getMyApplication().getUUID();
        // The sun-time download starts first and runs in parallel; each request updates its own
        // labels when it finishes.
        getTimeData(s,day);
        String url = null;
        // The list is emptied in place, so a failed fetch leaves it empty and later taps route
        // through the handler to fetch again.
        if (weaInnerItemEntities.size()!=0) {
            weaInnerItemEntities.clear();
        }

        // 查询本地经纬度
        String loc = StringHandleUtil.getSearchLon(s, MyApplication.getMyApplication().getDbManager());
        if(loc == null || loc.trim().equals("")) {
            if (s.contains(" (")) {
                String []arr = s.split(" \\(");
                s = arr[0];
            }
            String l = StringHandleUtil.getSearchQwz(s, MyApplication.getMyApplication().getDbManager());
            if (l != null) {
                // The proxy path asks for geolookup, current conditions and a ten-day forecast for
                // the given location as JSON.
                url = "http://weather-service.example/service/sq/weather.asmx/Proxy?token="+token+"&sourceId=1&urlPart=" + "/geolookup/conditions/forecast10day/q/"+l+".json"+"&culture=zh-cn";
            }
        } else {
            url = "http://weather-service.example/service/sq/weather.asmx/Proxy?token="+token+"&sourceId=1&urlPart=" + "/geolookup/conditions/forecast10day/q/"+ loc +".json"+"&culture=zh-cn";
        }
        XMLRequest xmlRequest = new XMLRequest(url, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                try {
                    // Walks the XML events and treats the text of the first "string" element as
                    // the forecast JSON.
                    int eventType = response.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                String nodeName = response.getName();
                                if ("string".equals(nodeName)) {
                                    String weaData = response.nextText();
                                    try {
                                        JSONObject object = new JSONObject(weaData);
                                        // temp_c can arrive as the text "null", which is shown as
                                        // "-" instead.
                                        JSONObject currentObsObj = object.getJSONObject("current_observation");
                                        String crtTemp = currentObsObj.getString("temp_c");
                                        if (crtTemp.equals("null")) {
                                            crtTemp = "-";
                                        }
                                        String tiTemp = currentObsObj.getString("feelslike_c");
                                        String sunline = currentObsObj.getString("UV");
                                        String ultravioletRay = sunline; // 紫外线
                                        JSONObject forecastObj = object.getJSONObject("forecast");
                                        JSONObject simpleforecastObj = forecastObj.getJSONObject("simpleforecast");
                                        JSONArray forecastdayObj = simpleforecastObj.getJSONArray("forecastday");

                                        // Builds one entity per forecast day. The current
                                        // temperature, feels-like value and UV index come from
                                        // current_observation and are shared across days.
                                        for (int i = 0; i < forecastdayObj.length(); i++) {
                                            JSONObject dateInfoObj = forecastdayObj.getJSONObject(i);
                                            WeaInnerItemEntity weaInnerItemEntity = new WeaInnerItemEntity();
                                            weaInnerItemEntity.setCurrentTemp(String.valueOf(crtTemp + "°"));
                                            // 时间
                                            String month = null, day1 = null, year = null;
                                            if (dateInfoObj.has("date")) {
                                                JSONObject dateObj = dateInfoObj.getJSONObject("date");
                                                month = dateObj.getString("month");
                                                day1 = dateObj.getString("day");
                                                year = dateObj.getString("year");
                                                // For month 3 and day 7 this gives date "3月7日", and
                                                // dateEn later becomes "3.7".
                                                weaInnerItemEntity.setDate(String.valueOf(month + "月" + day1 + "日"));
                                                weaInnerItemEntity.setDateTime(String.valueOf(year + "/" + month + "/" + day1));
                                            }
                                            // 最高温
                                            if (dateInfoObj.has("high")) {
                                                JSONObject highObj = dateInfoObj.getJSONObject("high");
                                                String highCelsius = highObj.getString("celsius");
                                                // An empty high for today keeps "-" unless the
                                                // cached list under key has an entry with the same
                                                // date string, whose high is then copied over.
                                                if(!TextUtils.isEmpty(highCelsius)) {
                                                    weaInnerItemEntity.setHighTemp(String.valueOf(highCelsius + "°"));
                                                } else {
                                                    weaInnerItemEntity.setHighTemp("-");
                                                    if (i == 0) { // 从缓存获取
                                                        // Reloads the forecast cache from the file,
                                                        // replacing the map held in memory, before searching
                                                        // it.
                                                        weatherMap = getWeatherMap(weatherMap);
                                                        List<WeaInnerItemEntity> weatherList = weatherMap.get(key);
                                                        if (weatherList != null) {
                                                            for (int j = 0; j < weatherList.size(); j++) {
                                                                if(weatherList.get(j).getDate().equals(weaInnerItemEntity.getDate())) {
                                                                    weaInnerItemEntity.setHighTemp(weatherList.get(j).getHighTemp());
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // 最低温
                                            if (dateInfoObj.has("low")) {
                                                JSONObject highObj = dateInfoObj.getJSONObject("low");
                                                String lowCelsius = highObj.getString("celsius");
                                                if (!lowCelsius.equals("")) {
                                                    weaInnerItemEntity.setLowTemp(String.valueOf(lowCelsius + "°"));
                                                } else {
                                                    weaInnerItemEntity.setLowTemp("-");
                                                }
                                            }
                                            if (dateInfoObj.has("date")) {
                                                JSONObject dateObj = dateInfoObj.getJSONObject("date");
                                                DataManager.getWeekChinese(dateObj.getString("weekday"));
                                                weaInnerItemEntity.setWeek(DataManager.getWeekChinese(dateObj.getString("weekday")));
                                            }
                                            //风力，风向
                                            String windD, windP;
                                            if (dateInfoObj.has("avewind")) {
                                                JSONObject avewindObj = dateInfoObj.getJSONObject("avewind");
                                                windP = avewindObj.getString("kph");
                                                windD = avewindObj.getString("dir");
                                                if (!windD.equals("")) {
                                                    weaInnerItemEntity.setWindD(String.valueOf(windD));
                                                } else {
                                                    weaInnerItemEntity.setWindD(windD);
                                                }
                                                // A whole-number km/h value is converted by
                                                // DataManager.getWindPower. Any other text, such as
                                                // a decimal, is stored unchanged.
                                                if (windP.matches("-?[0-9]+")) {
                                                    weaInnerItemEntity.setWindP(DataManager.getWindPower(Integer.valueOf(windP)));
                                                } else {
                                                    weaInnerItemEntity.setWindP(windP);
                                                }

                                            }
                                            String weather = null;
                                            // 天气
                                            if (dateInfoObj.has("conditions")) {
                                                weather = dateInfoObj.getString("conditions");
                                                weaInnerItemEntity.setWeather(dateInfoObj.getString("conditions"));
                                            }
                                            if (dateInfoObj.has("icon")) {
                                                weaInnerItemEntity.setIcon(dateInfoObj.getString("icon"));
                                            }
                                            // Every day gets the same current-observation icon
                                            // alongside its own forecast icon.
                                            weaInnerItemEntity.setCurrentIcon(currentObsObj.getString("icon"));
                                            // 湿度
                                            String humidity = null;
                                            if (dateInfoObj.has("avehumidity")) {
                                                humidity = dateInfoObj.getString("avehumidity");
                                                if (!humidity.equals("")) {
                                                    // A humidity of 60 becomes "湿度60%". An empty value
                                                    // is stored as it came.
                                                    weaInnerItemEntity.setHumidity(String.valueOf("湿度" + humidity + "%"));
                                                } else {
                                                    weaInnerItemEntity.setHumidity(humidity);
                                                }
                                            }
                                            //-------------公用--------------
                                            if (month != null) {
                                                // The month is set only when a date object was
                                                // present, so days without one have no dateEn.
                                                weaInnerItemEntity.setDateEn(String.valueOf(month + "." + day1));
                                            }
                                            // Builds "high/low" from the values already set, for
                                            // example "25°/18°". A missing high shows as "-/18°".
                                            weaInnerItemEntity.setTempRange(String.valueOf(weaInnerItemEntity.getHighTemp() + "/" + weaInnerItemEntity.getLowTemp()));
                                            // The wind line joins direction and strength with a
                                            // space.
                                            weaInnerItemEntity.setWindInfo(weaInnerItemEntity.getWindD() + " " + weaInnerItemEntity.getWindP());
                                            if (weather != null) {
                                                weaInnerItemEntity.setWeatherInfo(weather);
                                            }
                                            // UV and feels-like values belong to the current
                                            // observation, so only day 0 carries them and later
                                            // days get empty strings.
                                            if (i == 0) {
                                                weaInnerItemEntity.setUV(ultravioletRay);
                                            } else {
                                                weaInnerItemEntity.setUV("");
                                            }
                                            if (i == 0) {
                                                weaInnerItemEntity.setTiTemp(tiTemp);
                                            } else {
                                                weaInnerItemEntity.setTiTemp("");
                                            }
                                            weaInnerItemEntities.add(weaInnerItemEntity);
                                        }
                                        // Fills the header for the requested day and the ten cell
                                        // labels. It reads entries 0 to 9, so it expects a ten-day
                                        // forecast.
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
                                            // Today's large temperature shows the observed value,
                                            // while later days show their high/low range in the
                                            // same place.
                                            if (day == 0) {
                                                currentTemp.setText(String.valueOf(crtTemp + "°"));
                                            } else {
                                                currentTemp.setText(weaInnerItemEntities.get(day).getTempRange());
                                            }
                                        }
                                        // Recomputes the suitability label for the day already
                                        // stored in index, which the caller set before calling
                                        // getData.
                                        setIndexData();
                                        // 缓存数据到本地
                                        weatherMap.put(key,weaInnerItemEntities);
                                        ObjectSaveUtil.saveObject("weather.dat", weatherMap,CarWashActivity.this);
                                        MyApplication.getMyApplication().setWeaInnerItemEntities(weaInnerItemEntities);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A JSON failure leaves an empty list, so the size checks
                                        // in onClick treat the day as having no data.
                                        weaInnerItemEntities.clear();
                                    }
                                }
                                break;
                        }
                        // Keeps reading until the end of the document, so a later "string" element
                        // would be parsed the same way.
                        eventType = response.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Turns the Volley error into a message for a toast. Failures while building that
                // message are only logged.
                try{
                    String msg = VolleyErrorHelper.getMessage(volleyError);
                    ToastUtil.showToast(msg);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        requestQueue.add(xmlRequest);
    }

    private void getTimeData(String city, final int day) {
        String token = MyApplication.getMyApplication().getUUID();
        // Cleared in place so that the size checks report no data until the download finishes.
        if (indexTimeEntities.size() != 0 ) {
            indexTimeEntities.clear();
        }
        // The stored location is split as "lat,lon". A value without a comma leaves lat and lon as
        // they were.
        String loc = StringHandleUtil.getSearchLon(city, MyApplication.getMyApplication().getDbManager());

        if (loc != null && loc.contains(",")) {
            lat = loc.split(",")[0];
            lon = loc.split(",")[1];
        }

        // Today's date in yyyy/MM/dd form, with period=10, asks for sun times for the same ten
        // days as the forecast.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd");
        Date curDate =  new Date(System.currentTimeMillis());
        date = formatter.format(curDate);
        new AsyncTask<String,Void,String>() {
            @Override
            protected String doInBackground(String... params) {
                // The blocking HTTP call runs off the UI thread; onPostExecute then runs on the UI
                // thread.
                return getTimeNet(params[0]) ;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s.equals("OK")) {

                }
                // Updates the label only when the parse produced entries. The list is saved under
                // the city argument, the search string that initView uses for lookup.
                if (indexTimeEntities!= null && indexTimeEntities.size()>0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(day).getRiseTime().split("T")[1].substring(0, 5)+"/"+indexTimeEntities.get(day).getSetTime().split("T")[1].substring(0, 5)));
                    MyApplication.getMyApplication().setIndexTimeEntities(indexTimeEntities);
                    sunTimeMap.put(city,indexTimeEntities);
                    ObjectSaveUtil.saveTimeObject("sunTime.dat", sunTimeMap,CarWashActivity.this);
                }
            }
        }.execute("http://weather-service.example/service/sq/weather.asmx/getSunTimesInPeriod?token="+token+"&lat="+lat+"&lon="+lon+"&date="+date+"&period=10");

    }

    private void setIndexData() {
        // Does nothing while the forecast is empty, which leaves the previous label in place.
        if (weaInnerItemEntities!= null && weaInnerItemEntities.size()>0) {
            currWeather = weaInnerItemEntities.get(index).getWeatherInfo();
            // Day 9 has no following day, so only its own weather counts: "晴朗" gives "适宜", the
            // listed rain and thunderstorm labels give "不适宜", and anything else gives "较不适宜".
            if (index == 9) {
                if (currWeather.equals("晴朗")) {
                    carWashData = "适宜";
                } else if (currWeather.equals("雷雨") || currWeather.equals("可能有雷雨") || currWeather.equals("可能有雨") || currWeather.equals("雨")) {
                    carWashData = "不适宜";
                } else {
                    carWashData = "较不适宜";
                }
            } else {
                // For days 0 to 8 the rule needs both the chosen day and the next day, which is
                // why index + 1 must exist.
                toWeather = weaInnerItemEntities.get(index+1).getWeatherInfo();
                // 当天无雨雪且次日晴朗时适宜洗车
                if (!currWeather.equals("可能有雨") && !currWeather.equals("雨") && !currWeather.equals("雷雨")
                        && !currWeather.equals("可能有雷雨") && !currWeather.equals("雪") && toWeather.equals("晴朗")) {
                    carWashData = "适宜";
                } else {
                    // When the first rule fails, the next day alone decides. For example, "雨"
                    // today and "晴朗" tomorrow gives "较不适宜", while cloudy today and "雪" tomorrow
                    // gives "不适宜".
                    if (toWeather.equals("雨") || toWeather.equals("可能有雨") || toWeather.equals("雷雨") || toWeather.equals("可能有雷雨") || toWeather.equals("雪")) {
                        carWashData = "不适宜";
                    } else {
                        carWashData = "较不适宜";
                    }
                }
            }
            carWashText.setText(carWashData);
        }
    }

    private String getTimeNet(String url) {
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            // Only an HTTP 200 response is parsed. The parsed list replaces the field, and every
            // other outcome returns "False" and leaves the field cleared.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                indexTimeEntities = ParseXMLUtil.parseXML(is);
                return "OK" ;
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

    @Override
    public void onClick(View v) {
        // Every cell case follows the same pattern: set index, recompute the label, move the
        // indicator, then either show that day's data or post the day number to the handler.
        switch (v.getId()) {
            case R.id.today:
                index = 0;
                setIndexData();
                showIndicator(R.id.img_one);
                // The today badge is shown or hidden by rechecking the AQI value.
                getAQI(currentCity, 0);
                // Both lists must hold data. Otherwise, message 0 makes the handler call getData
                // for today, which refreshes the labels when the request finishes.
                if (weaInnerItemEntities.size()>0 && indexTimeEntities.size()>0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(0).getRiseTime().split("T")[1].substring(0, 5)+"/"+indexTimeEntities.get(0).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(0).getTempRange());
                    wind.setText(weaInnerItemEntities.get(0).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(0).getWeatherInfo());
                    // Today shows the observed temperature, while the other cells put the day's
                    // high/low range in this label.
                    currentTemp.setText(weaInnerItemEntities.get(0).getCurrentTemp());
                } else {
                    handler.sendEmptyMessage(0);
                }

                break;
            case R.id.tomorrow:
                index = 1;
                setIndexData();
                showIndicator(R.id.img_two);
                // Only the today cell shows the AQI badge, so every other cell hides it.
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size()>0 && indexTimeEntities.size()>0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(1).getRiseTime().split("T")[1].substring(0, 5)+ "/" + indexTimeEntities.get(1).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(1).getTempRange());
                    wind.setText(weaInnerItemEntities.get(1).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(1).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(1).getTempRange());
                } else {
                    handler.sendEmptyMessage(1);
                }
                break;
            case R.id.after_tomorrow:
                index = 2;
                setIndexData();
                showIndicator(R.id.img_three);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size()>0&& indexTimeEntities.size()>0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(2).getRiseTime().split("T")[1].substring(0, 5)+ "/" + indexTimeEntities.get(2).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(2).getTempRange());
                    wind.setText(weaInnerItemEntities.get(2).getWindInfo());
                    currentTemp.setText(weaInnerItemEntities.get(2).getTempRange());
                    weather.setText(weaInnerItemEntities.get(2).getWeatherInfo());
                } else {
                    handler.sendEmptyMessage(2);
                }
                break;
            case R.id.four:
                index = 3;
                setIndexData();
                showIndicator(R.id.img_four);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size()>0&&indexTimeEntities.size()>0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(3).getRiseTime().split("T")[1].substring(0, 5)+"/"+indexTimeEntities.get(3).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(3).getTempRange());
                    wind.setText(weaInnerItemEntities.get(3).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(3).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(3).getTempRange());
                } else {
                    handler.sendEmptyMessage(3);
                }
                break;
            case R.id.five:
                index = 4;
                setIndexData();
                showIndicator(R.id.img_five);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size()>0&& indexTimeEntities.size()>0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(4).getRiseTime().split("T")[1].substring(0, 5)+"/"+indexTimeEntities.get(4).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(4).getTempRange());
                    wind.setText(weaInnerItemEntities.get(4).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(4).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(4).getTempRange());
                } else {
                    handler.sendEmptyMessage(4);
                }
                break;
            case R.id.six:
                index = 5;
                setIndexData();
                showIndicator(R.id.img_six);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size()>0&&indexTimeEntities.size()>0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(5).getRiseTime().split("T")[1].substring(0, 5)+"/"+indexTimeEntities.get(5).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(5).getTempRange());
                    wind.setText(weaInnerItemEntities.get(5).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(5).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(5).getTempRange());
                } else {
                    handler.sendEmptyMessage(5);
                }
                break;
            case R.id.seven:
                index = 6;
                setIndexData();
                showIndicator(R.id.img_seven);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size()>0&&indexTimeEntities.size()>0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(6).getRiseTime().split("T")[1].substring(0, 5)+"/"+indexTimeEntities.get(6).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(6).getTempRange());
                    wind.setText(weaInnerItemEntities.get(6).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(6).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(6).getTempRange());
                } else {
                    handler.sendEmptyMessage(6);
                }
                break;
            case R.id.eight:
                index = 7;
                setIndexData();
                showIndicator(R.id.img_eight);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size()>0&&indexTimeEntities.size()>0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(7).getRiseTime().split("T")[1].substring(0, 5)+"/"+indexTimeEntities.get(7).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(7).getTempRange());
                    wind.setText(weaInnerItemEntities.get(7).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(7).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(7).getTempRange());
                } else {
                    handler.sendEmptyMessage(7);
                }
                break;
            case R.id.nine:
                index = 8;
                setIndexData();
                showIndicator(R.id.img_nine);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size()>0&&indexTimeEntities.size()>0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(8).getRiseTime().split("T")[1].substring(0, 5)+"/"+indexTimeEntities.get(8).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(8).getTempRange());
                    wind.setText(weaInnerItemEntities.get(8).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(8).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(8).getTempRange());
                } else {
                    handler.sendEmptyMessage(8);
                }
                break;
            case R.id.ten:
                index = 9;
                setIndexData();
                showIndicator(R.id.img_ten);
                aqi.setVisibility(View.GONE);
                if (weaInnerItemEntities.size()>0&&indexTimeEntities.size()>0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(9).getRiseTime().split("T")[1].substring(0, 5)+"/"+indexTimeEntities.get(9).getSetTime().split("T")[1].substring(0, 5)));
                    temp.setText(weaInnerItemEntities.get(9).getTempRange());
                    wind.setText(weaInnerItemEntities.get(9).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(9).getWeatherInfo());
                    currentTemp.setText(weaInnerItemEntities.get(9).getTempRange());
                } else {
                    handler.sendEmptyMessage(9);
                }
                break;
            default:
                break;
        }
    }


    public void shareMsg() {
        // The decor view covers the whole window, including the status bar area, which is cropped
        // away below.
        View view = this.getWindow().getDecorView();
        view.buildDrawingCache();
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);//状态栏高度矩形
        // The top of the visible frame gives the status bar height. On a 1080x1920 display with a
        // top of 63, the bitmap is 1080x1857, starting at y = 63.
        int statusBarHeights = rect.top;
        Display display = this.getWindowManager()
                .getDefaultDisplay();
        int widths = display.getWidth();
        int heights = display.getHeight();
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0,
                statusBarHeights, widths, heights - statusBarHeights);//bmp为截图
        String imgPath = null;
        // Without mounted external storage no file is written, imgPath stays null and a text-only
        // share is sent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 获取根目录
            File root = Environment.getExternalStorageDirectory();
            mdir = new File(root, "ShiQi/shot");
            // On M and above, permission is requested and sharing waits for the answer, which
            // arrives in onRequestPermissionsResult with request code 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
                    view.destroyDrawingCache();
                    return;
                } else if (!mdir.exists()) {
                    mdir.mkdirs();
                }
            } else if (!mdir.exists()) {
                mdir.mkdirs();
            }

            // Each share overwrites shot.png in that folder.
            File file = new File(mdir + "/shot.png");
            imgPath = file.getPath();
            try {
                fos = new FileOutputStream(file);
                if (fos != null) {
                    // PNG ignores the quality argument and writes the bitmap losslessly.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A failure to open or write the file clears imgPath, so the share falls back to
                // text only.
                imgPath = null;
            } catch (IOException e) {
                e.printStackTrace();
                imgPath = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failure to close the stream also clears imgPath and drops the image.
                        imgPath = null;
                    }
                }
            }
        }
        view.destroyDrawingCache();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // imgPath is set whenever storage is mounted and the shot was written. The existence check
        // below decides whether the image is attached.
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain");
        } else {
            File f = new File(imgPath);
            if (f.exists() && f.isFile()) {
                intent.setType("image/png");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "时气APP分享");
        intent.putExtra(Intent.EXTRA_TEXT, "时气APP截图分享");
        // The chooser is started with the new-task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "主页分享"));
    }
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // mdir was set by the shareMsg call that asked for permission. The folder is
                    // created here because that call returned before creating it.
                    if (!mdir.exists()) {
                        mdir.mkdirs();
                    }
                    // Message 819 makes the handler call shareMsg again, and this time the
                    // permission check passes.
                    handler.sendEmptyMessage(819);
                } else {
                    // 权限被拒绝
                    Toast.makeText(CarWashActivity.this, "您未授予该权限", Toast.LENGTH_LONG).show();
                }
                return;

            default:
                break;
        }
    }

    /**
     * 显示   viewId 对应的指示器
     * @param viewId
     */
    private void showIndicator(int viewId) {
        // Exactly one indicator with a matching id becomes visible. An id of -1 matches none, so
        // all of them are hidden.
        for (int i =0;i<indicators.size();i++) {
            ImageView view = indicators.get(i);
            if (viewId != view.getId()) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Maps day 0 to 9 onto the indicator ids in cell order. Any other value gives -1.
     */
    private int getViewIdByIndex(int index) {
        int id = -1;
        switch (index) {
            case 0:
                id = R.id.img_one;
                break;
            case 1:
                id = R.id.img_two;
                break;
            case 2:
                id = R.id.img_three;
                break;
            case 3:
                id = R.id.img_four;
                break;
            case 4:
                id = R.id.img_five;
                break;
            case 5:
                id = R.id.img_six;
                break;
            case 6:
                id = R.id.img_seven;
                break;
            case 7:
                id = R.id.img_eight;
                break;
            case 8:
                id = R.id.img_nine;
                break;
            case 9:
                id = R.id.img_ten;
                break;
            default:
                break;
        }
        return id;
    }
    /**
     * Holds the activity through a weak reference. Message 819 reruns shareMsg, -1 is ignored, and
     * any other value is treated as a day number for getData.
     */
    static class MyHandler extends Handler {
        WeakReference<CarWashActivity> mActivity;

        MyHandler(CarWashActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CarWashActivity theActivity = mActivity.get();
            // 网络数据
            if (msg.what != -1 && msg.what != 819) {
                // The same currentCity feeds both the search string and the cache key, the same
                // way onCreate calls getData.
                theActivity.getData(StringHandleUtil.getSearchStr(theActivity.currentCity, theActivity.getApplicationContext()),msg.what,theActivity.currentCity);
            }
            if (msg.what ==819) {
                theActivity.shareMsg();
            }
        }
    }
}
