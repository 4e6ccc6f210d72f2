package com.cyroto.shiqi.wallpaper.wallpaper.entity;

import java.io.Serializable;

/**
 * One wallpaper sub-category: a tab of WallPaperActivity (JSON keys "id" and "name").
 */
public class WallpaperCategories implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
