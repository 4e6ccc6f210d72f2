/*
 * Draws a button whose background is a bar filled in proportion to progress, where 100 is full,
 * with a centred caption. setProgress stores the value, asks for a redraw from any thread, and
 * calls the completion listener at 100, so a listener must be set before then. clearBtn and
 * changeBtn each raise a one-shot flag that the next onDraw uses to paint a full grey or red bar
 * with a fixed caption, then lowers it. The words field is shared: onMeasure measures it and
 * onDraw overwrites it in the flag and completion branches.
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
import android.widget.Button;

import com.cyroto.shiqi.R;

/**
 * 自定义按钮实现下载功能
 *
 */

public class ProgressButton extends Button {
    private OnCompleteListener onCompleteListener;

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * Caption size in pixels, applied to txPain once in the constructor; later changes to this
     * field do not reach the paint.
     */
    private int mWordsSize;

    private int maxProgress;//获取最大的进度

    private int progress;//获取当前的进度

    private String words;//按钮显示的文字

    private int color = Color.RED;//进度的颜色

    private int wdColor;//文字的颜色

    private Paint bcPaint;

    private Paint txPain;

    private Rect mBounds;

    /**
     * Pixel width of the filled part, recomputed from the current width and progress on every
     * draw.
     */
    private float distance;

    /**
     * One-shot flag from changeBtn; onDraw consumes it and then resumes normal progress painting.
     */
    private boolean isChange;

    /**
     * One-shot flag from clearBtn; onDraw checks it before isChange, so it wins if both are set.
     */
    private boolean isClear;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The case numbers are positions in R.styleable.ProgressButton, so reordering its
        // attributes changes which field each value lands in. A field is assigned only when its
        // attribute is set in XML; otherwise it keeps its initial value.
        TypedArray array = context.getApplicationContext().obtainStyledAttributes(attrs, R.styleable.ProgressButton, defStyleAttr, 0);
        int n = array.length();
        for (int i = 0; i < n; i++) {
            switch (array.getIndex(i)) {
                case 0:
                    maxProgress = array.getInteger(array.getIndex(i), 100);
                    break;
                case 1:
                    color = array.getColor(array.getIndex(i), Color.RED);
                    break;
                case 2:
                    words = array.getString(array.getIndex(i));
                    break;
                case 3:
                    wdColor = array.getColor(array.getIndex(i), Color.BLACK);
                    break;
                case 4:
                    // With a scaledDensity of 2.0, the 16sp fallback becomes 32 px.
                    mWordsSize = array.getDimensionPixelSize(array.getIndex(i), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                default:
                    break;
            }
        }
        array.recycle();
        mBounds = new Rect();

        bcPaint = new Paint();
        bcPaint.setColor(color);
        bcPaint.setAntiAlias(true);
        bcPaint.setStyle(Paint.Style.FILL);//设置成填充，实心的

        txPain = new Paint();
        txPain.setColor(wdColor);
        txPain.setAntiAlias(true);
        txPain.setTextSize(mWordsSize);//设置文字大小

    }

    public void setProgress(int progress) {
        /**因为子线程不能直接更新UI，所以这里要用post方法*/
        this.progress = progress;
        // postInvalidate only schedules the redraw, so the listener below runs before onDraw has
        // painted the full bar.
        postInvalidate();
        // Completion is tested against the literal 100, the same scale onDraw uses to size the
        // bar, not against maxProgress.
        if (progress == 100) {
            onCompleteListener.downLoadFinish();
        }
    }

    /**
     * 测量
     *
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // When the width is not fixed by the parent, it becomes the caption's bounds plus
            // horizontal padding: a 60 px caption with 10 px padding each side gives 80. words
            // must be non-null here.
            txPain.getTextBounds(words, 0, words.length(), mBounds);
            float textWidth = mBounds.width();
            width = (int) (getPaddingLeft() + textWidth + getPaddingRight());
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            txPain.getTextBounds(words, 0, words.length(), mBounds);
            float textHeight = mBounds.height();
            height = (int) (getPaddingTop() + textHeight + getPaddingBottom());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        /**因为要更改进度条的宽度，所以这里设置成1%*/
        distance = width / 100f;
        distance = distance * progress;
        // The branches are exclusive: a clear request, then a change request, then ordinary
        // progress painting.
        if (isClear) {
            words = "下载";
            txPain.getTextBounds(words, 0, words.length(), mBounds);
            bcPaint.setColor(Color.GRAY);//设置颜色
            canvas.drawRect(0, 0, getWidth(), getMeasuredHeight(), bcPaint);//画进度条区域
            //绘制文字，使其在按钮中居中
            canvas.drawText(words, getWidth() / 2 - mBounds.width() / 2, getHeight() / 2 + mBounds.height() / 2, txPain);
            isClear = false;
        } else if (isChange) {
            words = "已下载";
            txPain.getTextBounds(words, 0, words.length(), mBounds);
            bcPaint.setColor(Color.RED);//设置颜色
            canvas.drawRect(0, 0, getWidth(), getMeasuredHeight(), bcPaint);//画进度条区域
            //绘制文字，使其在按钮中居中
            canvas.drawText(words, getWidth() / 2 - mBounds.width() / 2, getHeight() / 2 + mBounds.height() / 2, txPain);
            isChange = false;
        } else {
            bcPaint.setColor(color);//设置颜色
            // At 100 the whole width is filled and words is replaced, so the completion caption
            // stays on later draws until a flag branch overwrites it.
            if (progress == 100) {
                words = "下载完成";
                txPain.getTextBounds(words, 0, words.length(), mBounds);
                canvas.drawRect(0, 0, getWidth(), getMeasuredHeight(), bcPaint);//画进度条区域
            } else {
                canvas.drawRect(0, 0, distance, getMeasuredHeight(), bcPaint);//画进度条区域
            }
            //绘制文字，使其在按钮中居中
            canvas.drawText(words, getWidth() / 2 - mBounds.width() / 2, getHeight() / 2 + mBounds.height() / 2, txPain);
        }
    }

    /**
     * 清除进度条
     */
    public void clearBtn() {
        // Clearing isChange keeps only the latest request active, so onDraw's precedence alone
        // does not decide which one is shown.
        isClear = true;
        if (isChange) {
            isChange = false;
        }
        postInvalidate();
    }

    /**
     * 更改文字
     */
    public void changeBtn() {
        // isClear must be dropped here, because onDraw checks it first and would otherwise hide
        // this change request.
        isChange = true;
        if (isClear) {
            isClear = false;
        }
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 完成刷新监听
     */
    public interface OnCompleteListener {
        void downLoadFinish();
    }


}
