/*
 * Declares completion callbacks for a bitmap cache's init, clear, flush and close steps, covering
 * both memory and disk, whole or per uri.
 */
package com.cyroto.shiqi.util.bitmap;

/**
 * 描述:bitmap缓存监听器
 */
public interface BitmapCacheListener {
    void onInitMemoryCacheFinished();

    void onInitDiskFinished();

    void onClearCacheFinished();

    void onClearCacheFinished(String uri);

    void onClearMemoryCacheFinished();

    void onClearMemoryCacheFinished(String uri);

    void onClearDiskCacheFinished();

    void onClearDiskCacheFinished(String uri);

    void onFlushCacheFinished();

    void onCloseCacheFinished();
}
