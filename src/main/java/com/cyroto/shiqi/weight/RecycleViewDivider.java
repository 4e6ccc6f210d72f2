/*
 * Turns a drawable resource into a divider decoration. The thickness passed to the parent comes
 * from the drawable's intrinsic height for vertical lists, or its width otherwise.
 */
package com.cyroto.shiqi.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;

import com.cyroto.shiqi.util.DividerItemDecoration;

/**
 * 以drawable为分割线的列表分割，粗细取drawable的固有高度（横向列表取宽度），没有时为1px
 */
public class RecycleViewDivider extends DividerItemDecoration {

    /**
     * @param drawableId 分割线的drawable
     * @param name       调用处传入的说明文字，不参与绘制
     */
    public RecycleViewDivider(Context context, int orientation, int drawableId, String name) {
        this(orientation, ContextCompat.getDrawable(context, drawableId));
    }

    private RecycleViewDivider(int orientation, Drawable divider) {
        // Drawables without an intrinsic size report -1, for example a plain color, so the
        // thickness is raised to at least 1 px.
        super(orientation, divider, Math.max(1, orientation == LinearLayoutManager.VERTICAL
                ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth()));
    }
}
