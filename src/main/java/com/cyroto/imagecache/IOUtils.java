package com.cyroto.imagecache;

import java.io.Closeable;

public class IOUtils {

    private IOUtils() {
    }

    /** Closes the stream, if any, and swallows what closing throws. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
