/*
 * Lanzhou is restricted every day and cycles through five digit pairs by day of the month.
 */
package com.cyroto.shiqi.util.limitcity;

import java.util.Calendar;
import java.util.Date;

/**
 * 兰州
 */

public class LimitLanZhou implements LimitCityImp
{
    private Calendar calendar = Calendar.getInstance();
    private String num = "5和0,1和6,2和7,3和8,4和9";

    @Override
    public String getLImitNUm(Date date)
    {
	calendar.setTime(date);
	int day = calendar.get(Calendar.DAY_OF_MONTH);
	String[] nums = num.split(",");
	// The day modulo 5 picks the pair. The 12th gives index 2, "2和7", and the 10th gives index 0,
	// "5和0".
	return nums[day % 5];
    }

    @Override
    public String getLimitTime(Date date)
    {
	return "7:00-20:00";
    }

    @Override
    public boolean isLimit(Date date)
    {
	return true;
    }

}
