/*
 * Mediates between the blessings list screen and its model. Clicks and scroll events become
 * request strings such as "user@<max>@<size>", "official" or "delete@<pos>". These strings go to
 * the model's handleNetWork along with this presenter. Once a token is ready, onCorrectToken
 * receives the same string, splits it on '@' and picks the matching model request. The user
 * entries and official entries both live in the model, and the adapter built here is made from the
 * model's user list and width. Results return through the do* and on* methods, which only drive
 * the view.
 */
package com.cyroto.shiqi.user.presenter;

import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.forum.entity.UserJoinBlessEntity;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.adapter.MyBlessedRecyclerViewAdapter;
import com.cyroto.shiqi.user.model.MyBlessesModel;
import com.cyroto.shiqi.user.view.IMyBlessesView;
import com.cyroto.shiqi.util.ToastUtil;

public class MyBlessesPresenter implements IPresenter {


    private IMyBlessesView iMyBlessesView;
    private MyBlessesModel myBlessesModel;

    public MyBlessesPresenter(IMyBlessesView iMyBlessesView) {
        this.iMyBlessesView = iMyBlessesView;
        myBlessesModel = new MyBlessesModel();
    }

    public void init() {
        myBlessesModel.init();
    }

    /**
     * Packs both numbers into "user@<pageNum>@<size>", which onCorrectToken splits on '@' to
     * recover them. doLoadMore passes the last entry's bless id as the first number, so id 57 with
     * size 10 gives "user@57@10". The false flag is handed to handleNetWork unchanged.
     */
    public void getUserBlessingsData(int pageNum, int size) {
        String type = "user@" + pageNum + "@" + size;
        myBlessesModel.handleNetWork(String.valueOf(type), this, false);
    }

    public void doStartRefreshing() {
        iMyBlessesView.startRefreshingAnimation();
    }

    public void doStopRefreshing() {
        iMyBlessesView.stopRefreshingAnimation();
    }

    public void doDataChangeNotify() {
        iMyBlessesView.doDataChangeNotify();
    }

    /**
     * The official entries fetched here are what handleOnItemClick compares against to choose a
     * detail screen.
     */
    public void getOfficialData() {
        myBlessesModel.handleNetWork("official", this, false);
    }

    /**
     * Matches the clicked user entry against the official list by blessing id. A match opens the
     * official detail with the matching official entity; otherwise the plain detail opens with the
     * user entity. A position past the end of the user list does nothing. While the official list
     * is still empty, the user is asked to wait and the official data is requested again, so the
     * click itself has no further effect.
     */
    public void handleOnItemClick(int pos) {
        if (myBlessesModel.getOfficialEntities().size() > 0) {
            if (myBlessesModel.getUserJoinBlessEntities().size() > pos) {
                int blessingId = myBlessesModel.getUserJoinBlessEntities().get(pos).getBlessingId();
                boolean isOfficial = false;
                int officialPos = -1;
                // Linear scan in which the first official entry with the same blessing id wins.
                for (int i = 0; i < myBlessesModel.getOfficialEntities().size(); i++) {
                    if (blessingId == myBlessesModel.getOfficialEntities().get(i).getBlessingId()) {
                        isOfficial = true;
                        officialPos = i;
                        break;
                    }
                }
                if (isOfficial) {
                    iMyBlessesView.goOfficialInfoActivity(myBlessesModel.getOfficialEntities().get(officialPos));
                } else {
                    iMyBlessesView.goPlusInfoActivity(myBlessesModel.getUserJoinBlessEntities().get(pos));
                }
            }
        } else {
            ToastUtil.showToast("正在加载数据，请稍候");
            getOfficialData();
        }
    }

    public MyBlessedRecyclerViewAdapter getMyBlessedRecyclerViewAdapter() {
        return new MyBlessedRecyclerViewAdapter(iMyBlessesView.getContext(),
                myBlessesModel.getUserJoinBlessEntities(), myBlessesModel.getWidth());
    }

    public void handleGoodCountClick(int pos) {
        iMyBlessesView.showPopWindow(pos);
    }

    /**
     * Loads the next page only when all four conditions hold: scrolling has settled, the last
     * visible item is the adapter's last, the list is non-empty, and no refresh is running. For
     * example, 10 items with last visible index 9 gives 9 + 1 == 10. Setting refreshing before the
     * request makes a second idle event fail the isRefreshing check, so the same page is not asked
     * for twice.
     */
    public void doLoadMore(int newState) {
        // 0 is the idle scroll state
        if (newState == 0
                && myBlessesModel.getLastVisibleItem() + 1 == iMyBlessesView.getAdapterItemCount()
                && myBlessesModel.getUserJoinBlessEntities().size() > 0
                && !iMyBlessesView.isRefreshing()) {
            iMyBlessesView.setRefreshing(true);
            // The last entry's bless id is the cursor for the next page, which asks for 10
            // entries.
            int index = myBlessesModel.getUserJoinBlessEntities().size() - 1;
            int blessId = myBlessesModel.getUserJoinBlessEntities().get(index).getBlessId();
            getUserBlessingsData(blessId, 10);
        }
    }

    public void setLastVisibleItem(int lastVisibleItem) {
        myBlessesModel.setLastVisibleItem(lastVisibleItem);
    }

    /**
     * Queues "delete@<position>" with the true flag, then closes the popup at once without waiting
     * for the result.
     */
    public void delGoodBless(int position) {
        String type = "delete@" + position;
        myBlessesModel.handleNetWork(String.valueOf(type), this, true);
        dismissPopWindow();
    }

    public void deleteUserBlessing(int position) {

    }

    public void dismissPopWindow() {
        iMyBlessesView.dismissPopWindow();
    }

    /**
     * This method and onSucceedGetBlessId both look up the entry at position in the model's user
     * list. Each passes that entry's blessing id to the view, with false for failure and true for
     * success.
     */
    public void onFailedGetBlessId(int position) {
        iMyBlessesView.notifyAdapterSubOne(myBlessesModel.getUserJoinBlessEntities().get(position).getBlessingId(), false);
    }

    public void onSucceedGetBlessId(int position) {
        iMyBlessesView.notifyAdapterSubOne(myBlessesModel.getUserJoinBlessEntities().get(position).getBlessingId(), true);
    }

    public void saveBlessId() {
        myBlessesModel.saveBlessId(this);
    }

    @Override
    public void onSucceedGetToken(String token, IPresenter iPresenter, String s) {

    }

    /**
     * Network failure shows the error layout, and onSucceedNetWork hides it again.
     */
    public void onFailedNetWork() {
        iMyBlessesView.showErrorLayout();
    }

    public void onSucceedNetWork() {
        iMyBlessesView.hideErrorLayout();
    }

    @Override
    public void onFailedGetToken(IPresenter i) {

    }

    /**
     * Runs once a usable token exists for a queued request, and the type string decides which
     * model call gets that token. A string matching none of the three forms is dropped.
     */
    @Override
    public void onCorrectToken(String token, String type) {
        // type is "user@<max>@<size>", "official" or "delete@<pos>"
        if (type.contains("user@")) {
            // Splitting "user@57@10" on '@' gives ["user","57","10"], so max is 57 and size is 10.
            // A non-numeric part makes Integer.valueOf throw NumberFormatException.
            int maxValue = Integer.valueOf(type.split("@")[1]);
            int fenYeSize = Integer.valueOf(type.split("@")[2]);
            myBlessesModel.getUserBlessingsData(token, maxValue, fenYeSize, this);
        } else if (type.equals("official")) {
            myBlessesModel.getOfficialData(token);
        } else if (type.contains("delete@")) {
            int position = Integer.valueOf(type.split("@")[1]);
            myBlessesModel.delGoodBless(position, this, token, true);
        }
    }

    @Override
    public void reLogin() {
        iMyBlessesView.reLogin();
    }
}
