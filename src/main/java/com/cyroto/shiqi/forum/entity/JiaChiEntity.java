/*
 * Serializable data holder for one record, with plain getters and setters and no logic, so every
 * field is zero, false or null until set. Two boolean setters carry an Is prefix, setIsAnimation
 * and setIsOfficial, while their getters are isAnimation and isOfficial.
 */
package com.cyroto.shiqi.forum.entity;

import java.io.Serializable;

public class JiaChiEntity implements Serializable{

    private boolean isAnimation;
    /**
     * stat is an int here, while UserJoinBlessEntity declares stat as a boolean.
     */
    private int stat;
    private String publishByUserName;
    /**
     * blessedByUser and blessedByOfficial are independent flags, and setting one leaves the other
     * unchanged.
     */
    private boolean blessedByUser;
    private int blessingId;
    private String message;
    /**
     * images is one String rather than a list, and any packing of several images into it is up to
     * the code that sets it.
     */
    private String images;
    private String userId;
    /**
     * createDateTime stays a String, so no parsing or time zone handling happens in this class.
     */
    private String createDateTime;
    private int blessingCateGory;
    private boolean blessedByOfficial;
    private boolean isOfficial;
    /**
     * count is an unbounded int, and nothing here stops negative values or overflow.
     */
    private int count;

    public boolean isAnimation() {
        return isAnimation;
    }

    public void setIsAnimation(boolean isAnimation) {
        this.isAnimation = isAnimation;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public String getPublishByUserName() {
        return publishByUserName;
    }

    public void setPublishByUserName(String publishByUserName) {
        this.publishByUserName = publishByUserName;
    }

    public boolean isBlessedByUser() {
        return blessedByUser;
    }

    public void setBlessedByUser(boolean blessedByUser) {
        this.blessedByUser = blessedByUser;
    }

    public int getBlessingId() {
        return blessingId;
    }

    public void setBlessingId(int blessingId) {
        this.blessingId = blessingId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public int getBlessingCateGory() {
        return blessingCateGory;
    }

    public void setBlessingCateGory(int blessingCateGory) {
        this.blessingCateGory = blessingCateGory;
    }

    public boolean isBlessedByOfficial() {
        return blessedByOfficial;
    }

    public void setBlessedByOfficial(boolean blessedByOfficial) {
        this.blessedByOfficial = blessedByOfficial;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    public void setIsOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
