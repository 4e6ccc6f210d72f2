/*
 * A plain mutable record for one favorited forum post, with a private field and a getter/setter
 * pair for each value and no logic or checks. Nothing is validated or converted: ints and booleans
 * start as 0 and false and strings as null until a setter runs. Post and favorite ids are ints,
 * while the owner and user ids are strings, so callers must not mix the two kinds.
 */
package com.cyroto.shiqi.forum.answer.entity;

public class FavoritesForumEntity {

    private int status;
    /**
     * Unlike the other fields, this name starts with a capital letter, so the setter below can
     * assign it without this, because the parameter mainCategoryId differs only in case.
     */
    private int MainCategoryId;
    private int followId;
    private boolean publicBoolean;
    private int levels;
    private String postOwnerUserName;
    private int forumPostFavoriteId;
    private String postOwnerId;
    private boolean anonymous;
    private boolean commonality;
    private int postId;
    /**
     * Stored as free text; this class never parses or formats it, so any date format is whatever
     * the setter was given.
     */
    private String date;
    private String subject;
    /**
     * Only the getters and setters read or write the fields; nothing here links userId to
     * postOwnerId.
     */
    private String userId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMainCategoryId() {
        return MainCategoryId;
    }

    public void setMainCategoryId(int mainCategoryId) {
        MainCategoryId = mainCategoryId;
    }

    public int getFollowId() {
        return followId;
    }

    public void setFollowId(int followId) {
        this.followId = followId;
    }

    public boolean isPublicBoolean() {
        return publicBoolean;
    }

    public void setPublicBoolean(boolean publicBoolean) {
        this.publicBoolean = publicBoolean;
    }

    public int getLevels() {
        return levels;
    }

    public void setLevels(int levels) {
        this.levels = levels;
    }

    public String getPostOwnerUserName() {
        return postOwnerUserName;
    }

    public void setPostOwnerUserName(String postOwnerUserName) {
        this.postOwnerUserName = postOwnerUserName;
    }

    public int getForumPostFavoriteId() {
        return forumPostFavoriteId;
    }

    public void setForumPostFavoriteId(int forumPostFavoriteId) {
        this.forumPostFavoriteId = forumPostFavoriteId;
    }

    public String getPostOwnerId() {
        return postOwnerId;
    }

    public void setPostOwnerId(String postOwnerId) {
        this.postOwnerId = postOwnerId;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isCommonality() {
        return commonality;
    }

    public void setCommonality(boolean commonality) {
        this.commonality = commonality;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
