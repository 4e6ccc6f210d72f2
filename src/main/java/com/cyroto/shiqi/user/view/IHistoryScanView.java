/*
 * Contract for a refreshable browsing-history list of AnswerEntity items: refresh state and
 * animation, adapter item count, error layout toggling, data-change redraw, pop-up dismissal and
 * opening an item's detail screen.
 */
package com.cyroto.shiqi.user.view;

import android.content.Context;

import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.view.IView;

public interface IHistoryScanView extends IView{
    void setRefreshing(boolean refreshing);

    boolean isRefreshing();

    int getAdapterItemCount();

    void showErrorLayout();

    void hideErrorLayout();

    void doDataChangeNotify();

    void startRefreshingAnimation();

    void stopRefreshingAnimation();

    void goForumInfoActivity(AnswerEntity answerEntity);

    Context getContext();

    void dismissPopWindow();
}
