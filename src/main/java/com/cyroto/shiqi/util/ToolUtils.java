/*
 * Stateless helpers for screen size, app version, UTC and GMT time, Base64 images, URL path
 * encoding, input format checks, permission bits and JSON escaping.
 */
package com.cyroto.shiqi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.cyroto.imagecache.bitmap.download.DefaultDownloader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 常用工具：屏幕尺寸、版本、时间、格式校验、权限位
 */
public class ToolUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 应用的versionCode，取不到时为1 */
    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 1;
        }
    }

    /** 应用的versionName，取不到时为空串 */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static long getLongTime() {
        return System.currentTimeMillis();
    }

    /** 当前UTC时间，如 2017-03-01T08:00:00.000Z（DateFormatUtil.paraseUtcTime可解析） */
    public static String getUTCTime() {
        return DateFormatUtil.getTimeFromat(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
    }

    /** 解析GMT时间，如 "Wed, 01 Mar 2017 08:00:00 GMT" */
    public static Date changeGMTToDate(String time) {
        return DateFormatUtil.paraseGMTTime(time);
    }

    /** 图片转为JPEG的Base64文本（上传用） */
    public static String convertBitmap(Bitmap bitmap) {
        return DefaultDownloader.convertBitmap(bitmap);
    }

    /** 对完整的http地址中路径的每一段做URL编码（中文、空格等），协议和主机不变 */
    public static String enCodeImageUrl(String url) {
        int pathStart = url.indexOf('/', url.indexOf("//") + 2);
        if (pathStart < 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url.substring(0, pathStart));
        // The -1 limit keeps empty segments, so a trailing slash survives.
        String[] segments = url.substring(pathStart + 1).split("/", -1);
        try {
            for (String segment : segments) {
                // URLEncoder encodes spaces as "+" for form data; "%20" is the form used in a
                // path.
                sb.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available, so this fallback is not expected to run.
            return url;
        }
        return sb.toString();
    }

    public static boolean isEmail(String text) {
        return text != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", text);
    }

    /** 大陆手机号：1开头的11位数字 */
    public static boolean isMobileNO(String text) {
        // A second digit of 3–9 plus nine more digits makes 11 digits in total.
        return text != null && Pattern.matches("^1[3-9]\\d{9}$", text);
    }

    /** 用户名/昵称只允许中文、字母、数字和下划线 */
    public static boolean isQualifiedName(String text) {
        // \w adds letters, digits and underscore to the CJK range.
        return text != null && Pattern.matches("^[\\u4e00-\\u9fa5\\w]+$", text);
    }

    /** 上传图片后服务器返回的图片路径（可能带引号） */
    public static boolean isImagePath(String text) {
        if (text == null) {
            return false;
        }
        // Quotes are stripped, then the text is trimmed and lower-cased, so "\"/up/A.PNG\""
        // passes.
        String path = text.replace("\"", "").trim().toLowerCase();
        return path.length() > 0 && Pattern.matches(".+\\.(jpg|jpeg|png|gif|bmp)$", path);
    }

    /**
     * 权限位判断
     *
     * @param allowActions 服务器返回的权限值
     * @param flag         需要的权限位（2发表、4加持、8、32删除）
     */
    public static boolean isJurisdiction(int allowActions, int flag) {
        // Every bit of flag must be set. For example, allowActions 6 with flag 4 is true, and with
        // flag 8 it is false.
        return (allowActions & flag) == flag;
    }

    /**
     * 转义后放进手写的JSON字符串：先转义反斜杠，再转义引号、换行和制表符，例如 a"b\ 变成 a\"b\\。
     */
    public static String escapeJson(String text) {
        // Backslashes are escaped first; otherwise the backslashes added in front of quotes would
        // be doubled again.
        return text.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
    }
}
