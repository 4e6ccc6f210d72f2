/*
 * Builds the app's HTTP calls on one shared Volley queue. Each method assembles a URL from its
 * arguments, wraps it through StringRequestUtil with the caller's callback, enqueues it and
 * returns the Request so callers can keep or cancel it. Most URLs start with the host from
 * NetWorkUtils.getHostRequestUrl plus a port, while the air-quality and weather calls use fixed
 * hosts; several pass the UUID from SharedPreferencesUtils as the token. Results arrive as
 * strings, XML parsers or, for one getAqi overload, an Integer through OnResponseListener.
 */
package com.cyroto.shiqi.network;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.SharedPreferencesUtils;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.request.OnResponseListener;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class RequestUtil {
    /**
     * Created when the class is first loaded, from the application instance, so MyApplication must
     * already be set up; every method here adds to this one queue, and Volley delivers results on
     * the main thread.
     */
    private static RequestQueue requestQueue = Volley.newRequestQueue(MyApplication.getMyApplication());

    private static String getUserToken() {
        // tokenKey holds "token,expiry"; the header takes the token alone
        String tokenKey = SharedPreferencesUtils.getTokenKey();
        // Only the part before the first comma is sent; "abc,123" yields "abc", and a value with
        // no comma is returned whole.
        return tokenKey == null ? null : tokenKey.split(",")[0];
    }

    public static Request getWallpaperCategory(int reference, final OnResponse<String> onResponse) {
        Log.e("print", "getWallpaperCategory: 获取壁纸分类id");
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/WallPaper/Categories?reference=" + reference;
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json");
        String token = getUserToken();
        // A null or empty token leaves Authorization out, so the request goes without it.
        if (!TextUtils.isEmpty(token)){
            headers.put("Authorization", "Bearer " + token);
        }
        // The App header packs the version name and UUID as quoted key="value" pairs; because a
        // header map is passed, StringRequestUtil sends exactly these headers instead of Volley's
        // defaults.
        headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + SharedPreferencesUtils.getUUID() + "\"");
        Request request = StringRequestUtil.requestString(url, onResponse, headers);
        requestQueue.add(request);
        return request;
    }

    public static Request getNewestList(int width, int height, int imageContentsType, int categoryId, OnResponse<String> onResponse) {
        Log.e("print", "getNewestList: 分类的最新壁纸列表");
        // Values go into path segments unencoded; width 1080, height 1920, type 2, category 5 ends
        // the URL with /width/1080/height/1920/type/2/category/5.
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Image/NewestList/width/" + width + "/height/" + height + "/type/" + imageContentsType + "/category/" + categoryId;
        Request request = StringRequestUtil.requestString(url, onResponse);
        requestQueue.add(request);
        return request;
    }

    public static Request getWallPaperList(int minw, int minh, int contentType, int categoriesId, final String time, OnResponse<String> onResponse) {
        Log.e("print", "getWallPaperList: 返回符合条件的壁纸基本信息列表");
        // time is inserted raw into the updated segment, and minw and minh fill both the min and
        // the max size segments.
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Image/ImageList/hash/0/updated/" + time + "/minw/" + minw + "/minh/" + minh + "/maxw/" + minw + "/maxh/" + minh + "/type/" + contentType + "/category/" + categoriesId;
        Request request = StringRequestUtil.requestString(url, onResponse);
        requestQueue.add(request);
        return request;
    }

    public static Request getSouresImage(int nameHash, int width, int height, final OnResponse<String> onResponse) {
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Images/Hash?hash=" + nameHash + "&width=" + width + "&height=" + height;
        Request request = StringRequestUtil.requestString(url, onResponse);
        requestQueue.add(request);
        return request;
    }

    public static Request getImageList(String date, int width, int height, final OnResponse<String> onResponse) {
        // date is inserted raw; the min size segments, type and category are fixed, so only date,
        // width and height vary.
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Image/WallPaperList/hash/999/updated/" + date + "/minw/0/minh/0/maxw/" + width + "/maxh/" + height + "/type/2/category/0";
        Request request = StringRequestUtil.requestString(url, onResponse);
        requestQueue.add(request);
        return request;
    }

    public static Request getAqi(String city, final OnResponse<XmlPullParser> onResponse) {
        try {
            // URLEncoder writes spaces as "+", which is swapped for "%20", so "New York" becomes
            // "New%20York"; if encoding throws, the raw city is used.
            city = URLEncoder.encode(city, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String token = SharedPreferencesUtils.getUUID();
        String url = "http://app-service.example/service/sq/weather.asmx/Aqi?token=" + token + "&city=" + city;
        Request request = StringRequestUtil.requestXml(url, onResponse);
        requestQueue.add(request);
        return request;
    }

    /**
     * Same URL as the XML overload, but the response goes through CustomRequest to an
     * OnResponseListener typed for Integer.
     */
    public static Request getAqi(String originCity, final OnResponseListener<Integer> onResponse) {
        String city = originCity;
        try {
            city = URLEncoder.encode(city, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String token = SharedPreferencesUtils.getUUID();
        String url = "http://app-service.example/service/sq/weather.asmx/Aqi?token=" + token + "&city=" + city;
        Request request = StringRequestUtil.requestObject(url, onResponse);
        // The tag is the unencoded city name, so requestQueue.cancelAll with that same name
        // matches this request.
        request.setTag(originCity);
        requestQueue.add(request);
        return request;
    }

    public static Request registerToken(final OnResponse<XmlPullParser> onResponse) {
        Log.e("print", " registerToken");
        String token = SharedPreferencesUtils.getUUID();
        // Uses port 802, unlike the 806 used by the other host-based calls.
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":802/service/sq/user.asmx/AppRegister?token=" + token;
        Request request = StringRequestUtil.requestXml(url, onResponse);
        requestQueue.add(request);
        return request;
    }

    public static Request getWeather(String loc, final OnResponse<XmlPullParser> onResponse) {
        String token = SharedPreferencesUtils.getUUID();
        boolean weaSwitchSatus = SharedPreferencesUtils.getWeaSwitch();
        // sourceId is 2 when the weather switch is on and 1 otherwise; loc is placed unencoded
        // inside urlPart.
        String url = "http://proxy-service.example/service/sq/weather.asmx/Proxy?token=" + token + "&sourceId=" +
                (weaSwitchSatus ? 2 : 1) + "&urlPart=/geolookup/conditions/forecast10day/q/" + loc + ".json&culture=zh-cn";
        Request request = StringRequestUtil.requestXml(url, onResponse);
        requestQueue.add(request);
        return request;
    }

    public static Request getBlessings(int blessingId, final OnResponse<String> onResponse) {
        String url = NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/V2/" + blessingId;
        Request request = StringRequestUtil.requestString(url, onResponse);
        requestQueue.add(request);
        return request;
    }

}
