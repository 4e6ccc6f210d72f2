/*
 * Passes each of its three constructors straight to TabLayout and adds no state or behaviour, so
 * it acts exactly like the design library's TabLayout.
 */
package com.cyroto.shiqi.weight;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The sub-category tab row of WindowsWallPaperActivity.
 */
public class MyTabLayout extends TabLayout {

    public MyTabLayout(Context context) {
        super(context);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
