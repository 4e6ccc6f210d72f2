/*
 * Holds one official blessing as a plain serializable bean, with a getter and a setter for each
 * field and no logic of its own, so every value is exactly what was last set. Being Serializable,
 * a whole instance can go through Java serialization, for example as an Intent extra or into a
 * cache file.
 */
package com.cyroto.shiqi.forum.entity;

import java.io.Serializable;

/** An official activity (an official blessing) as the server lists it; Stat comes as text. */
public class OfficialEntity implements Serializable {
    /**
     * Integer id of the blessing; it defaults to 0 until set, so 0 also means not yet filled.
     */
    private int blessingId;
    private String message;
    private String images;
    private String userId;
    /**
     * Creation time kept as raw text; nothing here parses or formats it.
     */
    private String createDateTime;
    /**
     * Category kept as an int.
     */
    private int blessingCateGory;
    private boolean blessedByOfficial;
    /**
     * Its accessors are isIsOfficial and setIsOfficial, so bean introspection names the property
     * isOfficial while the field and the other booleans follow the plain is/set pattern.
     */
    private boolean isOfficial;
    private String publishByUserName;
    private boolean blessedByUser;
    /**
     * Plain int count, 0 until set.
     */
    private int count;
    /**
     * Kept as a String, unlike the numeric fields, so any arithmetic on it needs parsing by the
     * caller.
     */
    private String stat;
    private String title;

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

    public boolean isIsOfficial() {
        return isOfficial;
    }

    public void setIsOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
