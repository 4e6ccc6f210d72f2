/*
 * Bitmap transform contract: build a bitmap from another, or clone itself.
 */
package com.cyroto.shiqi.util.bitmap.factory;

import android.graphics.Bitmap;

/**
 * 描述:位图的工厂接口
 */
public interface BitmapFactory {
     Bitmap createBitmap(Bitmap bitmap);
     BitmapFactory cloneNew();
}
