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
     * 理发 text by Tibetan day (zangli.zd). No served package computes the Tibetan calendar, so the
     * zangli table ships without rows and nothing is ever looked up here.
     */
    public static HashMap<String, String> getCutHairMap() {
        return new HashMap<>();
    }

    /**
     * 剪指甲 text by Tibetan day (zangli.zd); empty for the same reason as getCutHairMap.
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



    // ---- end of weather members ----
}
