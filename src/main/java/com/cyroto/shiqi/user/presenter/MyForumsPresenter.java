/*
 * Presents the user's own forum posts: it loads pages, deletes posts and opens a post's detail.
 * Requests are encoded as "getData@<max>" or "delData@<id>" and sent to the model's handleNetWork.
 * When a token is ready, onCorrectToken splits the string and calls the matching model method,
 * while onSucceedGetToken hands the whole case to the model. The post list and last visible
 * position live in the model, and the adapter is built from that list.
 */
package com.cyroto.shiqi.user.presenter;

import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.adapter.MyForumsAdapter;
import com.cyroto.shiqi.user.model.MyForumsModel;
import com.cyroto.shiqi.user.view.IMyForumsView;

public class MyForumsPresenter implements IPresenter {


    private IMyForumsView iMyForumsView;
    private MyForumsModel myForumsModel;

    public MyForumsPresenter(IMyForumsView iMyForumsView) {
        this.iMyForumsView = iMyForumsView;
        myForumsModel = new MyForumsModel();
    }


    public void init() {
        myForumsModel.init();
    }

    public void doStartRefreshing() {
        iMyForumsView.startRefreshingAnimation();
    }

    public void doStopRefreshing() {
        iMyForumsView.stopRefreshingAnimation();
    }

    public void doDataChangeNotify() {
        iMyForumsView.doDataChangeNotify();
    }

    /**
     * A last post id of 88 becomes "getData@88", sent with the true flag.
     */
    public void getUserForumsData(int maxValue) {
        myForumsModel.handleNetWork(String.valueOf("getData@" + maxValue), this, true);
    }

    public MyForumsAdapter getMyForumsAdapter() {
        return new MyForumsAdapter(iMyForumsView.getContext(),
                myForumsModel.getMyForumEntities(), myForumsModel.getWidth());
    }

    /**
     * Closes the popup right after queuing the delete, before any result arrives.
     */
    public void deleteUserForums(int forumId) {
        myForumsModel.handleNetWork(String.valueOf("delData@" + forumId), this, true);
        dismissPopWindow();
    }

    /**
     * Uses the same load-more gate as the blessing lists. The last post's forum post id is the
     * cursor for the next page, and no page size is sent from here.
     */
    public void doLoadMore(int newState) {
        // 0 is the idle scroll state
        if (newState == 0
                && myForumsModel.getLastVisibleItem() + 1 == iMyForumsView.getAdapterItemCount()
                && myForumsModel.getMyForumEntities().size() > 0
                && !iMyForumsView.isRefreshing()) {
            iMyForumsView.setRefreshing(true);
            getUserForumsData(myForumsModel.getMyForumEntities().get(
                    myForumsModel.getMyForumEntities().size() - 1).getForumPostId());
        }
    }

    public void dismissPopWindow() {
        iMyForumsView.dismissPopWindow();
    }

    public void setLastVisibleItem(int lastVisibleItemPosition) {
        myForumsModel.setLastVisibleItem(lastVisibleItemPosition);
    }

    public void handleOnItemClick(int pos) {
        iMyForumsView.goForumInfoActivity(myForumsModel.getMyForumEntities().get(pos));
    }

    public void onFailedNetWork() {
        iMyForumsView.showErrorLayout();
    }

    public void onSucceedNetWork() {
        iMyForumsView.hideErrorLayout();
    }

    @Override
    public void onSucceedGetToken(String token, IPresenter i, String s) {
        myForumsModel.doSucceedGetToken(token, i, s);
    }

    @Override
    public void onFailedGetToken(IPresenter i) {

    }

    @Override
    public void onCorrectToken(String token, String type) {
        // type is "getData@<max>" or "delData@<id>"
        if (type.contains("getData")) {
            // "getData@88" splits to 88. The delete call takes the id as its last argument, after
            // the token and the flag.
            myForumsModel.getUserForumsData(Integer.valueOf(type.split("@")[1]), this, token, true);
        } else if (type.contains("delData")) {
            myForumsModel.delUserForumsData(this, token, true, Integer.valueOf(type.split("@")[1]));
        }
    }

    @Override
    public void reLogin() {
        iMyForumsView.reLogin();
    }

    /**
     * Refreshing on resume is left to the model, which gets this presenter for its callbacks.
     */
    public void handleOnResume() {
        myForumsModel.handleOnResumeRefresh(this);
    }
}
