package com.cyroto.shiqi.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the saved cities (one CityFragment a city) in the weather tab's title.
 */
public class CityViewPager extends ViewPager {

    public CityViewPager(Context context) {
        this(context, null);
    }

    public CityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
