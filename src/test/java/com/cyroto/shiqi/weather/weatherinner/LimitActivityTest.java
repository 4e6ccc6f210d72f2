/*
 * Robolectric tests, in zh-rCN, of the traffic-limit activity for three cities. open() sets the
 * main city first, because the activity built afterwards is expected to show that city. It then
 * waits for the week and sun labels to fill. Each test taps all ten day buttons and checks the
 * limited digits and hours for each day.
 */
package com.cyroto.shiqi.weather.weatherinner;

import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LimitActivityTest {
    private static final int[] DAYS = {R.id.today, R.id.tomorrow, R.id.after_tomorrow, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.ten};

    @Before
    public void setUp() {
        TestServer.start();
    }

    private LimitActivity open(String city) {
        MyApplication.getMyApplication().setMainCity(city);
        LimitActivity activity = Robolectric.buildActivity(LimitActivity.class).setup().get();
        TestServer.idleUntil(() -> text(activity, R.id.week).startsWith("星期")
                && !text(activity, R.id.sun).isEmpty(), 30000);
        return activity;
    }

    private static String text(LimitActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void hangzhouLimitsTwoDigitsOnWeekdaysInItsHoursAndNoneAtTheWeekend() {
        LimitActivity activity = open("杭州");
        Set<String> seen = new HashSet<>();
        for (int day : DAYS) {
            activity.findViewById(day).performClick();
            String week = text(activity, R.id.week);
            String digits = text(activity, R.id.calendar);
            if (week.equals("星期六") || week.equals("星期日")) {
                assertEquals("不限号", digits);
                assertEquals("无", text(activity, R.id.limit_time));
            } else {
                assertTrue(week + " " + digits, digits.matches("\\d和\\d"));
                assertEquals("7:00-9:00；16:30-18:30", text(activity, R.id.limit_time));
            }
            // Ten consecutive days always include both a weekend day and a weekday, so seen must
            // end up holding both "open" and "limited".
            seen.add(digits.equals("不限号") ? "open" : "limited");
            assertTrue(text(activity, R.id.sun).matches("\\d\\d:\\d\\d/\\d\\d:\\d\\d"));
        }
        assertEquals(2, seen.size());
    }

    @Test
    public void lanzhouLimitsTheTailDigitOfEachChosenWeekday() {
        LimitActivity activity = open("兰州");
        for (int i = 0; i < DAYS.length; i++) {
            activity.findViewById(DAYS[i]).performClick();
            String week = text(activity, R.id.week);
            if (week.equals("星期六") || week.equals("星期日")) {
                assertEquals("不限号", text(activity, R.id.calendar));
            } else {
                // Worked values: the 17th gives 17 % 5 = 2 and "2和7", and the 20th gives 0 and
                // "5和0". The host's current date is read here, so the activity must count its days
                // from that same date.
                int tail = java.time.LocalDate.now().plusDays(i).getDayOfMonth() % 5;
                assertEquals(week, tail == 0 ? "5和0" : tail + "和" + (tail + 5), text(activity, R.id.calendar));
            }
        }
    }

    @Test
    public void beijingOutsideTheStoredRotationsShowsNoHours() {
        LimitActivity activity = open("北京");
        for (int day : DAYS) {
            activity.findViewById(day).performClick();
            // For 北京, every day, weekends included, must show empty digits and "无" as its hours.
            assertEquals("", text(activity, R.id.calendar));
            assertEquals("无", text(activity, R.id.limit_time));
        }
    }
}
