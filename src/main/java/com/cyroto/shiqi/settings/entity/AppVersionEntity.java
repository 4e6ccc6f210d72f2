/*
 * Holds the newest version's fields; only version and path can be read back here, while name, size
 * and md5 have setters only.
 */
package com.cyroto.shiqi.settings.entity;

/**
 * The newest published version of the app, as the version check (getNewest) answers it.
 */
public class AppVersionEntity {
    private String name;
    private String version;
    private String path;
    private String size;
    private String md5;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returned as text, so any comparison with the installed version is done by the caller.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
