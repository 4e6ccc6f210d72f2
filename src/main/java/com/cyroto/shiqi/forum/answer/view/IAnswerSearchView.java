/*
 * Contract for a search page that toggles its history layout, shows a loading dialog, refreshes
 * its adapter and opens a result page.
 */
package com.cyroto.shiqi.forum.answer.view;

import android.content.Context;

import com.cyroto.shiqi.forum.answer.entity.SearchResultEntity;

public interface IAnswerSearchView  {

    void showHistoryLayout();

    void hideHistoryLayout();

    void showLoadingDialog();

    void hideLoadingDialog();

    void startToResultActivity(SearchResultEntity searchResultEntity);

    void notifyAdapterDataChange();

    Context getViewContext();

}
