/*
 * Turns one bitmap into a processed bitmap; cloneNew returns another processor instance.
 */
package com.cyroto.imagecache.bitmap.factory;

import android.graphics.Bitmap;

/**
 * 图片后处理的接口，后处理的结果会缓存在BitmapCache中，下次直接使用。
 */
public interface BitmapFactory {
	Bitmap createBitmap(Bitmap bitmap);

	BitmapFactory cloneNew();
}
