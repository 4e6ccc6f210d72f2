/*
 * Abstract fragment base whose reStr takes a CalendarEntity and does nothing unless a subclass
 * overrides it.
 */
package com.cyroto.shiqi.calendar.fragment;

import android.support.v4.app.Fragment;

import com.cyroto.shiqi.calendar.entity.CalendarEntity;

public abstract class PagerFragment extends Fragment{
    public void  reStr(CalendarEntity calendarEntity){};
}
