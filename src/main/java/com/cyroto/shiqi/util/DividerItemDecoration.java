/*
 * Draws a solid-colour gap after each item of a linear RecyclerView. getItemOffsets reserves
 * dividerSize pixels below (vertical) or to the right of (horizontal) each child, and onDraw
 * paints the divider into that reserved strip. The public constructors reduce to a ColorDrawable
 * and a size.
 */
package com.cyroto.shiqi.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView列表项之间的分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Light grey used by the mode constructor.
     */
    private static final int DEFAULT_COLOR = Color.rgb(0xe5, 0xe5, 0xe5);

    private final int orientation;
    private final Drawable divider;
    private final int dividerSize;

    /**
     * @param orientation 列表方向（LinearLayoutManager.VERTICAL/HORIZONTAL）
     * @param mode        0：1px的细线；1：10dp宽的分隔带
     */
    public DividerItemDecoration(Context context, int orientation, int mode) {
        // Mode 1 gives a 10dp band converted to pixels, e.g. 30px at density 3; any other mode
        // gives a 1px line.
        this(context, orientation, mode == 1 ? DensityUtil.dip2px(context, 10) : 1, DEFAULT_COLOR);
    }

    /**
     * @param dividerSize  分割线的粗细(px)
     * @param dividerColor 分割线的颜色
     */
    public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor) {
        this(orientation, new ColorDrawable(dividerColor), dividerSize);
    }

    /**
     * Lets subclasses supply any Drawable as the divider.
     */
    protected DividerItemDecoration(int orientation, Drawable divider, int dividerSize) {
        this.orientation = orientation;
        this.divider = divider;
        this.dividerSize = dividerSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any value other than VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The last item also gets the offset, so a gap follows it too.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts below the child's bottom margin, matching the offset, and
                // spans the parent's width inside its padding.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + dividerSize);
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(), left + dividerSize, parent.getHeight() - parent.getPaddingBottom());
            }
            // The same drawable is reused for every child; setBounds moves it before each draw.
            divider.draw(c);
        }
    }
}
