/*
 * Watches each gesture from its down event. Once the finger has moved past the touch slop, and
 * further sideways than up or down, it stops intercepting for the rest of that gesture. Other
 * moves go to SwipeRefreshLayout's own intercept logic.
 */
package com.cyroto.shiqi.weight;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 内含ViewPager等横向滑动控件的下拉刷新：横向拖动交给子控件，不当作下拉
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean isDraggingHorizontally;

    public VpSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform's scaled distance a finger must move before a drag counts.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                isDraggingHorizontally = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // After a horizontal decision, the rest of the gesture is never intercepted, even
                // if it later turns vertical.
                if (isDraggingHorizontally) {
                    return false;
                }
                float distanceX = Math.abs(ev.getX() - startX);
                float distanceY = Math.abs(ev.getY() - startY);
                // For example, with a slop of 8, a move of 30 sideways and 10 down counts as
                // horizontal, while 30 sideways and 40 down is left to the refresh logic.
                if (distanceX > touchSlop && distanceX > distanceY) {
                    isDraggingHorizontally = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared on up or cancel as well as on down, so no decision carries over to the
                // next gesture.
                isDraggingHorizontally = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
