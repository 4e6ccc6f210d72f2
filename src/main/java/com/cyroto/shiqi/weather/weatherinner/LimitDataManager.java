/*
 * Supplies fixed driving-restriction tables for the weather screens. It offers holiday and make-up
 * workday lists, and per-city maps from weekday name to the plate tail digits restricted that day.
 * It also has parity rules that pick odd or even tail digits from a day number, index lookups for
 * two cities, and a table of restriction hours. Each method that returns a list or map builds a
 * new one on every call, so nothing is shared between calls. The class holds no state, and its
 * methods can be called in any order.
 */
package com.cyroto.shiqi.weather.weatherinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 机动车限行
 */
public class LimitDataManager {
    /**
     * 节假日
     */
    public List<String> getHolidays() {
        // Entries are zero-padded year/month/day strings joined with slashes. A caller must format
        // the date it checks the same way for a contains() match to succeed.
        List<String> holidays = new ArrayList<String>();
        holidays.add("2016/09/15");
        holidays.add("2016/09/16");
        holidays.add("2016/09/17");

        holidays.add("2016/10/01");
        holidays.add("2016/10/02");
        holidays.add("2016/10/03");
        holidays.add("2016/10/04");
        holidays.add("2016/10/05");
        holidays.add("2016/10/06");
        holidays.add("2016/10/07");
        return holidays;
    }

    /**
     * 补休
     */
    public List<String> getBuXiuDays() {
        // Uses the same string format as getHolidays but is kept in a separate list, so a caller
        // must check both lists to classify a day.
        List<String> BuXiuDays = new ArrayList<String>();
        BuXiuDays.add("2016/09/18");
        BuXiuDays.add("2016/10/08");
        BuXiuDays.add("2016/10/09");
        return BuXiuDays;
    }

    /**
     * 北京市
     */
    public HashMap<String, String> getBJLimitNumber(int dictNum) {
        // Keys are the seven Chinese weekday names. Each weekday value is two tail digits joined
        // by 和, and the weekend values are 不限号.
        HashMap<String, String> limit_Num = new HashMap<String, String>();
        // dictNum picks one of three rotations of the same five digit pairs. Case 1 starts Monday
        // at 1和6. Case 0 shifts every pair one weekday earlier, so Monday gets case 1's Tuesday
        // pair 2和7. Case 2 shifts one weekday later, so Monday gets case 1's Friday pair 5和0. Any
        // other value matches no case and the map comes back empty, so callers must handle a
        // missing key.
        switch (dictNum) {
            case 0://星期一（2/7）；星期二（3/8）；星期三（4/9）；星期四（5/0）；星期五（1/6）；星期六不限号；星期日不限号
                limit_Num.put("星期一", "2和7");
                limit_Num.put("星期二", "3和8");
                limit_Num.put("星期三", "4和9");
                limit_Num.put("星期四", "5和0");
                limit_Num.put("星期五", "1和6");
                limit_Num.put("星期六", "不限号");
                limit_Num.put("星期日", "不限号");
                break;
            case 1://星期一（1/6）；星期二（2/7）；星期三（3/8）；星期四（4/9）；星期五（5/0）；星期六不限号；星期日不限号
                limit_Num.put("星期一", "1和6");
                limit_Num.put("星期二", "2和7");
                limit_Num.put("星期三", "3和8");
                limit_Num.put("星期四", "4和9");
                limit_Num.put("星期五", "5和0");
                limit_Num.put("星期六", "不限号");
                limit_Num.put("星期日", "不限号");
                break;
            case 2://星期一（5/0）；星期二（1/6）；星期三（2/7）；星期四（3/8）；星期五（4/9）；星期六不限号；星期日不限号
                limit_Num.put("星期一", "5和0");
                limit_Num.put("星期二", "1和6");
                limit_Num.put("星期三", "2和7");
                limit_Num.put("星期四", "3和8");
                limit_Num.put("星期五", "4和9");
                limit_Num.put("星期六", "不限号");
                limit_Num.put("星期日", "不限号");
                break;
        }
        return limit_Num;
    }

    /**
     * 杭州
     */
    public HashMap<String, String> getHZLimitNumber() {
        // The pairs here are fixed and group the digits differently from the other cities; for
        // example, Monday restricts 1 and 9 rather than 1 and 6.
        HashMap<String, String> limit_Num = new HashMap<String, String>();
        limit_Num.put("星期一", "1和9");
        limit_Num.put("星期二", "2和8");
        limit_Num.put("星期三", "3和7");
        limit_Num.put("星期四", "4和6");
        limit_Num.put("星期五", "5和0");
        limit_Num.put("星期六", "不限号");
        limit_Num.put("星期日", "不限号");

        return limit_Num;
    }

    /**
     * 贵阳
     */
    public HashMap<String, String> getGYLimitNumber() {
        // Holds the same fixed table as Chengdu, Nanchang and case 1 of the Beijing rotation.
        HashMap<String, String> limit_Num = new HashMap<String, String>();
        limit_Num.put("星期一", "1和6");
        limit_Num.put("星期二", "2和7");
        limit_Num.put("星期三", "3和8");
        limit_Num.put("星期四", "4和9");
        limit_Num.put("星期五", "5和0");
        limit_Num.put("星期六", "不限号");
        limit_Num.put("星期日", "不限号");

        return limit_Num;
    }

    /**
     * 成都
     */
    public HashMap<String, String> getCDLimitNumber() {
        // Its content is identical to getGYLimitNumber, but each call still builds its own map.
        HashMap<String, String> limit_Num = new HashMap<String, String>();
        limit_Num.put("星期一", "1和6");
        limit_Num.put("星期二", "2和7");
        limit_Num.put("星期三", "3和8");
        limit_Num.put("星期四", "4和9");
        limit_Num.put("星期五", "5和0");
        limit_Num.put("星期六", "不限号");
        limit_Num.put("星期日", "不限号");

        return limit_Num;
    }

    /**
     * 天津市
     */
    public HashMap<String, String> getTJLimitNumber(int dictNum) {
        // Mirrors getBJLimitNumber case for case, including the empty map for a dictNum outside 0
        // to 2.
        HashMap<String, String> limit_Num = new HashMap<String, String>();
        switch (dictNum) {
            case 0://星期一（2/7）；星期二（3/8）；星期三（4/9）；星期四（5/0）；星期五（1/6）；星期六不限号；星期日不限号
                limit_Num.put("星期一", "2和7");
                limit_Num.put("星期二", "3和8");
                limit_Num.put("星期三", "4和9");
                limit_Num.put("星期四", "5和0");
                limit_Num.put("星期五", "1和6");
                limit_Num.put("星期六", "不限号");
                limit_Num.put("星期日", "不限号");
                break;
            case 1://星期一（1/6）；星期二（2/7）；星期三（3/8）；星期四（4/9）；星期五（5/0）；星期六不限号；星期日不限号
                limit_Num.put("星期一", "1和6");
                limit_Num.put("星期二", "2和7");
                limit_Num.put("星期三", "3和8");
                limit_Num.put("星期四", "4和9");
                limit_Num.put("星期五", "5和0");
                limit_Num.put("星期六", "不限号");
                limit_Num.put("星期日", "不限号");
                break;
            case 2://星期一（5/0）；星期二（1/6）；星期三（2/7）；星期四（3/8）；星期五（4/9）；星期六不限号；星期日不限号
                limit_Num.put("星期一", "5和0");
                limit_Num.put("星期二", "1和6");
                limit_Num.put("星期三", "2和7");
                limit_Num.put("星期四", "3和8");
                limit_Num.put("星期五", "4和9");
                limit_Num.put("星期六", "不限号");
                limit_Num.put("星期日", "不限号");
                break;
        }
        return limit_Num;
    }

    /**
     * 南昌市
     */
    public HashMap<String, String> getNCLimitNumber() {

        // Uses the same fixed Monday-1和6 pattern as Guiyang and Chengdu.
        HashMap<String, String> limit_Num = new HashMap<String, String>();
        limit_Num.put("星期一", "1和6");
        limit_Num.put("星期二", "2和7");
        limit_Num.put("星期三", "3和8");
        limit_Num.put("星期四", "4和9");
        limit_Num.put("星期五", "5和0");
        limit_Num.put("星期六", "不限号");
        limit_Num.put("星期日", "不限号");

        return limit_Num;
    }

    /**
     * 武汉
     */
    public String getWHLimitNumber(int dateNum) {
        // Even day numbers restrict odd tail digits and odd numbers restrict even ones: dateNum 4
        // gives "1,3,5,7,9" and 7 gives "2,4,6,8,0". The values are comma-separated, unlike the 和
        // format of the map-based cities. A negative odd number has remainder -1, which is
        // non-zero, so it still takes the odd branch.
        return dateNum % 2 == 0 ? "1,3,5,7,9" : "2,4,6,8,0";
    }

    /**
     * Uses the opposite parity to getWHLimitNumber: dateNum 4 gives "2,4,6,8,0" and 7 gives
     * "1,3,5,7,9".
     */
    public String getHEBLimitNumber(int dateNum) {
        return dateNum % 2 != 0 ? "1,3,5,7,9" : "2,4,6,8,0";
    }

    /**
     * 济南
     */
    public String getJNLimitNumber(int dateNum) {
        // Applies the same parity rule as getWHLimitNumber, so the same dateNum yields the same
        // digits in both.
        return dateNum % 2 == 0 ? "1,3,5,7,9" : "2,4,6,8,0";
    }

    /**
     * 兰州
     */
    public String getLZLimitNumber(int dateNum) {
        String temp = null;
        // For n from 0 to 4, indices n and n+5 map to the same pair; for example, 3 and 8 both
        // give 3和8. Index 10 gives 不限行, spelled with 行 rather than the 不限号 used by the weekday
        // maps. Any value outside 0 to 10 leaves temp null, and null is returned.
        switch (dateNum) {
            case 0:
                temp = "5和0";
                break;
            case 1:
                temp = "1和6";
                break;
            case 2:
                temp = "2和7";
                break;
            case 3:
                temp = "3和8";
                break;
            case 4:
                temp = "4和9";
                break;
            case 5:
                temp = "5和0";
                break;
            case 6:
                temp = "1和6";
                break;
            case 7:
                temp = "2和7";
                break;
            case 8:
                temp = "3和8";
                break;
            case 9:
                temp = "4和9";
                break;
            case 10:
                temp = "不限行";
                break;
        }
        return temp;
    }

    /**
     * 长春
     */
    public String getCCLimitNumber(int dateNum) {
        String temp = null;
        // For 0 to 9 the result is the digit itself as a string, so 7 gives "7"; any other value
        // returns null.
        switch (dateNum) {
            case 0:
                temp = "0";
                break;
            case 1:
                temp = "1";
                break;
            case 2:
                temp = "2";
                break;
            case 3:
                temp = "3";
                break;
            case 4:
                temp = "4";
                break;
            case 5:
                temp = "5";
                break;
            case 6:
                temp = "6";
                break;
            case 7:
                temp = "7";
                break;
            case 8:
                temp = "8";
                break;
            case 9:
                temp = "9";
                break;
        }
        return temp;
    }

    public HashMap<Integer, String> getLimitTime() {
        // Keys 0 to 10 map to restriction hours written as start-end ranges. Key 1 holds two
        // ranges separated by a full-width semicolon, so splitting on an ASCII ';' leaves one
        // string. A key outside 0 to 10 is absent, and get() returns null.
        HashMap<Integer, String> limit_time = new HashMap<Integer, String>();
        limit_time.put(0, "7:00-20:00");
        limit_time.put(1, "7:00-9:00；16:30-18:30");
        limit_time.put(2, "7:00-20:00");
        limit_time.put(3, "7:30-20:00");
        limit_time.put(4, "7:00-19:00");
        limit_time.put(5, "6:00-24:00");
        limit_time.put(6, "7:00-22:00");
        limit_time.put(7, "6:30-19:00");
        limit_time.put(8, "7:00-21:00");
        limit_time.put(9, "7:00-20:00");
        limit_time.put(10, "6:00-20:00");
        return limit_time;
    }

}
