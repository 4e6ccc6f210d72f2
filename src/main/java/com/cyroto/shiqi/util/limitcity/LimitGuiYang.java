/*
 * Guiyang is restricted all day on weekdays, and each weekday maps to one digit pair in
 * Monday-first order. Weekends report no restriction.
 */
package com.cyroto.shiqi.util.limitcity;

import java.util.Calendar;
import java.util.Date;

/***
 * 贵阳
 */
public class LimitGuiYang implements LimitCityImp
{
    private Calendar calendar = Calendar.getInstance();
    private String num = "1和6,2和7,3和8,4和9,5和0";

    @Override
    public String getLImitNUm(Date date)
    {
	if (!isLimit(date))
	    return "不限行";
	// Uses the calendar that isLimit set. Thursday (5) gives index 3, which is "4和9".
	int day = calendar.get(Calendar.DAY_OF_WEEK);
	String[] nums = num.split(",");
	return nums[day - 2];
    }

    @Override
    public String getLimitTime(Date date)
    {
	return isLimit(date) ? "全天" : "";
    }

    @Override
    public boolean isLimit(Date date)
    {
	calendar.setTime(date);

	int day = calendar.get(Calendar.DAY_OF_WEEK);
	return day != Calendar.SUNDAY && day != Calendar.SATURDAY;
    }

}
