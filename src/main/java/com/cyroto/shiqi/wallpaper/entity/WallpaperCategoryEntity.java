/*
 * A plain data holder that WallpaperListAdapter reads for one row: the name as its title, the id
 * passed with every thumbnail click, and the wallpapers as its thumbnails.
 */
package com.cyroto.shiqi.wallpaper.entity;

import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;

import java.util.List;

/**
 * One content type of the wallpaper list: its name, its id (1, 2, 4 or 8) and its newest items.
 */
public class WallpaperCategoryEntity {
    private String categoryName;
    private int categoryId;
    /**
     * Iterated on every bind, so it must be set, even if empty, before the entity reaches the
     * adapter.
     */
    private List<WallpaperNewEntity> wallpapers;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public List<WallpaperNewEntity> getWallpapers() {
        return wallpapers;
    }

    public void setWallpapers(List<WallpaperNewEntity> wallpapers) {
        this.wallpapers = wallpapers;
    }
}
