package com.cyroto.shiqi.util.util;

import com.cyroto.shiqi.util.DateFormatUtil;

/**
 * 日期工具：与DateFormatUtil是同一套方法（如getStandardDate）
 */
public class DateUtil extends DateFormatUtil {
}
