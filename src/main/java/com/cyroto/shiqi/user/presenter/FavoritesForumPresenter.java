/*
 * Runs a paged list of favourite forum posts. Both loading and deleting go through
 * FavoritesForumModel.handleNetWork with the action packed into a string, "getData@N" or
 * "delData@N". onCorrectToken splits that string on "@" to choose the model call and its number.
 * doLoadMore asks for the next page when the list stops at its last item, using the last entry's
 * favourite id as the cursor. The other public methods pass refresh animation, data changes, the
 * error layout and the popup on to the view.
 */
package com.cyroto.shiqi.user.presenter;

import com.cyroto.shiqi.forum.answer.entity.FavoritesForumEntity;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.user.adapter.FavoritesForumsAdapter;
import com.cyroto.shiqi.user.model.FavoritesForumModel;
import com.cyroto.shiqi.user.view.IFavoritesForumView;

public class FavoritesForumPresenter implements IPresenter {
    private IFavoritesForumView iFavoritesForumView;

    private FavoritesForumModel favoritesForumModel;

    public FavoritesForumPresenter(IFavoritesForumView iFavoritesForumView) {
        this.iFavoritesForumView = iFavoritesForumView;
        this.favoritesForumModel = new FavoritesForumModel();
    }

    public void doStartRefreshing() {
        iFavoritesForumView.startRefreshingAnimation();
    }

    public void doStopRefreshing() {
        iFavoritesForumView.stopRefreshingAnimation();
    }

    public void doDataChangeNotify() {
        iFavoritesForumView.doDataChangeNotify();
    }

    public FavoritesForumsAdapter getFavoritesForumsAdapter() {
        // Builds a new adapter on each call from the view's context, the model's entity list and
        // the model's width.
        FavoritesForumsAdapter adapter = new FavoritesForumsAdapter(iFavoritesForumView.getContext(), favoritesForumModel.getFavoritesForumEntities(),this.favoritesForumModel.getWidth());
        return adapter;
    }

    public void doLoadMore(int newState) {
        // Example: with 10 items and last visible position 9, 9 + 1 equals 10, so if newState is 0
        // the next page loads. The list must also be non-empty and not already refreshing. Calling
        // setRefreshing(true) before the request stops a second idle event from asking for the
        // same page.
        if (newState == 0 && favoritesForumModel.getLastVisibleItem() + 1 == iFavoritesForumView.getAdapterItemCount()) {
            if (favoritesForumModel.getFavoritesForumEntities().size() > 0) {
                if(!iFavoritesForumView.isRefreshing()){
                    iFavoritesForumView.setRefreshing(true);
                    getUserForumsData(favoritesForumModel.getFavoritesForumEntities().get(favoritesForumModel.getFavoritesForumEntities().size() - 1).getForumPostFavoriteId());
                }
            }
        }
    }

    public void setLastVisibleItem(int lastVisibleItemPosition) {
        this.favoritesForumModel.setLastVisibleItem(lastVisibleItemPosition);
    }

    public void getUserForumsData(int maxValue) {
        // For example, maxValue 57 gives the type "getData@57".
        this.favoritesForumModel.handleNetWork(String.valueOf("getData" + "@" + maxValue), this, true);
    }


    public void deleteUserForums(int pos) {
        // The popup is dismissed as soon as the request starts, without waiting for its result.
        this.favoritesForumModel.handleNetWork(String.valueOf("delData"+"@"+pos),this,true);
        dismissPopWindow();
    }


    public void dismissPopWindow() {
        iFavoritesForumView.dismissPopWindow();
    }

    public void onFailedGetBlessId(int pos) {

    }

    public void init() {
        favoritesForumModel.init();
    }

    public void handleOnItemClick(int pos) {
        // pos must be a valid index into the model's entity list.
        FavoritesForumEntity entity =  favoritesForumModel.getFavoritesForumEntities().get(pos);
        iFavoritesForumView.goForumInfoActivity(entity);
    }


    @Override
    public void onSucceedGetToken(String token, IPresenter iPresenter, String type) {
        favoritesForumModel.doSucceedGetToken(token,iPresenter,type);
    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {

    }

    @Override
    public void onCorrectToken(String token, String type) {
        if(type.contains("getData")){
            // Example: "delData@3" splits into "delData" and "3", so delUserForumsData gets 3. A
            // type that holds neither word does nothing.
            favoritesForumModel.getUserForumsData(Integer.valueOf(type.split("@")[1]),this,token,true);
        }else if(type.contains("delData")){
            favoritesForumModel.delUserForumsData(this,token,true,Integer.valueOf(type.split("@")[1]));
        }
    }

    @Override
    public void reLogin() {
        iFavoritesForumView.reLogin();
    }

    public void handleOnResume() {
        favoritesForumModel.handleOnResumeRefresh(this);
    }


    public void onFailedNetWork() {
        iFavoritesForumView.showErrorLayout();
    }

    public void onSucceedNetWork() {
        iFavoritesForumView.hideErrorLayout();
    }
}
