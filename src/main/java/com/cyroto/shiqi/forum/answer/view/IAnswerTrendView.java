/*
 * Contract for a view with four fixed question slots, each with a title setter and an image
 * visibility setter, plus a jump to an answer's info page.
 */
package com.cyroto.shiqi.forum.answer.view;

import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;

public interface IAnswerTrendView{


    void intentToInfoActivity(AnswerEntity answer);

    void setQuestionOneTitle(String title);

    void setQuestionTwoTitle(String title);

    void setQuestionThreeTitle(String title);

    void setQuestionFourTitle(String title);

    void setImageOneVisibility(int visibility);

    void setImageTwoVisibility(int visibility);

    void setImageThreeVisibility(int visibility);

    void setImageFourVisibility(int visibility);

}
