/*
 * Contract for a refreshable list of favorite forum entries. A caller can set and read the
 * swipe-refresh state, start and stop its animation, check the adapter item count, toggle an error
 * layout, request a redraw after data changes, dismiss a pop-up and open an entry's detail screen.
 */
package com.cyroto.shiqi.user.view;

import android.content.Context;

import com.cyroto.shiqi.forum.answer.entity.FavoritesForumEntity;
import com.cyroto.shiqi.view.IView;

public interface IFavoritesForumView extends IView{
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
    void goForumInfoActivity(FavoritesForumEntity answerEntity);

    Context getContext();

    void dismissPopWindow();
}
