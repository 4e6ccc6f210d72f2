/*
 * Turns a ViewPager into one that reports quick, still taps to a listener while paging keeps
 * working. onInterceptTouchEvent claims every gesture, so child views never receive it.
 * onTouchEvent records the down point, flags movement beyond 20 pixels, fires viewPageClick on a
 * short still release, and then passes each event to the ViewPager.
 */
package com.cyroto.shiqi.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 拦截所有事件，交给 onTouchEvent 处理
        return true;
    }

    int downX,downY;
    /**
     * Set once the current gesture leaves the slop area; cleared on down and after up, so each
     * gesture starts fresh.
     */
    private boolean isMove;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                isMove=false;
                break;
            case MotionEvent.ACTION_MOVE:
                int curX = (int) ev.getX();
                int curY = (int) ev.getY();
                Log.i("bing", " curX "+ev.getRawY()+" curY "+curY+" dx "+downX+" dy "+downY);

                //move行为
                if (Math.abs(curX - downX) <= 20
                        && Math.abs(curY - downY) <= 20) {
                    // A finger that stays within 20 pixels on both axes counts as still. For
                    // example, moving from (100,100) to (115,112) keeps isMove false, but
                    // (115,130) gives dy 30 and sets it.
                    break;
                }
                isMove = true;   //移动事件
                Log.i("bing", "hua dong le");
                break;
            case MotionEvent.ACTION_UP:
                // 在500ms内
                if((ev.getEventTime() - ev.getDownTime()) < 500 && !isMove){
                    // Needs a listener set through setViewPageOnClick. A still 300 ms press
                    // clicks; a 600 ms press does not.
                    viewPageOnClick.viewPageClick();
                }
                isMove=false;
                break;
            default:
                break;
        }
    // Forwarding every event keeps swiping working even after a click was reported.
    return super.onTouchEvent(ev);
    }

    /**
     * 处理是否长按 传进来的数据进行 判断 Threshold 阈值
     */
    static boolean isLongPressed(float downX, float downY, float upX, float upY,
                                 long downTime, long upTime, long touchThreshold) {

        float offsetX = Math.abs(upX - downX);
        float offsetY = Math.abs(upY - downY);
        long intervalTime = upTime - downTime;
        // True only for a press of at least touchThreshold ms within 10 pixels on both axes. For
        // example, (0,0) to (6,9) over 600 ms with a threshold of 500 returns true.
        return offsetX <= 10 && offsetY <= 10 && intervalTime >= touchThreshold;

    }

    public void setViewPageOnClick(ViewPageOnClick viewPageOnClick){
        this.viewPageOnClick = viewPageOnClick;
    }

    private ViewPageOnClick viewPageOnClick;

    public interface ViewPageOnClick{
        void viewPageClick();
        void viewPageLongClick();
    }

}
