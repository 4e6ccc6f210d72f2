/*
 * Vertical LinearLayout that paints a strip the height of the status bar in the background colour
 * given in XML, while its own background turns white. Each constructor runs init first, which
 * captures that colour, and then addView, which creates the strip. Because this happens inside the
 * constructor, the strip is added before any inflated children, so it sits at the top.
 */
package com.cyroto.shiqi.weight;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImmersiveParentView extends LinearLayout {

    private int backgroundColor = Color.WHITE;
    private ImageView imageView;

    public ImmersiveParentView(Context context) {
        super(context);
        init();
        addView(context);
    }

    public ImmersiveParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        addView(context);
    }

    public ImmersiveParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        addView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImmersiveParentView(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        addView(context);
    }

    private void init() {
        // With no background set, getBackground returns null and backgroundColor stays white.
        ColorDrawable colorDrawable = (ColorDrawable) getBackground();
        if (colorDrawable != null) {
            backgroundColor = colorDrawable.getColor();
        }
        // Replaces the XML background so the captured colour shows only in the strip, not behind
        // the content.
        setBackgroundColor(0xFFFFFFFF);

        setOrientation(VERTICAL);
    }

    // 在顶部添加一个状态栏高度的色块
    private void addView(Context context) {

        imageView = new ImageView(context);
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);

        // Asks the platform for its status_bar_height dimension; a result of 0 means it was not
        // found.
        int resId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            // This changes the same params object, so the second setLayoutParams applies the new
            // height. Without a match, the strip keeps WRAP_CONTENT.
            layoutParams.height = context.getResources().getDimensionPixelSize(resId);
        }
        imageView.setLayoutParams(layoutParams);
        imageView.setBackgroundColor(backgroundColor);
        addView(imageView);
    }


    /**
     * Adds no behaviour beyond what LinearLayout already does.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
