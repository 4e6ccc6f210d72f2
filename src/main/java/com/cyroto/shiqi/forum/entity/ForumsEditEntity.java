package com.cyroto.shiqi.forum.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/** One paragraph of a post being edited: its text, its picture's path and whether it is open. */
public class ForumsEditEntity {
    private int status;
    private String content;
    private String image;
    private boolean isExtend;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** The paragraph's picture decoded from its path, or null when it has none. */
    public Bitmap getBitmap() {
        return TextUtils.isEmpty(image) ? null : BitmapFactory.decodeFile(image);
    }

    public boolean isExtend() {
        return isExtend;
    }

    public void setIsExtend(boolean isExtend) {
        this.isExtend = isExtend;
    }
}
