/*
 * With no setters or constructor, the three fields stay at their defaults (0 and null) unless set
 * by reflection, as field-based JSON parsing does.
 */
package com.cyroto.shiqi.network.entity;

/**
 * 接口的通用返回：{errorCode, contents, reference}
 */
public class ResultEntity {
    private int errorCode;
    private String contents;
    private String reference;

    public int getErrorCode() {
        return errorCode;
    }

    public String getContents() {
        return contents;
    }

    public String getReference() {
        return reference;
    }
}
