package com.cyroto.shiqi.forum.entity;

import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;

import java.io.Serializable;
import java.util.List;

/**
 * The first page of one answer category, kept on disk (answer.dat) with the time it was saved.
 */
public class CacheAnswerEntity implements Serializable {

    private List<AnswerEntity> answerEntities;
    private String time;

    public List<AnswerEntity> getAnswerEntities() {
        return answerEntities;
    }

    public void setAnswerEntities(List<AnswerEntity> answerEntities) {
        this.answerEntities = answerEntities;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
