package com.cyroto.shiqi.forum.entity;

import java.io.Serializable;

/** The cached first page of one category's blessings and when it was loaded. */
public class CacheJiaChiEntity implements Serializable {
    private String time;
    private java.util.List<JiaChiEntity> jiaChiEntities;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public java.util.List<JiaChiEntity> getJiaChiEntities() {
        return jiaChiEntities;
    }

    public void setJiaChiEntities(java.util.List<JiaChiEntity> jiaChiEntities) {
        this.jiaChiEntities = jiaChiEntities;
    }
}
