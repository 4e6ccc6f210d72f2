/*
 * Plain holder for one IndexAnswerEntity; the empty constructor leaves it null until
 * setIndexAnswerEntity is called.
 */
package com.cyroto.shiqi.forum.answer.model;

import com.cyroto.shiqi.forum.answer.entity.IndexAnswerEntity;

public class AnswerTrendModel {
    private IndexAnswerEntity indexAnswerEntity;

    public AnswerTrendModel() {

    }

    public IndexAnswerEntity getIndexAnswerEntity() {
        return indexAnswerEntity;
    }

    public void setIndexAnswerEntity(IndexAnswerEntity indexAnswerEntity) {
        this.indexAnswerEntity = indexAnswerEntity;
    }
}
