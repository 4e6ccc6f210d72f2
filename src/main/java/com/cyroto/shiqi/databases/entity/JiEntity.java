package com.cyroto.shiqi.databases.entity;

/**
 * One row of the ji table: an id and its space-separated items.
 */
public class JiEntity {
    private int id;
    private String value;

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
