/*
 * Tests CalendarInnerActivity, the month or week grid with a day's almanac. start passes the date
 * text as the calendar extra, sets up a visible activity and idles the looper. Helpers read texts,
 * take the single grid the ViewFlipper holds, fling with a down, move and up sent through the
 * decor view, and pick a date in the DatePickerDialog opened from the month title. Tests cover
 * folding to a week and back, month and week flings with their range limits and toasts, and the
 * today button. They also cover the picker, a festival in a short seventh lunar month, and sharing
 * a screenshot through a chooser.
 */
package com.cyroto.shiqi.calendar;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.calendar.adapter.CalendarAdapter;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarInnerActivityTest {

    private static CalendarInnerActivity start(String day) {
        Intent intent = new Intent().putExtra("calendar", day);
        // visible() attaches the window, so locations on screen and touch dispatch through the
        // decor view work for fling. The idle runs posted work before any check.
        CalendarInnerActivity activity = Robolectric.buildActivity(CalendarInnerActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(CalendarInnerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    // the flipper keeps one grid between transitions
    private static GridView grid(CalendarInnerActivity activity) {
        return (GridView) ((ViewFlipper) activity.findViewById(R.id.flipper)).getChildAt(0);
    }

    // a horizontal fling over the month grid, dx < 0 goes to the next month
    private static void fling(CalendarInnerActivity activity, int dx) {
        int[] at = new int[2];
        View flipper = activity.findViewById(R.id.flipper);
        flipper.getLocationOnScreen(at);
        // The touch lands at the flipper's horizontal middle, 10 pixels below its top edge.
        float x = at[0] + flipper.getWidth() / 2f, y = at[1] + 10;
        // The events are 10 ms apart, so a dx of 200 covers 200 pixels in 20 ms, 100 pixels per
        // step.
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        // Dispatching from the decor view sends the events down the window's normal touch path
        // instead of straight to the flipper.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTodaysAlmanacAndFoldsToTheTappedWeekAndBack() {
        Calendar now = Calendar.getInstance();
        // Built by hand in the same unpadded form the activity shows, e.g. 2024年12月16日.
        String today = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日";
        CalendarInnerActivity activity = start(today);
        Lunar lunar = Solar.fromCalendar(now).getLunar();
        assertEquals(today, text(activity, R.id.date));
        // The failure message is the shown text, so a mismatch prints what the screen held.
        assertTrue(text(activity, R.id.china_date), text(activity, R.id.china_date).endsWith(lunar.getDayInChinese()));
        assertTrue(text(activity, R.id.time), text(activity, R.id.time).contains(lunar.getDayInGanZhi() + "日"));

        GridView grid = grid(activity);
        int cell = 14; // the third row always holds days of the shown month
        // Position 14 is the first cell of the third row, since each row has 7 cells.
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.arror).getVisibility());
        // After the tap the grid holds a single week of 7 cells, and the arror control becomes
        // visible.
        assertEquals(7, grid(activity).getAdapter().getCount());
        // Each cell reads day.lunar-text.month-tag. cell % 7 = 0 picks the tapped column of the
        // week, and its day number must match the new date.
        int day = Integer.parseInt(((CalendarAdapter) grid(activity).getAdapter()).getDayNumber()[cell % 7].split("\\.")[0]);
        assertTrue(text(activity, R.id.date).endsWith("月" + day + "日"));

        activity.findViewById(R.id.arror).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.arror).getVisibility());
        // Back in month view there are at least 35 cells, which is five full weeks.
        assertTrue(grid(activity).getAdapter().getCount() >= 35);
    }

    @Test
    public void flingMovesTheMonthWithinItsBounds() {
        // From December 2024 one left fling shows January 2025. Two right flings then pass back
        // through December to November.
        CalendarInnerActivity activity = start("2024年12月16日");
        fling(activity, -200);
        assertEquals("2025年1月", text(activity, R.id.currentMonth));
        fling(activity, 200);
        fling(activity, 200);
        assertEquals("2024年11月", text(activity, R.id.currentMonth));

        // At each end of the range a further fling keeps the month (December 2049 or March 1900)
        // and shows a toast naming the limit.
        activity = start("2049年12月1日");
        fling(activity, -200);
        assertEquals("2049年12月", text(activity, R.id.currentMonth));
        assertEquals("时间最大可选取到2049/12/25，请重新操作", ShadowToast.getTextOfLatestToast());
        activity = start("1900年3月1日");
        fling(activity, 200);
        assertEquals("1900年3月", text(activity, R.id.currentMonth));
        assertEquals("时间最小可选取到1900/03/01，请重新操作", ShadowToast.getTextOfLatestToast());
    }

    private static String firstDayOfWeek(CalendarInnerActivity activity) {
        // The day number of the week grid's first cell, the part before the first dot.
        return ((CalendarAdapter) grid(activity).getAdapter()).getDayNumber()[0].split("\\.")[0];
    }

    private static void pick(CalendarInnerActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.currentMonth).performClick();
        // The click on the month title opens the picker, which is taken as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button applies the date, and the idle lets the activity refresh before the
        // checks.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weekFlingsTheTodayButtonAndTheDatePicker() {
        CalendarInnerActivity activity = start("2024年12月16日");
        GridView grid = grid(activity);
        grid.performItemClick(grid.getAdapter().getView(14, null, grid), 14, 14); // Sunday 15 December
        shadowOf(Looper.getMainLooper()).idle();
        // In week mode each fling moves one week. From the week of 15 December, three left flings
        // reach the week starting 5 January 2025, and two right flings return to the week starting
        // 22 December.
        fling(activity, -200);
        fling(activity, -200);
        fling(activity, -200);
        assertEquals("5", firstDayOfWeek(activity));
        assertEquals("2025年1月", text(activity, R.id.currentMonth));
        fling(activity, 200);
        fling(activity, 200);
        assertEquals("22", firstDayOfWeek(activity));
        assertEquals("2024年12月", text(activity, R.id.currentMonth));

        // The today button resets both the date and the month title to the current day.
        activity.findViewById(R.id.today).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar now = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("yyyy年M月d日").format(now.getTime()), text(activity, R.id.date));
        assertEquals(new SimpleDateFormat("yyyy年M月").format(now.getTime()), text(activity, R.id.currentMonth));

        pick(activity, 2030, Calendar.JANUARY, 15);
        assertEquals("2030年1月15日", text(activity, R.id.date));
        assertEquals("2030年1月", text(activity, R.id.currentMonth));
        // 2050 lies past the range, so the shown date stays 2030年1月15日 and a toast reports the
        // limit.
        pick(activity, 2050, Calendar.JANUARY, 1);
        assertEquals("2030年1月15日", text(activity, R.id.date));
        assertEquals("时间最大可选取到2049/12/23，请重新设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShortSeventhMonthsFestivalStaysInItsYear() {
        // lunar 2022 七月 has 29 days: 地藏王菩萨圣诞 moves to 廿九; 2021 七月 has 30
        CalendarInnerActivity activity = start("2022年8月26日");
        // The festival row is shown for this date, and picking the 2021 date below hides it again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nongli_jieri).getVisibility());
        assertEquals("地藏王菩萨圣诞", text(activity, R.id.nongli_jieri));
        pick(activity, 2021, Calendar.SEPTEMBER, 5);
        assertEquals("2021年9月5日", text(activity, R.id.date));
        assertEquals(View.GONE, activity.findViewById(R.id.nongli_jieri).getVisibility());
    }

    @Test
    public void theShareItemSharesTheScreenThroughTheChooser() {
        // External storage is mounted and the write permission granted first, so the share can
        // write its image file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CalendarInnerActivity activity = start("2024年12月16日");
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns true when the menu item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.calendar_share, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT. Its EXTRA_STREAM uri must point
        // at a PNG file that exists.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", shared.getType());
        assertTrue(new File(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
    }
}
