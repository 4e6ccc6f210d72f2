/*
 * Checks that DateUtil.getStandardDate turns a UTC timestamp string into a relative label and that
 * DateFormatUtil.paraseUtcTime reads a UTC string ending in Z with no milliseconds. The helper
 * builds timestamps a set span before now, so each case falls inside one label's range.
 */
package com.cyroto.shiqi.util;

import static org.junit.Assert.assertEquals;

import com.cyroto.shiqi.util.util.DateUtil;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilTest {

    /**
     * Formats now minus millis as a UTC string without a zone letter, which is the form
     * getStandardDate is given in these cases.
     */
    private static String utcAgo(long millis) {
        return DateFormatUtil.getTimeFromat(new Date(System.currentTimeMillis() - millis),
                "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("UTC"));
    }

    @Test
    public void standardDateTellsHowLongAgo() {
        long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
        assertEquals("刚刚", DateUtil.getStandardDate(ToolUtils.getUTCTime()));
        // Each span gets a small extra (one second, one minute, one hour), so the time that passes
        // before getStandardDate runs cannot drop the count below the expected number. For
        // example, 5 minutes plus 1 second still reads as 5 minutes.
        assertEquals("5分钟前", DateUtil.getStandardDate(utcAgo(5 * minute + 1000)));
        assertEquals("3小时前", DateUtil.getStandardDate(utcAgo(3 * hour + minute)));
        assertEquals("2天前", DateUtil.getStandardDate(utcAgo(2 * day + hour)));
        Date old = new Date(System.currentTimeMillis() - 40 * day);
        // At 40 days back the expected label is no longer a relative count but a month-and-day
        // date.
        assertEquals(DateFormatUtil.getTimeFromat(old, "M月d日"), DateUtil.getStandardDate(utcAgo(40 * day)));
    }

    @Test
    public void aUtcTimeWithZoneLetterAndNoMillisecondsIsRead() {
        assertEquals("2016-05-01 08:30:00", DateFormatUtil.getTimeFromat(
                DateFormatUtil.paraseUtcTime("2016-05-01T08:30:00Z"), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC")));
    }
}
