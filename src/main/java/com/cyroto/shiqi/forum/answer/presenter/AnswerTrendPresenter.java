/*
 * Fills a four-slot trend block from the IndexAnswerEntity kept in an AnswerTrendModel.
 * setEntityToModel must run before setViewData or handleLayoutClick, since both read the entity
 * back from the model. setViewData writes one title per stored answer and hides the image views of
 * the unused slots, and handleLayoutClick maps a 1-based slot number to an answer and opens its
 * info screen.
 */
package com.cyroto.shiqi.forum.answer.presenter;

import android.view.View;

import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.entity.IndexAnswerEntity;
import com.cyroto.shiqi.forum.answer.model.AnswerTrendModel;
import com.cyroto.shiqi.forum.answer.view.IAnswerTrendView;

public class AnswerTrendPresenter {
    IAnswerTrendView iAnswerTrendView;
    AnswerTrendModel answerTrendModel;

    public AnswerTrendPresenter(IAnswerTrendView iAnswerTrendView) {
        this.iAnswerTrendView = iAnswerTrendView;

        answerTrendModel = new AnswerTrendModel();
    }

    public void init() {
    }

    public void setEntityToModel(IndexAnswerEntity indexAnswerEntity) {
        answerTrendModel.setIndexAnswerEntity(indexAnswerEntity);
    }

    public void setViewData() {
        IndexAnswerEntity indexAnswerEntity = answerTrendModel.getIndexAnswerEntity();

        // Only sizes 0 to 4 are handled; a larger list matches no case, so no title is set and no
        // image is hidden.
        switch (indexAnswerEntity.getAnswerEntities().size()) {
            case 0:
                // With no answers all four images are hidden and no title is written.
                iAnswerTrendView.setImageOneVisibility(View.GONE);
                iAnswerTrendView.setImageTwoVisibility(View.GONE);
                iAnswerTrendView.setImageThreeVisibility(View.GONE);
                iAnswerTrendView.setImageFourVisibility(View.GONE);
                break;

            case 1:
                // Each case writes titles for the first n answers and hides images n+1 to 4; for
                // size 2, titles one and two are set and images three and four are hidden.
                iAnswerTrendView.setQuestionOneTitle(indexAnswerEntity.getAnswerEntities().get(0).getSubject());
                iAnswerTrendView.setImageTwoVisibility(View.GONE);
                iAnswerTrendView.setImageThreeVisibility(View.GONE);
                iAnswerTrendView.setImageFourVisibility(View.GONE);
                break;

            case 2:
                iAnswerTrendView.setQuestionOneTitle(indexAnswerEntity.getAnswerEntities().get(0).getSubject());
                iAnswerTrendView.setQuestionTwoTitle(indexAnswerEntity.getAnswerEntities().get(1).getSubject());
                iAnswerTrendView.setImageThreeVisibility(View.GONE);
                iAnswerTrendView.setImageFourVisibility(View.GONE);
                break;

            case 3:
                // Slots that are in use are never set visible here; only unused ones are changed.
                iAnswerTrendView.setQuestionOneTitle(indexAnswerEntity.getAnswerEntities().get(0).getSubject());
                iAnswerTrendView.setQuestionTwoTitle(indexAnswerEntity.getAnswerEntities().get(1).getSubject());
                iAnswerTrendView.setQuestionThreeTitle(indexAnswerEntity.getAnswerEntities().get(2).getSubject());
                iAnswerTrendView.setImageFourVisibility(View.GONE);
                break;

            case 4:
                iAnswerTrendView.setQuestionOneTitle(indexAnswerEntity.getAnswerEntities().get(0).getSubject());
                iAnswerTrendView.setQuestionTwoTitle(indexAnswerEntity.getAnswerEntities().get(1).getSubject());
                iAnswerTrendView.setQuestionThreeTitle(indexAnswerEntity.getAnswerEntities().get(2).getSubject());
                iAnswerTrendView.setQuestionFourTitle(indexAnswerEntity.getAnswerEntities().get(3).getSubject());
                break;
        }
    }

    public void handleLayoutClick(int position) {
        IndexAnswerEntity indexAnswerEntity = answerTrendModel.getIndexAnswerEntity();

        // position is 1-based: for a list of 2, positions 1 and 2 open entries 0 and 1, and
        // position 3 is ignored.
        if (indexAnswerEntity.getAnswerEntities().size() >= position) {
            iAnswerTrendView.intentToInfoActivity(indexAnswerEntity.getAnswerEntities().get(position - 1));
        }
    }
}
