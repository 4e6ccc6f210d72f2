/*
 * Keeps a SearchResultEntity in a SearchResultModel, builds the result list adapter from it, and
 * opens the info screen for a tapped answer. setSearchResultToModel must run before
 * getSearchRecycleAdapter or handleItemClick, which both read the stored entity.
 */
package com.cyroto.shiqi.forum.answer.presenter;

import com.cyroto.shiqi.forum.answer.adapter.SearchResultRecyclerViewAdapter;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.entity.SearchResultEntity;
import com.cyroto.shiqi.forum.answer.model.SearchResultModel;
import com.cyroto.shiqi.forum.answer.view.ISearchResultView;

public class SearchResultPresenter {
    ISearchResultView iSearchResultView;
    SearchResultModel searchResultModel;

    public SearchResultPresenter(ISearchResultView iSearchResultView) {
        this.iSearchResultView = iSearchResultView;

        searchResultModel = new SearchResultModel();
    }

    public void setSearchResultToModel(SearchResultEntity searchResultEntity) {
        searchResultModel.setSearchResultEntity(searchResultEntity);
    }

    public SearchResultRecyclerViewAdapter getSearchRecycleAdapter() {
        // The adapter gets the whole stored entity, not just its answer list.
        return new SearchResultRecyclerViewAdapter(iSearchResultView.getViewContext()
                , searchResultModel.getSearchResultEntity());
    }

    public void showDataToListView() {

    }

    public void handleItemClick(int pos) {
        // pos indexes the stored entity's answer list and must be in range.
        iSearchResultView.startToInfoActivity(searchResultModel.getSearchResultEntity().getAnswerEntities().get(pos));
    }
}
