/*
 * Presents the paged list of official entries by pairing the view with a ForumOfficialModel that
 * this presenter creates and owns. The view reports scroll state, last visible position and taps,
 * and this presenter passes paging and hide state to the model. Refresh, error-layout and
 * data-change calls go back to the view. Page requests go out through the model's handleNetWork
 * with a key of the form Official@page@size, the same form onCorrectToken parses back into a page
 * number and page size before asking the model for that page.
 */
package com.cyroto.shiqi.forum.presenter;

import android.support.v7.widget.RecyclerView;

import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.forum.model.ForumOfficialModel;
import com.cyroto.shiqi.forum.official.adapter.OfficialRecyclerViewAdapter;
import com.cyroto.shiqi.forum.view.IForumOfficialView;
import com.cyroto.shiqi.presenter.IPresenter;

public class ForumOfficialPresenter implements IPresenter {

    private IForumOfficialView iForumOfficialView;

    private ForumOfficialModel forumOfficialModel;
    /**
     * The model is created here rather than injected, so each presenter keeps its own page count
     * and last visible item.
     */
    public ForumOfficialPresenter(IForumOfficialView iForumOfficialView) {
        this.iForumOfficialView = iForumOfficialView;
        forumOfficialModel = new ForumOfficialModel();
    }

    public void init() {
        forumOfficialModel.init();
    }

    @Override
    public void onSucceedGetToken(String token, IPresenter iPresenter, String url) {

    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {

    }

    @Override
    public void onCorrectToken(String token,String url) {
        // Only keys in the Official@page@size form are handled. For example, Official@3@10 splits
        // into Official, 3 and 10, which requests page 3 with 10 items.
        if (url.contains("Official@")) {
            forumOfficialModel.getOfficialBlessingsData(token,this,Integer.valueOf(url.split("@")[1]),Integer.valueOf(url.split("@")[2]));
        }
    }

    @Override
    public void reLogin() {

    }

    public void setHide(boolean isHide) {
        forumOfficialModel.setHide(isHide);
    }

    public OfficialRecyclerViewAdapter getRecyclerViewAdapter() {
     // Builds a new adapter on each call, over the view's context and the entity list the model
     // returns at that moment.
     return new OfficialRecyclerViewAdapter(iForumOfficialView.getActivityView(), forumOfficialModel.getOfficialEntities());

    }

    public void handleRecyclerItemClick(int position) {
        // The position indexes the model's entity list directly, so it must lie within that list's
        // range.
        iForumOfficialView.goOfficialInfoActivity(forumOfficialModel.getOfficialEntities().get(position));
    }

    public void setRefreshLayoutRefreshing(boolean refreshing) {
        iForumOfficialView.setRefreshLayoutRefreshing(refreshing);
    }


    public void setErrorLayoutVisibility(int which) {
        iForumOfficialView.setErrorLayoutVisibility(which);
    }

    public void notifyDataSetChanged() {
        iForumOfficialView.notifyDataSetChanged();
    }

    public void getOfficialBlessingsData(int pageCount, int pageSize) {
        forumOfficialModel.handleNetWork(String.valueOf("Official@" + pageCount + "@" + pageSize),this,false);
    }


    public void handleRecyclerScrollChanged(int state) {
        // More data loads only after scrolling stops and the last visible index is the final item.
        // With 20 items and a last visible index of 19, 19 + 1 == 20, so the indicator is shown,
        // the page count goes up, and that page is requested with a fixed size of 10.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
                if (forumOfficialModel.getLastVisibleItem() + 1 == iForumOfficialView.getRecycleCount()) {
                    iForumOfficialView.setRefreshLayoutRefreshing(true);
                    forumOfficialModel.plusPageCount();
                    getOfficialBlessingsData(forumOfficialModel.getPageCount(),10);
                }
        }
    }

    public void initPageCount() {
        forumOfficialModel.initPageCount();
    }

    /**
     * This value must be kept current, because handleRecyclerScrollChanged compares it with the
     * view's item count.
     */
    public void setLastVisibleItem(int lastVisibleItem) {
        forumOfficialModel.setLastVisibleItem(lastVisibleItem);
    }
}
