/*
 * A serializable wrapper around a list of AnswerEntity, so the list can travel in a Bundle;
 * AnswerTrendFragment reads it back under the key "indexAnswerEntity".
 */
package com.cyroto.shiqi.forum.answer.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class IndexAnswerEntity implements Serializable{



    /**
     * The getter returns this same list object, so changes a caller makes to it show up in this
     * entity.
     */
    private ArrayList<AnswerEntity> answerEntities;

    public ArrayList<AnswerEntity> getAnswerEntities() {
        return answerEntities;
    }

    public void setAnswerEntities(ArrayList<AnswerEntity> answerEntities) {
        this.answerEntities = answerEntities;
    }
}
