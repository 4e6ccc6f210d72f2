/*
 * Runs the browsing-history list. Loading and deleting go through HistoryScanModel.handleNetWork
 * with the action packed as "getData@N" or "delData@N". onCorrectToken parses that string back to
 * choose between getUserForumsData and delUserForumsData. Paging uses the read id of the last
 * loaded entry as the cursor, and a tapped item opens its post. The other methods pass refresh,
 * data-change, popup and error-layout calls on to the view.
 */
package com.cyroto.shiqi.user.presenter;

import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.adapter.MyForumsAdapter;
import com.cyroto.shiqi.user.model.HistoryScanModel;
import com.cyroto.shiqi.user.view.IHistoryScanView;

/**
 * Description：浏览历史
 */
public class HistoryScanPresenter  implements IPresenter{
    private IHistoryScanView iHistoryScanView;

    private HistoryScanModel historyScanModel;

    public HistoryScanPresenter(IHistoryScanView iHistoryScanView) {
        this.iHistoryScanView = iHistoryScanView;
        this.historyScanModel = new HistoryScanModel();
    }

    public void init() {
        historyScanModel.init();
    }

    public void doStartRefreshing() {
        iHistoryScanView.startRefreshingAnimation();
    }

    public void doStopRefreshing() {
        iHistoryScanView.stopRefreshingAnimation();
    }

    public void doDataChangeNotify() {
        iHistoryScanView.doDataChangeNotify();
    }


    /**
     * 获取浏览历史列表
     */
    public void getUserForumsData(int maxValue) {
        // For example, maxValue 120 gives "getData@120", which onCorrectToken splits back into
        // 120.
        this.historyScanModel.handleNetWork(String.valueOf("getData" + "@" + maxValue), this, true);
    }

    public MyForumsAdapter getMyForumsAdapter() {
        // Each call makes a new adapter over the model's entity list and width.
        MyForumsAdapter adapter = new MyForumsAdapter(iHistoryScanView.getContext(), historyScanModel.getMyForumEntities(),this.historyScanModel.getWidth());
        return adapter;
    }

    /**
     * 删除浏览历史记录
     * @param pos 列表中的位置
     */
    public void deleteUserForums(int pos) {
        // The number is packed as "delData@pos", and the popup is closed right after the request
        // starts, not when it finishes.
        this.historyScanModel.handleNetWork(String.valueOf("delData"+"@"+pos),this,true);
        dismissPopWindow();
    }

    /**
     * 加载更多
     */
    public void doLoadMore(int newState) {
        // Loads more only when newState is 0, the last visible position plus one equals the
        // adapter count, the list is non-empty and no refresh is running. Example: 20 items and
        // last visible 19 starts a load. The next page starts after the last entry's
        // getForumPostReadId, and setRefreshing(true) blocks a duplicate load.
        if (newState == 0 && historyScanModel.getLastVisibleItem() + 1 == iHistoryScanView.getAdapterItemCount()) {
            if (historyScanModel.getMyForumEntities().size() > 0) {
                if(!iHistoryScanView.isRefreshing()){
                    iHistoryScanView.setRefreshing(true);
                    getUserForumsData(historyScanModel.getMyForumEntities().get(historyScanModel.getMyForumEntities().size() - 1).getForumPostReadId());
                }
            }
        }
    }

    public void dismissPopWindow() {
        iHistoryScanView.dismissPopWindow();
    }

    public void setLastVisibleItem(int lastVisibleItemPosition) {
        historyScanModel.setLastVisibleItem(lastVisibleItemPosition);
    }

    /**
     * 列表item点击事件
     */
    public void handleOnItemClick(int pos) {
        // pos must index the model's list. The entity is handed to the view as it is, with no
        // status check.
        AnswerEntity entity =  historyScanModel.getMyForumEntities().get(pos);
        iHistoryScanView.goForumInfoActivity(entity);
    }

    @Override
    public void onSucceedGetToken(String token, IPresenter iPresenter, String type) {
        historyScanModel.doSucceedGetToken(token,iPresenter,type);
    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {

    }

    @Override
    public void onCorrectToken(String token, String type) {
        if(type.contains("getData")){
            // The text after "@" must parse as an integer, or Integer.valueOf throws.
            historyScanModel.getUserForumsData(Integer.valueOf(type.split("@")[1]),this,token,true);
        }else if(type.contains("delData")){
            historyScanModel.delUserForumsData(this,token,true,Integer.valueOf(type.split("@")[1]));
        }
    }

    @Override
    public void reLogin() {
        iHistoryScanView.reLogin();
    }

    /**
     * 请求网络失败
     */
    public void onFailedNetWork() {
        iHistoryScanView.showErrorLayout();
    }

    /**
     * 请求网络成功
     */
    public void onSucceedNetWork() {
        iHistoryScanView.hideErrorLayout();
    }
}
