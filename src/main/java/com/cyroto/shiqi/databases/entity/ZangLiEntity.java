/*
 * Plain data holder for one zangli row: seven String fields, each with a getter, and setters for
 * every field except h, so whoever reads the table fills it one column at a time.
 */
package com.cyroto.shiqi.databases.entity;

/**
 * One row of the zangli table (Tibetan calendar date of a day). h has no column and stays null.
 */
public class ZangLiEntity {
    /**
     * Values stay exactly as stored; nothing here parses, trims or checks them, so any number
     * conversion is up to the caller.
     */
    private String zm;
    private String zd;
    private String zid;
    private String zyn;
    private String zmn;
    private String h;
    private String pssd;

    public String getZm() {
        return zm;
    }

    public void setZm(String zm) {
        this.zm = zm;
    }

    public String getZd() {
        return zd;
    }

    public void setZd(String zd) {
        this.zd = zd;
    }

    public String getZid() {
        return zid;
    }

    public void setZid(String zid) {
        this.zid = zid;
    }

    public String getZyn() {
        return zyn;
    }

    public void setZyn(String zyn) {
        this.zyn = zyn;
    }

    public String getZmn() {
        return zmn;
    }

    public void setZmn(String zmn) {
        this.zmn = zmn;
    }

    public String getH() {
        return h;
    }

    public String getPssd() {
        return pssd;
    }

    public void setPssd(String pssd) {
        this.pssd = pssd;
    }
}
