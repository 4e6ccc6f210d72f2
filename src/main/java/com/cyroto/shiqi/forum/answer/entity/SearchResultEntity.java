package com.cyroto.shiqi.forum.answer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The questions a search found, handed from the search screen to the result screen.
 */
public class SearchResultEntity implements Serializable {

    private List<AnswerEntity> answerEntities;

    public List<AnswerEntity> getAnswerEntities() {
        return answerEntities;
    }

    public void setAnswerEntities(List<AnswerEntity> answerEntities) {
        this.answerEntities = answerEntities;
    }
}
