/*
 * Model contract: given a Context, supply bitmaps keyed by string.
 */
package com.cyroto.shiqi.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;

public interface IWallPaperModel {
    public Map<String,Bitmap> getMapImage(Context context);
}
