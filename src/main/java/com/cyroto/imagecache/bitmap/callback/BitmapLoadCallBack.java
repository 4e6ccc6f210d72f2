package com.cyroto.imagecache.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;

/**
 * 图片加载的回调, called on the main thread. The loader shows the loading drawable itself; on
 * completion or failure the callback sets what the view shows.
 */
public abstract class BitmapLoadCallBack<T extends View> {

    /** Before the load starts (also before a memory-cache hit). */
    public void onPreLoad(T container, String uri, BitmapDisplayConfig config) {
    }

    /** Bytes read so far of the total (-1 when the length is unknown). */
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
