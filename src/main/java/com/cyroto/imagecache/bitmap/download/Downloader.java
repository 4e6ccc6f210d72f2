package com.cyroto.imagecache.bitmap.download;

import com.cyroto.imagecache.BitmapUtils;

import java.io.OutputStream;

/**
 * Fetches an image's bytes for the loader.
 */
public abstract class Downloader {
    private final long defaultExpiry = 1000L * 60 * 60 * 24 * 30;
    private int defaultConnectTimeout = 15 * 1000;

    /**
     * Writes the image's bytes to the stream; returns when they expire (epoch milliseconds), or -1
     * when the download failed or the task was cancelled.
     */
    public abstract long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task);

    /** How long a download stays fresh when the server gives no expiry, in milliseconds. */
    public long getDefaultExpiry() {
        return defaultExpiry;
    }

    public int getDefaultConnectTimeout() {
        return defaultConnectTimeout;
    }

    public void setDefaultConnectTimeout(int defaultConnectTimeout) {
        this.defaultConnectTimeout = defaultConnectTimeout;
    }
}
