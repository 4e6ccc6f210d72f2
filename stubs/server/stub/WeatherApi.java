package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stub server's weather calls (stand-in: no served package gives weather). The weather asmx
 * (Proxy, Aqi, getSunTimesInPeriod) computes every answer from the place in the request ("lat,lon",
 * a "zmw:" station key or a city name) and the date: a forecast that follows latitude and season,
 * varied day by day by a hash of place and date; sun times from the sunrise equation. getNewest
 * answers the version that the run sets (system property update.version; without it the app's own
 * manifest's, so no update is offered) and serves stubs/data/update.apk at the path it names.
 */
class WeatherApi {
    /** Forecast icons with their zh-cn conditions; the app's icon maps cover each (and nt_ ones). */
    static final String[][] SKY = {
            {"clear", "晴朗"}, {"partlycloudy", "局部多云"}, {"mostlycloudy", "多云"}, {"cloudy", "阴天"},
            {"chancerain", "可能有雨"}, {"rain", "雨"}, {"chancetstorms", "可能有雷雨"}, {"tstorms", "雷雨"},
            {"snow", "雪"}, {"fog", "雾"}, {"hazy", "霾"}};
    static final String ONLINE_STATIONS = "zmw:00000.9.";
    static final String[] DIRS = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
    static final String[] WEEKDAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    static void register(StubServer s) {
        s.route("GET", ".* /service/sq/weather\\.asmx/Proxy", (req, m) -> req.xmlString(proxy(req.param("urlPart"))));
        s.route("GET", ".* /service/sq/weather\\.asmx/Aqi", (req, m) -> {
            String city = req.param("city");
            JsonObject data = new JsonObject();
            data.addProperty("aqi", 15 + hash(city + today().get(Calendar.DAY_OF_YEAR)) % 200);
            JsonObject o = new JsonObject();
            o.add("retData", data);
            req.xmlString(o.toString());
        });
        s.route("GET", ".* /service/sq/weather\\.asmx/getSunTimesInPeriod", (req, m) -> req.send(200,
                "text/xml; charset=utf-8", sunTimes(req.param("lat"), req.param("lon"), req.param("date"),
                        req.param("period")).getBytes(StandardCharsets.UTF_8)));
        s.route("GET", "806 /service/app\\.asmx/getNewest", (req, m) -> {
            String version = appVersion();
            req.send(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<AppVersion>"
                    + "<Name>shiqi</Name><Version>" + version + "</Version><Path>/apk/shiqi-" + version
                    + ".apk</Path><Size>0</Size><Md5></Md5></AppVersion>").getBytes(StandardCharsets.UTF_8));
        });
        // the path as both callers build it: host:806 + path, CheckVersionActivity with another "/"
        s.route("GET", "806 /+apk/shiqi-(.+)\\.apk", (req, m) -> {
            if (!m.group(1).equals(appVersion())) req.status(404, "no package of version " + m.group(1));
            else req.send(200, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get("stubs/data/update.apk")));
        });
    }

    /** The answer to one urlPart: city search, station search or the 10-day forecast. */
    static String proxy(String urlPart) {
        if (urlPart == null) return error("no urlPart");
        Matcher search = Pattern.compile("/geolookup/conditions/q/China/(.+)\\.json").matcher(urlPart);
        if (search.matches()) return citySearch(search.group(1));
        Matcher q = Pattern.compile("/geolookup(/conditions/forecast10day)?/q/(?:.*/q/)?(.+)\\.json").matcher(urlPart);
        if (!q.matches()) return error("unknown urlPart " + urlPart);
        String key = q.group(2);
        double[] latLon = latLon(key);
        if (latLon == null && !key.startsWith("zmw:")) return error("no place " + key);
        JsonObject o = new JsonObject();
        o.add("response", new JsonObject());
        o.add("location", location(key, latLon));
        if (q.group(1) != null) forecast(o, key, latLon == null ? 30 : latLon[0]);
        return o.toString();
    }

    /** A name of letters (any script) and spaces is a place; anything else is not found. */
    static String citySearch(String name) {
        JsonObject response = new JsonObject();
        JsonArray results = new JsonArray();
        if (name.matches("[\\p{L} ]+")) {
            JsonObject r = new JsonObject();
            r.addProperty("city", name);
            r.addProperty("state", "");
            r.addProperty("country", "CN");
            r.addProperty("l", stationKey(name));
            results.add(r);
        }
        response.add("results", results);
        JsonObject o = new JsonObject();
        o.add("response", response);
        return o.toString();
    }

    static String stationKey(String name) {
        return ONLINE_STATIONS + String.format(Locale.ROOT, "%05d", hash(name) % 100000);
    }

    static JsonObject location(String key, double[] latLon) {
        JsonObject l = new JsonObject();
        if (latLon != null) {
            l.addProperty("lat", String.format(Locale.ROOT, "%.2f", latLon[0]));
            l.addProperty("lon", String.format(Locale.ROOT, "%.2f", latLon[1]));
            // the nearest station: one per tenth of a degree
            l.addProperty("wmo", String.valueOf(Math.round(latLon[0] * 10) * 3600 + Math.round(latLon[1] * 10)));
            l.addProperty("l", "/q/" + key);
        } else {
            l.addProperty("wmo", key.substring(key.lastIndexOf('.') + 1));
            l.addProperty("l", "/q/" + key);
        }
        return l;
    }

    /** current_observation and forecast.simpleforecast.forecastday (10 days, [0] = today). */
    static void forecast(JsonObject o, String key, double lat) {
        Calendar day = today();
        JsonArray days = new JsonArray();
        int todayHigh = 0, todayLow = 0, todayIcon = 0;
        for (int i = 0; i < 10; i++) {
            int seed = hash(key + "@" + day.get(Calendar.YEAR) + "/" + day.get(Calendar.DAY_OF_YEAR));
            // warmest in July north of the equator, in January south of it
            double season = Math.cos(2 * Math.PI * (day.get(Calendar.DAY_OF_YEAR) - 196) / 365.0);
            double mean = 27 - 0.45 * Math.abs(lat) + season * Math.signum(lat) * Math.min(Math.abs(lat), 45) * 0.4;
            int high = (int) Math.round(mean + 4 + seed % 5);
            int low = high - 6 - (seed / 7) % 5;
            int sky = (seed / 31) % SKY.length;
            // snow only in the cold, rain turns to snow below zero, thunder only in the warmth
            if (sky == 8 && high > 3) sky = 5;
            else if ((sky == 4 || sky == 5) && high < 0) sky = 8;
            else if ((sky == 6 || sky == 7) && high < 15) sky -= 2;
            JsonObject d = new JsonObject();
            JsonObject date = new JsonObject();
            date.addProperty("day", day.get(Calendar.DAY_OF_MONTH));
            date.addProperty("month", day.get(Calendar.MONTH) + 1);
            date.addProperty("year", day.get(Calendar.YEAR));
            date.addProperty("weekday", WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
            d.add("date", date);
            d.add("high", celsius(high));
            d.add("low", celsius(low));
            JsonObject wind = new JsonObject();
            wind.addProperty("kph", 3 + (seed / 11) % 30);
            wind.addProperty("dir", DIRS[(seed / 13) % DIRS.length]);
            d.add("avewind", wind);
            d.addProperty("conditions", SKY[sky][1]);
            d.addProperty("icon", SKY[sky][0]);
            d.addProperty("avehumidity", 30 + (seed / 17) % 60);
            days.add(d);
            if (i == 0) {
                todayHigh = high;
                todayLow = low;
                todayIcon = sky;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        boolean night = hour < 6 || hour >= 18;
        int temp = todayLow + (int) Math.round((todayHigh - todayLow) * Math.sin(Math.PI * Math.max(0, Math.min(hour - 6, 12)) / 12.0));
        JsonObject current = new JsonObject();
        // a station found only by the online search reports no observation
        boolean observed = !key.startsWith(ONLINE_STATIONS);
        current.addProperty("temp_c", observed ? String.valueOf(temp) : "null");
        current.addProperty("feelslike_c", observed ? String.valueOf(temp - 2) : "");
        current.addProperty("UV", night ? "0" : String.valueOf(Math.max(1, 10 - (int) Math.abs(lat) / 6 - todayIcon / 2)));
        current.addProperty("icon", SKY[todayIcon][0]);
        current.addProperty("icon_url", "http://icons.example/i/c/k/" + (night ? "nt_" : "") + SKY[todayIcon][0] + ".gif");
        o.add("current_observation", current);
        JsonObject simple = new JsonObject();
        simple.add("forecastday", days);
        JsonObject forecast = new JsonObject();
        forecast.add("simpleforecast", simple);
        o.add("forecast", forecast);
    }

    /** getSunTimesInPeriod: period days from date (yyyy/MM/dd), local times at the place. */
    static String sunTimes(String latText, String lonText, String dateText, String periodText) {
        double lat = 35, lon = 105; // a place without coordinates: the middle of China
        try {
            lat = Double.parseDouble(latText);
            lon = Double.parseDouble(lonText);
        } catch (RuntimeException ignored) {
        }
        int period = periodText == null ? 1 : Integer.parseInt(periodText);
        String[] ymd = dateText.split("/");
        Calendar day = today();
        day.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        int zone = (int) Math.round(lon / 15);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfSunTimesInformation>");
        for (int i = 0; i < period; i++) {
            // declination and the hour angle of sunrise (sunrise equation), solar noon by longitude
            double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (day.get(Calendar.DAY_OF_YEAR) + 10) / 365.0));
            double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
            double half = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15.0;
            double noon = 12 + zone - lon / 15;
            String date = String.format(Locale.ROOT, "%04d-%02d-%02d", day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
            sb.append("<SunTimesInformation><RiseTime>").append(date).append('T').append(clock(noon - half))
                    .append("</RiseTime><SetTime>").append(date).append('T').append(clock(noon + half))
                    .append("</SetTime></SunTimesInformation>");
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return sb.append("</ArrayOfSunTimesInformation>").toString();
    }

    static String clock(double hours) {
        int minutes = (int) Math.round(Math.max(0, Math.min(hours, 23.99)) * 60);
        return String.format(Locale.ROOT, "%02d:%02d:00", minutes / 60, minutes % 60);
    }

    static JsonObject celsius(int value) {
        JsonObject t = new JsonObject();
        t.addProperty("celsius", String.valueOf(value));
        return t;
    }

    static double[] latLon(String key) {
        String[] p = key.split(",");
        if (p.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String error(String text) {
        JsonObject e = new JsonObject();
        e.addProperty("type", "querynotfound");
        e.addProperty("description", text);
        JsonObject r = new JsonObject();
        r.add("error", e);
        JsonObject o = new JsonObject();
        o.add("response", r);
        return o.toString();
    }

    static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c;
    }

    static int hash(String s) {
        int h = s == null ? 0 : s.hashCode();
        h ^= h >>> 16;
        h *= 0x85ebca6b;
        h ^= h >>> 13;
        h *= 0xc2b2ae35;
        h ^= h >>> 16;
        return h & 0x7fffffff;
    }

    /** update.version, else the versionName of the app's manifest (the server runs from the project's root). */
    static String appVersion() throws IOException {
        if (System.getProperty("update.version") != null) return System.getProperty("update.version");
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("android:versionName=\"([^\"]+)\"").matcher(manifest);
        return m.find() ? m.group(1) : "";
    }
}
