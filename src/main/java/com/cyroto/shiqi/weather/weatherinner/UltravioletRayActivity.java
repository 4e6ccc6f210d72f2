/*
 * Shows one day of the forecast for the main city. onCreate reads the city, loads the stored
 * forecast, fills the date strip and shows the chosen day, then takes sunrise and sunset from
 * sunTime.dat or fetches them. Day taps call showDay, which keeps index as the shared selected day
 * for showSunTime and showAqi. The AQI is looked up only for today. The toolbar arrow and the back
 * key both end through back().
 */
package com.cyroto.shiqi.weather.weatherinner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.OnResponse;
import com.cyroto.shiqi.network.RequestUtil;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.util.DateFormatUtil;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.ParseXMLUtil;
import com.cyroto.shiqi.util.ShareUtil;
import com.cyroto.shiqi.util.StringHandleUtil;
import com.cyroto.shiqi.weather.entity.IndexTimeEntity;
import com.cyroto.shiqi.weather.entity.WeaInnerItemEntity;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 紫外线指数: the UV level (DataManager.getUV) of the chosen day of the 10-day strip, with its
 * temperatures, wind, sunrise and sunset and, for today, the AQI. Built like the car-wash, dress
 * and traffic-limit screens; extra "index" is the day, back returns result 3 with "cityName".
 */
public class UltravioletRayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * DAY_IDS, INDICATOR_IDS and DATE_IDS are parallel: position i in each is day i, counting
     * today as 0. So a tapped view's position in DAY_IDS is the day shown.
     */
    private static final int[] DAY_IDS = {R.id.today, R.id.tomorrow, R.id.after_tomorrow, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.ten};
    private static final int[] INDICATOR_IDS = {R.id.img_one, R.id.img_two, R.id.img_three, R.id.img_four,
            R.id.img_five, R.id.img_six, R.id.img_seven, R.id.img_eight, R.id.img_nine, R.id.img_ten};
    private static final int[] DATE_IDS = {R.id.bottom_text_one, R.id.bottom_text_two, R.id.bottom_text_three,
            R.id.top_text_four, R.id.top_text_five, R.id.top_text_six, R.id.top_text_seven, R.id.top_text_eight,
            R.id.top_text_nine, R.id.top_text_ten};

    private TextView city, ultravioletText, currentTemp, temp, weather, wind, sun;
    private ImageView aqi;
    /**
     * The main city's display name. It may be null, and then no forecast is looked up by name and
     * no AQI is requested.
     */
    private String currentCity;
    /**
     * The selected day, 0 to 9. showDay sets it; showSunTime and showAqi read it.
     */
    private int index;
    private List<WeaInnerItemEntity> weaInnerItemEntities;
    private List<IndexTimeEntity> indexTimeEntities;
    /**
     * Sun times of all cities as read from sunTime.dat, keyed by search string. New entries are
     * added here and the whole map is written back.
     */
    private HashMap<String, List<IndexTimeEntity>> sunTimeMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ultraviolet_ray);
        // The extra must be 0 to 9, since it indexes DAY_IDS in the scroll below; a missing extra
        // means today.
        index = getIntent().getIntExtra("index", 0);
        initView();
        // Needs currentCity, which initView sets, so this must follow it.
        weaInnerItemEntities = getWeather();
        // Fills only as many date labels as there are forecast days, at most ten.
        for (int i = 0; i < DATE_IDS.length && i < weaInnerItemEntities.size(); i++) {
            ((TextView) findViewById(DATE_IDS[i])).setText(weaInnerItemEntities.get(i).getDateEn());
        }
        // indexTimeEntities is still null here, so no sun times show until they are loaded below.
        showDay(index);
        final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.bottom_list);
        // Posted so it runs after layout, when the day view's left edge is known; before layout it
        // would read 0.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(findViewById(DAY_IDS[index]).getLeft(), 0);
            }
        });
        sunTimeMap = ObjectSaveUtil.readTimeObject("sunTime.dat", this);
        if (sunTimeMap == null) {
            sunTimeMap = new HashMap<>();
        }
        indexTimeEntities = sunTimeMap.get(StringHandleUtil.getSearchStr(currentCity, getApplicationContext()));
        // Stored times count as current only when the first day's rise time starts with today's
        // date in yyyy-MM-dd form; a list from an earlier day is fetched again.
        if (indexTimeEntities == null || indexTimeEntities.size() == 0 || !indexTimeEntities.get(0).getRiseTime()
                .startsWith(DateFormatUtil.getCurDateFormat("yyyy-MM-dd"))) {
            getTimeData(StringHandleUtil.getSearchStr(currentCity, getApplicationContext()));
        } else {
            showSunTime();
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        city = (TextView) findViewById(R.id.city);
        ultravioletText = (TextView) findViewById(R.id.ultraviolet_text);
        currentTemp = (TextView) findViewById(R.id.current_temp);
        temp = (TextView) findViewById(R.id.temp);
        weather = (TextView) findViewById(R.id.weather);
        wind = (TextView) findViewById(R.id.wind);
        sun = (TextView) findViewById(R.id.sun);
        aqi = (ImageView) findViewById(R.id.aqi);
        for (int id : DAY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.share).setOnClickListener(this);
        currentCity = MyApplication.getMyApplication().getMainCity();
        city.setText(currentCity);
        // The location icon shows only when the main city is also the located city.
        findViewById(R.id.loc_icon).setVisibility(currentCity != null
                && currentCity.equals(MyApplication.getMyApplication().getCurrentCity()) ? View.VISIBLE : View.GONE);
    }

    /** The forecast kept by the other weather screens: by display name, then by search string. */
    private List<WeaInnerItemEntity> getWeather() {
        HashMap<String, List<WeaInnerItemEntity>> weatherMap = ObjectSaveUtil.readObject("weather.dat", this);
        List<WeaInnerItemEntity> entities = null;
        if (weatherMap != null && currentCity != null) {
            entities = weatherMap.get(currentCity);
            if (entities == null) {
                entities = weatherMap.get(StringHandleUtil.getSearchStr(currentCity, getApplicationContext()));
            }
        }
        // Falls back to the forecast held by the application when neither key is stored.
        if (entities == null) {
            entities = MyApplication.getMyApplication().getWeaInnerItemEntities();
        }
        // Never returns null, so callers may check size without a null test.
        return entities == null ? new ArrayList<WeaInnerItemEntity>() : entities;
    }

    /** UV level, temperatures, wind and weather of the day; the AQI only for today. */
    private void showDay(int day) {
        index = day;
        for (int i = 0; i < INDICATOR_IDS.length; i++) {
            // Only the chosen day's indicator is visible.
            findViewById(INDICATOR_IDS[i]).setVisibility(i == day ? View.VISIBLE : View.GONE);
        }
        // A day past the end of the forecast leaves the previous texts in place.
        if (weaInnerItemEntities.size() > day) {
            WeaInnerItemEntity entity = weaInnerItemEntities.get(day);
            String uv = DataManager.getUV(entity.getUV());
            ultravioletText.setText(uv == null || uv.equals("") ? "- -" : uv);
            // Today puts the current temperature in the large text; other days repeat the range.
            currentTemp.setText(day == 0 ? entity.getCurrentTemp() : entity.getTempRange());
            temp.setText(entity.getTempRange());
            weather.setText(entity.getWeatherInfo());
            wind.setText(entity.getWindInfo());
        }
        // Sun times and the AQI are refreshed for the new day too.
        showSunTime();
        if (day == 0) {
            getAQI(currentCity);
        } else {
            aqi.setVisibility(View.GONE);
        }
    }

    private void showSunTime() {
        // The list starts at today, so its position matches the day index.
        if (indexTimeEntities != null && indexTimeEntities.size() > index) {
            // The part after T cut to five characters is HH:mm; rise T06:12:30 and set T18:45:00
            // give 06:12/18:45.
            sun.setText(indexTimeEntities.get(index).getRiseTime().split("T")[1].substring(0, 5) + "/"
                    + indexTimeEntities.get(index).getSetTime().split("T")[1].substring(0, 5));
        }
    }

    /** AQI of the city cut before 市/县/区, cached for ten minutes like the other index screens. */
    private void getAQI(String cityName) {
        if (cityName == null) {
            return;
        }
        // Each suffix in turn keeps the text before its first occurrence; 北京市 becomes 北京, so the
        // cache key and the request use the short name.
        for (String cut : new String[]{"市", "县", "区"}) {
            if (cityName.contains(cut)) {
                cityName = cityName.split(cut)[0];
            }
        }
        final String key = cityName;
        // A stored value is a time and the AQI joined by a comma. If that time is within 600000 ms
        // of now, the AQI is shown with no request.
        String value = ObjectSaveUtil.getAqi(this).get(key);
        if (value != null && new Date().getTime() - DateFormatUtil.paraseDate(value.split(",")[0],
                "yyyy-MM-dd HH:mm:ss").getTime() <= 600000L) {
            showAqi(Integer.valueOf(value.split(",")[1]));
            return;
        }
        RequestUtil.getAqi(key, new OnResponse<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                try {
                    // The XML answer wraps JSON text and the number is retData.aqi; any parse
                    // failure hides the icon.
                    int num = new JSONObject(ParseXMLUtil.paraseString(response)).getJSONObject("retData").getInt("aqi");
                    // Read again here rather than before the request, so entries saved meanwhile
                    // are kept when the map is written back.
                    Map<String, String> aqiMap = ObjectSaveUtil.getAqi(UltravioletRayActivity.this);
                    aqiMap.put(key, DateFormatUtil.getCurDateFormat("yyyy-MM-dd HH:mm:ss") + "," + num);
                    ObjectSaveUtil.putAqi(aqiMap, UltravioletRayActivity.this);
                    showAqi(num);
                } catch (Exception e) {
                    aqi.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                aqi.setVisibility(View.GONE);
            }
        });
    }

    private void showAqi(int num) {
        int id = DataManager.getAqi(num);
        // The answer may arrive after another day was chosen. The icon shows only while today is
        // selected and DataManager gives a picture id above 0.
        if (id > 0 && index == 0) {
            aqi.setVisibility(View.VISIBLE);
            aqi.setImageResource(id);
        } else {
            aqi.setVisibility(View.GONE);
        }
    }

    /** Sunrise and sunset of ten days from today, kept in sunTime.dat under the search string. */
    private void getTimeData(final String searchStr) {
        // The stored location has the form "lat,lon".
        String loc = StringHandleUtil.getSearchLon(searchStr, MyApplication.getMyApplication().getDbManager());
        String lat = null, lon = null;
        if (loc != null && loc.contains(",")) {
            lat = loc.split(",")[0];
            lon = loc.split(",")[1];
        }
        new AsyncTask<String, Void, List<IndexTimeEntity>>() {
            @Override
            protected List<IndexTimeEntity> doInBackground(String... params) {
                // Runs off the main thread; any status other than 200, or any failure, returns
                // null.
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(params[0]).openConnection();
                    if (connection.getResponseCode() == 200) {
                        InputStream in = connection.getInputStream();
                        try {
                            return ParseXMLUtil.parseXML(in);
                        } finally {
                            in.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<IndexTimeEntity> entities) {
                // Only a non-empty result replaces the shown times and is saved; a failed fetch
                // keeps whatever was there.
                if (entities != null && entities.size() > 0) {
                    indexTimeEntities = entities;
                    showSunTime();
                    // Keyed by the same search string that onCreate looks up, so the next opening
                    // today finds it.
                    sunTimeMap.put(searchStr, entities);
                    ObjectSaveUtil.saveTimeObject("sunTime.dat", sunTimeMap, UltravioletRayActivity.this);
                }
            }
        }.execute("http://weather.example/service/sq/weather.asmx/getSunTimesInPeriod?token="
                + MyApplication.getMyApplication().getUUID() + "&lat=" + lat + "&lon=" + lon + "&date="
                + DateFormatUtil.getCurDateFormat("yyyy/MM/dd") + "&period=10");
    }

    private void back() {
        Intent intent = new Intent();
        // Read from the title text, so it is the main city as shown when the screen was created.
        intent.putExtra("cityName", city.getText());
        setResult(3, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Consumed here so the default back handling does not finish without setting the
            // result.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share) {
            String path = ShareUtil.saveToSD(ShareUtil.shotWindow(this), this);
            // Nothing is shared when no path comes back.
            if (path != null) {
                ShareUtil.share(this, new File(path));
            }
            return;
        }
        for (int i = 0; i < DAY_IDS.length; i++) {
            if (v.getId() == DAY_IDS[i]) {
                showDay(i);
            }
        }
    }
}
