/*
 * Reports Beijing's weekday plate restriction; weekends are unrestricted. On a weekday, the digit
 * pair comes from whichever fixed date range in limitData contains the date. A date outside every
 * range reports no restriction. The Calendar and formatter are per-instance fields that each call
 * resets.
 */
package com.cyroto.shiqi.util.limitcity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 北京
 */

public class LimitBeijing implements LimitCityImp
{
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private Calendar calendar = Calendar.getInstance();
    /**
     * Keys are "start - end" ranges in yyyy/MM/dd, and values list five digit pairs ordered Monday
     * to Friday. The ranges do not overlap, so at most one key matches and HashMap iteration order
     * does not matter.
     */
    private static Map<String, String> limitData = new HashMap<String, String>();
    static
    {
	limitData.put("2016/04/11 - 2016/07/10",
		"2和7,3和8,4和9,5和0,1和6");
	limitData.put("2016/07/11 - 2016/10/09",
		"1和6,2和7,3和8,4和9,5和0");
	limitData.put("2016/10/10 - 2017/01/08", "5和0,1和6,2和7,3和8,4和9");
	limitData.put("2017/01/09 - 2017/04/09", "4和9,5和0,1和6,2和7,3和8");
	limitData.put("2017/04/10 - 2017/07/09", "3和8,4和9,5和0,1和6,2和7");
	limitData.put("2017/07/10 - 2017/10/08", "2和7,3和8,4和9,5和0,1和6");
	limitData.put("2017/10/09 - 2018/01/07", "1和6,2和7,3和8,4和9,5和0");
	limitData.put("2018/01/08 - 2018/04/08", "5和0,1和6,2和7,3和8,4和9");
    }

    @Override
    public String getLImitNUm(Date date)
    {
	if (isLimit(date))
	{
	    String num = getNum(date);
	    if (num == null)
		return "不限行";
	    String[] nums = num.split(",");
	    calendar.setTime(date);
	    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
	    // Monday (2) maps to index 0 and Friday (6) to index 4. For example, a Wednesday in the
	    // range whose list starts "4和9" yields "1和6".
	    return nums[dayOfWeek - 2];// 星期天为1
	}
	return "不限行";
    }

    private String getNum(Date date)
    {
	String limitDate = sDateFormat.format(date);
	Set<String> set = limitData.keySet();
	Iterator<String> iterator = set.iterator();
	while (iterator.hasNext())
	{
	    String key = iterator.next();
	    String[] startEndDate = key.split(" - ");
	    // Zero-padded yyyy/MM/dd strings sort in date order, so string comparison works, and both
	    // range ends are inclusive.
	    if (limitDate.compareTo(startEndDate[0]) >= 0
		    && limitDate.compareTo(startEndDate[1]) <= 0)
	    {
		return limitData.get(key);
	    }
	}
	return null;
    }

    @Override
    public String getLimitTime(Date date)
    {
	return isLimit(date) ? "7：00-20：00" : "";
    }

    @Override
    public boolean isLimit(Date date)
    {
	calendar.setTime(date);
	int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
	return dayOfWeek != Calendar.SUNDAY && dayOfWeek != Calendar.SATURDAY;
    }

}
