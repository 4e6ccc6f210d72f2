/*
 * Callbacks that WallpaperModel delivers through its Handler: the start of a request, a parsed
 * category list, or error text.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.model;

import com.cyroto.shiqi.wallpaper.wallpaper.entity.WallpaperCategories;

import java.util.List;

public interface OnWallpaperListener {

    void startRequest();

    void onPapercategorySuccess(List<WallpaperCategories> wallpaperCategories);

    void onPaperCategoryError(String message);

}
