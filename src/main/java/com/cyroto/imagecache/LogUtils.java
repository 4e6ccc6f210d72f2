/*
 * Writes error messages and their throwables to the Android log under one fixed tag.
 */
package com.cyroto.imagecache;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "imagecache";

    private LogUtils() {
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
