/*
 * Shows one page of a weather pager as a small card with the current or forecast temperature,
 * conditions, location, the next two days, wind and humidity, and an air-quality badge. onCreate
 * takes a ten-day entity from the arguments. onCreateView binds the views and renders that entity
 * through setData at its index, and for index 0 also looks up an AQI value that is cached for ten
 * minutes. Tapping the city area asks the parent WeatherFragment to change city, then serves the
 * forecast list from the weather.dat cache or fetches it over Volley. A fetched list is parsed
 * into WeaInnerItemEntity items, rendered at the parent's index, saved, and the parent is told to
 * rebuild its pages. The click handler stores the parent, the cache map and the index in fields
 * that the request callbacks and errorRequestData read later, so a fetch must start from that
 * handler.
 */
package com.cyroto.shiqi.weather.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.databases.DBManager;
import com.cyroto.shiqi.network.OnResponse;
import com.cyroto.shiqi.network.RequestUtil;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.util.DateFormatUtil;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.ParseXMLUtil;
import com.cyroto.shiqi.util.StringHandleUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.util.request.WeatherReuest;
import com.cyroto.shiqi.weather.entity.TenDaysWeatherEntity;
import com.cyroto.shiqi.weather.entity.WeaInnerItemEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class WeatherSmallFragment extends FatherFragment
{
    private TextView curTemp;
    private TextView weaText;
    private TextView locText;
    private TextView tempRange;
    private TextView tomorrow;
    private TextView afTomorrow;
    private TextView toTemp;
    private TextView afTemp;
    private TextView windAHumidity;
    private ImageView weaIcon;
    private ImageView toIcon;
    private ImageView afIcon;
    private LinearLayout mainLay;
    private RelativeLayout cityLay;
    /**
     * Arguments passed under the key weatherItem; null when the fragment was created without them,
     * in which case onCreateView fills none of the views.
     */
    private TenDaysWeatherEntity tenDaysWeatherEntity;
    /**
     * Forecast items this page renders after a city change; the click handler may replace it with
     * the list object held in the cache map, and getWeatherData stores this same object back into
     * that map and hands it to MyApplication.
     */
    private List<WeaInnerItemEntity> weaInnerItemEntities;
    private RequestQueue requestQueue;
    /**
     * Maps a forecast icon code to a drawable id; when a code has no entry, every render below
     * leaves the current image in place.
     */
    private HashMap<String,Integer> topIconMap;
    /**
     * Forecast lists keyed by search key, reloaded from weather.dat on each city click and written
     * back after a successful fetch.
     */
    private HashMap<String,List<WeaInnerItemEntity>> weatherMap;
    /**
     * Parent fragment, assigned only in the city click handler; the request callbacks and
     * errorRequestData call it, so they depend on that handler having run first.
     */
    private WeatherFragment weatherFragment;
    private List<WeaInnerItemEntity> weaInnerEntities;
    /**
     * Position of the item to render after a city change, read from the parent on each city click;
     * -1 until the first click.
     */
    private int currentIndex = -1;
    private ImageView changeIcon;
    private ImageView aqi;
    private DBManager dbManager;
    /**
     * City shown in locText, reread from MyApplication when the view is created and again on each
     * city click.
     */
    private String mainCity = "";
    /**
     * Cleared while a city change is in progress so a tap on the main layout does not open the
     * detail screen; the fetch callbacks set it back.
     */
    private boolean isCanClick = true;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();// 从activity传过来的Bundle
        if(bundle != null)
        {
            tenDaysWeatherEntity = (TenDaysWeatherEntity) bundle.getSerializable("weatherItem");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.wea_small_fragment,container,false);
        // Both values must be set before initView and setData run: setData writes mainCity to
        // locText, and getSearchStr later queries through dbManager.
        mainCity = MyApplication.getMyApplication().getMainCity();
        dbManager = MyApplication.getMyApplication().getDbManager();
        initView(view);
        // 判断是否有数据
        if(tenDaysWeatherEntity != null){
            // The entity's own index selects which day of its list this page presents.
            setData(tenDaysWeatherEntity.getWeaInnerItemEntities(),tenDaysWeatherEntity.getIndex());
            // Only the first page, index 0, asks for an AQI badge; every other page hides it.
            if(tenDaysWeatherEntity.getIndex() == 0){
                // 如果是第一个,获取空气质量
                String mainCity = MyApplication.getMyApplication().getMainCity();
                String currCity = MyApplication.getMyApplication().getCurrentCity();
                // The main city is preferred; the two literal values are status texts rather than
                // city names, so they are skipped and the current city is tried next. If both are
                // null or status texts, no request is made and the badge keeps its layout
                // visibility.
                if (mainCity != null && (!mainCity.equals("正在定位") && !mainCity.equals("定位失败"))) {
                    getAQI(mainCity);
                }else {
                    if (currCity != null && (!currCity.equals("正在定位") && !currCity.equals("定位失败"))) {
                        getAQI(currCity);
                    }
                }
            }else {
                aqi.setVisibility(View.GONE);
            }
        }
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);

    }
    /**
     * Binds every view and installs the three listeners; it must run before setData, which writes
     * into these views.
     */
    private void initView(View view)
    {
        // Starts as an empty list so getWeatherData can call size() and clear() on it even before
        // any cached list has been assigned.
        weaInnerItemEntities = new ArrayList<>();
        topIconMap = DataManager.getWeaSmaTopMap();//上面图片数据
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        aqi = (ImageView) view.findViewById(R.id.aqi);
        mainLay = (LinearLayout) view.findViewById(R.id.main_layout);
        curTemp = (TextView) view.findViewById(R.id.temp);
        weaText = (TextView) view.findViewById(R.id.wea_text);
        locText = (TextView) view.findViewById(R.id.loc_text);
        tempRange = (TextView) view.findViewById(R.id.temp_rage);
        tomorrow = (TextView) view.findViewById(R.id.to);
        afTomorrow = (TextView) view.findViewById(R.id.afto);
        toTemp = (TextView) view.findViewById(R.id.to_temp);
        afTemp = (TextView) view.findViewById(R.id.afto_temp);
        changeIcon = (ImageView) view.findViewById(R.id.change);
        cityLay = (RelativeLayout) view.findViewById(R.id.city_lay);
        weaIcon = (ImageView) view.findViewById(R.id.wea_icon);
        toIcon = (ImageView) view.findViewById(R.id.to_icon);
        afIcon = (ImageView) view.findViewById(R.id.afto_icon);
        windAHumidity = (TextView) view.findViewById(R.id.wind_and_humidity);

        // A long press passes the fixed value 4 to the parent's longClick; returning true consumes
        // the press so the click listener below does not also fire.
        mainLay.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                ((WeatherFragment)getParentFragment()).longClick(4);
                return true;
            }
        });
        mainLay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps are ignored while a city change is running; the detail screen opens only
                // when weather text is present, which the blank placeholder items from
                // errorRequestData never have.
                if(isCanClick){
                    if (!weaText.getText().toString().equals(""))
                    {
                        WeatherFragment weatherFragment = (WeatherFragment) getParentFragment();
                        weatherFragment.toWeatherInnerActivity();
                    }
                    // Any pending toast, such as the wait message from a city change, is dismissed
                    // on each tap that gets past the lock.
                    ToastUtil.cancelToast();
                }

            }
        });
        cityLay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both the city area and the main layout stay locked until data for the new city
                // is shown; the response and error callbacks of getWeatherData unlock them.
                cityLay.setClickable(false);
                isCanClick = false;
                weatherFragment =
                        (WeatherFragment) getParentFragment();
                // The main city and the index are read only after the parent's changeHandle call,
                // so they reflect whatever that call updates.
                weatherFragment.changeHandle();
                mainCity = MyApplication.getMyApplication().getMainCity();
                currentIndex = weatherFragment.getWeaSmallIndex();
                locText.setText(mainCity);
                ToastUtil.showToast("请稍候...");
                // The cache is reloaded from weather.dat on every click rather than reused from an
                // earlier click.
                weatherMap = getWeatherMap(weatherMap);

                // A non-empty cached list for the city's search key is used directly with no
                // network request; a missing or empty entry triggers a fetch for that key.
                if(weatherMap.get(getSearchStr(mainCity)) != null  && weatherMap.get(getSearchStr(mainCity)).size() >0){
                    if(weaInnerItemEntities != null && weaInnerItemEntities.size() > 0)
                    {
                        weaInnerItemEntities.clear();
                    }
                    weaInnerItemEntities = weatherMap.get(getSearchStr(mainCity));
                    // 放到全局
                    MyApplication.getMyApplication().setWeaInnerItemEntities(weaInnerItemEntities);
                    // The parent receives the cache map and is told to refresh and rebuild its
                    // small pages; this fragment's own views are not rerendered in this branch.
                    weatherFragment.setWeatherMap(weatherMap);
                    weatherFragment.weatherDataChange();
                    weatherFragment.initWeaSmFragment();
                    weatherFragment.setWeaSmallAdapter();
                    cityLay.setClickable(true);
                }else {
                    // getWeatherData may trim this key further before it becomes the request tag
                    // and cache key.
                    getWeatherData(getSearchStr(mainCity));
                }
            }
        });
    }
    /**
     * Returns the forecast cache saved under weather.dat, or a new empty map if nothing is stored;
     * the argument is overwritten, so only the return value matters to callers.
     */
    private HashMap<String,List<WeaInnerItemEntity>> getWeatherMap(HashMap<String,List<WeaInnerItemEntity>> weatherMap){
        if(ObjectSaveUtil.readObject("weather.dat", getParentFragment().getActivity()) == null){
            weatherMap = new HashMap<>();
        }else {
            weatherMap = (HashMap<String,List<WeaInnerItemEntity>>)ObjectSaveUtil.readObject("weather.dat", getParentFragment().getActivity());
        }
        return weatherMap;
    }
    /**
     * Shows the air-quality badge for a city, reusing a per-city value cached for up to ten
     * minutes and otherwise requesting it through RequestUtil.
     */
    private void getAQI(String cityName) {
        // Each suffix cuts the name at its first occurrence, checked in the order 市, 县, 区: a name
        // of the form A市B区 becomes A at the first step, and A区 becomes A at the third.
        if (cityName.contains("市")) {
            cityName = cityName.split("市")[0];
        }
        if (cityName.contains("县")) {
            cityName = cityName.split("县")[0];
        }
        if (cityName.contains("区")) {
            cityName = cityName.split("区")[0];
        }
        // The trimmed name is both the cache key and the name sent in the request; the anonymous
        // callback needs it as a final copy.
        final String finalCityName = cityName;
        // 取出map，看有没有
        Map<String,String> aqiMap = ObjectSaveUtil.getAqi(getActivity());
        // Cached values have the form timestamp,aqi with the timestamp in yyyy-MM-dd HH:mm:ss,
        // exactly as the response handler below writes them.
        String data = aqiMap.get(finalCityName);
        if(data != null){
            String[] strings = data.split(",");
            Date date = DateFormatUtil
                    .paraseDate(strings[0], "yyyy-MM-dd HH:mm:ss");
            Date curr = new Date();
            // 缓存十分钟内有效
            if((curr.getTime() - date.getTime() <= 10 * 60 * 1000)){
                final int num = Integer.valueOf(strings[1]);
                // DataManager.getAqi maps the number to a drawable id, or -1 when it has no image
                // for it, in which case the badge is hidden.
                int rid = DataManager.getAqi(num);
                if (rid != -1) {
                    aqi.setVisibility(View.VISIBLE);
                    aqi.setImageResource(rid);
                } else {
                    aqi.setVisibility(View.GONE);
                }
                return;
            }
        }

        RequestUtil.getAqi(cityName, new OnResponse<XmlPullParser>()
        {
            @Override
            public void onResponse(XmlPullParser response)
            {
                // The XML reply is flattened to a string that is parsed as JSON below; a null
                // result hides the badge.
                String resString = ParseXMLUtil.paraseString(response);
                if (resString == null)
                {
                    aqi.setVisibility(View.GONE);
                }
                else
                {
                    try
                    {
                        // A missing retData or aqi field, or malformed JSON, lands in the catch
                        // block and hides the badge; the cache is written only after a number has
                        // been read.
                        JSONObject aqiObject =
                                new JSONObject(resString)
                                        .getJSONObject("retData");
                        final int num = aqiObject.getInt("aqi");
                        // 缓存后放到map里。
                        Map<String,String> aqiMap = ObjectSaveUtil.getAqi(getActivity());
                        aqiMap.put(finalCityName,DateFormatUtil.getCurDateFormat("yyyy-MM-dd HH:mm:ss") + "," + num);
                        ObjectSaveUtil.putAqi(aqiMap,getActivity());

                        int rid = DataManager.getAqi(num);
                        if (rid != -1)
                        {
                            aqi.setVisibility(View.VISIBLE);
                            aqi.setImageResource(rid);
                        }
                        else
                        {
                            aqi.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        aqi.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // A network failure hides the badge and leaves the cached values unchanged.
                aqi.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Fetches a ten-day forecast for a search key and parses it into one WeaInnerItemEntity per
     * forecast day. It then renders the item at currentIndex and its two successors, caches the
     * list in weather.dat under the request tag and has the parent rebuild its pages. It relies on
     * weatherFragment, weatherMap and currentIndex having been set by the city click handler.
     */
    private void getWeatherData(String cityName){
        String token = MyApplication.getMyApplication().getUUID();
        String sourceId = MyApplication.getMyApplication().getSourceId();
        String loc = StringHandleUtil.getSearchLon(cityName,MyApplication.getMyApplication().getDbManager());
        if (cityName != null)
        {
            // Both branches build the same proxy URL and differ only in the q/ segment: the
            // location string when one is found, otherwise the value from getSearchQwz.
            String wUrl = null;
            if (loc == null)
            {
                // 带" ("的城市名只取括号前的部分
                if(cityName.contains(" (")){
                    // Keeps only the part before the first space-and-parenthesis, so Name (Region)
                    // becomes Name; this trimmed name is also the later request tag and therefore
                    // the cache key.
                    cityName = cityName.split(" \\(")[0];
                }
                String qwz = StringHandleUtil.getSearchQwz(cityName,MyApplication.getMyApplication().getDbManager());
                wUrl =
                        "http://weather.example/service/sq/weather.asmx/Proxy" + "?token="+token+"&sourceId="+sourceId+"&urlPart=/geolookup/conditions/forecast10day/q/"
                                + qwz + ".json&culture=zh-cn";
            }
            else
            {
                wUrl = "http://weather.example/service/sq/weather.asmx/Proxy"+"?token="+token+"&sourceId="+sourceId+"&urlPart=/geolookup/conditions/forecast10day/q/"
                 + loc + ".json&culture=zh-cn";

            }
            Request<String> rGet = new WeatherReuest(wUrl)
            {

                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        // A JSON error anywhere below is caught and printed, and clicks are still
                        // re-enabled after the catch, but by then the list may already have been
                        // cleared or partly refilled.
                        JSONObject rootObj = new JSONObject(response);
                        // 判断是否加载成功
//						获得错误信息
                        if (rootObj.has("response"))
                        {
                            JSONObject errObj =
                                    rootObj.getJSONObject("response");
                            // Returning here leaves the list and the view as they were, because
                            // nothing has been cleared yet. Clicks are re-enabled first, as the
                            // lines after the catch block do.
                            if (errObj.has("error"))
                            {
//								response出现错误是，就返回，保留原来的数据
                                cityLay.setClickable(true);
                                isCanClick = true;
                                return;
                            }
                        }
                        //currentJson
                        JSONObject currJson =
                                rootObj.getJSONObject("current_observation");
                        //current_temp_c 温度
                        String crtTemp =
                                currJson.getString("temp_c");
                        // The dash then becomes the current temperature of every item, with the
                        // degree sign appended.
                        if(crtTemp.equals("null")){
                            // 返回的数据里竟然有个null值
                            crtTemp = "-";
                        }
                        // current_feels_like_c 体感温度
                        String tiTemp =
                                currJson.getString("feelslike_c");

                        JSONObject forecastObj = rootObj.getJSONObject("forecast");

                        JSONObject sForecastObj = forecastObj.getJSONObject("simpleforecast");

                        JSONArray sForecastArr = sForecastObj.getJSONArray("forecastday");

                        // uv指数 uvIndex
                        String uvIndex =
                                currJson.getString("UV");
                        // UV and feels-like come from the current observation, so only the first
                        // forecast day, index 0, receives them below; later days get the text - -
                        // instead.
                        String ultravioletRay = DataManager.getUV(uvIndex);
                        if (weaInnerItemEntities.size() > 0)
                        {
                            weaInnerItemEntities.clear();
                        }
                        if (sForecastArr != null && sForecastArr.length() >= 1)
                        {
                            // Items are appended in the order of the forecastday array, so list
                            // position equals the day's position in the reply.
                            for (int index = 0; index < sForecastArr.length(); index++)
                            {
                                JSONObject forItemObj =
                                        sForecastArr.getJSONObject(index);

                                WeaInnerItemEntity weaInnerItemEntity = new WeaInnerItemEntity();
                                // Every day carries the same current temperature; for example,
                                // temp_c 21 gives 21° on all items.
                                weaInnerItemEntity.setCurrentTemp(crtTemp + "°");
                                String month = null,day = null;
                                if (forItemObj.has("date"))
                                {
                                    JSONObject dateObj =
                                            forItemObj.getJSONObject("date");
                                    month =
                                            dateObj.getString("month");
                                    day =
                                            dateObj.getString("day");
                                    String year = dateObj.getString("year");
                                    // Month M, day D and year Y give the Chinese text M月D日 and the
                                    // slash form Y/M/D; the same M and D later form dateEn as M.D.
                                    weaInnerItemEntity.setDate(month + "月" + day
                                            + "日");
                                    weaInnerItemEntity.setDateTime(year+"/"+month+"/"+day);

                                }
                                if (forItemObj.has("high"))
                                {
                                    JSONObject highObj =
                                            forItemObj.getJSONObject("high");
                                    String highTemp =
                                            highObj.getString("celsius");
                                    // An empty celsius value becomes a dash, otherwise a degree
                                    // sign is appended; the low temperature below follows the same
                                    // rule.
                                    if (!highTemp.equals(""))
                                    {
                                        weaInnerItemEntity.setHighTemp(highTemp
                                                + "°");
                                    }
                                    else
                                    {
                                        weaInnerItemEntity.setHighTemp("-");
                                    }
                                }
                                if (forItemObj.has("low"))
                                {
                                    JSONObject highObj =
                                            forItemObj.getJSONObject("low");
                                    String lowTemp =
                                            highObj.getString("celsius");
                                    if (!lowTemp.equals(""))
                                    {
                                        weaInnerItemEntity.setLowTemp(lowTemp
                                                + "°");
                                    }
                                    else
                                    {
                                        weaInnerItemEntity.setLowTemp("-");
                                    }
                                }
                                if (forItemObj.has("date"))
                                {
                                    JSONObject dateObj =
                                            forItemObj.getJSONObject("date");
                                    String week =
                                            dateObj.getString("weekday");
                                    DataManager.getWeekChinese(week);
                                    weaInnerItemEntity.setWeek(DataManager.getWeekChinese(week));
                                }
                                if (forItemObj.has("avewind"))
                                {
                                    JSONObject avewindObj =
                                            forItemObj.getJSONObject("avewind");
                                    // 风速
                                    String degree =
                                            avewindObj.getString("kph");
                                    // 风向
                                    String windDirectly =
                                            avewindObj.getString("dir");

                                    if (!windDirectly.equals(""))
                                    {
                                        weaInnerItemEntity.setWindD(windDirectly+ "");
                                    }
                                    else
                                    {
                                        weaInnerItemEntity.setWindD(windDirectly);
                                    }
                                    // Only whole numbers, optionally negative, are converted to a
                                    // wind-power text by DataManager.getWindPower; kph 15 is
                                    // converted, while 15.5 or an empty value is stored as
                                    // received.
                                    if (degree.matches("-?[0-9]+"))
                                    {
                                        weaInnerItemEntity.setWindP(DataManager
                                                .getWindPower(Integer
                                                        .valueOf(degree)));
                                    }
                                    else
                                    {
                                        weaInnerItemEntity.setWindP(degree);
                                    }

                                }
                                String weatherInfo = null;

                                if (forItemObj.has("conditions"))
                                {
                                    weaInnerItemEntity.setWeather(forItemObj.
                                            getString("conditions"));
                                    weatherInfo = forItemObj.getString("conditions");
                                }
                                if (forItemObj.has("icon"))
                                {
                                    weaInnerItemEntity.setIcon(forItemObj.getString("icon"));
                                }


                                // The current icon is the file name without extension from
                                // icon_url, so a URL ending in /nt_clear.gif gives nt_clear. Each
                                // day receives this same value, except that when it is empty or
                                // just nt_, the first day uses its own forecast icon instead.
                                String crrIcon = currJson.getString("icon_url");
                                // 当前天气情况。
                                String cIcon = crrIcon.substring(
                                        crrIcon.lastIndexOf("/") + 1,
                                        crrIcon.lastIndexOf("."));
                                if((cIcon == null || cIcon.equals("")
                                        || cIcon.equals("nt_")) && index == 0){
                                    cIcon = weaInnerItemEntity.getIcon();
                                }

                                weaInnerItemEntity
                                        .setCurrentIcon(cIcon);

                                if (forItemObj.has("avehumidity"))
                                {
                                    String humidity =
                                            forItemObj.getString("avehumidity");
                                    if (!humidity.equals(""))
                                    {
                                        // A non-empty humidity h becomes 湿度h%, so 60 gives 湿度60%;
                                        // an empty value is stored unchanged.
                                        weaInnerItemEntity.setHumidity("湿度"
                                                + humidity + "%");
                                    }
                                    else
                                    {
                                        weaInnerItemEntity.setHumidity(humidity);
                                    }
                                }
                                if (month != null)
                                {
                                    weaInnerItemEntity.setDateEn(month + "."
                                            + day);
                                }
                                // Built from the values set above, for example high 25° and low
                                // 18° give 25°/18°.
                                weaInnerItemEntity
                                        .setTempRange(weaInnerItemEntity
                                                .getHighTemp()
                                                +"/"
                                                + weaInnerItemEntity
                                                .getLowTemp());
                                // 风向
                                weaInnerItemEntity
                                        .setWindInfo(weaInnerItemEntity
                                                .getWindD()
                                                + " "
                                                + weaInnerItemEntity.getWindP());
                                if (weatherInfo != null)
                                {
                                    weaInnerItemEntity
                                            .setWeatherInfo(weatherInfo);
                                }
                                if (index == 0)
                                {
                                    weaInnerItemEntity
                                            .setUV(ultravioletRay);
                                }
                                else
                                {
                                    weaInnerItemEntity.setUV("- -");
                                }
                                if (index == 0)
                                {
                                    weaInnerItemEntity.setTiTemp(tiTemp);
                                }
                                else
                                {
                                    weaInnerItemEntity.setTiTemp("- -");
                                }

                                weaInnerItemEntities
                                        .add(weaInnerItemEntity);
                            }

                            // currentIndex must lie within the new list; an out-of-range value
                            // throws, and the catch below only prints it.
                            if (topIconMap.get(weaInnerItemEntities.get(currentIndex).getIcon()) != null)
                            {
                                weaIcon.setImageResource(topIconMap.get(
                                        weaInnerItemEntities.get(currentIndex).getIcon()));
                            }

                            curTemp.setText(String.valueOf(weaInnerItemEntities.get(currentIndex)
                                    .getCurrentTemp()));

                            // The next-day slot needs one item after currentIndex and the slot
                            // after it needs two. With ten items and currentIndex 8, the next-day
                            // slot shows item 9 and the other slot is hidden because 8 < 8 is
                            // false.
                            if (currentIndex < weaInnerItemEntities.size() - 1)
                            {
                                // Shows slots again that an earlier render at a later index had
                                // hidden.
                                if(toTemp.getVisibility() != View.VISIBLE || toIcon.getVisibility() != View.VISIBLE){
                                    toTemp.setVisibility(View.VISIBLE);
                                    toIcon.setVisibility(View.VISIBLE);

                                }
                                if (topIconMap.get(weaInnerItemEntities.get(
                                        currentIndex + 1).getIcon()) != null)
                                {
                                    toIcon.setImageResource(topIconMap
                                            .get(weaInnerItemEntities.get(
                                                    currentIndex + 1).getIcon()));
                                }
                                toTemp.setText(String.valueOf(weaInnerItemEntities.get(currentIndex + 1).getHighTemp()+"/"
                                        +weaInnerItemEntities.get(currentIndex + 1).getLowTemp()));
                            }
                            else
                            {
                                toTemp.setVisibility(View.GONE);
                                toIcon.setVisibility(View.GONE);
                            }

                            if (currentIndex < weaInnerItemEntities.size() - 2)
                            {

                                if(afTemp.getVisibility() != View.VISIBLE || afIcon.getVisibility() != View.VISIBLE){
                                    afTemp.setVisibility(View.VISIBLE);
                                    afIcon.setVisibility(View.VISIBLE);

                                }
                                if (topIconMap.get(weaInnerItemEntities.get(
                                        currentIndex + 2).getIcon()) != null)
                                {
                                    afIcon.setImageResource(topIconMap
                                            .get(weaInnerItemEntities.get(
                                                    currentIndex + 2).getIcon()));
                                }
                                afTemp.setText(String.valueOf(weaInnerItemEntities.get(currentIndex + 2).getHighTemp()+"/"
                                        +weaInnerItemEntities.get(currentIndex + 2).getLowTemp()));
                            }
                            else
                            {
                                afTemp.setVisibility(View.GONE);
                                afIcon.setVisibility(View.GONE);
                            }
                            tempRange.setText(String.valueOf(weaInnerItemEntities.get(currentIndex)
                                    .getHighTemp()+"/"
                                    +weaInnerItemEntities.get(currentIndex)
                                    .getLowTemp()));
                            weaText.setText(weaInnerItemEntities.get(currentIndex).getWeather());
                            windAHumidity.setText(String.valueOf(weaInnerItemEntities.get(currentIndex).getWindD()
                                    +" | "+weaInnerItemEntities.get(currentIndex).getHumidity()));
                            //放到全局
                            MyApplication.getMyApplication().setWeaInnerItemEntities(weaInnerItemEntities);
                            // Inside the request subclass, this is the request itself, so the key
                            // is the tag that was set on it before queuing.
                            weatherMap.put(this.getTag().toString(), weaInnerItemEntities);
                            // The whole map, including lists for other cities, is written back
                            // through the application context.
                            ObjectSaveUtil.saveObject("weather.dat",
                                    weatherMap, getParentFragment().getActivity().getApplicationContext());
                            weatherFragment.setWeatherMap(weatherMap);
                            weatherFragment.weatherDataChange();
                            weatherFragment.initWeaSmFragment();
                            weatherFragment.setWeaSmallAdapter();
                        }
                        else
                        {
                            // An empty forecastday array shows the blank placeholder page and
                            // caches nothing for this city.
                            ToastUtil.showToast("服务器数据异常，请您稍后再试");
                            cityLay.setClickable(true);
                            isCanClick = true;
                            errorRequestData();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Reached after success, after the empty-forecast branch and after a caught
                    // exception, but not after the early return for an error reply, which unlocks
                    // on its own.
                    cityLay.setClickable(true);
                    isCanClick = true;

                }

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    cityLay.setClickable(true);
                    isCanClick = true;
                    // Ten blank entries are shown for this city; they are not cached, so a later
                    // click requests it again.
                    errorRequestData();
                    // The message lookup is guarded so that an exception there cannot escape the
                    // error callback.
                    try
                    {
                        ToastUtil.showToast(VolleyErrorHelper
                                .getMessage(error));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            // This tag becomes the weather.dat key in onResponse, so it must be set before the
            // request is queued.
            rGet.setTag(cityName);
            // The queue comes from MyApplication; both callbacks above run later and write to this
            // fragment's views.
            requestQueue.add(rGet);

        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Dismisses any toast still showing, such as the wait message from a city change, once the
        // fragment stops.
        ToastUtil.cancelToast();
    }
    /**
     * Fills ten blank entries so that the index-based rendering below and in the parent still
     * finds items, then renders them like a successful response, without caching them.
     */
    private void errorRequestData(){
        if (weaInnerItemEntities.size() > 0)
        {
            weaInnerItemEntities.clear();
        }
        // Exactly ten items are added, so currentIndex values 0 to 9 are valid here; with
        // currentIndex 9 both following slots are hidden.
        for (int index = 0; index < 10; index++) {
            WeaInnerItemEntity weaInnerItemEntity = new WeaInnerItemEntity();
            weaInnerItemEntity.setCurrentIcon("");
            weaInnerItemEntity.setUV("");
            weaInnerItemEntity.setIcon("");
            weaInnerItemEntity.setAirQ("");
            weaInnerItemEntity.setCurrentTemp("");
            weaInnerItemEntity.setDate("");
            weaInnerItemEntity.setHighTemp("");
            weaInnerItemEntity.setHumidity("");
            weaInnerItemEntity.setLowTemp("");
            weaInnerItemEntity.setWeather("");
            weaInnerItemEntity.setWindP("");
            weaInnerItemEntity.setWeek("");
            weaInnerItemEntity.setTiTemp("");
            weaInnerItemEntity.setWindD("");
            weaInnerItemEntities.add(weaInnerItemEntity);
        }
        // Blank icon codes are looked up like real ones; if the map has no entry for an empty
        // code, the previous image stays.
        if (topIconMap.get(weaInnerItemEntities.get(currentIndex).getIcon()) != null)
        {
            weaIcon.setImageResource(topIconMap.get(
                    weaInnerItemEntities.get(currentIndex).getIcon()));
        }

        curTemp.setText(String.valueOf(weaInnerItemEntities.get(currentIndex)
                .getCurrentTemp()));

        if (currentIndex < weaInnerItemEntities.size() - 1)
        {
            if(toTemp.getVisibility() != View.VISIBLE || toIcon.getVisibility() != View.VISIBLE){
                toTemp.setVisibility(View.VISIBLE);
                toIcon.setVisibility(View.VISIBLE);

            }
            if (topIconMap.get(weaInnerItemEntities.get(
                    currentIndex + 1).getIcon()) != null)
            {
                toIcon.setImageResource(topIconMap
                        .get(weaInnerItemEntities.get(
                                currentIndex + 1).getIcon()));
            }
            toTemp.setText(String.valueOf(weaInnerItemEntities.get(currentIndex + 1).getHighTemp()+"/"
                    +weaInnerItemEntities.get(currentIndex + 1).getLowTemp()));
        }
        else
        {
            toTemp.setVisibility(View.GONE);
            toIcon.setVisibility(View.GONE);
        }

        if (currentIndex < weaInnerItemEntities.size() - 2)
        {

            if(afTemp.getVisibility() != View.VISIBLE || afIcon.getVisibility() != View.VISIBLE){
                afTemp.setVisibility(View.VISIBLE);
                afIcon.setVisibility(View.VISIBLE);

            }
            if (topIconMap.get(weaInnerItemEntities.get(
                    currentIndex + 2).getIcon()) != null)
            {
                afIcon.setImageResource(topIconMap
                        .get(weaInnerItemEntities.get(
                                currentIndex + 2).getIcon()));
            }
            afTemp.setText(String.valueOf(weaInnerItemEntities.get(currentIndex + 2).getHighTemp()+"/"
                    +weaInnerItemEntities.get(currentIndex + 2).getLowTemp()));
        }
        else
        {
            afTemp.setVisibility(View.GONE);
            afIcon.setVisibility(View.GONE);
        }
        tempRange.setText(String.valueOf(weaInnerItemEntities.get(currentIndex)
                .getHighTemp()+"/"
                +weaInnerItemEntities.get(currentIndex)
                .getLowTemp()));
        weaText.setText(weaInnerItemEntities.get(currentIndex).getWeather());
        windAHumidity.setText(String.valueOf(weaInnerItemEntities.get(currentIndex).getWindD()
                +" | "+weaInnerItemEntities.get(currentIndex).getHumidity()));
        //放到全局
        MyApplication.getMyApplication().setWeaInnerItemEntities(weaInnerItemEntities);
        // weatherMap is passed as the click handler loaded it, without the blank items.
        weatherFragment.setWeatherMap(weatherMap);
        weatherFragment.weatherDataChange();
        weatherFragment.initWeaSmFragment();
        weatherFragment.setWeaSmallAdapter();
    }
    /**
     * Renders one position of a forecast list. Position 0 shows the current temperature, and later
     * positions show that day's high/low range in curTemp. The two side slots show the next two
     * items when they exist and are hidden otherwise. A null or empty list leaves every view
     * untouched.
     */
    private void setData(List<WeaInnerItemEntity> entities, int position)
    {

        if (entities != null && entities.size() > 0)
        {

            if (position == 0)
            {
                if (entities.get(position).getCurrentTemp() == null)
                {
                    curTemp.setText("");
                }
                else
                {
                    curTemp.setText(entities.get(position).getCurrentTemp());
                }
            }
            else
            {
                curTemp.setTextSize(getParentFragment().getActivity().getResources().getDimension(R.dimen.dimen_eight));
                // When both parts are empty, as in blank placeholder items, the text is cleared
                // rather than showing a lone slash.
                if (entities.get(position).getHighTemp().equals("")&&
                        entities.get(position).getLowTemp().equals(""))
                {
                    curTemp.setText("");
                }
                else{
                    curTemp.setText(String.valueOf(entities.get(position).getHighTemp()+"/"
                            +entities.get(position).getLowTemp()));
                }

            }
            if (position < entities.size() - 1)
            {
                if (topIconMap
                        .get(entities.get(position + 1).getIcon()) != null)
                {
                    toIcon.setImageResource(topIconMap
                            .get(entities.get(position + 1).getIcon()));
                }

                // On the first page the slots get fixed words for tomorrow and the day after, left
                // blank when the first item has no weather text; on other pages they show the date
                // of the item they display.
                if (position == 0)
                {
                    if (entities.get(position).getWeather().equals("") || entities.get(position).getWeather() == null){
                        tomorrow.setText("");
                    }else {
                        tomorrow.setText("明天");
                    }

                }
                else
                {
                    tomorrow.setText(entities.get(position + 1)
                            .getDate());
                }
                if (entities.get(position + 1).getHighTemp().equals("") &&
                        entities.get(position + 1).getLowTemp().equals(""))
                {
                    toTemp.setText("");
                }
                else{
                    toTemp.setText(String.valueOf(entities.get(position + 1).getHighTemp()+"/"
                            +entities.get(position + 1).getLowTemp()));
                }

            }
            else
            {
                // Without a next item, that slot's icon, label and temperature are all hidden, and
                // nothing in this method makes them visible again.
                toIcon.setVisibility(View.GONE);
                tomorrow.setVisibility(View.GONE);
                toTemp.setVisibility(View.GONE);
            }
            if (position < entities.size() - 2)
            {
                if (topIconMap.get(entities.get(position + 2)
                        .getIcon()) != null)
                {
                    afIcon.setImageResource(topIconMap.get(entities
                            .get(position + 2).getIcon()));
                }

                if (position == 0)
                {
                    if (entities.get(position).getWeather().equals("") || entities.get(position).getWeather() == null){
                        afTomorrow.setText("");
                    }else {
                        afTomorrow.setText("后天");
                    }

                }
                else
                {
                    afTomorrow.setText(entities.get(position + 2)
                            .getDate());
                }
                if (entities.get(position + 2).getHighTemp().equals("") && entities.get(position + 2).getLowTemp().equals(""))
                {
                    afTemp.setText("");
                }
                else{
                    afTemp.setText(String.valueOf(entities.get(position + 2).getHighTemp()+"/"
                            +entities.get(position + 2).getLowTemp()));
                }
            }
            else
            {
                afTomorrow.setVisibility(View.GONE);
                afTemp.setVisibility(View.GONE);
                afIcon.setVisibility(View.GONE);
            }
            if (topIconMap.get(entities.get(position).getIcon()) != null)
            {
                weaIcon.setImageResource(topIconMap.get(entities.get(position)
                        .getIcon()));
            }

            locText.setText(mainCity);
            if (entities.get(position).getHighTemp().equals("") &&
                    entities.get(position).getLowTemp().equals(""))
            {
                tempRange.setText("");
            }
            else {
                tempRange.setText(String.valueOf(entities.get(position).getHighTemp()+"/"
                        +entities.get(position).getLowTemp()));
            }
            // Wind and humidity stay blank when the direction is empty and humidity is null, or
            // when the list's first item, not the displayed one, has no weather text; otherwise
            // they read direction | humidity.
            if (entities.get(position).getWindD().equals("") && entities.get(position).getHumidity() == null){
                windAHumidity.setText("");
            }else {
                if (entities.get(0).getWeather().equals("") || entities.get(0).getWeather() == null){
                    windAHumidity.setText("");
                }else {
                    windAHumidity.setText(String.valueOf(entities.get(position).getWindD()
                            +" | "+entities.get(position).getHumidity()));
                }
            }
            weaText.setText(entities.get(position).getWeather());

        }

    }
    /**
     * Turns a city name into the search key for the cache and the weather request. A name made
     * only of ASCII letters is returned trimmed, and any other name is looked up in cityList and
     * replaced by its city_e value. When the lookup finds nothing, or the name is null, the input
     * is returned unchanged.
     */
    private String getSearchStr(String cityName){
        String searchZh = null;
        String searchEn = null;
        // matches() requires the whole trimmed name to be letters, so a name containing a space or
        // digit, such as New York, goes to the database lookup.
        Pattern pattern = Pattern.compile("[a-zA-Z]*");
        if(cityName != null){
            Matcher matcher = pattern.matcher(cityName.trim());
            SQLiteDatabase db = dbManager.getDb();
            Cursor cursorCity = null;
//            先判断是中文还是英文
            if(!matcher.matches()){
//                为中文的，就搜索，搜不到中文就返回字符串本身，让后台再进行匹配
                cursorCity = db.query("cityList",new String[]{"city_e"},"city_c" + "=?", new String[]{cityName},null,null,null);
                // If several rows share the same city_c name, the last row read wins.
                while (cursorCity.moveToNext()){
                    searchEn = cursorCity.getString(cursorCity.getColumnIndex("city_e"));
                }
            }else {
                searchEn = cityName.trim();
            }
            if (cursorCity != null)
            {
                cursorCity.close();
            }
            if (db != null)
            {
                db.close();
            }
            if(searchEn != null){
                return searchEn;
            }else {
                return cityName;
            }
        }
        return cityName;
    }
    private boolean isZh()
    {
        return true;
    }
    /**
     * Single-method callback type; the city click handler calls a method of the same name on the
     * parent fragment.
     */
    public interface CityChangeHandle
    {
        void changeHandle();
    }
}
