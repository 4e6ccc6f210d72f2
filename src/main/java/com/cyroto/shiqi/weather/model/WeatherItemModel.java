/*
 * Looks up an air quality index for a city and turns it into a drawable resource id for the
 * weather item presenter. getAQI trims the place name and serves a recent reading from the map
 * kept by ObjectSaveUtil. Otherwise it requests a new one through RequestUtil, and paraseAQI
 * parses the reply, rewrites the cache and maps the value. Results reach OnWeatherItemListener
 * mostly as handler messages, which run on the thread that built the model.
 */
package com.cyroto.shiqi.weather.model;

import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.OnResponse;
import com.cyroto.shiqi.network.RequestUtil;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.util.DateFormatUtil;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.ParseXMLUtil;
import com.cyroto.shiqi.weather.entity.WeaInnerItemEntity;
import com.cyroto.shiqi.weather.model.listener.OnWeatherItemListener;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class WeatherItemModel {
    private String city;
    private String date;
    private OnWeatherItemListener onWeatherItemListener;
    // 4369: weather loaded, 4370: AQI loaded (arg1 = drawable id), 4371: AQI failed
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4370:
                    onWeatherItemListener.onAQISuccess(msg.arg1);
                    break;
                case 4371:
                    onWeatherItemListener.onAQIError();
                    break;
                case 4369:
                    onWeatherItemListener.onWeatherSucccess((WeaInnerItemEntity) msg.obj);
                    break;
            }
        }
    };

    public WeatherItemModel(OnWeatherItemListener onWeatherItemListener) {
        this.onWeatherItemListener = onWeatherItemListener;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * The format does not zero-pad month or day, so date must be set in exactly that form; a null
     * or differently formatted date gives false.
     */
    public boolean isToday() {
        return DateFormatUtil.getCurDateFormat("yyyy/M/d").equals(date);
    }

    public void loadWeather() {

    }

    public void getAQI(String city) {
        final String cityName;
        String temp = new String(city);
        // Each check cuts at the first 市, 县 or 区 in that order and keeps the text before it, so
        // the cache key and the request use the same bare name; a name of the form X市Y区 becomes X,
        // and a name with none of these passes through unchanged.
        if (temp.contains("市")) {

            temp = temp.split("市")[0];

        }
        if (temp.contains("县")) {
            temp = temp.split("县")[0];
        }
        if (temp.contains("区")) {

            temp = temp.split("区")[0];
        }
        cityName = temp;
        // Cache values have the form "yyyy-MM-dd HH:mm:ss,aqi" as written by paraseAQI, so
        // origin[0] is the save time and origin[1] the integer reading.
        Map<String, String> aqi = ObjectSaveUtil.getAqi(MyApplication.getMyApplication());
        final String temp1 = aqi.get(cityName);
        if (temp1 != null) {
            String origin[] = temp1.split(",");
            Date date = DateFormatUtil.paraseDate(origin[0], "yyyy-MM-dd HH:mm:ss");
            long now = new Date().getTime();
            // cached value is reused for ten minutes
            if (now - date.getTime() <= 600000L) {
                int aqiVal = Integer.valueOf(origin[1]);
                int drawable = DataManager.getAqi(aqiVal);
                // A -1 from DataManager.getAqi means the value has no drawable, and that is
                // reported as an AQI failure.
                if (drawable != -1) {
                    handler.sendMessage(handler.obtainMessage(4370, drawable, 0));
                } else {
                    handler.sendEmptyMessage(4371);
                }
                return;
            }
        }
        // Reached on a cache miss or a stale entry; a network error calls the listener directly
        // instead of sending 4371 through the handler.
        RequestUtil.getAqi(cityName, new OnResponse<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser response) {
                paraseAQI(response, cityName);
            }

            @Override
            public void onError(VolleyError error) {
                onWeatherItemListener.onAQIError();
            }
        });


    }

    /**
     * Expects the XML reply to yield a JSON string whose retData object holds an integer aqi. The
     * reading is cached with the current time before it is mapped, so a repeat call within the
     * cache window skips the request even when no drawable matches. A null string or any exception
     * from parsing or saving sends 4371.
     */
    private void paraseAQI(XmlPullParser response, String cityName) {
        String origin = ParseXMLUtil.paraseString(response);
        if (origin == null) {

            handler.sendEmptyMessage(4371);

        } else {
            try {
                JSONObject object = new JSONObject(origin);
                JSONObject object1 = object.getJSONObject("retData");

                int temp = object1.getInt("aqi");
                Map<String, String> aqi = ObjectSaveUtil.getAqi(MyApplication.getMyApplication());

                aqi.put(cityName, DateFormatUtil.getCurDateFormat("yyyy-MM-dd HH:mm:ss") + "," + temp);
                ObjectSaveUtil.putAqi(aqi, MyApplication.getMyApplication());
                int drawable = DataManager.getAqi(temp);
                if (drawable != -1) {
                    handler.sendMessage(handler.obtainMessage(4370, drawable, 0));
                } else {
                    handler.sendEmptyMessage(4371);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(4371);
            }
        }

    }
}
