/*
 * Reads and sets images on a View of type T, so loaders can work with any kind of view.
 */
package com.cyroto.imagecache.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 给View向设置图片接口
 */
public interface BitmapSetter<T extends View> {
	Drawable getDrawable(T container);
	void setBitmap(T container, Bitmap bitmap);
	void setDrawable(T container, Drawable drawable);
}
