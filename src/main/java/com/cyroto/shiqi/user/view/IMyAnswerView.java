/*
 * Contract for a refreshable list of the user's answers as AnswerEntity items. It offers
 * swipe-refresh state and animation, the adapter item count, error layout toggling, a whole-list
 * redraw, pop-up dismissal and opening a chosen answer's forum detail.
 */
package com.cyroto.shiqi.user.view;

import android.content.Context;

import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.view.IView;

public interface IMyAnswerView extends IView{
    void setRefreshing(boolean refreshing);

    boolean isRefreshing();

    int getAdapterItemCount();

    //加载失败
    void showErrorLayout();

    //隐藏加载失败界面
    void hideErrorLayout();

    //数据变动，刷新
    void doDataChangeNotify();

    //数据加载...
    void startRefreshingAnimation();

    //取消数据加载提示
    void stopRefreshingAnimation();

    //跳转到话题详情
    void goForumInfoActivity(AnswerEntity answerEntity);

    Context getContext();

    void dismissPopWindow();
}
