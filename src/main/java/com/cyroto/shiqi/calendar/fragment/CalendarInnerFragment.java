package com.cyroto.shiqi.calendar.fragment;

import android.support.v4.app.Fragment;

/**
 * A page of CalendarInnerActivity's MyAdapter, which the activity never shows.
 */
public class CalendarInnerFragment extends Fragment {
}
