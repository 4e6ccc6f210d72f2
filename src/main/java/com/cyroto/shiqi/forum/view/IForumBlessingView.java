/*
 * The contract a blessing-forum screen implements so a presenter can read and move its pager and
 * open the publish screen. It also lets the presenter update the title, refresh indicator, error
 * layout, popup, fab background and overlay, and reach the context and child fragment manager.
 * Data changes are pushed to the inner fragments and the adapter through their own notify calls.
 */
package com.cyroto.shiqi.forum.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.view.IView;

import java.io.Serializable;

public interface IForumBlessingView extends IView {
    int getViewPagerCurrentItem();

    void setViewpagerCurrentItem(int item);

    void goPublishJiaChiActivity(int which, Serializable content);

    void setTitleViewText(String category);

    void setRefreshLayoutRefreshing(boolean isShow);

    void setErrorLayoutVisibility(int visibility);

    Context getActivityView();

    void showPopinWindow(BlessingCategories blessingCategories);

    /**
     * 通知fragment 根据当前的currentitem获取数据
     */
    void notifyInnerRefreshData();


    void showFabBackground(int which);

    FragmentManager getChildFragmentManagerMethod();

    void notifyAdapterDataChange();

    void setZhezhaoVisibility(int which);

    void handleRefreshLayoutOnSucceed();
}
