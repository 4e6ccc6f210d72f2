/*
 * Plain holder for a request outcome: an integer error code, a contents string and a
 * UserReference. Each has a getter and setter with no checks, so unset fields stay at Java's 0 or
 * null.
 */
package com.cyroto.shiqi.network.entity;

import com.cyroto.shiqi.user.entity.UserReference;

public class HttpResultEntity {
    private int errorCode;
    private String contents;
    private UserReference userReference;

    public UserReference getUserReference() {
        return userReference;
    }

    public void setUserReference(UserReference userReference) {
        this.userReference = userReference;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

}
