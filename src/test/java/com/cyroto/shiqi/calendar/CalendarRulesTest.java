/*
 * Checks calendar rules below the screens. It covers LunarCalendar.getLunarDate conversions and
 * the leapMonth field they set, and the 35-cell month grid that CalendarAdapter builds. It also
 * covers a week row after getDateByClickItem, the festival text that CalendarModel loads for two
 * 腊月 days, and the date range of CalendarManager's data. Grid cells are strings of solar day,
 * lunar text and a tag of 上月, 本月 or 下月.
 */
package com.cyroto.shiqi.calendar;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.TestServer;
import com.cyroto.shiqi.calendar.adapter.CalendarAdapter;
import com.cyroto.shiqi.calendar.entity.CalendarEntity;
import com.cyroto.shiqi.calendar.model.CalendarModel;
import com.cyroto.shiqi.databases.CalendarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

    @Test
    public void lunarDatesAndLeapMonthsAtKnownDays() {
        LunarCalendar lc = new LunarCalendar();
        // With the last flag true the day text comes back, such as 初三, or a festival with a
        // trailing @, such as 春节@. With it false the month name comes back, such as 一月.
        assertEquals("初三", lc.getLunarDate(1900, 2, 2, false, true));
        assertEquals("春节@", lc.getLunarDate(2024, 2, 10, false, true));
        assertEquals("一月", lc.getLunarDate(2024, 2, 10, false, false));
        // 2023-03-22 opens the leap second month
        assertEquals("二月", lc.getLunarDate(2023, 3, 22, false, false));
        // leapMonth is set by the preceding call: 2 after the 2023 date and 0 after the 2024 one.
        assertEquals(2, lc.leapMonth);
        assertEquals("十六", lc.getLunarDate(2024, 12, 16, false, true));
        assertEquals(0, lc.leapMonth);
        // month 13 and 0 roll into the next and previous year
        assertEquals("春节@", lc.getLunarDate(2024, 13, 29, false, true));
        assertEquals("十二月", lc.getLunarDate(2025, 0, 31, false, true));
    }

    @Test
    public void januaryGridLeadsWithDecemberAndTrailsIntoFebruary() {
        String[] cells = new CalendarAdapter(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getResources(), 2025, 1, 1).getDayNumber();
        // January 2025 starts on a Wednesday, so three December days lead in cells 0 to 2, and
        // cell 3 holds 1 January. The last of the 35 cells, cell 34, holds 1 February.
        assertEquals(35, cells.length);
        assertEquals("29.廿九.上月", cells[0]);
        assertEquals("31.十二月.上月", cells[2]);
        assertEquals("1.初二.本月", cells[3]);
        assertEquals("1.初四.下月", cells[34]);
    }

    @Test
    public void leapMonthDaysOfTheLeadingCellsShowNoFestival() {
        // April 2023 leads with 26..31 March, days of the leap second month; 29 March is 闰二月初八
        String[] cells = new CalendarAdapter(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getResources(), 2023, 4, 1).getDayNumber();
        assertEquals("29.初八.上月", cells[3]);
    }

    @Test
    public void aTappedRowShowsNoSolarTermOfTheShownMonthOnOtherMonthsDays() {
        // March 2019 ends on a row of 31 March and 1..6 April; 惊蛰 is 6 March, 6 April is 三月初二
        CalendarAdapter adapter = new CalendarAdapter(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getResources(), 2019, 3, 1);
        // Tapping position 35 folds the adapter to that cell's week. Cell 6 of the folded row is
        // then 6 April.
        adapter.getDateByClickItem(35);
        View cell = adapter.getView(6, null, new GridView(RuntimeEnvironment.getApplication()));
        assertEquals("初二", ((TextView) cell.findViewById(R.id.notext)).getText().toString());
    }

    @Test
    public void twentyNinthOfA30DayLaYueAfterA29DayOneShowsOnlyItsOwnFestival() {
        // 2025-01-28 is 腊月廿九 of a 29-day 腊月 (除夕), 2024-02-08 that of a 30-day one
        CalendarEntity[] loaded = new CalendarEntity[1];
        // The constructor takes the callback that receives the loaded entity. The result arrives
        // on the main looper, so the test waits with idleUntil.
        CalendarModel model = new CalendarModel(entity -> loaded[0] = entity);
        model.setDate(java.sql.Date.valueOf("2025-01-28"));
        model.loadCalendar();
        TestServer.idleUntil(() -> loaded[0] != null, 10000);
        assertEquals("除夕、华严菩萨圣诞", loaded[0].getH());
        // Reset so that the second wait cannot pass on the first day's result.
        loaded[0] = null;
        model.setDate(java.sql.Date.valueOf("2024-02-08"));
        model.loadCalendar();
        TestServer.idleUntil(() -> loaded[0] != null, 10000);
        assertEquals("华严菩萨诞", loaded[0].getH());
    }

    @Test
    public void dataHoldsEveryDayFrom1900To2049() {
        // The day count from 1900-02-02 to 2049-12-31. getPoisition must give 0 for the first day
        // and this count for the last, one index per day with none missing.
        long days = TimeUnit.MILLISECONDS.toDays(java.sql.Date.valueOf("2049-12-31").getTime() - java.sql.Date.valueOf("1900-02-02").getTime());
        assertEquals(0, CalendarManager.getPoisition("19000202"));
        assertEquals(days, CalendarManager.getPoisition("20491231"));
        // The row with id 20491231 exists, and its calEn equals its id.
        assertEquals("20491231", CalendarManager.query(" where id = 20491231").getCalEn());
    }
}
