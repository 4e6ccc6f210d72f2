/*
 * Serializable holder for one forum post as parsed elsewhere; it only stores values and does no
 * checks or conversion. Unset fields keep Java defaults: ints 0, strings null, booleans false. An
 * entity whose followId was never set therefore reads as a question. Several fields (vote count,
 * row and floor numbers, read flag, email, keywords, top and hot flags) have setters but no
 * getters, so they can be filled but not read back through this class.
 */
package com.cyroto.shiqi.forum.answer.entity;

import java.io.Serializable;

/**
 * One forum post: a question (FollowId 0) or an answer to the question FollowId, as the server's
 * ForumPosts calls give it. Serializable, since it travels in intents and the page cache.
 */
public class AnswerEntity implements Serializable {

    private int forumPostId;
    private int followId;
    /**
     * Holds the same kind of id that AnswerPublishModel sends as MainCategoryId, which is an
     * AnswerCategories forumPostCategoryId.
     */
    private int mainCategoryId;
    private int levels;
    private int status;
    private int permission;
    /**
     * Counts are plain ints set from outside; nothing here keeps readCount or replyCount in step
     * with anything else.
     */
    private int readCount;
    private int voteCount;
    private int priority;
    private int rowNumber;
    private int floorNumber;
    private int replyCount;
    /**
     * These flags are ints, not booleans; their values pass through as given and are not
     * interpreted here.
     */
    private int isFavorite;
    private int isRead;
    private int forumPostReadId;
    private String userId;
    private String email;
    private String userName;
    /**
     * images and image are independent strings; nothing here derives one from the other.
     */
    private String images;
    private String image;
    /**
     * The date is kept as text, so any parsing, sorting or formatting belongs to the caller.
     */
    private String date;
    private String subject;
    private String body;
    private String keyWords;
    /**
     * Unlike the int flags above, these two are booleans, set through setIsTop and setIsHot.
     */
    private boolean isTop;
    private boolean isHot;

    public int getForumPostId() {
        return forumPostId;
    }

    public void setForumPostId(int forumPostId) {
        this.forumPostId = forumPostId;
    }

    /**
     * Zero is also the unset default, so every answer needs this set for callers to tell it from a
     * question.
     */
    public int getFollowId() {
        return followId;
    }

    public void setFollowId(int followId) {
        this.followId = followId;
    }

    public int getMainCategoryId() {
        return mainCategoryId;
    }

    public void setMainCategoryId(int mainCategoryId) {
        this.mainCategoryId = mainCategoryId;
    }

    public int getLevels() {
        return levels;
    }

    public void setLevels(int levels) {
        this.levels = levels;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getForumPostReadId() {
        return forumPostReadId;
    }

    public void setForumPostReadId(int forumPostReadId) {
        this.forumPostReadId = forumPostReadId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }
}
