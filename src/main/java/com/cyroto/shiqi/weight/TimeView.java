/*
 * Draws the twelve earthly branches in equal cells across the view's width minus 10dp on each
 * side, between two horizontal lines, with hour labels and dividers at the cell boundaries below.
 * setDataArray splits an '@'-separated string into a ji part and a xiong part, and each branch is
 * coloured ji if the ji part contains its character, otherwise xiong. Interior dividers and labels
 * are drawn only where the neighbouring branches do not share a group, so runs of one group merge.
 * Nothing is drawn before setDataArray is called, and the text bounds measured in the constructor
 * set every vertical position.
 */
package com.cyroto.shiqi.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.util.DensityUtil;

/**
 * 显示时间的自定义View
 */

public class TimeView extends View {
    //文字大小
    private int mTitleTextSize;

    //标题的颜色
    private int mTitleTextColor;

    //标题边框颜色
    private int mBorderColor;
    //数字文本颜色
    private int mNumTextColor;

    //新建文本画笔
    private Paint mPaint;

    //新建线条画笔
    private Paint borderPaint;

    //数字的文字的画笔
    private Paint nPaint;

    //吉时和凶时的画笔
    private Paint jiPaint;
    /**
     * Neither of these two paints is used by the drawing code shown; cells are coloured through
     * mPaint and nPaint.
     */
    private Paint xiongPaint;

    private int jiDataColor;

    private int xiongDataColor;

    //文字的边界
    private Rect mBound;
    /**
     * Bounds of one branch character, used to centre the branches and to offset the boundary
     * lines.
     */
    private Rect tBound;

    //将所有的需要绘制的地支进行存储,方便索引
    private String[] times = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    /**
     * 吉时
     */
    private String jiDataArr;

    /**
     * 凶时
     */
    private String xiongDataArr;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
// 获得我们所定义的自定义样式属性


        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TimeView, defStyleAttr, 0);

        int n = a.getIndexCount();

        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // Case numbers are positions in R.styleable.TimeView, and attributes missing from XML
            // leave their fields at 0.
            switch (attr) {
                case 0:
                    mTitleTextSize = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));// 默认设置为14sp，TypeValue也可以把sp转化为px
                    break;
                case 1:
                    jiDataColor = a.getColor(attr, Color.BLACK);// 默认颜色设置为黑色
                    break;

                case 2:
                    mBorderColor = a.getColor(attr, Color.BLACK);
                    break;

                case 3:
                    mNumTextColor = a.getColor(attr, Color.BLACK);
                    break;

                case 4:
                    mTitleTextColor = a.getColor(attr, Color.BLACK);
                    break;
                case 5:
                    xiongDataColor = a.getColor(attr, Color.BLACK);// 默认颜色设置为黑色
                    break;
            }
        }

        a.recycle();
        mPaint = new Paint();
        mPaint.setTextSize(mTitleTextSize);
        //线条画笔流程
        borderPaint = new Paint();
        borderPaint.setColor(mBorderColor);
        borderPaint.setStrokeWidth(3);
        borderPaint.setAntiAlias(true);
        nPaint = new Paint();
        nPaint.setTextSize(mTitleTextSize);

        nPaint.setColor(mNumTextColor);

        jiPaint = new Paint();
        jiPaint.setColor(mTitleTextColor);

        xiongPaint = new Paint();
        xiongPaint.setColor(mTitleTextColor);

        mPaint.setColor(mTitleTextColor);
        mBound = new Rect();
        tBound = new Rect();

        nPaint.setAntiAlias(true);
        mPaint.setAntiAlias(true);
//时辰
        nPaint.getTextBounds("23", 0, "23".length(), mBound);
        //地支
        mPaint.getTextBounds("寅", 0, "寅".length(), tBound);
    }

    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setNumColor(int color) {
        // drawRectByData sets nPaint's colour for every cell, so this colour lasts only until the
        // next onDraw.
        nPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both parts are null until setDataArray runs, and the contains checks below would fail on
        // them.
        if (jiDataArr == null && xiongDataArr == null) {
            return;
        }
        //画线:左侧不变,右侧:存在-线条宽度+1/2个字
        canvas.drawLine(DensityUtil.dip2px(getContext(), 10), 1, canvas.getWidth() - DensityUtil.dip2px(getContext(), 20) - mBound.width() / 2 + DensityUtil.dip2px(getContext(), 10) + tBound.width() / 2, 1, borderPaint);
        canvas.drawLine(DensityUtil.dip2px(getContext(), 10), mBound.height() + DensityUtil.dip2px(getContext(), 3), canvas.getWidth() - DensityUtil.dip2px(getContext(), 20) - mBound.width() / 2 + DensityUtil.dip2px(getContext(), 10) + tBound.width() / 2, mBound.height() + DensityUtil.dip2px(getContext(), 3), borderPaint);
        // Thirteen passes cover twelve cells plus the closing boundary at i = 12, which has a
        // label but no branch.
        for (int i = 0; i < 13; i++) {
            String text = getBottomText(i);

            //绘制上面的地支
            if (i < times.length) {
                drawRectByData(times[i], i, canvas);
            }

            //绘制下面的数字  如果连续两个时辰内,只绘制左侧的时辰
            if (i <= 0 || i >= 12) {
                canvas.drawLine((canvas.getWidth() - DensityUtil.dip2px(getContext(), 20)) * i / 12 - mBound.width() / 2 + DensityUtil.dip2px(getContext(), 10) + tBound.width() / 2, 1, (canvas.getWidth() - DensityUtil.dip2px(getContext(), 20)) * i / 12 - mBound.width() / 2 + DensityUtil.dip2px(getContext(), 10) + tBound.width() / 2, mBound.height() + DensityUtil.dip2px(getContext(), 3), borderPaint);
                canvas.drawText(text, (canvas.getWidth() - DensityUtil.dip2px(getContext(), 20)) * i / 12 - mBound.width() / 2 + DensityUtil.dip2px(getContext(), 10), mBound.height() + tBound.height()
                        + DensityUtil.dip2px(getContext(), 2), nPaint);
            } else if (showDrawText(times[i - 1], times[i])) {
                canvas.drawLine((canvas.getWidth() - DensityUtil.dip2px(getContext(), 20)) * i / 12 - mBound.width() / 2 + DensityUtil.dip2px(getContext(), 10) + tBound.width() / 2, 1, (canvas.getWidth() - DensityUtil.dip2px(getContext(), 20)) * i / 12 - mBound.width() / 2 + DensityUtil.dip2px(getContext(), 10) + tBound.width() / 2, mBound.height() + DensityUtil.dip2px(getContext(), 3), borderPaint);
                canvas.drawText(text, (canvas.getWidth() - DensityUtil.dip2px(getContext(), 20)) * i / 12 - mBound.width() / 2 + DensityUtil.dip2px(getContext(), 10), mBound.height() + tBound.height()
                        + DensityUtil.dip2px(getContext(), 2), nPaint);
            }

        }
    }

    /**
     * 是否显示绘制文字
     *
     * @param currentTime 当前时间
     * @param time        下一个时间
     */
    private boolean showDrawText(String currentTime, String time) {
        // contains is a substring test, so a branch belongs to a group when its character appears
        // anywhere in that part's text.
        if (jiDataArr.contains(currentTime) && jiDataArr.contains(time)) {
            return false;
        } else if (xiongDataArr.contains(currentTime) && xiongDataArr.contains(time)) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * 根据不同的地支绘制边界和地支位置
     *
     * @param time
     * @param i
     * @param canvas
     */
    private void drawRectByData(String time, int i, Canvas canvas) {

        //判断是逢凶还是逢吉

        if (belongToJi(time)) {
            mPaint.setColor(jiDataColor);
            // Setting nPaint here means the label drawn next at boundary i takes cell i's colour,
            // and the closing label at 12 keeps cell 11's colour.
            nPaint.setColor(jiDataColor);
            // x is the cell's left edge plus half a cell minus half a glyph, which centres the
            // branch in cell i; the baseline sits 1dp above the glyph height.
            canvas.drawText(time, (canvas.getWidth() - DensityUtil.dip2px(getContext(), 20)) / 12 * i + DensityUtil.dip2px(getContext(), 10) + (canvas.getWidth() - DensityUtil.dip2px(getContext(), 20)) / 12 / 2 - tBound.width() / 2, tBound.height() - DensityUtil.dip2px(getContext(), 1), mPaint);
        } else {
            mPaint.setColor(xiongDataColor);
            nPaint.setColor(xiongDataColor);
            canvas.drawText(time, (canvas.getWidth() - DensityUtil.dip2px(getContext(), 20)) / 12 * i + DensityUtil.dip2px(getContext(), 10) + (canvas.getWidth() - DensityUtil.dip2px(getContext(), 20)) / 12 / 2 - tBound.width() / 2, tBound.height() - DensityUtil.dip2px(getContext(), 1), mPaint);
        }
    }

    /**
     * 判断是否属于逢吉
     *
     * @param time
     * @return
     */
    private boolean belongToJi(String time) {
        // Everything not found in the ji part, including branches listed in neither part, is drawn
        // in the xiong colour.
        if (jiDataArr.contains(time)) {
            return true;
        }
        return false;
    }

    public void setDataArray(String dataArray) {
        // Input without '@', or with nothing after it, splits into fewer than two parts, so
        // reading dataArr[1] throws ArrayIndexOutOfBoundsException.
        String[] dataArr = dataArray.split("@");
        jiDataArr = dataArr[0];
        xiongDataArr = dataArr[1];
        // invalidate must run on the UI thread, unlike postInvalidate.
        invalidate();
    }


    /**
     * 获得底边时间
     *
     * @param num
     * @return
     */
    private String getBottomText(int num) {
        // Boundary num is labelled with its starting hour, 23 + 2·num wrapped at 24: 0 gives 23, 1
        // gives 1, 6 gives 11, and 12 wraps back to 23. Any other num returns null.
        String text = null;
        switch (num) {
            case 0:
                text = "23";
                break;
            case 1:
                text = "1";
                break;
            case 2:
                text = "3";
                break;
            case 3:
                text = "5";
                break;
            case 4:
                text = "7";
                break;
            case 5:
                text = "9";
                break;
            case 6:
                text = "11";
                break;
            case 7:
                text = "13";
                break;
            case 8:
                text = "15";
                break;
            case 9:
                text = "17";
                break;
            case 10:
                text = "19";
                break;
            case 11:
                text = "21";
                break;
            case 12:
                text = "23";
                break;
        }
        return text;
    }

}
