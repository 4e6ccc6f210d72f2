package com.cyroto.shiqi.util.limitcity;

import java.util.Date;

/**
 * One implementation per city. getLImitNUm returns display text, and getLimitTime returns "" on
 * unrestricted days.
 */
public interface LimitCityImp
{
    static final String sd = "";

    /**
     * 获取限行数字
     * 
     * @return
     */
    public String getLImitNUm(Date date);

    /**
     * 限行时间
     * 
     * @return
     */
    public String getLimitTime(Date date);

    /**
     * 判断是否是限行的日子
     * 
     * @param date
     * @return
     */
    public boolean isLimit(Date date);
}
