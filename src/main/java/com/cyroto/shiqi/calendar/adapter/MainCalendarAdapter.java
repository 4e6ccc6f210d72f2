/*
 * Pages a ViewPager over days counted from a fixed start, one page per position up to
 * CalendarManager.getCount(). Mode 0 gives CalendarFragment pages and any other mode
 * CalendarMainFragment pages. Because getItemPosition returns POSITION_NONE, setMode's refresh
 * rebuilds every page.
 */
package com.cyroto.shiqi.calendar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyroto.shiqi.calendar.fragment.CalendarFragment;
import com.cyroto.shiqi.calendar.fragment.CalendarMainFragment;
import com.cyroto.shiqi.databases.CalendarManager;

import java.util.Calendar;

public class MainCalendarAdapter extends FragmentStatePagerAdapter {
    private int mCount;
    private int mode = 0;
    private Calendar calendar = Calendar.getInstance();

    //ViewPager mAdapter 设置
    public MainCalendarAdapter(FragmentManager fm) {
        super(fm);
        mCount = CalendarManager.getCount();
    }

    //设置显示模式
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Calendar months start at 0, so month index 1 is February; the shared instance is reset
        // on each call because add changes it. Position 30 lands 30 days later, on March 4.
        calendar.set(1900, 1, 2);
        calendar.add(Calendar.DAY_OF_YEAR, position);

        return this.mode == 0 ? CalendarFragment.getInstance(calendar.getTime()) : CalendarMainFragment.getInstance(calendar.getTime());
    }
}
