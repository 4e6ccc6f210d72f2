/*
 * Runs the "my answers" list of the user's own posts. Loading and deleting go through
 * MyAnswerModel.handleNetWork with the action packed as "getData@N" or "delData@N". onCorrectToken
 * splits that string on "@" to choose the model call and its argument. Paging uses the post id of
 * the last loaded entry as the cursor. A tapped item opens only if its status is 0, and other
 * presenter methods pass refresh, popup and error-layout calls on to the view.
 */
package com.cyroto.shiqi.user.presenter;

import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.adapter.MyAnswerAdapter;
import com.cyroto.shiqi.user.model.MyAnswerModel;
import com.cyroto.shiqi.user.view.IMyAnswerView;
import com.cyroto.shiqi.util.ToastUtil;

/**
 * Description：我的问答
 */

public class MyAnswerPresenter implements IPresenter {
    private IMyAnswerView iMyAnswerView;

    private MyAnswerModel myAnswerModel;

    public MyAnswerPresenter(IMyAnswerView iMyAnswerView) {
        this.iMyAnswerView = iMyAnswerView;
        this.myAnswerModel = new MyAnswerModel();
    }

    public void doStartRefreshing() {
        iMyAnswerView.startRefreshingAnimation();
    }

    public void doStopRefreshing() {
        iMyAnswerView.stopRefreshingAnimation();
    }

    public void doDataChangeNotify() {
        iMyAnswerView.doDataChangeNotify();
    }

    public MyAnswerAdapter getMyAnswerAdapter() {
        MyAnswerAdapter adapter = new MyAnswerAdapter(iMyAnswerView.getContext(), myAnswerModel.getAnswerEntities(),this.myAnswerModel.getWidth());
        return adapter;
    }

    public void doLoadMore(int newState) {
        // Example: 15 items with last visible position 14 and newState 0 trigger a load, as long
        // as the list is non-empty and not refreshing. The cursor is the last entry's
        // getForumPostId, and setRefreshing(true) stops repeat loads until the view resets it.
        if (newState == 0 && myAnswerModel.getLastVisibleItem() + 1 == iMyAnswerView.getAdapterItemCount()) {
            if (myAnswerModel.getAnswerEntities().size() > 0) {
                if(!iMyAnswerView.isRefreshing()){
                    iMyAnswerView.setRefreshing(true);
                    getUserForumsData(myAnswerModel.getAnswerEntities().get(myAnswerModel.getAnswerEntities().size() - 1).getForumPostId());
                }
            }
        }
    }

    public void setLastVisibleItem(int lastVisibleItemPosition) {
        this.myAnswerModel.setLastVisibleItem(lastVisibleItemPosition);
    }

    public void getUserForumsData(int maxValue) {
        // For example, maxValue 88 becomes "getData@88".
        this.myAnswerModel.handleNetWork(String.valueOf("getData" + "@" + maxValue), this, true);
    }


    public void deleteUserForums(int pos) {
        // The popup closes right away, whatever the deletion's outcome.
        this.myAnswerModel.handleNetWork(String.valueOf("delData"+"@"+pos),this,true);
        dismissPopWindow();
    }


    public void dismissPopWindow() {
        iMyAnswerView.dismissPopWindow();
    }

    public void onFailedGetBlessId(int pos) {

    }

    public void init() {
        myAnswerModel.init();
    }

    public void handleOnItemClick(int pos) {
        AnswerEntity entity =  myAnswerModel.getAnswerEntities().get(pos);
        // Only an entity with status 0 opens. A null entity or any other status shows the "post no
        // longer exists" toast.
        if(entity!=null&&entity.getStatus()==0){
            iMyAnswerView.goForumInfoActivity(entity);
        }else{
            ToastUtil.showToast("该帖子已不存在");
        }
    }


    @Override
    public void onSucceedGetToken(String token, IPresenter iPresenter, String type) {
        myAnswerModel.doSucceedGetToken(token,iPresenter,type);
    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {

    }

    @Override
    public void onCorrectToken(String token, String type) {
        if(type.contains("getData")){
            // The value after "@" is parsed back with Integer.valueOf, so "getData@88" loads from
            // cursor 88.
            myAnswerModel.getUserForumsData(Integer.valueOf(type.split("@")[1]),this,token,true);
        }else if(type.contains("delData")){
            myAnswerModel.delUserForumsData(this,token,true,Integer.valueOf(type.split("@")[1]));
        }
    }

    @Override
    public void reLogin() {
        iMyAnswerView.reLogin();
    }

    public void onFailedNetWork() {
        iMyAnswerView.showErrorLayout();
    }

    public void onSucceedNetWork() {
        iMyAnswerView.hideErrorLayout();
    }
}
