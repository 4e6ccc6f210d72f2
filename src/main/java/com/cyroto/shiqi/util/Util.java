/*
 * Reads a local image file at reduced resolution. getPathBitmap first decodes only to learn the
 * image's size, then picks a power-of-two sample size from it and decodes again with that size;
 * decode opens and closes the file for each pass.
 */
package com.cyroto.shiqi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 本地图片读取
 */
public class Util {
    private Context context;

    public Util(Context context) {
        this.context = context;
    }

    /**
     * 按目标尺寸缩小采样读取本地图片，读出的图不小于 width×height（原图更小时按原图）
     *
     * @param path 图片的绝对路径
     */
    public Bitmap getPathBitmap(String path, int width, int height) throws FileNotFoundException {
        // One Options object carries the measured outWidth and outHeight from the first pass into
        // the loop, and carries the sample size into the second pass.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sampleSize = 1;
        // Doubles while halving once more still leaves both sides at least the target. For
        // 4000×3000 to 1000×700: 2 gives 2000×1500, 4 gives 1000×750, and 8 would give 500 wide,
        // so 4 is used.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
