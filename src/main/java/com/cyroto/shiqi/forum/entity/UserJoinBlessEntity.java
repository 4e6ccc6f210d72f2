/*
 * Serializable flat record with no logic, whose fields overlap both JiaChiEntity and
 * UserBlessEntity by name, plus its own status, count, title and message fields. Several pairs
 * look alike but are stored separately, so a writer must set the exact field a reader uses.
 */
package com.cyroto.shiqi.forum.entity;

import java.io.Serializable;

public class UserJoinBlessEntity implements Serializable{

    private String blessingUserName;
    /**
     * status is an int and stat further down is a boolean, and neither is derived from the other.
     */
    private int status;
    /**
     * blessingCount and count are independent ints, and nothing keeps them equal.
     */
    private int blessingCount;
    /**
     * blessingImages and images are separate Strings, so setting one leaves the other unchanged.
     */
    private String blessingImages;
    private boolean blessedByOfficial;
    /**
     * blessingMessage and blessMessage are also kept apart.
     */
    private String blessingMessage;
    private int count;
    private String userId;
    /**
     * blessingId and blessId are two unrelated ints as far as this class goes.
     */
    private int blessingId;
    /**
     * blessDatetime is stored as a String with no parsing here.
     */
    private String blessDatetime;
    private int blessId;
    private String images;
    private boolean stat;
    /**
     * title has no counterpart in the other bless entities.
     */
    private String title;
    private String blessMessage;

    public String getBlessingUserName() {
        return blessingUserName;
    }

    public void setBlessingUserName(String blessingUserName) {
        this.blessingUserName = blessingUserName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBlessingCount() {
        return blessingCount;
    }

    public void setBlessingCount(int blessingCount) {
        this.blessingCount = blessingCount;
    }

    public String getBlessingImages() {
        return blessingImages;
    }

    public void setBlessingImages(String blessingImages) {
        this.blessingImages = blessingImages;
    }

    public boolean isBlessedByOfficial() {
        return blessedByOfficial;
    }

    public void setBlessedByOfficial(boolean blessedByOfficial) {
        this.blessedByOfficial = blessedByOfficial;
    }

    public String getBlessingMessage() {
        return blessingMessage;
    }

    public void setBlessingMessage(String blessingMessage) {
        this.blessingMessage = blessingMessage;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getBlessingId() {
        return blessingId;
    }

    public void setBlessingId(int blessingId) {
        this.blessingId = blessingId;
    }

    public String getBlessDatetime() {
        return blessDatetime;
    }

    public void setBlessDatetime(String blessDatetime) {
        this.blessDatetime = blessDatetime;
    }

    public int getBlessId() {
        return blessId;
    }

    public void setBlessId(int blessId) {
        this.blessId = blessId;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public boolean isStat() {
        return stat;
    }

    public void setStat(boolean stat) {
        this.stat = stat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBlessMessage() {
        return blessMessage;
    }

    public void setBlessMessage(String blessMessage) {
        this.blessMessage = blessMessage;
    }
}
