/*
 * Serializable bean for one category, with a getter and setter per field and no logic.
 */
package com.cyroto.shiqi.forum.plus.entity;

import java.io.Serializable;

/** A blessing category as the server lists it, with the user's AllowActions bits (2 publish, 4 bless, 32 delete). */
public class BlessingCategories implements Serializable {
    private int blessingCategoryId;
    private String name;
    private String title;
    private String message;
    /**
     * Bit flags combined by OR; for example 6 means publish and bless but not delete, and a right
     * is tested with (getAllowActions() & 4) != 0.
     */
    private int allowActions;

    public int getBlessingCategoryId() {
        return blessingCategoryId;
    }

    public void setBlessingCategoryId(int blessingCategoryId) {
        this.blessingCategoryId = blessingCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getAllowActions() {
        return allowActions;
    }

    public void setAllowActions(int allowActions) {
        this.allowActions = allowActions;
    }
}
