/*
 * Where a loaded image came from: memory cache, disk cache or URI.
 */
package com.cyroto.imagecache.bitmap.callback;

/**
 * setImage加载后回调的参数，说明图片的加载来源
 */
public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
