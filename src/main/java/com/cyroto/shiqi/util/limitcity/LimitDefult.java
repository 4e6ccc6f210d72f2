/*
 * Fallback for cities without rules: never restricted, with a fixed no-restriction message and an
 * empty time.
 */
package com.cyroto.shiqi.util.limitcity;

import java.util.Date;

/**
 * 默认选项
 */

public class LimitDefult implements LimitCityImp
{

    @Override
    public String getLImitNUm(Date date)
    {
	return "该城市不限行";
    }

    @Override
    public String getLimitTime(Date date)
    {
	return "";
    }

    @Override
    public boolean isLimit(Date date)
    {
	return false;
    }

}
