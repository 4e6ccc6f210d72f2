package com.cyroto.shiqi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date format and parse helpers. All of them share one SimpleDateFormat.
 */
public class DateFormatUtil {
    /**
     * SimpleDateFormat is not thread-safe, so every use locks on this instance. Each call resets
     * the pattern and time zone, so no earlier state carries over. The English locale keeps EEE
     * and MMM names in English.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "")); //全局公用，避免每次新建，解决多线程问题

    /**通过Date和模式，得到字符串格式的时间
     * @param date 日期对象
     * @param pattern 日期格式字符串
     * @return 返回日期格式字符串
     */
    public static String getTimeFromat(Date date, String pattern) {
        return getTimeFromat(date, pattern, TimeZone.getDefault());
    }

    /**通过Date和模式，得到字符串格式的时间
     * @param date 日期对象
     * @param pattern 日期格式字符串
     * @param timeZone 时区
     * @return 返回日期格式字符串
     */
    public static String getTimeFromat(Date date, String pattern, TimeZone timeZone) {
        // applyPattern, setTimeZone and format must run under one lock. Otherwise another thread
        // could change the pattern between these steps.
        synchronized (simpleDateFormat) {
            simpleDateFormat.applyPattern(pattern);
            simpleDateFormat.setTimeZone(timeZone);
            return simpleDateFormat.format(date);
        }
    }

    /**
     * 通过模式，解析日期时间
     *
     * @param time    日期时间字符串
     * @param pattern 日期格式字符串
     * @return 返回日期对象
     */
    public static Date paraseDate(String time, String pattern) {
        return paraseDate(time, pattern, TimeZone.getDefault());
    }

    /**
     * 通过模式，解析日期时间
     *
     * @param time     日期时间字符串
     * @param pattern  日期格式字符串
     * @param timeZone 时区
     * @return 返回日期对象
     */
    public static Date paraseDate(String time, String pattern, TimeZone timeZone) {
        synchronized (simpleDateFormat) {
            simpleDateFormat.applyPattern(pattern);
            Date date;
            try {
                simpleDateFormat.setTimeZone(timeZone);
                date = simpleDateFormat.parse(time);
            } catch (Exception e) {
                e.printStackTrace();
                date = new Date();
            }
            return date;
        }
    }

    /**
     * 日期格式转换
     *
     * @param time        日期字符串
     * @param patternFrom 原日期格式
     * @param patternTo   目标日期格式
     * @return 转化后格式
     */
    public static String switchDateFormat(String time, String patternFrom, String patternTo) {
        // Parsing and formatting both use the default time zone, so the wall-clock value stays the
        // same and only the layout changes.
        Date date = paraseDate(time, patternFrom);
        return getTimeFromat(date, patternTo);
    }

    /**
     * 设置格式化日期
     *
     * @param pattern 日期格式字符串
     * @return 返回目标格式化日期
     */
    public static String getCurDateFormat(String pattern) {
        return getTimeFromat(new Date(), pattern);
    }

    /**
     * 获取本地日期格式
     *
     * @param time    UTC日期时间字符串
     * @param pattern 目标时间格式
     * @return
     */
    public static String getUtcTime(String time, String pattern) {
        Date date = paraseUtcTime(time);
        return getTimeFromat(date, pattern, TimeZone.getDefault());
    }

    /**
     * 解析UTC时间
     *
     * @param time UTC日期字符串
     * @return 返回Date对象
     */
    public static Date paraseUtcTime(String time) {
        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS Z";
        // A "Z" anywhere in the text takes this branch. It becomes " UTC" so the Z letter reads it
        // as a zone, with or without ".SSS". Text without Z is read as UTC, with or
        // without ".SSS". Null text throws here.
        if (time.contains("Z")) {  //时国际时间
            time = time.replace("Z", " UTC");
            if (!time.contains(".")) {
                pattern = "yyyy-MM-dd'T'HH:mm:ss Z";
            }
        } else if (time.contains(".")) {
            pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        } else {
            pattern = "yyyy-MM-dd'T'HH:mm:ss";
        }
        return paraseDate(time, pattern, TimeZone.getTimeZone("UTC"));
    }

    /**
     * 获取本地日期格式
     *
     * @param time    GMT格式日期时间字符串
     * @param pattern 目标日期格式
     * @return
     */
    public static String getGMTTime(String time, String pattern) {
        Date date = paraseGMTTime(time);
        return getTimeFromat(date, pattern, TimeZone.getDefault());
    }

    /**
     * 解析GMT时间
     *
     * @param time GMT日期字符串
     * @return 返回Date对象
     */
    public static Date paraseGMTTime(String time) {
        // Parses HTTP-style dates with English day and month names. The literal GMT is matched as
        // text, and the zone is set explicitly.
        return paraseDate(time, "EEE, dd MMM yyyy HH:mm:ss 'GMT'", TimeZone.getTimeZone("GMT"));
    }

    /**
     * 解析日期
     *
     * @param text 含毫秒时间戳的字符串，非数字字符会被去掉
     * @return
     */
    public static Date parase(String text) {
        // Every non-digit is removed, so "/Date(1500000000000)/" becomes 1500000000000 ms. Any
        // sign or other digits are merged in too. Text without digits makes Long.valueOf throw
        // NumberFormatException.
        String regEx="[^0-9]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(text);
        return new Date(Long.valueOf(matcher.replaceAll("").trim()));
    }

    /**
     * 获取标准日期格式(M月d日, xx天前, xx小时前, xx分钟前, 刚刚)
     *
     * @param timeStr
     * @return
     */
    public static String getStandardDate(String timeStr) {
        Date date = paraseUtcTime(timeStr);
        StringBuffer sb = new StringBuffer();
        long t = System.currentTimeMillis() - date.getTime();
        // Whole days elapsed, truncated. For example, 36 hours gives 1 and "1天前", and more than 30
        // days shows month and day. A future time gives a negative difference, and every branch
        // below then ends in "刚刚".
        int t1 = (int) (t / (24 * 60 * 60 * 1000));
        if (t1 > 30) {
            sb.append(getTimeFromat(date, "M月d日"));
        } else if (t1 > 0 && t1 <= 30) {
            sb.append(t1 + "天").append("前");
        } else {
            t1 = (int) (t / (60 * 60 * 1000));
            if(t1>0) {
                sb.append(t1 + "小时").append("前");
            }else {
                t1 = (int) (t / (60 * 1000));
                if (t1 > 0) {
                    sb.append(t1 + "分钟").append("前");
                } else {
                    sb.append("刚刚");
                }
            }
        }
        return sb.toString();
    }
}
