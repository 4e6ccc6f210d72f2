/*
 * Contract for a refreshable list of blessing entries. It covers swipe-refresh state and
 * animations, the adapter item count and error layout toggling. Beyond a whole-list change notice,
 * it can report one item added or removed at a position, with or without animation. A tapped entry
 * opens its blessing detail screen.
 */
package com.cyroto.shiqi.user.view;

import android.content.Context;

import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.view.IView;

public interface IMyBlessingView extends IView{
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

    //count：加加
    void notifyAdapterAddOne(int position, boolean isWithAnim);

    //count：减减
    void notifyAdapterSubOne(int position, boolean isWithAnim);

    //加载数据中
    void startRefreshingAnimation();

    void stopRefreshingAnimation();

    Context getContext();

    //跳转到加持详情
    void goPlusInfoActivity(JiaChiEntity jiaChiEntity);
}
