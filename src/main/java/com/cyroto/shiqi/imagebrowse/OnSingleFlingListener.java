package com.cyroto.shiqi.imagebrowse;

import android.view.MotionEvent;

/**
 * Listener used to get call backs when users swipe on the view
 */
public interface OnSingleFlingListener {

    /**
     * Return true if the fling was handled.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
