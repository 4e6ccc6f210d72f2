/*
 * A serializable bean of text values with plain getters and setters. It is the base of the
 * wallpaper.entity WallpaperEntity, and lists of it are what WallpaperCacheEntity serializes. It
 * declares no serialVersionUID, so Java derives one from the class's shape; adding, removing or
 * retyping a field makes objects written with the earlier shape fail to read back.
 */
package com.cyroto.shiqi.wallpaper.wallpaperentity;

import java.io.Serializable;

/**
 * One wallpaper of the home list, all values as the server's text (width and height are parsed
 * where used); the small, mid and large urls are the sizes picked for the screen.
 */
public class WallpaperEntity implements Serializable {
    private String id;
    private String url;
    private String nameHash;
    private String name;
    private String publishDateUtc;
    /**
     * Kept as the text received, so code that needs a number must parse it and handle a null or
     * non-numeric value.
     */
    private String width;
    private String height;
    /**
     * Also text, so a check must compare the string rather than test a boolean.
     */
    private String isPortrait;
    private String createDateUtc;
    /**
     * These three are stored as given by whoever sets them; this class does not derive one from
     * another.
     */
    private String smallUrl;
    private String midUrl;
    private String largeUrl;
    private String fullPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNameHash() {
        return nameHash;
    }

    public void setNameHash(String nameHash) {
        this.nameHash = nameHash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublishDateUtc() {
        return publishDateUtc;
    }

    public void setPublishDateUtc(String publishDateUtc) {
        this.publishDateUtc = publishDateUtc;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getIsPortrait() {
        return isPortrait;
    }

    public void setIsPortrait(String isPortrait) {
        this.isPortrait = isPortrait;
    }

    public String getCreateDateUtc() {
        return createDateUtc;
    }

    public void setCreateDateUtc(String createDateUtc) {
        this.createDateUtc = createDateUtc;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getMidUrl() {
        return midUrl;
    }

    public void setMidUrl(String midUrl) {
        this.midUrl = midUrl;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }
}
