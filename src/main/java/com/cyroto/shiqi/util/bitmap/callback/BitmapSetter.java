/*
 * Lets callers plug in how a drawable or bitmap is read from, or applied to, a custom view type T.
 */
package com.cyroto.shiqi.util.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 描述:设置自定义控件的接口
 */
public interface BitmapSetter<T extends View> {

    void setDrawable(T view, Drawable drawable);

    Drawable getDrawable(T view);

    void setBitmap(T view, Bitmap bitmap);

}
