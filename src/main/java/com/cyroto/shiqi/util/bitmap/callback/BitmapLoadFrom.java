package com.cyroto.shiqi.util.bitmap.callback;

/**
 * 描述:加载资源(位图, 音频, 视频...)来源
 */

public enum BitmapLoadFrom {
    /**
     * Where a loaded resource was found: the memory cache, the disk cache, or the uri itself.
     */
    MEMORY_CACHE,
    DISK_CACHE,
    URI
}
