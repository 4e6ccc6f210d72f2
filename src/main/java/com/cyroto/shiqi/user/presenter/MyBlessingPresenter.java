/*
 * Drives a list screen of JiaChi entities in the same request-string style as the other list
 * presenters. Actions become "add@<pos>", "delete@<pos>" or "user@<max>@<size>" and go to the
 * model's handleNetWork with this presenter. The token callbacks split those strings on '@' and
 * turn them back into model calls. The model holds the entity list and the last visible position,
 * and the adapter is built from that list. The on* result methods look up the entity at a list
 * position and report its blessing id to the view.
 */
package com.cyroto.shiqi.user.presenter;

import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.adapter.MyBlessingRecyclerViewAdapter;
import com.cyroto.shiqi.user.model.MyBlessingModel;
import com.cyroto.shiqi.user.view.IMyBlessingView;

public class MyBlessingPresenter implements IPresenter {

    private IMyBlessingView iMyBlessingView;
    private MyBlessingModel myBlessingModel;

    public MyBlessingPresenter(IMyBlessingView iMyBlessingView) {
        this.iMyBlessingView = iMyBlessingView;
        myBlessingModel = new MyBlessingModel();
    }

    public void init() {
        myBlessingModel.init();
    }


    /**
     * Uses the same encoding that onCorrectToken decodes, so max 120 with size 10 becomes
     * "user@120@10".
     */
    public void getUserBlessingsData(int maxValue, int fenYeSize) {
        String type = "user@" + maxValue + "@" + fenYeSize;
        myBlessingModel.handleNetWork(String.valueOf(type), this, false);
    }

    public MyBlessingRecyclerViewAdapter getMyBlessedRecyclerViewAdapter() {
        return new MyBlessingRecyclerViewAdapter(iMyBlessingView.getContext(),
                myBlessingModel.getJiaChiEntities(), myBlessingModel.getWidth());
    }

    public void doDataChangeNotify() {
        iMyBlessingView.doDataChangeNotify();
    }

    public void doStartRefreshing() {
        iMyBlessingView.startRefreshingAnimation();
    }

    public void doStopRefreshing() {
        iMyBlessingView.stopRefreshingAnimation();
    }

    /**
     * pos must index the model's list; otherwise get throws IndexOutOfBoundsException.
     */
    public void handleOnItemClick(int pos) {
        iMyBlessingView.goPlusInfoActivity(myBlessingModel.getJiaChiEntities().get(pos));
    }

    /**
     * This method and onSucceedGetBlessId report the blessing id at position through
     * notifyAdapterSubOne with a failure or success flag. onSucceedAddBless and onFailedAddBless
     * do the same through notifyAdapterAddOne.
     */
    public void onFailedGetBlessId(int position) {
        iMyBlessingView.notifyAdapterSubOne(myBlessingModel.getJiaChiEntities().get(position).getBlessingId(), false);
    }

    public void onSucceedGetBlessId(int position) {
        iMyBlessingView.notifyAdapterSubOne(myBlessingModel.getJiaChiEntities().get(position).getBlessingId(), true);
    }

    /**
     * Queues an add for the entity at pos as "add@<pos>" with the true flag.
     */
    public void handleGoodCountClick(int pos, int witch) {
        String type = "add@" + pos;
        myBlessingModel.handleNetWork(String.valueOf(type), this, true);
    }

    /**
     * Uses the same four-part gate as the other list screens, with the refreshing flag set before
     * the request. Here the cursor is the last entity's blessing id, sent with a page size of 10.
     */
    public void doLoadMore(int newState) {
        // 0 is the idle scroll state
        if (newState == 0
                && myBlessingModel.getLastVisibleItem() + 1 == iMyBlessingView.getAdapterItemCount()
                && myBlessingModel.getJiaChiEntities().size() > 0
                && !iMyBlessingView.isRefreshing()) {
            iMyBlessingView.setRefreshing(true);
            int index = myBlessingModel.getJiaChiEntities().size() - 1;
            int blessId = myBlessingModel.getJiaChiEntities().get(index).getBlessingId();
            getUserBlessingsData(blessId, 10);
        }
    }

    public void onSucceedAddBless(int position) {
        iMyBlessingView.notifyAdapterAddOne(myBlessingModel.getJiaChiEntities().get(position).getBlessingId(), true);
    }

    public void onFailedAddBless(int position) {
        iMyBlessingView.notifyAdapterAddOne(myBlessingModel.getJiaChiEntities().get(position).getBlessingId(), false);
    }

    public void setLastVisibleItem(int lastVisibleItem) {
        myBlessingModel.setLastVisibleItem(lastVisibleItem);
    }


    /**
     * Queues "delete@<position>", and the position is decoded again in onCorrectToken or
     * onSucceedGetToken.
     */
    public void deleteUserBlessing(int position) {
        String type = "delete@" + position;
        myBlessingModel.handleNetWork(String.valueOf(type), this, true);
    }

    public void saveOptions() {
        myBlessingModel.saveOptions(this);
    }

    /**
     * Acts only when the requester is a MyBlessingPresenter, and handles only the add and delete
     * forms. The position after '@' goes to the model together with the requester cast back; a
     * "user@" string does nothing on this path.
     */
    @Override
    public void onSucceedGetToken(String token, IPresenter iPresenter, String s) {
        if (iPresenter instanceof MyBlessingPresenter) {
            if (s.contains("add@")) {
                myBlessingModel.addGoodBless(token, Integer.valueOf(s.split("@")[1]), (MyBlessingPresenter) iPresenter);
            } else if (s.contains("delete@")) {
                myBlessingModel.deleteUserBlessing(Integer.valueOf(s.split("@")[1]), (MyBlessingPresenter) iPresenter, token, true);
            }
        }
    }

    public void onFailedNetWork() {
        iMyBlessingView.showErrorLayout();
    }

    public void onSucceedNetWork() {
        iMyBlessingView.hideErrorLayout();
    }


    @Override
    public void onFailedGetToken(IPresenter i) {

    }

    @Override
    public void onCorrectToken(String token, String type) {
        // type is "add@<pos>", "delete@<pos>" or "user@<max>@<size>"
        if (type.contains("add@")) {
            // "add@3" splits to position 3. Each form has its own prefix, so the order of these
            // checks does not change the result.
            myBlessingModel.addGoodBless(token, Integer.valueOf(type.split("@")[1]), this);
        } else if (type.contains("delete@")) {
            myBlessingModel.deleteUserBlessing(Integer.valueOf(type.split("@")[1]), this, token, true);
        } else if (type.contains("user@")) {
            int maxValue = Integer.valueOf(type.split("@")[1]);
            int fenYeSize = Integer.valueOf(type.split("@")[2]);
            myBlessingModel.getUserBlessingsData(token, maxValue, fenYeSize, this);
        }
    }

    @Override
    public void reLogin() {
        iMyBlessingView.reLogin();
    }
}
