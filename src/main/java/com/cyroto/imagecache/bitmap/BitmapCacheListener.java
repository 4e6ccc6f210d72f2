/*
 * Callbacks reporting that disk or memory cache work has finished: init, clear, flush or close.
 * Two of the clear events also have overloads carrying a path or size string.
 */
package com.cyroto.imagecache.bitmap;

public interface BitmapCacheListener {
	public void onInitDiskFinished();

	public void onClearCacheFinished();

	public void onClearDiskCacheFinished(String diskCachePath);

	public void onFlushCacheFinished();

	public void onInitMemoryCacheFinished();

	public void onCloseCacheFinished();

	public void onClearMemoryCacheFinished(String memCacheSize);

	public void onClearDiskCacheFinished();

	public void onClearMemoryCacheFinished();
}
