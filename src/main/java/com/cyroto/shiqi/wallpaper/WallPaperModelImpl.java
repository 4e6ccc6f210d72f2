/*
 * Implements the wallpaper model: each getMapImage call returns a new, empty HashMap regardless of
 * the context given.
 */
package com.cyroto.shiqi.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class WallPaperModelImpl implements IWallPaperModel {

    @Override
    public Map<String, Bitmap> getMapImage(Context context) {
        Map<String,Bitmap> wallpapers = new HashMap<>();

        return wallpapers;
    }
}
