/*
 * Harbin is restricted every day within a fixed time window. The digits depend on whether the day
 * of the month is odd or even.
 */
package com.cyroto.shiqi.util.limitcity;

import java.util.Calendar;
import java.util.Date;

/**
 * 哈尔滨
 */

public class LimitHaErBin implements LimitCityImp
{
    private Calendar calendar = Calendar.getInstance();
    private String dayDouble = "2、4、6、8、0";
    private String daySingle = "1、3、5、7、9";

    @Override
    public String getLImitNUm(Date date)
    {
	calendar.setTime(date);
	int day = calendar.get(Calendar.DAY_OF_MONTH);
	// Odd days return daySingle and even days dayDouble, so the 15th returns "1、3、5、7、9".
	return day % 2 == 1 ? daySingle : dayDouble;
    }

    @Override
    public String getLimitTime(Date date)
    {
	return "6:30—19：00";
    }

    @Override
    public boolean isLimit(Date date)
    {
	return true;
    }

}
