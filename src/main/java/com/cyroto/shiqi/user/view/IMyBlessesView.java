/*
 * Contract for a refreshable list of joined blessings. It covers swipe-refresh state and
 * animations, the adapter item count, error layout toggling, a whole-list change notice and a
 * single-item removal notice with optional animation. A pop-up can be shown for a given position
 * and dismissed again. Tapped items open either a blessing detail screen or an official activity
 * detail screen, depending on which entity type is passed.
 */
package com.cyroto.shiqi.user.view;

import android.content.Context;

import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.forum.entity.UserJoinBlessEntity;
import com.cyroto.shiqi.view.IView;

/**
 * View for joined blessings.
 */
public interface IMyBlessesView extends IView {
    //刷新SwipeRefreshLayout
    void setRefreshing(boolean isRefreshing);

    //SwipeRefreshLayout是否在刷新
    boolean isRefreshing();

    //获取Recycle的Adatar的条目数
    int getAdapterItemCount();

    //数据加载失败
    void showErrorLayout();

    //数据加载完成
    void hideErrorLayout();

    //数据发送发生变化，刷新
    void doDataChangeNotify();

    //count：减减
    void notifyAdapterSubOne(int position, boolean isWithAnim);

    //显示PopuWindow
    void showPopWindow(int position);

    //加载数据中
    void startRefreshingAnimation();

    /**
     * Pairs with startRefreshingAnimation to end the loading indicator.
     */
    void stopRefreshingAnimation();

    Context getContext();

    //跳转到加持详情
    void goPlusInfoActivity(UserJoinBlessEntity userJoinBlessEntity);

    //跳转活动详情
    void goOfficialInfoActivity(OfficialEntity officialEntity);

    //消失PopuWindow
    void dismissPopWindow();
}
