package com.cyroto.shiqi.forum.answer.entity;

import java.io.Serializable;

/**
 * One answer (Q&A) category as the server lists it. Serializable, since it travels in fragment
 * arguments and is cached with ObjectSaveUtil.
 */
public class AnswerCategories implements Serializable {

    private int forumPostCategoryId;
    private String name;
    private String description;
    private int priority;

    public int getForumPostCategoryId() {
        return forumPostCategoryId;
    }

    public void setForumPostCategoryId(int forumPostCategoryId) {
        this.forumPostCategoryId = forumPostCategoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
