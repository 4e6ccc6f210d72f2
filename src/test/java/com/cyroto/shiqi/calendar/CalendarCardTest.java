package com.cyroto.shiqi.calendar;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.calendar.adapter.MainCalendarAdapter;
import com.cyroto.shiqi.databases.CalendarManager;
import com.cyroto.shiqi.util.util.CalendarUtils;
import com.nlf.calendar.Lunar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar cards' pager as the weather tab holds it, in a plain host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarCardTest {

    private static ViewPager pager(int mode, Calendar day) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(R.id.cal_main_lay);
        host.setContentView(pager);
        MainCalendarAdapter adapter = new MainCalendarAdapter(host.getSupportFragmentManager());
        adapter.setMode(mode);
        pager.setAdapter(adapter);
        pager.setCurrentItem(CalendarManager.getPoisition(new SimpleDateFormat("yyyyMMdd").format(day.getTime())));
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    // the page of the pager's current item, once its almanac has loaded
    private static View page(ViewPager pager, int dateId, Calendar day) throws Exception {
        String date = new SimpleDateFormat("yyyy年M月d日").format(day.getTime());
        View[] found = new View[1];
        TestServer.idleUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (((TextView) page.findViewById(dateId)).getText().toString().equals(date)) found[0] = page;
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void smallCardShowsTodayAndSwipesToTheNextDay() throws Exception {
        Calendar day = Calendar.getInstance();
        ViewPager pager = pager(0, day);
        View page = page(pager, R.id.calendar, day);
        Lunar lunar = Lunar.fromDate(day.getTime());
        assertEquals("星期" + lunar.getWeekInChinese(), text(page, R.id.week));
        assertEquals(CalendarUtils.numToChinese(Math.abs(lunar.getMonth())) + lunar.getDayInChinese(), text(page, R.id.cal_china));
        assertTrue(text(page, R.id.gd).length() > 0);
        int luck = "吉".equals(lunar.getDayTianShenLuck()) ? R.drawable.cal_ji : R.drawable.cal_xiong;
        assertEquals(luck, shadowOf(((ImageView) page.findViewById(R.id.cal_main_ji)).getDrawable()).getCreatedFromResId());

        pager.setCurrentItem(pager.getCurrentItem() + 1);
        day.add(Calendar.DAY_OF_MONTH, 1);
        page = page(pager, R.id.calendar, day);
        assertEquals("星期" + Lunar.fromDate(day.getTime()).getWeekInChinese(), text(page, R.id.week));
    }

    @Test
    public void largeCardPagesALongYiList() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(2023, Calendar.MARCH, 18);
        View page = page(pager(1, day), R.id.cal_main_cal, day);
        assertEquals("癸卯年 乙卯月 乙亥日 ", text(page, R.id.time).substring(0, 12));
        String first = text(page, R.id.yi_data);
        ImageView next = (ImageView) page.findViewById(R.id.next_yi);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(R.drawable.cal_back, shadowOf(next.getDrawable()).getCreatedFromResId());
        assertTrue(!first.equals(text(page, R.id.yi_data)));
    }
}
