/*
 * The contract the forum index screen exposes to a presenter. It covers opening a blessing's info
 * page and moving the main and answer pagers and the indicator. It also covers reading the list's
 * item count, first visible position and refresh state, and supplying the official image view with
 * its default drawable. Per-position hooks reflect a blessing being added or removed.
 */
package com.cyroto.shiqi.forum.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.view.IView;

public interface IForumIndexView extends IView {
    FragmentManager getChildFragmentManagerMethod();

    void goPlusInfoActivity(JiaChiEntity jiaChiEntity);

    int getRecycleCount();

    int getFirstVisibilityPosition();

    void showIndicatorByPos(int id);

    void setViewPagerCurrentItem(int item, boolean b);

    void setRefreshLayoutRefreshing(boolean isRefreshing);

    void notifyDataSetChanged();

    void setErrorLayoutVisibility(int which);

    ImageView getOfficialImageView();

    Drawable getDefaultDrawable();

    Context getActivityView();

    void setViewPager(boolean b);

    void setAnswerViewPagerCurrentItem(int position);

    void setAnswerViewPager(boolean b);

    void handleAddGoodBless( int pos, boolean isGoodBless);

    void handleDelGoodBless(int pos, boolean isGoodBless);

    void handleTimeTask();

    boolean getRefreshState();
}
