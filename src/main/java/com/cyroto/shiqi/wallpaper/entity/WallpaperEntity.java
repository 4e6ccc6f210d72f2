package com.cyroto.shiqi.wallpaper.entity;

/**
 * A wallpaper of the server's WallPaperList: the same values as the home list's wallpaper.
 */
public class WallpaperEntity extends com.cyroto.shiqi.wallpaper.wallpaperentity.WallpaperEntity {
}
