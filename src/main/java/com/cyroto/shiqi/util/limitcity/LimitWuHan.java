/*
 * Gives Wuhan's rule: every day is restricted 7:00-22:00, with odd and even plate digits
 * alternating by day of month.
 */
package com.cyroto.shiqi.util.limitcity;

import java.util.Calendar;
import java.util.Date;

public class LimitWuHan implements LimitCityImp {
    private Calendar calendar = Calendar.getInstance();
    private String dayDouble = "2、4、6、8、0"; //双号
    private String daySingle = "1、3、5、7、9"; //单号

    @Override
    public String getLImitNUm(Date date) {
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // An even day returns the odd digits and an odd day the even ones, so the 15th gives
        // "2、4、6、8、0".
        return day % 2 == 0 ? daySingle : dayDouble;

    }

    @Override
    public String getLimitTime(Date date) {
        return "7:00-22:00";
    }

    @Override
    public boolean isLimit(Date date) {
        return true;
    }
}
