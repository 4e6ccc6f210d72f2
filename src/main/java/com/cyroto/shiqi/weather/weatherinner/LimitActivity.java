/*
 * Shows a ten-day detail screen for the main city: forecast text, sunrise and sunset, an
 * air-quality badge and the car-plate restriction for the selected day. onCreate fills the screen
 * from the forecasts cached in weather.dat and sunTime.dat when both cached lists hold data;
 * otherwise it calls getData, which fetches both again over the network and redraws when the
 * responses arrive. Tapping one of the ten day cells redraws the same fields from the shared
 * lists, or sends a MyHandler message that leads back into getData when either list is empty.
 * setLimitNumData turns the city label and a yyyy/MM/dd date from getTargetDateEn into the
 * restriction text, and shareMsg takes a screenshot of the window and opens a share chooser.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * Implements View.OnClickListener so that all ten day cells share one onClick switch. The toolbar
 * arrow and the back key both end the screen the same way: result code 3, with the city label text
 * under the cityName extra.
 */
public class LimitActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Labels for the selected day's details, plus the ten cell date labels; oneTxt through tenTxt
     * receive the dateEn of forecast entries 0 through 9 in that order.
     */
    private TextView week, temp, wind, weather, oneTxt, twoTxt, threeTxt, fourTxt, fiveTxt,
            sixTxt, sevenTxt, eightTxt, nineTxt, tenTxt, city, carLimitText, currentTemp,sun;
    private TextView limitTime;
    private HorizontalScrollView scrollView;
    /**
     * Forecast entries for the displayed city, one per day, read by position. The fill code reads
     * positions 0 to 9, so a list that gets drawn must hold at least ten entries. getData clears
     * and refills this same list object in place rather than replacing it.
     */
    private List<WeaInnerItemEntity> weaInnerItemEntities;
    /**
     * City name mapped to its forecast list, loaded from weather.dat. getData stores the refreshed
     * list under its key argument and writes the whole map back to the file.
     */
    private HashMap<String, List<WeaInnerItemEntity>> weatherMap = null;
    /**
     * Search string mapped to its sunrise/sunset list, loaded from sunTime.dat before initView,
     * which reads it. getTimeData's callback puts fresh lists here under the same search string
     * and saves the map again.
     */
    private HashMap<String, List<IndexTimeEntity>> sunTimeMap = null;
    private RequestQueue requestQueue;
    /**
     * Both maps are filled from limitDataManager inside setLimitNumData. limitNumMap is looked up
     * with the selected entry's weekday text, and limitTimeMap with a fixed integer for each city
     * branch, 0 through 10.
     */
    private HashMap<String, String> limitNumMap;
    private HashMap<Integer, String> limitTimeMap;
    private LimitDataManager limitDataManager;
    /**
     * City label text read at each setLimitNumData call; this, not currentCity, picks the
     * restriction branch.
     */
    private String currCity;
     /**
      * Date strings compared with equals against the yyyy/MM/dd value from getTargetDateEn, so an
      * entry matches only in that exact zero-padded form.
      */
     private List<String> buXiuDays,holidays;
    /**
     * width is the screen width in pixels, and each day cell takes one third of it; index is the
     * day selected on entry, 0 for today up to 9.
     */
    private int width, index;
    /**
     * limitData holds the last restriction text that was computed. currDate is today as
     * yyyy/MM/dd, and its third field gives the day of month for index 0 in the day-of-month
     * branches.
     */
    private String limitData,currDate;
    private MyHandler handler;
    /**
     * Main city taken from the application and used for cache keys, the AQI lookup and refetches;
     * when it is null the city label keeps its layout text.
     */
    private String currentCity;
    //aqi
    private ImageView aqi;
    private ImageView one, two, three, four, five, six, seven, eight, nine, ten;
    //左右布局
    private RelativeLayout oneLay, twoLay, threeLay, fourLay, fiveLay, sixLay,
            sevenLay, eightLay, nineLay, tenLay;
    /**
     * The ten highlight images in day order, so position i belongs to day i; showIndicator shows
     * the one whose id matches and hides the rest.
     */
    private List<ImageView> indicators;
    //保存网络请求返回的日出日落数据
    private List<IndexTimeEntity> indexTimeEntities;
    /**
     * Only shareMsg and onRequestPermissionsResult use these. mdir must be assigned by shareMsg
     * before a permission result arrives, because the result handler calls mdir.exists().
     */
    private FileOutputStream fos = null;//声明文件输出流
    private File mdir = null;//声明文件路径

    //分享
    private ImageView shareBtn;

    /**
     * yyyy/MM/dd formatter shared by onCreate and getRange. It must exist before setLimitNumData
     * runs, because the Beijing and Tianjin branches parse dates through it.
     */
    private SimpleDateFormat sdf;

    /**
     * The order of steps matters: getSunTimeMap must run before initView, which looks up
     * sunTimeMap, and initView must run before anything that touches views or the cached lists.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit);

        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();  //手机分辨率
        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;

        // Day selected by the caller; with no extra it defaults to 0, which is today.
        index = getIntent().getIntExtra("index", 0);

        sunTimeMap=getSunTimeMap(sunTimeMap);

        limitDataManager = new LimitDataManager();
        buXiuDays = limitDataManager.getBuXiuDays();
        holidays=limitDataManager.getHolidays();

        sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date curDate = new Date(System.currentTimeMillis());
        currDate = sdf.format(curDate);

        initView();
        getAQI(currentCity,index);
        // Posted so the scroll runs after layout. Each cell is width/3 wide plus R.dimen.one of
        // spacing, so with a width of 1080, index 4 and a dimension that resolves to 1 px, the
        // offset is 360*4 + 1*4 = 1444.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(width / 3 * index + (int) getResources().getDimension(R.dimen.one) * index, 0);
            }
        });

        // Highlights the cell for index; an index outside 0 to 9 maps to -1, and then every
        // indicator is hidden.
        showIndicator(getViewIdByIndex(index));

        // Cached data is drawn only when both lists are non-empty. Otherwise getData fetches the
        // forecast and sun times again, and its callbacks fill the same views.
        if ((weaInnerItemEntities.size() > 0) && indexTimeEntities.size() > 0) {
            // For today the large field shows the current reading stored on entry 0; for other
            // days it shows that day's high/low range.
            if (index == 0) {
                currentTemp.setText(String.valueOf(weaInnerItemEntities.get(0).getCurrentTemp()));
            } else {
                currentTemp.setText(String.valueOf(weaInnerItemEntities.get(index).getTempRange()));
            }
            temp.setText(weaInnerItemEntities.get(index).getTempRange());
            wind.setText(weaInnerItemEntities.get(index).getWindInfo());
            weather.setText(weaInnerItemEntities.get(index).getWeatherInfo());
            week.setText(weaInnerItemEntities.get(index).getWeek());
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
            // Keeps the five characters after the first T of each time string, so a value ending
            // in T06:12:30 contributes 06:12, and the label reads like 06:12/18:40.
            sun.setText(String.valueOf(indexTimeEntities.get(index).getRiseTime().split("T")[1].substring(0,5) + "/" +
                    indexTimeEntities.get(index).getSetTime().split("T")[1].substring(0,5)));
            // Restriction text for the selected day, using the date that getTargetDateEn rebuilds
            // from dateEn.
            setLimitNumData(index,getTargetDateEn(index));

        }else {
            // The request uses the search string, but the forecast is cached under currentCity;
            // getTimeData stores sun times under the search string instead.
            getData(StringHandleUtil.getSearchStr(currentCity, getApplicationContext()), index, currentCity);
        }
    }

    /**
     * Loads the forecast cache, binds views and listeners, then picks the cached forecast and
     * sun-time lists for currentCity. Both weaInnerItemEntities and indexTimeEntities leave here
     * non-null, which onCreate's size checks depend on.
     */
    private void initView() {
        weatherMap = getWeatherMap(weatherMap);
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        // This value is replaced at the end of the method by the sunTimeMap entry for this city or
        // by a fresh empty list.
        indexTimeEntities = MyApplication.getMyApplication().getIndexTimeEntities();

        // Created before any click or permission result can post to it. A message with what 0 to 9
        // triggers a refetch for that day, and 0x333 runs shareMsg again.
        handler = new MyHandler(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The navigation arrow returns code 3 with the city label under cityName, the same as the
        // back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("cityName", city.getText());
                setResult(3, intent);
                finish();
            }
        });

        carLimitText = findViewById(R.id.calendar);
        week = findViewById(R.id.week);
        scrollView = findViewById(R.id.bottom_list);

        one = findViewById(R.id.img_one);
        two = findViewById(R.id.img_two);
        three = findViewById(R.id.img_three);
        four = findViewById(R.id.img_four);
        five = findViewById(R.id.img_five);
        six = findViewById(R.id.img_six);
        seven = findViewById(R.id.img_seven);
        eight = findViewById(R.id.img_eight);
        nine = findViewById(R.id.img_nine);
        ten = findViewById(R.id.img_ten);

        oneLay = findViewById(R.id.today);
        twoLay = findViewById(R.id.tomorrow);
        threeLay = findViewById(R.id.after_tomorrow);
        fourLay = findViewById(R.id.four);
        fiveLay = findViewById(R.id.five);
        sixLay = findViewById(R.id.six);
        sevenLay = findViewById(R.id.seven);
        eightLay = findViewById(R.id.eight);
        nineLay = findViewById(R.id.nine);
        tenLay = findViewById(R.id.ten);

        // One LayoutParams instance, given a width of a third of the screen, is shared by all ten
        // cells, so three cells fill the visible width and the others are reached by scrolling
        // horizontally.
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

        // Only the first indicator starts visible; onCreate's showIndicator call then moves the
        // highlight to the selected day.
        two.setVisibility(View.GONE);
        three.setVisibility(View.GONE);
        four.setVisibility(View.GONE);
        five.setVisibility(View.GONE);
        six.setVisibility(View.GONE);
        seven.setVisibility(View.GONE);
        eight.setVisibility(View.GONE);
        nine.setVisibility(View.GONE);
        ten.setVisibility(View.GONE);

        // The order of this list is the day-to-indicator mapping that showIndicator walks.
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

        oneTxt = findViewById(R.id.bottom_text_one);
        twoTxt = findViewById(R.id.bottom_text_two);
        threeTxt = findViewById(R.id.bottom_text_three);
        fourTxt = findViewById(R.id.top_text_four);
        fiveTxt = findViewById(R.id.top_text_five);
        sixTxt = findViewById(R.id.top_text_six);
        sevenTxt = findViewById(R.id.top_text_seven);
        eightTxt = findViewById(R.id.top_text_eight);
        nineTxt = findViewById(R.id.top_text_nine);
        tenTxt = findViewById(R.id.top_text_ten);
        limitTime = findViewById(R.id.limit_time);

        shareBtn = findViewById(R.id.share);
        aqi = findViewById(R.id.aqi);
        temp = findViewById(R.id.temp);
        currentTemp = findViewById(R.id.current_temp);
        weather = findViewById(R.id.weather);
        wind = findViewById(R.id.wind);
        city = findViewById(R.id.city);
        sun = findViewById(R.id.sun);

        locIcon = findViewById(R.id.loc_icon);


        // locIcon is visible only when the main city equals the application's current city. The
        // city label set here later drives setLimitNumData and the back result.
        currentCity = MyApplication.getMyApplication().getMainCity();
        if (currentCity != null) {
            if (currentCity.equals(MyApplication.getMyApplication().getCurrentCity())) {
                locIcon.setVisibility(View.VISIBLE);
            } else {
                locIcon.setVisibility(View.GONE);
            }
            city.setText(currentCity);
        }


        // Disables the button until onResume so that repeated taps do not start more captures,
        // shows a notice, then runs shareMsg 100 ms later on the UI thread.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBtn.setClickable(false);
                Toast.makeText(LimitActivity.this,"正在创建分享...",Toast.LENGTH_LONG).show();
                shareBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       shareMsg();
                    }
                },100);

            }
        });

        // The lookup tries the display name first, then its search string, and finally uses an
        // empty list, so later code can call size() without a null check.
        weaInnerItemEntities = weatherMap.get(currentCity);//拿到数据map
        if (weaInnerItemEntities == null) {
            weaInnerItemEntities = weatherMap.get(StringHandleUtil.getSearchStr(currentCity, getApplicationContext()));
        }
        if (weaInnerItemEntities == null) {
            weaInnerItemEntities = new ArrayList<>();
        }

        // Sun times are keyed by search string, the same key getTimeData stores them under.
        indexTimeEntities = sunTimeMap.get(StringHandleUtil.getSearchStr(currentCity, getApplicationContext()));
        // 缓存的日出日落不是从今天开始时重新获取
        if (indexTimeEntities == null || (indexTimeEntities.size() > 0 && !indexTimeEntities.get(0).getRiseTime()
                .startsWith(DateFormatUtil.getCurDateFormat("yyyy-MM-dd")))) {
            // For example, a list whose first rise time starts with yesterday's yyyy-MM-dd prefix
            // is dropped here, and the empty list then makes onCreate refetch.
            indexTimeEntities = new ArrayList<>();
        }


    }


    /**
     * Turns the share button back on after its click handler turned it off, once the activity is
     * in the foreground again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        shareBtn.setClickable(true);
    }

    /**
     * Shows the air-quality badge for today only. The city name is cut before its first 市, then
     * before 县, then before 区, so 杭州市 becomes 杭州. A cached value younger than ten minutes is used
     * directly; otherwise a new value is fetched and stored with a timestamp.
     */
    private void getAQI(String city, final int index) {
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

            // Each cache entry has the form "yyyy-MM-dd HH:mm:ss,number" and is keyed by the cut
            // name; the time part is everything before the first comma.
            Map<String, String> aqiMap = ObjectSaveUtil.getAqi(this);
            String value = aqiMap.get(cityName);
            if (value != null) {
                String[] values = value.split(",");
                Date date = DateFormatUtil.paraseDate(values[0], "yyyy-MM-dd HH:mm:ss");
                // The freshness window is 10*60*1000 = 600000 ms; an entry saved at 10:00:00 is
                // reused until 10:10:00 and refetched after that.
                if (new Date().getTime() - date.getTime() <= 10 * 60 * 1000) {
                    int num = Integer.valueOf(values[1]);
                    int id = DataManager.getAqi(num);
                    // DataManager.getAqi gives a drawable id; a non-positive id, or any day other
                    // than today, hides the badge.
                    if (id > 0 && index == 0) {
                        aqi.setVisibility(View.VISIBLE);
                        aqi.setImageResource(id);
                    } else {
                        aqi.setVisibility(View.GONE);
                    }
                    return;
                }
            }

            // The request uses the cut name; the response is turned into a JSON string before
            // retData.aqi is read.
            RequestUtil.getAqi(city, new OnResponse<XmlPullParser>() {
                @Override
                public void onResponse(XmlPullParser xmlPullParser) {
                    String json = ParseXMLUtil.paraseString(xmlPullParser);
                    if (json == null) {
                        // When no JSON string comes back, a default drawable is set and the
                        // badge's visibility is left as it was.
                        aqi.setImageResource(R.drawable.you);
                    } else {
                        try {
                            int num = new JSONObject(json).getJSONObject("retData").getInt("aqi");
                            Map<String, String> aqiMap = ObjectSaveUtil.getAqi(LimitActivity.this);
                            // The new value replaces the city's cache entry, stamped with the
                            // current time, before the badge is updated.
                            aqiMap.put(cityName, DateFormatUtil.getCurDateFormat("yyyy-MM-dd HH:mm:ss") + "," + String.valueOf(num));
                            ObjectSaveUtil.putAqi(aqiMap, LimitActivity.this);

                            int id = DataManager.getAqi(num);
                            if (id > 0 && index == 0) {
                                aqi.setVisibility(View.VISIBLE);
                                aqi.setImageResource(id);
                            } else {
                                aqi.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // A missing retData object or a non-numeric aqi throws and ends here,
                            // and the badge is hidden.
                            e.printStackTrace();
                            aqi.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    aqi.setVisibility(View.GONE);
                }
            });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("cityName", city.getText());
            setResult(3, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //返回范围
    private int getRange(String date, String city) {
        // Places date in one of three periods set by three fixed boundaries; the BJ set lies one
        // day after the other set. A date on or before the first boundary gives 0, up to and
        // including the second gives 1, up to and including the third gives 2, and anything later
        // gives -1. The result picks the plate table that getBJLimitNumber or getTJLimitNumber
        // returns.
        Date date0 = null, date1 = null, date2 = null, date3 = null;
        try {
            if (city.equals("BJ")) {
                date0 = sdf.parse("2017/10/09");
                date1 = sdf.parse("2018/01/07");
                date2 = sdf.parse("2018/04/08");
                date3 = sdf.parse(date);
            } else {
                date0 = sdf.parse("2017/10/08");
                date1 = sdf.parse("2018/01/06");
                date2 = sdf.parse("2018/04/07");
                date3 = sdf.parse(date);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Calendar is used only to turn each Date into epoch milliseconds. All four dates were
        // parsed at midnight by the same formatter, so a date equal to a boundary compares equal
        // and falls into the lower bucket.
        Calendar cal0 = Calendar.getInstance();
        cal0.setTime(date0);

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        Calendar cal3 = Calendar.getInstance();
        cal3.setTime(date3);

        long time0 = cal0.getTimeInMillis();
        long time1 = cal1.getTimeInMillis();
        long time2 = cal2.getTimeInMillis();
        long time3 = cal3.getTimeInMillis();

        // With boundaries B0 < B1 < B2: a date equal to B1 returns 1, the day after B1 returns 2,
        // and any date after B2 returns -1.
        if (time3 <= time0) {
            return 0;
        } else if (time3 > time0 && time3 <= time1) {
            return 1;
        } else if (time3 > time1 && time3 <= time2) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Location marker next to the city label; initView shows it only for the located city.
     */
    private ImageView locIcon;

    /**
     * Returns the map read from weather.dat, or a new empty map when that read yields null.
     */
    private HashMap<String, List<WeaInnerItemEntity>> getWeatherMap(HashMap<String, List<WeaInnerItemEntity>> map) {
        HashMap<String, List<WeaInnerItemEntity>> map1 = null;

        if (ObjectSaveUtil.readObject("weather.dat", this) == null) {
            map1 = new HashMap<>();
        } else {
            map1 = (HashMap<String, List<WeaInnerItemEntity>>) ObjectSaveUtil.readObject("weather.dat", this);
        }
        return map1;
    }

    //日出日落
    private HashMap<String, List<IndexTimeEntity>> getSunTimeMap(HashMap<String,List<IndexTimeEntity>> map){
        // readObject is used to test whether a stored map exists, while the contents are loaded
        // through readTimeObject; when readObject yields null an empty map is returned.
        HashMap<String,List<IndexTimeEntity>> map1=null;
        if (ObjectSaveUtil.readObject("sunTime.dat",this) == null){
            map1=new HashMap<>();
        }else {
            map1=(HashMap<String, List<IndexTimeEntity>>) ObjectSaveUtil.readTimeObject("sunTime.dat",this);
        }
        return map1;
    }

    /**
     * Writes the restriction text for day index into carLimitText, and the hours into limitTime.
     * The city label is matched as a substring against one alias string per city, and the first
     * match wins; dt is the yyyy/MM/dd date from getTargetDateEn. In most branches a holiday
     * forces 不限号, and a 不限号 result sets the hours label to 无. Does nothing while the forecast list
     * is empty.
     */
    private void setLimitNumData(int index, String dt) {
        if (weaInnerItemEntities != null && weaInnerItemEntities.size() > 0) {
            currCity = city.getText().toString();
            // contains is called on the alias string, so any piece of it matches: 北京, 北京市 and
            // Beijing all select this branch.
            if ("北京，北京市，北京首都国际机场，Beijing".contains(currCity.trim())) {

                if (holidays.contains(dt)) {
                    limitData = "不限号";
                } else {
                    // getRange picks the period for dt, and the returned map is looked up with the
                    // selected entry's weekday text.
                    limitNumMap = limitDataManager.getBJLimitNumber(getRange(dt, "BJ"));
                    limitData = limitNumMap.get(weaInnerItemEntities.get(index).getWeek());
                }
                // Index 0 of limitTimeMap belongs to this branch; each city branch reads its own
                // index, 0 through 10 in branch order.
                limitTimeMap = limitDataManager.getLimitTime();
                if (limitData == null || limitData.contains("不限号")) {
                    limitTime.setText("无");
                } else {
                    limitTime.setText(limitTimeMap.get(0));
                }

            } else if ("杭州，杭州萧山国际机场，萧山区，杭州市，Hangzhou".contains(currCity.trim())) {

                if (holidays.contains(dt)) {
                    limitData = "不限号";
                } else {
                    limitNumMap = limitDataManager.getHZLimitNumber();
                    limitData = limitNumMap.get(weaInnerItemEntities.get(index).getWeek());
                }
                limitTimeMap = limitDataManager.getLimitTime();
                if (limitData.contains("不限号")) {
                    limitTime.setText("无");
                } else {
                    limitTime.setText(limitTimeMap.get(1));
                }

            } else if ("贵阳市，Guiyang".contains(currCity.trim())) {

                if (holidays.contains(dt)) {
                    limitData = "不限号";
                } else {
                    limitNumMap = limitDataManager.getGYLimitNumber();
                    limitData = limitNumMap.get(weaInnerItemEntities.get(index).getWeek());
                }
                limitTimeMap = limitDataManager.getLimitTime();
                if (limitData.contains("不限号")) {
                    limitTime.setText("无");
                } else {
                    limitTime.setText(limitTimeMap.get(2));
                }

            } else if ("成都双流国际机场，成都，Chengdu，成都市".contains(currCity.trim())) {

                if (holidays.contains(dt)) {
                    limitData = "不限号";
                }else if (buXiuDays.contains(dt)){
                    // Dates found in buXiuDays get fixed pairs instead of the weekday table: the
                    // first and third listed dates give 1和6, and the second gives 2和7.
                    if (dt.equals(buXiuDays.get(0))) {
                        limitData = "1和6";
                    }else if (dt.equals(buXiuDays.get(1))) {
                        limitData = "2和7";
                    }else if (dt.equals(buXiuDays.get(2))) {
                        limitData = "1和6";
                    }

                }  else {
                    limitNumMap = limitDataManager.getCDLimitNumber();
                    limitData = limitNumMap.get(weaInnerItemEntities.get(index).getWeek());
                }
                limitTimeMap = limitDataManager.getLimitTime();
                if (limitData.contains("不限号")) {
                    limitTime.setText("无");
                } else {
                    limitTime.setText(limitTimeMap.get(3));
                }

            } else if ("大任庄（天津市西青区大任庄），河北屯镇（天津市武清区河北屯镇），天津市，天津滨海国际机场，杨柳青镇（天津市西青区杨柳青镇），闫各庄（天津市宝坻区闫各庄），杨家泊镇（天津市滨海新区），造甲城（天津市宁河县造甲城），中心桥（天津滨海新区），Tianjin".contains(currCity.trim())) {

                if (holidays.contains(dt)) {
                    limitData = "不限号";
                } else {
                    // Same period scheme as the Beijing branch, but with the non-BJ boundaries.
                    limitNumMap = limitDataManager.getTJLimitNumber(getRange(dt, "TJ"));
                    limitData = limitNumMap.get(weaInnerItemEntities.get(index).getWeek());
                }
                limitTimeMap = limitDataManager.getLimitTime();
                if (limitData == null || limitData.contains("不限号")) {
                    limitTime.setText("无");
                } else {
                    limitTime.setText(limitTimeMap.get(4));
                }

            } else if ("南昌市，南昌，Nanchang".contains(currCity.trim())) {

                if (holidays.contains(dt)) {
                    limitData = "不限号";
                } else {
                    limitNumMap = limitDataManager.getNCLimitNumber();
                    limitData = limitNumMap.get(weaInnerItemEntities.get(index).getWeek());
                }
                limitTimeMap = limitDataManager.getLimitTime();
                if (limitData.contains("不限号")) {
                    limitTime.setText("无");
                } else {
                    limitTime.setText(limitTimeMap.get(5));
                }

            } else if ("武汉，武汉天河国际机场，武汉市".contains(currCity.trim())) {

                if (holidays.contains(dt)) {
                    limitData = "不限号";
                } else {

                    // Day of month as text. For today it is the third field of currDate, for
                    // example "07" from yyyy/MM/07; otherwise it is the part after the dot in
                    // dateEn, for example "7" from 3.7. Integer.valueOf turns both into 7.
                    String date;
                    if (index == 0) {
                        date = currDate.split("/")[2];
                    } else {
                        date = weaInnerItemEntities.get(index).getDateEn().split("\\.")[1];
                    }

                    limitData = limitDataManager.getWHLimitNumber(Integer.valueOf(date));
                }
                limitTimeMap = limitDataManager.getLimitTime();
                if (limitData.contains("不限号")) {
                    limitTime.setText("无");
                } else {
                    limitTime.setText(limitTimeMap.get(6));
                }

            } else if ("哈尔滨太平国际机场，五常（黑龙江省哈尔滨市五常市），哈尔滨市，Harbin".contains(currCity.trim())) {
                // This branch has no holiday check; only the day-of-month table decides, using a
                // day taken the same way as in the Wuhan branch.
                String date;
                if (index == 0) {
                    date = currDate.split("/")[2];
                } else {
                    date = weaInnerItemEntities.get(index).getDateEn().split("\\.")[1];
                }
                limitData = limitDataManager.getHEBLimitNumber(Integer.valueOf(date));
                limitTimeMap = limitDataManager.getLimitTime();
                if (limitData.contains("不限号")) {
                    limitTime.setText("无");
                } else {
                    limitTime.setText(limitTimeMap.get(7));
                }

            } else if ("济南遥墙国际机场，济南，Jinan，济南市".contains(currCity.trim())) {
                // Like the previous branch, this one skips the holiday list and uses only the
                // day-of-month table.
                String date;
                if (index == 0) {
                    date = currDate.split("/")[2];
                } else {
                    date = weaInnerItemEntities.get(index).getDateEn().split("\\.")[1];
                }

                limitData = limitDataManager.getJNLimitNumber(Integer.valueOf(date));

                limitTimeMap = limitDataManager.getLimitTime();
                if (limitData.contains("不限号")) {
                    limitTime.setText("无");
                } else {
                    limitTime.setText(limitTimeMap.get(8));
                }
            } else if ("兰州中川机场，兰州，兰州市，Lanzhou".contains(currCity.trim())) {

                // Holidays, and the weekday texts 星期六 and 星期日, give 不限号 before the tail-digit
                // table is consulted.
                if (holidays.contains(dt)) {
                    limitData = "不限号";
                } else if (weaInnerItemEntities.get(index).getWeek().equals("星期六")
                        || weaInnerItemEntities.get(index).getWeek().equals("星期日")) {

                    limitData = "不限号";
                } else {
                    // The tail digit is the last character of the selected day, so "yyyy/MM/07"
                    // gives 7.
                    String date = dt.substring(dt.length() - 1, dt.length());
                    limitData = limitDataManager.getLZLimitNumber(Integer.valueOf(date));
                }

                limitTimeMap = limitDataManager.getLimitTime();
                if (limitData.contains("不限号")) {
                    limitTime.setText("无");
                } else {
                    limitTime.setText(limitTimeMap.get(9));
                }
            } else if ("长春，长春市，长春龙嘉国际机场，Changchun".contains(currCity.trim())) {
                // Only the last digit of the day of month is used, so days 7, 17 and 27 give the
                // same result; day 31 is set to 不限号 before its digit 1 would be looked up.
                String date;
                if (index == 0) {
                    date = currDate.split("/")[2];
                } else {
                    date = weaInnerItemEntities.get(index).getDateEn().split("\\.")[1];
                }
                String tail = date.substring(date.length() - 1, date.length());
                if (date.equals("31")) {
                    limitData = "不限号";
                } else {
                    limitData = limitDataManager.getCCLimitNumber(Integer.valueOf(tail));
                }


                limitTimeMap = limitDataManager.getLimitTime();
                if (limitData.contains("不限号")) {
                    limitTime.setText("无");
                } else {
                    limitTime.setText(limitTimeMap.get(10));
                }

            } else {
                // A city found in no alias string gets this text; limitTime is not updated on this
                // path and keeps its previous text.
                limitData = "该城市不限号";
            }
            carLimitText.setText(limitData);
        }
    }


    /**
     * Fetches sun times through getTimeData and the ten-day forecast through Volley for city, then
     * redraws day and caches the forecast under key. city is the search string. The location comes
     * from the coordinate lookup; when that is empty, a second lookup is made on the name with any
     * " (" suffix removed, so "Name (Region)" becomes "Name".
     */
    public void getData(String city, final int day, final String key) {

        final String token = MyApplication.getMyApplication().getUUID();
        getTimeData(city, day);
        String url = null;

        // The list is cleared in place, so onClick sees an empty list until the response arrives,
        // and its fallback asks for another fetch.
        if (weaInnerItemEntities.size() != 0) {
            weaInnerItemEntities.clear();
        }

        String loc = StringHandleUtil.getSearchLon(city, MyApplication.getMyApplication().getDbManager());
        if (loc == null || loc.trim().equals("")) {
            if (city.contains(" ("))
                city = city.split(" \\(")[0];
            loc = StringHandleUtil.getSearchQwz(city, MyApplication.getMyApplication().getDbManager());
            if (loc != null)
                url = "http://weather.example/service/sq/weather.asmx/Proxy?token=" + token + "&sourceId=1&urlPart=/geolookup/conditions/forecast10day/q/" + loc + ".json&culture=zh-cn";
        } else {
            url = "http://weather.example/service/sq/weather.asmx/Proxy?token=" + token + "&sourceId=1&urlPart=/geolookup/conditions/forecast10day/q/" + loc + ".json&culture=zh-cn";
        }

        // The response is XML in which each string element carries one JSON document; each such
        // element rebuilds the forecast list from scratch.
        XMLRequest request = new XMLRequest(url, new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                try {
                    int eventType = response.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                String nodeName = response.getName();
                                if ("string".equals(nodeName)) {
                                    String weaData = response.nextText();
                                    try {
                                        JSONObject object = new JSONObject(weaData);
                                        //解析 0 层实时天气
                                        JSONObject currentObsObj = object.getJSONObject("current_observation");
                                        String crtTemp = currentObsObj.getString("temp_c");
                                        // If the current temperature comes back as the literal
                                        // text "null", it is shown as "-".
                                        if (crtTemp.equals("null")) {
                                            crtTemp = "-";
                                        }

                                        String tiTemp = currentObsObj.getString("feelslike_c");
                                        //紫外线
                                        String sunline = currentObsObj.getString("UV");
                                        String  ultravioletRay = sunline;

                                        JSONObject forecastObj = object.getJSONObject("forecast");
                                        /**
                                         * 解析逐日预报
                                         */
                                        JSONObject simpleforecastObj = forecastObj.getJSONObject("simpleforecast");
                                        JSONArray forecastdayObj = simpleforecastObj.getJSONArray("forecastday");
                                        // Cleared again so that each string element starts from an
                                        // empty list.
                                        weaInnerItemEntities.clear();

                                        // Inside this loop the local String day hides the int day
                                        // parameter; after the loop, day refers to the selected
                                        // index again.
                                        for (int i = 0; i < forecastdayObj.length(); i++) {
                                            JSONObject dateInfoObj = forecastdayObj.getJSONObject(i);

                                            WeaInnerItemEntity entity = new WeaInnerItemEntity();

                                            entity.setCurrentTemp(String.valueOf(crtTemp + "°"));

                                            String month = null;
                                            String day = null;

                                            // month and day are kept here and reused later for
                                            // dateEn: month 3 and day 7 give date 3月7日 and dateEn
                                            // 3.7. Without a date object both stay null and dateEn
                                            // is left unset.
                                            if (dateInfoObj.has("date")) {
                                                JSONObject dateObj = dateInfoObj.getJSONObject("date");
                                                month = dateObj.getString("month");
                                                day = dateObj.getString("day");
                                                String year = dateObj.getString("year");
                                                entity.setDate(String.valueOf(month + "月" + day + "日"));
                                                entity.setDateTime(String.valueOf(year + "/" + month + "/" + day));
                                            }

                                            if (dateInfoObj.has("high")) {
                                                JSONObject highObj = dateInfoObj.getJSONObject("high");
                                                String highCelsius = highObj.getString("celsius");

                                                // An empty high becomes "-". For today only, a
                                                // cached entry with the same date under key supplies
                                                // its stored high instead.
                                                if (!TextUtils.isEmpty(highCelsius)) {
                                                    entity.setHighTemp(String.valueOf(highCelsius + "°"));
                                                } else {
                                                    entity.setHighTemp("-");
                                                    if (i == 0) {
                                                        weatherMap = getWeatherMap(weatherMap);
                                                        List<WeaInnerItemEntity> entities = weatherMap.get(key);
                                                        if (entities != null) {
                                                            for (int j = 0; j < entities.size(); j++) {
                                                                // Entries are matched by their M月d日 text, so only a
                                                                // cached entry for the same calendar day is reused;
                                                                // the loop does not stop, so a later match
                                                                // overwrites an earlier one.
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
                                                if (!lowCelsius.equals("")) {
                                                    entity.setLowTemp(String.valueOf(lowCelsius + "°"));
                                                } else {
                                                    entity.setLowTemp("-");
                                                }
                                            }

                                            if (dateInfoObj.has("date")) {
                                                JSONObject dateObj = dateInfoObj.getJSONObject("date");
                                                String enWeek = dateObj.getString("weekday");
                                                String cnWeek = DataManager.getWeekChinese(enWeek);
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

                                                // The pattern also accepts an optional minus sign.
                                                // Matching text is turned into a wind-force label.
                                                if (windP.matches("-?[0-9]+")) {
                                                    // A numeric kph such as "15" is turned into a
                                                    // wind-force label by DataManager.getWindPower;
                                                    // other text, including an empty string, is stored
                                                    // as it is.
                                                    entity.setWindP(DataManager.getWindPower(Integer.valueOf(windP)));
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
                                            // Every day's entity gets the current-observation
                                            // icon, not only today's.
                                            entity.setCurrentIcon(currentObsObj.getString("icon"));

                                            if (dateInfoObj.has("avehumidity")) {
                                                String avehumidity = dateInfoObj.getString("avehumidity");
                                                if (!avehumidity.equals("")) {
                                                    entity.setHumidity(String.valueOf("湿度" + avehumidity + "%"));
                                                } else {
                                                    entity.setHumidity(avehumidity);
                                                }
                                            }

                                            if (month != null) {
                                                entity.setDateEn(String.valueOf(month + "." + day));
                                            }
                                            // tempRange has the form "high/low", for example
                                            // "25°/18°", or "-/18°" when the high is missing;
                                            // windInfo joins direction and power with a space.
                                            entity.setTempRange(String.valueOf(entity.getHighTemp() + "/" + entity.getLowTemp()));
                                            entity.setWindInfo(entity.getWindD() + " " + entity.getWindP());
                                            if (weather != null) {
                                                entity.setWeatherInfo(weather);
                                            }
                                            //紫外线只保存当天
                                            if (i == 0) {
                                                entity.setUV(ultravioletRay);
                                            } else {
                                                entity.setUV("");
                                            }

                                            // The feels-like temperature is likewise kept on entry
                                            // 0 only; later entries get an empty string.
                                            if (i == 0) {
                                                entity.setTiTemp(tiTemp);
                                            } else {
                                                entity.setTiTemp("");
                                            }

                                            weaInnerItemEntities.add(entity);
                                        }

                                        // Reads entries 0 to 9 and the selected day, so the
                                        // forecast must hold ten days. weather below is the
                                        // TextView field, because the String of that name existed
                                        // only inside the loop.
                                        if (weaInnerItemEntities.size() > 0) {
                                            temp.setText(weaInnerItemEntities.get(day).getTempRange());
                                            week.setText(weaInnerItemEntities.get(day).getWeek());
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

                                            // For today the large field shows the current
                                            // temperature with a degree sign; for other days it
                                            // repeats that day's range.
                                            if (day == 0) {
                                                currentTemp.setText(String.valueOf(crtTemp + "°"));
                                            } else {
                                                currentTemp.setText(weaInnerItemEntities.get(day).getTempRange());
                                            }
                                        }
                                        // Runs after the list is refilled so that getTargetDateEn
                                        // reads the new dateEn. Then the list is cached under key,
                                        // written to weather.dat and handed to the application.
                                        setLimitNumData(day,getTargetDateEn(day));
                                        weatherMap.put(key, weaInnerItemEntities);

                                        ObjectSaveUtil.saveObject("weather.dat", weatherMap, LimitActivity.this);
                                        MyApplication.getMyApplication().setWeaInnerItemEntities(weaInnerItemEntities);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                break;
                            default:
                                break;
                        }
                        eventType = response.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            // An error only shows a toast; the views keep what they showed, and
            // weaInnerItemEntities stays empty after the earlier clear.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        requestQueue.add(request);

    }

    /**
     * Fetches sunrise and sunset times for city in a background AsyncTask; then, on the UI thread,
     * it shows day and caches the list under city in sunTimeMap and sunTime.dat. lat and lon are
     * fields, so a coordinate lookup without a comma leaves their previous values in the URL.
     */
    private void getTimeData(String city, final int day) {
        final String token = MyApplication.getMyApplication().getUUID();

        if (indexTimeEntities.size() != 0) {
            indexTimeEntities.clear();
        }
        final String currentArea = city;
        String loc = StringHandleUtil.getSearchLon(city, MyApplication.getMyApplication().getDbManager());
        // Coordinates come back as "lat,lon" and are split at the comma.
        if (loc != null && loc.contains(",")) {
            lat = loc.split(",")[0];
            lon = loc.split(",")[1];
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date curDate = new Date(System.currentTimeMillis());
        // The request starts at today's date in yyyy/MM/dd form, and the two trailing literals
        // join into period=10.
        date = formatter.format(curDate);
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // getTimeNet runs off the UI thread and replaces the indexTimeEntities field on
                // success.
                return getTimeNet(params[0]);

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s.equals("OK")) {

                }
                // Runs on the UI thread; an empty or failed result leaves the sun label and both
                // caches untouched.
                if ((indexTimeEntities != null && indexTimeEntities.size() > 0)) {
                    sun.setText(String.valueOf(indexTimeEntities.get(day).getRiseTime().split("T")[1].substring(0,5) + "/"
                    +indexTimeEntities.get(day).getSetTime().split("T")[1].substring(0,5)));

                    MyApplication.getMyApplication().setIndexTimeEntities(indexTimeEntities);
                    MyApplication.getMyApplication().setIndexTimeEntities(indexTimeEntities);

                    // Stored under the search string passed in, which is the key initView uses to
                    // read it back.
                    sunTimeMap.put(currentArea,indexTimeEntities);
                    ObjectSaveUtil.saveTimeObject("sunTime.dat",sunTimeMap,LimitActivity.this);
                }
            }
        }.execute("http://weather.example/service/sq/weather.asmx/getSunTimesInPeriod?token=" + token + "&lat=" + lat + "&lon=" + lon + "&date=" + date + "&period=1" + "0");
    }

    /**
     * Request parameters kept between getTimeData calls; lat and lon keep their last values when a
     * lookup yields no comma.
     */
    private String lat, lon, date;

    /**
     * Blocking HTTP GET, called from doInBackground because network calls must stay off the main
     * thread. On status 200 it parses the body with ParseXMLUtil into indexTimeEntities and
     * returns "OK"; any other status, or an exception before that assignment, returns "False" and
     * leaves the field as it was.
     */
    private String getTimeNet(String url) {
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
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
     * Captures the window below the status bar, saves it as shot.png in a folder on external
     * storage, and opens a share chooser. On API 23 and later without write permission it asks for
     * it and returns; the grant path posts 0x333, which comes back here. If saving fails, imgPath
     * is left null and only text is shared.
     */
    public void shareMsg() {
        View decorview = getWindow().getDecorView();

        decorview.buildDrawingCache();
        Rect rect = new Rect();
        decorview.getWindowVisibleDisplayFrame(rect);

        // rect.top is the status-bar height, so the bitmap starts below it: with a 1920-pixel
        // display and a 72-pixel bar, the crop is 1848 rows tall.
        int statusBarHeights = rect.top;

        Display display = getWindowManager().getDefaultDisplay();
        int widths = display.getWidth();
        int heights = display.getHeight();

        decorview.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(decorview.getDrawingCache(), 0, statusBarHeights, widths, heights - statusBarHeights);

        String imgPath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果手机存储SD卡已经挂载
            File root = Environment.getExternalStorageDirectory();
            // mdir is assigned before the permission check so that the permission callback can
            // create the folder.
            mdir = new File(root, "ShiQi" + "/shot");
            if (Build.VERSION.SDK_INT >= 23) {
                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Without write permission, the request uses code 0, which
                // onRequestPermissionsResult handles.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                    decorview.destroyDrawingCache();
                    return;
                } else {
                    if (!mdir.exists()) {
                        mdir.mkdirs();
                    }
                }
            } else {
                if (!mdir.exists()) {
                    mdir.mkdirs();//创建路径中的每一个目录
                }
            }

            // Each share overwrites the same shot.png.
            File file = new File(mdir + "/shot.png");//创建文件
            imgPath = file.getPath();//图片路径
            try {
                fos = new FileOutputStream(file);//实例化文件输出流
                if (null != fos) {//判断文件输出流不为空
                    //将图片数据压缩输出
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();//清理缓存
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                imgPath = null;
            } catch (IOException e) {
                e.printStackTrace();
                imgPath = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();//关闭流
                    } catch (IOException e) {
                        e.printStackTrace();
                        imgPath = null;
                    }
                }
            }
        }

        decorview.destroyDrawingCache();

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Without a saved file, the intent is plain text carrying only the subject and text
        // extras.
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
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
     * Handles request code 0 from shareMsg. When permission is granted it creates mdir and posts
     * 0x333, so MyHandler calls shareMsg again; when it is denied, only a toast is shown.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (!mdir.exists()) {
                        mdir.mkdirs();
                    }
                    handler.sendEmptyMessage(0x333);
                } else {
                    Toast.makeText(this, "您未授予该权限", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Current year as four-digit text; getTargetDateEn uses it as the base year.
     */
    private String getDate(){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy");
        Date curDate = new Date(System.currentTimeMillis());
        return  sdf.format(curDate);
    }

    /**
     * Turns day's dateEn into "yyyy/MM/dd" with zero-padded month and day, so "1.8" gives
     * "yyyy/01/08". The year is the current year, or the next one for a month before the current
     * month. Returns null while the forecast list is
     * empty.
     */
    private String getTargetDateEn(int day){
        String cd=null;
        if (weaInnerItemEntities != null && weaInnerItemEntities.size() > 0) {
            String month = weaInnerItemEntities.get(day).getDateEn().split("\\.")[0];
            String d=weaInnerItemEntities.get(day).getDateEn().split("\\.")[1];

            if (month.length()==1){
                month="0"+month;
            }

            if (d.length()==1){
                d="0"+d;
            }

            String date=getDate();
            // Worked example: in December the current month is 12, so a dateEn month of "01" is
            // smaller and the year becomes the current year plus one; a month of "12" keeps the
            // current year.
            if (Integer.valueOf(month) < Calendar.getInstance().get(Calendar.MONTH) + 1) {
                date = String.valueOf(Integer.valueOf(date) + 1);
            }

            cd = String.valueOf(date+"/"+month+"/"+d);
        }
        return cd;
    }

    /**
     * All ten cells follow one pattern with their own day number: restriction text, indicator,
     * then the detail views from the cached lists. When either list is empty, a handler message
     * whose what is the day number makes MyHandler refetch. Only the today cell refreshes the AQI
     * badge; the others hide it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.today:
                setLimitNumData(0,getTargetDateEn(0));

                showIndicator(R.id.img_one);
                getAQI(currentCity, 0);
                if ((weaInnerItemEntities.size() > 0) && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(0).getRiseTime().split("T")[1].substring(0,5) + "/" +
                            indexTimeEntities.get(0).getSetTime().split("T")[1].substring(0,5)));
                    temp.setText(weaInnerItemEntities.get(0).getTempRange());
                    wind.setText(weaInnerItemEntities.get(0).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(0).getWeatherInfo());
                    week.setText(weaInnerItemEntities.get(0).getWeek());
                    // getCurrentTemp already ends in a degree sign, added when the entity was
                    // built.
                    currentTemp.setText(weaInnerItemEntities.get(0).getCurrentTemp());
                } else {
                    handler.sendEmptyMessage(0);
                }

                break;

            case R.id.tomorrow:
                setLimitNumData(1,getTargetDateEn(1));

                showIndicator(R.id.img_two);
                aqi.setVisibility(View.GONE);
                if ((weaInnerItemEntities.size() > 0) && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(1).getRiseTime().split("T")[1].substring(0,5) + "/" +
                            indexTimeEntities.get(1).getSetTime().split("T")[1].substring(0,5)));
                    temp.setText(weaInnerItemEntities.get(1).getTempRange());
                    wind.setText(weaInnerItemEntities.get(1).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(1).getWeatherInfo());
                    week.setText(weaInnerItemEntities.get(1).getWeek());
                    currentTemp.setText(weaInnerItemEntities.get(1).getTempRange());
                } else {
                    handler.sendEmptyMessage(1);
                }
                break;

            case R.id.after_tomorrow:
                setLimitNumData(2,getTargetDateEn(2));

                showIndicator(R.id.img_three);
                aqi.setVisibility(View.GONE);
                if ((weaInnerItemEntities.size() > 0) && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(2).getRiseTime().split("T")[1].substring(0,5) + "/" +
                            indexTimeEntities.get(2).getSetTime().split("T")[1].substring(0,5)));
                    temp.setText(weaInnerItemEntities.get(2).getTempRange());
                    wind.setText(weaInnerItemEntities.get(2).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(2).getWeatherInfo());
                    week.setText(weaInnerItemEntities.get(2).getWeek());
                    currentTemp.setText(weaInnerItemEntities.get(2).getTempRange());
                } else {
                    handler.sendEmptyMessage(2);
                }
                break;

            case R.id.four:
                setLimitNumData(3,getTargetDateEn(3));

                showIndicator(R.id.img_four);
                aqi.setVisibility(View.GONE);
                if ((weaInnerItemEntities.size() > 0) && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(3).getRiseTime().split("T")[1].substring(0,5) + "/" +
                            indexTimeEntities.get(3).getSetTime().split("T")[1].substring(0,5)));
                    temp.setText(weaInnerItemEntities.get(3).getTempRange());
                    wind.setText(weaInnerItemEntities.get(3).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(3).getWeatherInfo());
                    week.setText(weaInnerItemEntities.get(3).getWeek());
                    currentTemp.setText(weaInnerItemEntities.get(3).getTempRange());
                } else {
                    handler.sendEmptyMessage(3);
                }

                break;

            case R.id.five:
                setLimitNumData(4,getTargetDateEn(4));

                showIndicator(R.id.img_five);
                aqi.setVisibility(View.GONE);
                if ((weaInnerItemEntities.size() > 0) && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(4).getRiseTime().split("T")[1].substring(0,5) + "/" +
                            indexTimeEntities.get(4).getSetTime().split("T")[1].substring(0,5)));
                    temp.setText(weaInnerItemEntities.get(4).getTempRange());
                    wind.setText(weaInnerItemEntities.get(4).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(4).getWeatherInfo());
                    week.setText(weaInnerItemEntities.get(4).getWeek());
                    currentTemp.setText(weaInnerItemEntities.get(4).getTempRange());
                } else {
                    handler.sendEmptyMessage(4);
                }

                break;

            case R.id.six:
                setLimitNumData(5,getTargetDateEn(5));

                showIndicator(R.id.img_six);
                aqi.setVisibility(View.GONE);
                if ((weaInnerItemEntities.size() > 0) && indexTimeEntities.size() > 0) {

                    sun.setText(String.valueOf(indexTimeEntities.get(5).getRiseTime().split("T")[1].substring(0,5) + "/" +
                            indexTimeEntities.get(5).getSetTime().split("T")[1].substring(0,5)));
                    temp.setText(weaInnerItemEntities.get(5).getTempRange());
                    wind.setText(weaInnerItemEntities.get(5).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(5).getWeatherInfo());
                    week.setText(weaInnerItemEntities.get(5).getWeek());
                    currentTemp.setText(weaInnerItemEntities.get(5).getTempRange());
                } else {
                    handler.sendEmptyMessage(5);
                }

                break;

            case R.id.seven:
                setLimitNumData(6,getTargetDateEn(6));

                showIndicator(R.id.img_seven);
                aqi.setVisibility(View.GONE);
                if ((weaInnerItemEntities.size() > 0) && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(6).getRiseTime().split("T")[1].substring(0,5) + "/" +
                            indexTimeEntities.get(6).getSetTime().split("T")[1].substring(0,5)));
                    temp.setText(weaInnerItemEntities.get(6).getTempRange());
                    wind.setText(weaInnerItemEntities.get(6).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(6).getWeatherInfo());
                    week.setText(weaInnerItemEntities.get(6).getWeek());
                    currentTemp.setText(weaInnerItemEntities.get(6).getTempRange());
                } else {
                    handler.sendEmptyMessage(6);
                }

                break;

            case R.id.eight:
                setLimitNumData(7,getTargetDateEn(7));

                showIndicator(R.id.img_eight);
                aqi.setVisibility(View.GONE);
                if ((weaInnerItemEntities.size() > 0) && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(7).getRiseTime().split("T")[1].substring(0,5) + "/" +
                            indexTimeEntities.get(7).getSetTime().split("T")[1].substring(0,5)));
                    temp.setText(weaInnerItemEntities.get(7).getTempRange());
                    wind.setText(weaInnerItemEntities.get(7).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(7).getWeatherInfo());
                    week.setText(weaInnerItemEntities.get(7).getWeek());
                    currentTemp.setText(weaInnerItemEntities.get(7).getTempRange());
                } else {
                    handler.sendEmptyMessage(7);
                }

                break;

            case R.id.nine:
                setLimitNumData(8,getTargetDateEn(8));

                showIndicator(R.id.img_nine);
                aqi.setVisibility(View.GONE);
                if ((weaInnerItemEntities.size() > 0) && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(8).getRiseTime().split("T")[1].substring(0,5) + "/" +
                            indexTimeEntities.get(8).getSetTime().split("T")[1].substring(0,5)));
                    temp.setText(weaInnerItemEntities.get(8).getTempRange());
                    wind.setText(weaInnerItemEntities.get(8).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(8).getWeatherInfo());
                    week.setText(weaInnerItemEntities.get(8).getWeek());
                    currentTemp.setText(weaInnerItemEntities.get(8).getTempRange());
                } else {
                    handler.sendEmptyMessage(8);
                }

                break;

            case R.id.ten:
                setLimitNumData(9,getTargetDateEn(9));

                showIndicator(R.id.img_ten);
                aqi.setVisibility(View.GONE);
                if ((weaInnerItemEntities.size() > 0) && indexTimeEntities.size() > 0) {
                    sun.setText(String.valueOf(indexTimeEntities.get(9).getRiseTime().split("T")[1].substring(0,5) + "/" +
                            indexTimeEntities.get(9).getSetTime().split("T")[1].substring(0,5)));
                    temp.setText(weaInnerItemEntities.get(9).getTempRange());
                    wind.setText(weaInnerItemEntities.get(9).getWindInfo());
                    weather.setText(weaInnerItemEntities.get(9).getWeatherInfo());
                    week.setText(weaInnerItemEntities.get(9).getWeek());
                    currentTemp.setText(weaInnerItemEntities.get(9).getTempRange());
                } else {
                    handler.sendEmptyMessage(9);
                }
                break;

            default:
                break;
        }


    }

    /**
     * Shows the indicator whose view id equals viewId and hides the other nine; a viewId of -1
     * from getViewIdByIndex hides all ten.
     */
    private void showIndicator(int viewId) {
        for (int i = 0; i < indicators.size(); i++) {
            ImageView view = indicators.get(i);
            if (viewId != view.getId()) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps day indexes 0 to 9 onto the indicator ids in list order; any other index gives -1.
     */
    private int getViewIdByIndex(int index) {
        int i = -1;
        switch (index) {
            case 0:
                i = R.id.img_one;
                break;
            case 1:
                i = R.id.img_two;
                break;
            case 2:
                i = R.id.img_three;
                break;
            case 3:
                i = R.id.img_four;
                break;
            case 4:
                i = R.id.img_five;
                break;
            case 5:
                i = R.id.img_six;
                break;
            case 6:
                i = R.id.img_seven;
                break;
            case 7:
                i = R.id.img_eight;
                break;
            case 8:
                i = R.id.img_nine;
                break;
            case 9:
                i = R.id.img_ten;
                break;
        }

        return i;
    }

    /**
     * Holds the activity through a WeakReference so that a queued message does not keep a finished
     * activity in memory. Any what other than -1 and 0x333 is treated as a day index and refetched
     * through getData; 0x333 runs shareMsg.
     */
    static class MyHandler extends Handler {
        WeakReference<LimitActivity> mActivity;

        MyHandler(LimitActivity activity) {
            mActivity = new WeakReference<LimitActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LimitActivity theActivity = mActivity.get();
            if (msg.what != -1 && msg.what != 0x333) {
                // Uses the activity's search string for the request and currentCity as the cache
                // key, the same as onCreate's fallback call.
                theActivity.getData(StringHandleUtil.getSearchStr(theActivity.currentCity, theActivity.getApplicationContext()), msg.what, theActivity.currentCity);
            }
            if (msg.what == 0x333) {
                theActivity.shareMsg();
            }
        }
    }


}
