/*
 * Changchun is restricted every day except the 31st. The restricted digit is the last digit of the
 * day of the month.
 */
package com.cyroto.shiqi.util.limitcity;

import java.util.Calendar;
import java.util.Date;

/**
 * 长春
 */

public class LimitChangChun implements LimitCityImp
{
    private Calendar calendar = Calendar.getInstance();
    private String num = "0,1,2,3,4,5,6,7,8,9";

    @Override
    public String getLImitNUm(Date date)
    {
	if (!isLimit(date))
	    return "不限行";
	// Reads the calendar that isLimit just set, so this order is required. For example, the 17th
	// gives index 7, which is "7".
	int day = calendar.get(Calendar.DAY_OF_MONTH);
	String[] nums = num.split(",");
	return nums[day % 10];
    }

    @Override
    public String getLimitTime(Date date)
    {
	return isLimit(date) ? "7:00-20:00" : "";
    }

    @Override
    public boolean isLimit(Date date)
    {
	calendar.setTime(date);
	return calendar.get(Calendar.DAY_OF_MONTH) != 31;
    }

}
