/*
 * A TextView that splits a long string into pages of two lines each and shows one page at a time.
 * setTextArray stores the text and requests a layout. onLayout then works out how many characters
 * fit on a line, builds the pages and shows the current one. nextPager cycles through the pages
 * and wraps back to the first.
 */
package com.cyroto.shiqi.weight;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

public class MyTextView extends AppCompatTextView {
    private int curPager;
    private String[] arrays;
    private TextPaint textPaint;
    private float textPaintWidth;
    private int len;
    private String text;

    public MyTextView(Context context) {
        this(context, null);
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (arrays == null && text != null) {
            int width = getWidth();
            StringBuilder result = new StringBuilder();
            // Line width is counted in units of the measured "开业 " width, each unit standing for
            // len characters. count first holds units per line and is then reused as the number of
            // lines.
            int count = (int) Math.floor(width / textPaintWidth);
            int defLen = (int) Math.ceil(text.length() * 1f / len);
            // Example: a width of 300 and a unit width of 30 give 10 units, or 30 characters per
            // line. A 100-character text gives ceil(100/3) = 34 units and ceil(34/10) = 4 lines.
            count = (int) Math.ceil(defLen * 1f / count);
            for (int i = 0; i < count; i++) {
                int begin = i * len * (int) Math.floor(width / textPaintWidth);
                int end = begin + len * (int) Math.floor(width / textPaintWidth);
                if (end < text.length()) {
                    String str = text.substring(begin, end);
                    // Even lines end with a newline and odd lines with "@", so splitting on "@"
                    // below produces pages of two lines each.
                    result.append(str);
                    if (i % 2 == 0) {//换行符的处理
                        result.append("\n");
                    } else {
                        result.append("@");
                    }
                } else {
                    String str = text.substring(begin, text.length());
                    result.append(str);
                }
            }
            arrays = result.toString().split("@");
            // The current page is kept across re-pagination unless the new page count no longer
            // reaches it.
            if (curPager >= arrays.length) {
                curPager = 0;
            }
            setText(arrays[curPager]);
        }

    }

    public void nextPager() {
        if (arrays != null) {
            curPager += 1;
            if (curPager >= arrays.length) {
                curPager = 0;
            }
            setText(arrays[curPager]);
        }
    }

    public boolean isMulPager() {
        return arrays != null ? arrays.length > 1 : false;
    }

    public boolean isFirst() {
        return curPager == 0;
    }

    public void setTextArray(String text) {
        this.text = text;
        textPaint = getPaint();
        // Measuring a sample of two characters and a space gives the unit width. len is that
        // sample's length, 3, so each unit stands for 3 characters.
        textPaintWidth = textPaint.measureText("开业 ");
        len = ("开业 ").length();
        // Clearing the pages makes the next onLayout paginate the new text.
        arrays = null;
        requestLayout();
    }
}
