/*
 * Holds the user fields of a login reply, set through setters; of the six, only nickName and
 * userId can be read back. Booleans default to false and strings to null until set.
 */
package com.cyroto.shiqi.user.entity;

/**
 * The user part ("reference") of the login answer.
 */
public class UserReference {

    private String email;
    private boolean hasRegistered;
    private String loginProvider;
    private String nickName;
    private boolean phoneNumberConfirmed;
    /**
     * Kept as a string, as the server sends it.
     */
    private String userId;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHasRegistered(boolean hasRegistered) {
        this.hasRegistered = hasRegistered;
    }

    public void setLoginProvider(String loginProvider) {
        this.loginProvider = loginProvider;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoneNumberConfirmed(boolean phoneNumberConfirmed) {
        this.phoneNumberConfirmed = phoneNumberConfirmed;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
