package com.cyroto.shiqi.wallpaper.entity;

import com.cyroto.shiqi.wallpaper.wallpaperentity.WallpaperEntity;

import java.io.Serializable;
import java.util.List;

/**
 * The wallpaper list kept between runs: serialized whole into the "cache" preference.
 */
public class WallpaperCacheEntity implements Serializable {
    private List<WallpaperEntity> cacheWallpapers;

    public List<WallpaperEntity> getCacheWallpapers() {
        return cacheWallpapers;
    }

    public void setCacheWallpapers(List<WallpaperEntity> cacheWallpapers) {
        this.cacheWallpapers = cacheWallpapers;
    }
}
