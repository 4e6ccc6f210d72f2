package com.cyroto.shiqi.util;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.util.util.CalendarUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixed tables of the weather and calendar screens.
 */
public class DataManager {

    // ---- calendar members ----

    /**
     * 时柱 of each 时辰 (row, 子..亥) on a day of each stem (column, 甲..癸), by 五鼠遁.
     */
    public static String[][] shichen = new String[12][10];

    static {
        String gan = "甲乙丙丁戊己庚辛壬癸";
        String zhi = "子丑寅卯辰巳午未申酉戌亥";
        for (int z = 0; z < 12; z++) {
            for (int g = 0; g < 10; g++) {
                shichen[z][g] = "" + gan.charAt((g % 5 * 2 + z) % 10) + zhi.charAt(z) + "时";
            }
        }
    }

    /**
     * 农历节日 and the 佛菩萨 days of cn.6tail:lunar, keyed 正月..腊月 + day name (e.g. 七月三十);
     * several on one day are joined with 、. A new map each call, since callers add to it.
     */
    public static HashMap<String, String> getNongLiJieRi() {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, String> festival : com.nlf.calendar.util.LunarUtil.FESTIVAL.entrySet()) {
            addFestival(map, festival.getKey(), com.nlf.calendar.I18n.getMessage(festival.getValue().replaceAll("[{}]", "")));
        }
        addFestival(map, "12-30", "除夕");
        for (Map.Entry<String, List<com.nlf.calendar.FotoFestival>> day : com.nlf.calendar.util.FotoUtil.FESTIVAL.entrySet()) {
            for (com.nlf.calendar.FotoFestival festival : day.getValue()) {
                if (festival.getName().matches(".*(佛|菩萨|如来|大士).*")) {
                    addFestival(map, day.getKey(), festival.getName());
                }
            }
        }
        return map;
    }

    // monthDay is "月-日" in numbers, e.g. "7-30"
    private static void addFestival(HashMap<String, String> map, String monthDay, String name) {
        String[] md = monthDay.split("-");
        String dayName = com.nlf.calendar.util.LunarUtil.DAY[Integer.parseInt(md[1])].replaceAll("[{}]", "");
        String key = CalendarUtils.numToChinese(Integer.parseInt(md[0])) + com.nlf.calendar.I18n.getMessage(dayName);
        map.put(key, map.containsKey(key) ? map.get(key) + "、" + name : name);
    }

    /**
     * For each day 干支, the twelve 时辰 (子..亥): 1 for a 黄道 (吉) hour, 0 for a 黑道 (凶) one.
     */
    public static HashMap<String, int[]> getJiXiongArr() {
        HashMap<String, int[]> map = new HashMap<>();
        com.nlf.calendar.Solar solar = com.nlf.calendar.Solar.fromYmd(2000, 1, 1);
        for (int i = 0; i < 60; i++, solar = solar.next(1)) {
            com.nlf.calendar.Lunar lunar = solar.getLunar();
            List<com.nlf.calendar.LunarTime> times = lunar.getTimes();
            int[] hours = new int[12];
            for (int h = 0; h < 12; h++) {
                hours[h] = "吉".equals(times.get(h).getTianShenLuck()) ? 1 : 0;
            }
            map.put(lunar.getDayInGanZhi(), hours);
        }
        return map;
    }

    /**
     * 理发 text by Tibetan day (zangli.zd). The zangli rows give the Tibetan day, but no source gives
     * these per-day texts, so the map is empty; only the callers' fixed days get a text.
     */
    public static HashMap<String, String> getCutHairMap() {
        return new HashMap<>();
    }

    /**
     * 剪指甲 text by Tibetan day (zangli.zd); empty: no source gives these texts either.
     */
    public static HashMap<String, String> getHairDressingMap() {
        return new HashMap<>();
    }

    /**
     * The 吉凶 image of the calendar table's jixiong value.
     */
    public static HashMap<String, Integer> getJiXiongMap() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("吉", R.drawable.cal_ji);
        map.put("凶", R.drawable.cal_xiong);
        return map;
    }

    /**
     * Days (29 or 30) of a lunar month.
     */
    public static int monthDays(int lunarYear, int lunarMonth) {
        return com.nlf.calendar.LunarMonth.fromYm(lunarYear, lunarMonth).getDayCount();
    }

    // ---- end of calendar members ----


    // ---- weather members ----

    /** The forecast icons by kind: sun, cloud, rain, storm, snow, fog; "nt_" + icon is its night form. */
    private static final String[][] WEATHER_ICONS = {
            {"clear", "sunny", "mostlysunny"},
            {"partlycloudy", "mostlycloudy", "cloudy", "partlysunny"},
            {"rain", "chancerain", "sleet", "chancesleet"},
            {"tstorms", "chancetstorms"},
            {"snow", "chancesnow", "flurries", "chanceflurries"},
            {"fog", "hazy"}};

    private static final int[] ICONS = {R.drawable.wea_icon_sun, R.drawable.wea_icon_cloud, R.drawable.wea_icon_rain,
            R.drawable.wea_icon_storm, R.drawable.wea_icon_snow, R.drawable.wea_icon_fog};
    private static final int[] NIGHT_ICONS = {R.drawable.wea_icon_moon, R.drawable.wea_icon_cloud, R.drawable.wea_icon_rain,
            R.drawable.wea_icon_storm, R.drawable.wea_icon_snow, R.drawable.wea_icon_fog};
    private static final int[] BACKGROUNDS = {R.drawable.wea_bg_sun, R.drawable.wea_bg_cloud, R.drawable.wea_bg_rain,
            R.drawable.wea_bg_storm, R.drawable.wea_bg_snow, R.drawable.wea_bg_fog};
    private static final int[] NIGHT_BACKGROUNDS = {R.drawable.wea_bg_night, R.drawable.wea_bg_night, R.drawable.wea_bg_night,
            R.drawable.wea_bg_night, R.drawable.wea_bg_night, R.drawable.wea_bg_night};
    private static final int[] GIFS = {R.raw.wea_gif_sun, 0, R.raw.wea_gif_rain, R.raw.wea_gif_storm, R.raw.wea_gif_snow,
            R.raw.wea_gif_fog};
    private static final int[] NIGHT_GIFS = {R.raw.wea_gif_night, 0, R.raw.wea_gif_rain, R.raw.wea_gif_storm,
            R.raw.wea_gif_snow, R.raw.wea_gif_fog};
    private static final int[] WHO = {R.drawable.wea_who, R.drawable.wea_who, R.drawable.wea_who, R.drawable.wea_who,
            R.drawable.wea_who, R.drawable.wea_who};

    /** Every icon and its night form to the resource of its kind (kinds without a resource left out). */
    private static HashMap<String, Integer> weatherMap(int[] day, int[] night) {
        HashMap<String, Integer> map = new HashMap<>();
        for (int kind = 0; kind < WEATHER_ICONS.length; kind++) {
            for (String icon : WEATHER_ICONS[kind]) {
                if (day[kind] != 0) map.put(icon, day[kind]);
                if (night[kind] != 0) map.put("nt_" + icon, night[kind]);
            }
        }
        return map;
    }

    /** Icons of the small card's days. */
    public static HashMap<String, Integer> getWeaSmaTopMap() {
        return weatherMap(ICONS, NIGHT_ICONS);
    }

    /** Icons of the detail screen's 10-day strip. */
    public static HashMap<String, Integer> getWeaInnerMap() {
        return weatherMap(ICONS, NIGHT_ICONS);
    }

    /** The picture in the scene's mirror. */
    public static HashMap<String, Integer> getWeaWRMap() {
        return weatherMap(ICONS, NIGHT_ICONS);
    }

    /** The figure in the scene. */
    public static HashMap<String, Integer> getWeaWHMap() {
        return weatherMap(WHO, WHO);
    }

    /** The scene's still background. */
    public static HashMap<String, Integer> getWeaStaticMLMap() {
        return weatherMap(BACKGROUNDS, NIGHT_BACKGROUNDS);
    }

    /** The detail screen's background. */
    public static HashMap<String, Integer> getWeatherBto() {
        return weatherMap(BACKGROUNDS, NIGHT_BACKGROUNDS);
    }

    /** The scene's animated gif (raw); the cloudy scenes have none. */
    public static HashMap<String, Integer> getWeaMLMap() {
        return weatherMap(GIFS, NIGHT_GIFS);
    }

    /** The AQI badge of a value, or -1 when there is none (a negative value). */
    public static int getAqi(int aqi) {
        if (aqi < 0) return -1;
        if (aqi <= 50) return R.drawable.aqi_level_1;
        if (aqi <= 100) return R.drawable.aqi_level_2;
        if (aqi <= 150) return R.drawable.aqi_level_3;
        if (aqi <= 200) return R.drawable.aqi_level_4;
        if (aqi <= 300) return R.drawable.aqi_level_5;
        return R.drawable.aqi_level_6;
    }

    /** The UV level of a UV index; any other text (e.g. "" or "- -") is returned as it is. */
    public static String getUV(String uvIndex) {
        int uv;
        try {
            uv = Integer.parseInt(uvIndex.trim());
        } catch (RuntimeException e) {
            return uvIndex;
        }
        if (uv <= 2) return "最弱";
        if (uv <= 4) return "弱";
        if (uv <= 6) return "中等";
        if (uv <= 9) return "强";
        return "很强";
    }

    /** Dress advice for a feels-like temperature (°C); "- -" when the text holds none. */
    public static String getDress(String feelsLike) {
        int t;
        try {
            t = (int) Math.round(Double.parseDouble(feelsLike.replace("°", "").trim()));
        } catch (RuntimeException e) {
            return "- -";
        }
        if (t >= 28) return "炎热，宜穿短衫、短裤";
        if (t >= 23) return "舒适，宜穿T恤、薄长裤";
        if (t >= 18) return "温和，宜穿长袖衬衫、单裤";
        if (t >= 12) return "微凉，宜穿夹克、薄毛衣";
        if (t >= 5) return "较冷，宜穿毛衣、大衣";
        if (t >= -5) return "寒冷，宜穿棉衣、羽绒服";
        return "严寒，宜穿厚羽绒服、戴帽子手套";
    }

    /** Wind force (Beaufort) of a speed in km/h, as "N级". */
    public static String getWindPower(int kph) {
        int[] limits = {1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118};
        int level = 0;
        while (level < limits.length && kph >= limits[level]) level++;
        return level + "级";
    }

    /** The leading wind level of a "N级" text, so "3-4级" gives 3; 1 when it starts with no digit. */
    public static int parseWindLevel(String windP) {
        String level = windP.split("级")[0].trim();
        int end = 0;
        while (end < level.length() && Character.isDigit(level.charAt(end))) {
            end++;
        }
        return end > 0 ? Integer.valueOf(level.substring(0, end)) : 1;
    }

    /** The Chinese weekday of an English one (full or short name); other text as it is. */
    public static String getWeekChinese(String week) {
        String[] english = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
        String[] chinese = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        for (int i = 0; i < english.length; i++) {
            if (week != null && week.length() >= 3 && week.substring(0, 3).equalsIgnoreCase(english[i])) return chinese[i];
        }
        return week;
    }

    // ---- end of weather members ----
}
