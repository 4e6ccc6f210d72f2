/*
 * The callbacks ForumOfficialPresenter uses on the official list screen; that presenter calls
 * every method declared here.
 */
package com.cyroto.shiqi.forum.view;

import android.content.Context;

import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.view.IView;

public interface IForumOfficialView extends IView {
    Context getActivityView();

    void goOfficialInfoActivity(OfficialEntity officialEntity);

    void setRefreshLayoutRefreshing(boolean isRefreshing);

    int getRecycleCount();

    void setErrorLayoutVisibility(int which);

    void notifyDataSetChanged();
}
