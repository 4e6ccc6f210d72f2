/*
 * Works out Tianjin's restricted plate digits and hours for a date. isLimit loads the date into
 * the shared calendar and accepts only Monday to Friday. getNum then finds the date range covering
 * the date, and getLImitNUm picks that weekday's entry from the range's list, so getLImitNUm
 * depends on isLimit having set the calendar first.
 */
package com.cyroto.shiqi.util.limitcity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LimitTianjin implements LimitCityImp {
    /**
     * Keys are inclusive "start - end" ranges. Each value holds five comma-separated digit pairs,
     * in order Monday to Friday.
     */
    private static Map<String, String> limitData = new HashMap<>();

    static {
        limitData.put("2016/04/10 - 2016/07/09", "2和7,3和8,4和9,5和0,1和6");
        limitData.put("2016/07/10 - 2016/10/08", "1和6,2和7,3和8,4和9,5和0");
        limitData.put("2016/10/09 - 2017/01/07", "5和0,1和6,2和7,3和8,4和9");
        limitData.put("2017/01/08 - 2017/04/08", "4和9,5和0,1和6,2和7,3和8");
        limitData.put("2017/04/09 - 2017/07/08", "3和8,4和9,5和0,1和6,2和7");
        limitData.put("2017/07/09 - 2017/10/07", "2和7,3和8,4和9,5和0,1和6");
        limitData.put("2017/10/08 - 2018/01/06", "1和6,2和7,3和8,4和9,5和0");
        limitData.put("2018/01/07 - 2018/04/07", "5和0,1和6,2和7,3和8,4和9");
    }

    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private Calendar calendar = Calendar.getInstance();

    @Override
    public String getLImitNUm(Date date) {
        String result;
        if (isLimit(date)) {
            String num = getNum(date);
            if (num == null) {
                result = "不限行";
            } else {
                String[] nums = num.split(",");
                // Reads the day set by isLimit: Monday is 2, giving index 0, and Friday is 6,
                // giving index 4. For 2017/05/03, a Wednesday, index 2 of the 2017/04/09 range
                // gives "5和0".
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                result = nums[dayOfWeek - 2];
            }

        } else {
            result = "不限行";
        }

        return result;
    }

    @Override
    public String getLimitTime(Date date) {
        return isLimit(date) ? "7：00-19：00" : "";
    }

    @Override
    public boolean isLimit(Date date) {
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
    }

    //星期日为起始 1

    private String getNum(Date date) {
        String result;
        String time = sDateFormat.format(date);
        Set<String> set = limitData.keySet();
        Iterator<String> i = set.iterator();
        while (i.hasNext()) {
            String datetime = i.next();
            String[] datetimes = datetime.split(" - ");
            // Zero-padded yyyy/MM/dd strings sort in date order, so string comparison tests the
            // range. The ranges don't overlap, so HashMap iteration order doesn't change the
            // result.
            if (time.compareTo(datetimes[0]) >= 0 && time.compareTo(datetimes[1]) <= 0) {
                result = limitData.get(datetime);
                return result;
            }
        }
        // A date outside every range yields null, which getLImitNUm reports as unrestricted.
        return null;
    }
}
