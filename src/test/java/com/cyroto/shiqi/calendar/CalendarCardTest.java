/*
 * Drives the calendar cards on the WeatherFragment tab of MainActivity. start writes the
 * childPosition preference, sets up the activity, finds the tab and returns the card's ViewPager.
 * page then idles the looper until a pager child shows the wanted date, because a page's texts
 * fill in only after its almanac loads. Tests check the small card's weekday, lunar date and luck
 * icon against the lunar calendar library, swiping and opening CalendarInnerActivity, and
 * reloading across a stop and restart. They also check paging of the 宜 list and the hair text on
 * the large card.
 */
package com.cyroto.shiqi.calendar;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.shiqi.MainActivity;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.databases.CalendarManager;
import com.cyroto.shiqi.util.util.CalendarUtils;
import com.cyroto.shiqi.weather.fragment.WeatherFragment;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The calendar cards of the 时气 tab, from the app's main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarCardTest {
    /**
     * Kept so that a test can pause, stop and restart the same activity.
     */
    private ActivityController<MainActivity> started;
    private MainActivity activity;
    /**
     * The WeatherFragment found among the activity's fragments; if there were several, the last
     * match would win.
     */
    private WeatherFragment tab;

    @Before
    public void setUp() {
        TestServer.start();
    }

    // childPosition orders the cards; the first one shows its large child
    private ViewPager start(String childPosition, int pagerId) {
        // commit() writes synchronously, so the preference is stored before MainActivity is built
        // and set up below.
        MyApplication.getMyApplication().getSharedPreferences().edit().putString("childPosition", childPosition).commit();
        started = Robolectric.buildActivity(MainActivity.class).setup();
        activity = started.get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeatherFragment) tab = (WeatherFragment) f;
        }
        // pagerId depends on the card: cal_main_lay for the small card and calendar_main for the
        // large one.
        return tab.getView().findViewById(pagerId);
    }

    // the page of the given day, once its almanac has loaded
    private static View page(ViewPager pager, int dateId, Calendar day) {
        // The pattern has no zero padding, e.g. 2023年3月18日, which is the form a loaded page's date
        // text takes.
        String date = new SimpleDateFormat("yyyy年M月d日").format(day.getTime());
        View[] found = new View[1];
        // Scans every attached child on each round, since the pager also holds pages next to the
        // current one. The wait allows 20 seconds.
        TestServer.idleUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (((TextView) page.findViewById(dateId)).getText().toString().equals(date)) found[0] = page;
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void smallCardShowsTodaySwipesAndOpensTheCalendarScreen() {
        ViewPager pager = start("0,1,2", R.id.cal_main_lay);
        Calendar day = Calendar.getInstance();
        View page = page(pager, R.id.calendar, day);
        // Expected values come from the lunar calendar library for the same day, so no date is
        // hard-coded.
        Lunar lunar = Solar.fromCalendar(day).getLunar();
        assertEquals("星期" + lunar.getWeekInChinese(), text(page, R.id.week));
        assertEquals(CalendarUtils.numToChinese(Math.abs(lunar.getMonth())) + lunar.getDayInChinese(), text(page, R.id.cal_china));
        // 吉 expects the cal_ji icon, and any other luck value expects cal_xiong.
        int luck = "吉".equals(lunar.getDayTianShenLuck()) ? R.drawable.cal_ji : R.drawable.cal_xiong;
        assertEquals(luck, shadowOf(((ImageView) page.findViewById(R.id.cal_main_ji)).getDrawable()).getCreatedFromResId());

        // Swipes one page back, to yesterday, then waits for that page's almanac before clicking.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        day.add(Calendar.DAY_OF_MONTH, -1);
        page = page(pager, R.id.calendar, day);
        page.findViewById(R.id.main_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarInnerActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the page's date text under the key calendar, the same extra
        // that CalendarInnerActivityTest passes in.
        assertEquals(text(page, R.id.calendar), next.getStringExtra("calendar"));
    }

    @Test
    public void smallCardLoadsItsDayAfterAnotherScreenOpenedWhileItWasLoading() {
        ViewPager pager = start("0,1,2", R.id.cal_main_lay);
        Calendar day = Calendar.getInstance();
        page(pager, R.id.calendar, day);
        // Jumps five pages ahead and opens another screen right away, so the page's load is still
        // running when the activity pauses and stops.
        pager.setCurrentItem(pager.getCurrentItem() + 5);
        tab.getView().findViewById(R.id.about_us_lay).performClick();
        started.pause().stop();
        // After restart and resume, the page five days ahead must still reach its date and show
        // the right weekday.
        started.restart().resume();
        day.add(Calendar.DAY_OF_MONTH, 5);
        assertEquals("星期" + Solar.fromCalendar(day).getLunar().getWeekInChinese(), text(page(pager, R.id.calendar, day), R.id.week));
    }

    @Test
    public void largeCardPagesALongYiList() {
        ViewPager pager = start("1,0,2", R.id.calendar_main);
        Calendar day = Calendar.getInstance();
        day.set(2023, Calendar.MARCH, 18);
        // getPoisition turns a yyyyMMdd string into a pager index. CalendarRulesTest shows
        // 19000202 at 0 and one index per day after it.
        pager.setCurrentItem(CalendarManager.getPoisition("20230318"));
        View page = page(pager, R.id.cal_main_cal, day);
        // Only the first 12 characters are compared: the year, month and day in stems and
        // branches, each followed by a space.
        assertEquals("癸卯年 乙卯月 乙亥日 ", text(page, R.id.time).substring(0, 12));
        String first = text(page, R.id.yi_data);
        // The arrow is visible because the 宜 list of 2023-03-18 is long enough to page. After a
        // click the arrow shows cal_back and the list text changes.
        ImageView next = (ImageView) page.findViewById(R.id.next_yi);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(R.drawable.cal_back, shadowOf(next.getDrawable()).getCreatedFromResId());
        assertNotEquals(first, text(page, R.id.yi_data));
    }

    @Test
    public void largeCardShowsTheHairTextOfTibetanTenthMonthEighth() {
        ViewPager pager = start("1,0,2", R.id.calendar_main);
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.DECEMBER, 8); // zangli: 十月 初八
        pager.setCurrentItem(CalendarManager.getPoisition("20241208"));
        assertEquals("忏净罪孽", text(page(pager, R.id.cal_main_cal, day), R.id.hair));
    }
}
