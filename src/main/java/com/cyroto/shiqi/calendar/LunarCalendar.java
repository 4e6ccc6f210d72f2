package com.cyroto.shiqi.calendar;

import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.util.util.CalendarUtils;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Solar to lunar dates for the month grid; the conversion itself is cn.6tail:lunar's.
 */
public class LunarCalendar {
    private static final String[] MONTH_NAMES = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

    // 最近一次计算的农历年的闰月，0 表示无闰月
    public int leapMonth = 0;

    private HashMap<String, String> festivals = DataManager.getNongLiJieRi();

    /**
     * The month may be 0 or 13 and the day may lie past the month's end: the date rolls over.
     * Returns the lunar day name (初一..三十), the month name (一月..十二月) on the first day of a
     * lunar month, or, when showFestival is set, the day's festival followed by "@". The callers
     * always pass false for isDay, which changes nothing here.
     */
    public String getLunarDate(int year, int month, int day, boolean isDay, boolean showFestival) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        Lunar lunar = Solar.fromDate(calendar.getTime()).getLunar();
        int lunarMonth = Math.abs(lunar.getMonth());
        leapMonth = LunarYear.fromYear(lunar.getYear()).getLeapMonth();
        String festival = festivals.get(CalendarUtils.numToChinese(lunarMonth) + lunar.getDayInChinese());
        if (showFestival && festival != null && lunar.getMonth() > 0) {
            return festival + "@";
        }
        return lunar.getDay() == 1 ? MONTH_NAMES[lunarMonth - 1] + "月" : lunar.getDayInChinese();
    }

    //生肖
    public String animalsYear(int year) {
        return Lunar.fromYmd(year, 1, 1).getYearShengXiao();
    }

    //干支纪年
    public String cyclical(int year) {
        return Lunar.fromYmd(year, 1, 1).getYearInGanZhi();
    }
}
