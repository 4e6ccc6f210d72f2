/*
 * Callbacks a category loader reports through: startRequest before its network fetch, then either
 * grouped wallpapers on success or an error message.
 */
package com.cyroto.shiqi.wallpaper.model;

import com.cyroto.shiqi.wallpaper.entity.WallpaperCategoryEntity;

import java.util.List;

public interface OnWallpaperCategoryListener {
    void startRequest();//开始请求
    void onWallpaperCategorySuccess(List<WallpaperCategoryEntity> result);//请求成功回调
    void onWallpaperCategoryError(String msg);//请求失败回调
}
