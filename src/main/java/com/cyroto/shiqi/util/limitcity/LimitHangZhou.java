/*
 * Hangzhou is restricted on weekdays during two peak windows. Each weekday takes one digit pair
 * from num in Monday-first order, pairing 1 with 9, 2 with 8, and so on.
 */
package com.cyroto.shiqi.util.limitcity;

import java.util.Calendar;
import java.util.Date;

/**
 * 杭州
 */

public class LimitHangZhou implements LimitCityImp
{
    private Calendar calendar = Calendar.getInstance();
    private String num = "1和9,2和8,3和7,4和6,5和0";

    @Override
    public String getLImitNUm(Date date)
    {
	if (!isLimit(date))
	    return "不限行";
	// Depends on isLimit having set the calendar. Friday (6) gives index 4, which is "5和0".
	int day = calendar.get(Calendar.DAY_OF_WEEK);
	String[] nums = num.split(",");
	return nums[day - 2];
    }

    @Override
    public String getLimitTime(Date date)
    {
	return isLimit(date) ? "7：00—9:00;16:30—18:30" : "";
    }

    @Override
    public boolean isLimit(Date date)
    {
	calendar.setTime(date);
	int day = calendar.get(Calendar.DAY_OF_WEEK);
	return day != Calendar.SUNDAY && day != Calendar.SATURDAY;
    }

}
