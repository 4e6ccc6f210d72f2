/*
 * Serializable pair of an int blessId and a JiaChiEntity. The entity reference stays null and
 * blessId stays zero until their setters run.
 */
package com.cyroto.shiqi.forum.entity;

import java.io.Serializable;

public class BlessEntity implements Serializable{

    private JiaChiEntity jiaChiEntity;

    public JiaChiEntity getJiaChiEntity() {
        return jiaChiEntity;
    }

    public void setJiaChiEntity(JiaChiEntity jiaChiEntity) {
        this.jiaChiEntity = jiaChiEntity;
    }

    private int blessId;

    public int getBlessId() {
        return blessId;
    }

    public void setBlessId(int blessId) {
        this.blessId = blessId;
    }
}
