/*
 * Jinan is restricted every day within a fixed window. The digit list alternates with the parity
 * of the day of the month.
 */
package com.cyroto.shiqi.util.limitcity;

import java.util.Calendar;
import java.util.Date;

/**
 * 济南
 */

public class LimitJINan implements LimitCityImp
{
    private Calendar calendar = Calendar.getInstance();
    private String dayDouble = "2、4、6、8、0";
    private String daySingle = "1、3、5、7、9";

    @Override
    public String getLImitNUm(Date date)
    {
	calendar.setTime(date);
	int day = calendar.get(Calendar.DAY_OF_MONTH);
	// Even days return the daySingle list and odd days dayDouble. For example, the 10th returns
	// "1、3、5、7、9".
	return day % 2 == 0 ? daySingle : dayDouble;
    }

    @Override
    public String getLimitTime(Date date)
    {
	return "7:00—21：00";
    }

    @Override
    public boolean isLimit(Date date)
    {
	return true;
    }

}
