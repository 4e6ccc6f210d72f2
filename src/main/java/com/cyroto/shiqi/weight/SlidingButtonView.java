/*
 * A horizontal scroll view whose one child is wider than the view by the menu width. On release it
 * snaps either fully open or closed. The listener is told when a touch goes down or moves and when
 * the menu opens. closeMenu lets outside code shut an open item.
 */
package com.cyroto.shiqi.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 左滑露出删除按钮的列表项：内容宽度为屏幕宽，其右侧的按钮宽度即可滑动的距离；
 * 松手时滑过一半则打开菜单，否则收回
 */
public class SlidingButtonView extends HorizontalScrollView {

    /**
     * onDownOrMove fires on each down or move event. onMenuIsOpen fires only when a release snaps
     * the menu open.
     */
    public interface IonSlidingButtonListener {
        void onMenuIsOpen(View view);

        void onDownOrMove(SlidingButtonView slidingButtonView);
    }

    private IonSlidingButtonListener listener;
    /**
     * Changed only by the snap logic and closeMenu; scrolling by other means does not update it.
     */
    private boolean isOpen = false;

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    public void setSlidingButtonListener(IonSlidingButtonListener listener) {
        this.listener = listener;
    }

    /** 菜单（按钮）的宽度 */
    private int getMenuWidth() {
        // For example, a 1280 px child in a 1080 px view leaves 200 px of menu. With no child, or
        // a child that is not wider, the result is 0.
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onDownOrMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                changeScrollX();
                // Skips HorizontalScrollView's own handling of the release, so no fling follows,
                // and changeScrollX alone decides where the item ends up.
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void changeScrollX() {
        int menuWidth = getMenuWidth();
        // Half the menu is the threshold. With a 200 px menu, a scrollX of 100 opens it and 99
        // closes it.
        if (menuWidth > 0 && getScrollX() >= menuWidth / 2) {
            smoothScrollTo(menuWidth, 0);
            isOpen = true;
            if (listener != null) {
                listener.onMenuIsOpen(this);
            }
        } else {
            smoothScrollTo(0, 0);
            isOpen = false;
        }
    }

    public void closeMenu() {
        // Does nothing when the menu is already closed.
        if (isOpen) {
            smoothScrollTo(0, 0);
            isOpen = false;
        }
    }
}
