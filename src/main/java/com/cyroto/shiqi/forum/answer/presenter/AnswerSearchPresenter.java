/*
 * Links a search screen to an AnswerSearchModel that holds the list of past queries shown in the
 * history list. doSearch and history taps both go through getSearchAnswersData, and a confirmed
 * token reaches onCorrectToken, which passes its type string to searchAnswerData as the first
 * argument. The model receives this presenter for history deletion and for the show-history check,
 * and this presenter forwards results, adapter refreshes, history visibility and the loading
 * dialog to the view.
 */
package com.cyroto.shiqi.forum.answer.presenter;

import com.cyroto.shiqi.forum.answer.adapter.AnswerSearchRecyclerViewAdapter;
import com.cyroto.shiqi.forum.answer.entity.SearchResultEntity;
import com.cyroto.shiqi.forum.answer.model.AnswerSearchModel;
import com.cyroto.shiqi.forum.answer.view.IAnswerSearchView;
import com.cyroto.shiqi.presenter.IPresenter;

public class AnswerSearchPresenter implements IPresenter{
    IAnswerSearchView iAnswerSearchView;
    AnswerSearchModel answerSearchModel;

    public AnswerSearchPresenter(IAnswerSearchView iAnswerSearchView) {
        this.iAnswerSearchView = iAnswerSearchView;

        answerSearchModel = new AnswerSearchModel();
    }

    public void init() {
        answerSearchModel.init();
    }

    public void doSearch(String keyword) {
        answerSearchModel.getSearchAnswersData(keyword, this, false);
    }

    public AnswerSearchRecyclerViewAdapter getSearchRecycleAdapter() {
        // A new adapter is built from the model's query list, the same list that handleItemClick
        // indexes.
        return new AnswerSearchRecyclerViewAdapter(iAnswerSearchView.getViewContext()
                , answerSearchModel.getSearchQuestions());
    }

    public void handleItemClick(int pos) {
        // Tapping a history entry runs the search again with that stored query, so pos must be a
        // valid index into the list.
        doSearch(answerSearchModel.getSearchQuestions().get(pos));
    }

    public void putAnswerDataToActivity(SearchResultEntity searchResultEntity) {
        iAnswerSearchView.startToResultActivity(searchResultEntity);
    }

    public void handleDelBtnClick(int position) {
        // The model is given this presenter along with the position to remove.
        answerSearchModel.delItemByPos(position, this);
    }

    public void notifyAdapterData() {
        iAnswerSearchView.notifyAdapterDataChange();
    }

    public void handleAllDelClick() {
        answerSearchModel.delAllItem(this);
    }

    public void hideHistoryLayout() {
        iAnswerSearchView.hideHistoryLayout();
    }

    public void showHistoryLayout() {
        iAnswerSearchView.showHistoryLayout();
    }

    public void isShowHistoryLayout() {
        // The model makes the choice; showHistoryLayout and hideHistoryLayout are the presenter
        // methods that can carry it to the view.
        answerSearchModel.isShowHistoryLayout(this);
    }

    public void showLoadingDialog() {
        iAnswerSearchView.showLoadingDialog();
    }

    public void hideLoadingDialog() {
        iAnswerSearchView.hideLoadingDialog();
    }

    /**
     * Token success and failure need no handling here, and reLogin below is empty as well.
     */
    @Override
    public void onSucceedGetToken(String token, IPresenter presenter, String type) {

    }

    @Override
    public void onFailedGetToken(IPresenter presenter) {

    }

    @Override
    public void onCorrectToken(String token, String type) {
        answerSearchModel.searchAnswerData(type, this, token, true);
    }

    @Override
    public void reLogin() {

    }
}
