/*
 * Plain data holder for one bless record, with getters and setters only. Unlike BlessEntity,
 * JiaChiEntity and UserJoinBlessEntity, it does not implement Serializable, so it cannot go
 * through Java serialization or be passed as a Serializable extra.
 */
package com.cyroto.shiqi.forum.entity;

public class UserBlessEntity {

    private boolean blessedByOfficial;
    /**
     * BlessedByUserName is capitalised, so a reflection mapper that matches field names would need
     * that exact key.
     */
    private String BlessedByUserName;
    private String images;
    private int blessingId;
    private String userId;
    private String blessingMessage;

    public boolean isBlessedByOfficial() {
        return blessedByOfficial;
    }

    public void setBlessedByOfficial(boolean blessedByOfficial) {
        this.blessedByOfficial = blessedByOfficial;
    }

    public String getBlessedByUserName() {
        return BlessedByUserName;
    }

    public void setBlessedByUserName(String blessedByUserName) {
        BlessedByUserName = blessedByUserName;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public int getBlessingId() {
        return blessingId;
    }

    public void setBlessingId(int blessingId) {
        this.blessingId = blessingId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBlessDatetime() {
        return blessDatetime;
    }

    public void setBlessDatetime(String blessDatetime) {
        this.blessDatetime = blessDatetime;
    }

    public String getBlessingMessage() {
        return blessingMessage;
    }

    public void setBlessingMessage(String blessingMessage) {
        this.blessingMessage = blessingMessage;
    }

    public int getBlessId() {
        return blessId;
    }

    public void setBlessId(int blessId) {
        this.blessId = blessId;
    }

    /**
     * These two fields are declared after the accessors that use them, which Java allows. blessId
     * is kept separate from blessingId.
     */
    private String blessDatetime;
    private int blessId;
}
