/*
 * Robolectric tests, in zh-rCN, of the car-wash, dress and UV index activities with 上海 as the main
 * city. open() builds an activity and waits until its sun line reads as two HH:MM times and its
 * weather text is filled. The tests then tap day buttons and compare the texts shown.
 */
package com.cyroto.shiqi.weather.weatherinner;

import android.app.Activity;
import android.view.View;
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

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The car-wash, dress and UV screens of the detail screen's index entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class IndexScreensTest {
    /**
     * Ten day buttons in order, so DAYS[i + 1] is the day after DAYS[i] in the car-wash check.
     */
    private static final int[] DAYS = {R.id.today, R.id.tomorrow, R.id.after_tomorrow, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.ten};
    private static final List<String> WET = Arrays.asList("雨", "可能有雨", "雷雨", "可能有雷雨", "雪");

    @Before
    public void setUp() {
        TestServer.start();
        MyApplication.getMyApplication().setMainCity("上海");
    }

    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        TestServer.idleUntil(() -> text(activity, R.id.sun).matches("\\d\\d:\\d\\d/\\d\\d:\\d\\d")
                && !text(activity, R.id.weather).isEmpty(), 30000);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void carWashJudgesEachDayByItsWeatherAndTheNextDays() {
        CarWashActivity activity = open(CarWashActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.aqi).getVisibility());
        // Stops at 9 because the tenth day has no next day; the next day is tapped first only to
        // read its weather, and tapping the day itself then leaves that day's rating on screen.
        for (int i = 0; i < 9; i++) {
            activity.findViewById(DAYS[i + 1]).performClick();
            String next = text(activity, R.id.weather);
            activity.findViewById(DAYS[i]).performClick();
            String day = text(activity, R.id.weather);
            // Worked cases: 多云 then 晴朗 gives 适宜; 雨 then 晴朗 fails the first test, and 晴朗 is not
            // wet, so it gives 较不适宜; any day followed by 雷雨 gives 不适宜.
            String expected = !WET.contains(day) && next.equals("晴朗") ? "适宜" : WET.contains(next) ? "不适宜" : "较不适宜";
            assertEquals(day + " then " + next, expected, text(activity, R.id.car_wash_text));
        }
    }

    @Test
    public void dressAdvisesTodayOnlyFromTheFeltTemperature() {
        DressActivity activity = open(DressActivity.class);
        assertTrue(text(activity, R.id.feel).contains("宜穿"));
        activity.findViewById(R.id.tomorrow).performClick();
        // Any day other than today must show the placeholder "- -" for the felt-temperature
        // advice.
        assertEquals("- -", text(activity, R.id.feel));
    }

    @Test
    public void ultravioletShowsTodaysLevelWithSunTimes() {
        open(CarWashActivity.class).finish(); // the detail screens keep the forecast the UV screen reads
        UltravioletRayActivity activity = open(UltravioletRayActivity.class);
        assertTrue(Arrays.asList("最弱", "弱", "中等", "强", "很强").contains(text(activity, R.id.ultraviolet_text)));
        activity.findViewById(R.id.tomorrow).performClick();
        assertEquals("- -", text(activity, R.id.ultraviolet_text));
        // The UV screen hides aqi, while the car-wash screen shows it.
        assertEquals(View.GONE, activity.findViewById(R.id.aqi).getVisibility());
    }
}
