/*
 * Contract for a results page that opens a chosen answer's info page.
 */
package com.cyroto.shiqi.forum.answer.view;

import android.content.Context;

import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;

public interface ISearchResultView {

    void startToInfoActivity(AnswerEntity answerEntity);

    Context getViewContext();

}
