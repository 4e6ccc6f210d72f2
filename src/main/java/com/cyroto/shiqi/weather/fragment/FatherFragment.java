/*
 * Adds no members; CalendarSmallFragment and CityFragment extend PagerFragment through it.
 */
package com.cyroto.shiqi.weather.fragment;

import com.cyroto.shiqi.calendar.fragment.PagerFragment;

public class FatherFragment extends PagerFragment {
}
