/*
 * Volley image cache backed by an LruCache. It weighs each bitmap by its byte count, so the 10 MiB
 * limit covers pixel memory, not the number of entries.
 */
package com.cyroto.shiqi.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for Volley's ImageLoader: the most recently used bitmaps, up to 10 MiB.
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> cache;

    public BitmapCache() {
        cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must match the byte unit of the limit; returning 1 here would make the limit
                // count ten million bitmaps.
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
