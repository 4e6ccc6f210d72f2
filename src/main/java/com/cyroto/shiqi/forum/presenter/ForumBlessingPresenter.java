/*
 * Connects a blessing screen (IForumBlessingView) to a ForumBlessingModel that it creates itself,
 * which holds the list of category titles behind the screen's pager. Reloads call handleNetWork
 * with an empty parameter, and onCorrectToken then hands the token to the model's channel-name
 * request. The publish button's colour and click decide access from three things: the "userInfo"
 * preference, the BlessingCategories list saved by ObjectSaveUtil, and ToolUtils.isJurisdiction
 * with action 2. Flags in shared preferences, set by other screens, pick which pager page to show.
 */
package com.cyroto.shiqi.forum.presenter;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.model.ForumBlessingModel;
import com.cyroto.shiqi.forum.plus.adapter.SimpleFragmentPagerAdapter;
import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.forum.view.IForumBlessingView;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.SharedPreferencesUtils;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;

import java.io.Serializable;
import java.util.List;

public class ForumBlessingPresenter implements IPresenter {
    private IForumBlessingView iForumBlessingView;
    /**
     * Built in the constructor, so each presenter owns separate title and flag state.
     */
    private ForumBlessingModel forumBlessingModel;

    public ForumBlessingPresenter(IForumBlessingView iForumBlessingView) {
        this.iForumBlessingView = iForumBlessingView;
        forumBlessingModel = new ForumBlessingModel();
    }

    public void init() {
        forumBlessingModel.init();
    }

    @Override
    public void onSucceedGetToken(String accessTokenServer, IPresenter callback, String requestParm) {
    }

    @Override
    public void onFailedGetToken(IPresenter callback) {

    }

    /**
     * Every request this class starts passes an empty parameter, so requestParm is ignored and the
     * token always goes to the channel-name fetch.
     */
    @Override
    public void onCorrectToken(String accessTokenServer, String requestParm) {
        forumBlessingModel.getChanelNameData(accessTokenServer, this);
    }

    @Override
    public void reLogin() {

    }

    public void notifyViewAdapterChange() {
        iForumBlessingView.notifyAdapterDataChange();
    }

    public void setViewZhezhaoVisibility(int zhezhaoVisible) {
        iForumBlessingView.setZhezhaoVisibility(zhezhaoVisible);
    }

    public void handleRefreshLayoutOnSucceed() {
        iForumBlessingView.handleRefreshLayoutOnSucceed();
    }

    public void setFabBtnVisibility(int visible) {
    }

    /**
     * Uses colour f59834 only when the user is logged in, the saved category list is non-empty,
     * and the category at the current pager index grants action 2. Every other case uses d2d2d2.
     * Example: with three saved categories and current item 1, the result depends only on item 1's
     * allowActions.
     */
    public void showViewFabBackground() {
        if (SharedPreferencesUtils.newInstanceSharedPreferences().getString("userInfo", null) != null) {
            List<BlessingCategories> titles = ObjectSaveUtil.readBlessingCategoriesObject("BlessingCategories", MyApplication.getMyApplication());
            if (titles != null && titles.size() > 0 && iForumBlessingView.getViewPagerCurrentItem() >= 0){
                if (ToolUtils.isJurisdiction(titles.get(iForumBlessingView.getViewPagerCurrentItem()).getAllowActions(), 2)) {
                    iForumBlessingView.showFabBackground(R.color.f59834);
                } else
                    iForumBlessingView.showFabBackground(R.color.d2d2d2);
            } else {
                iForumBlessingView.showFabBackground(R.color.d2d2d2);
            }

        } else {
            iForumBlessingView.showFabBackground(R.color.d2d2d2);
        }
    }

    public void setRefreshLayoutRefreshing(boolean refreshing) {
        iForumBlessingView.setRefreshLayoutRefreshing(refreshing);
    }

    public void setErrorLayoutVisibility(int visible) {
        iForumBlessingView.setErrorLayoutVisibility(visible);
    }

    /**
     * The hide flag stored here is what handleFabClick reads to silence its toasts.
     */
    public void setViewInit(boolean hide) {
        forumBlessingModel.setHide(hide);
    }

    public void getChanelNameData() {
        //重新加载频道名称数据
        forumBlessingModel.handleNetWork("", this, false);
    }

    /**
     * Clears "isSpecial" before selecting a page, so the jump happens once. If several titles have
     * category id 11, the last match is selected. When the flag is set but no titles are loaded,
     * the flag stays set and titles are reloaded, so a later call can still make the jump.
     */
    public void showFragmentBySpecial() {
        //跳到指定fragment
        if (SharedPreferencesUtils.newInstanceSharedPreferences().getBoolean("isSpecial", false)
                && forumBlessingModel.getTitles().size() > 0) {
            SharedPreferencesUtils.newInstanceEditor().putBoolean("isSpecial", false).commit();
            for (int i = 0; i < forumBlessingModel.getTitles().size(); i++) {
                if (forumBlessingModel.getTitles().get(i).getBlessingCategoryId() == 11) {
                    iForumBlessingView.setViewpagerCurrentItem(i);
                }
            }
        } else {
            if (forumBlessingModel.getTitles().size() == 0) {
                getChanelNameData();
            }
        }
    }

    /**
     * Builds a new adapter around the model's live titles list on each call.
     */
    public SimpleFragmentPagerAdapter getFragmentPagerAdapter() {
        return new SimpleFragmentPagerAdapter(iForumBlessingView.getChildFragmentManagerMethod(), iForumBlessingView.getActivityView(), forumBlessingModel.getTitles());
    }

    /**
     * position must be a valid index into the loaded titles.
     */
    public void setTitleViewText(int position) {
        iForumBlessingView.setTitleViewText(forumBlessingModel.getTitles().get(position).getTitle());
    }

    /**
     * Reloads when no titles are loaded, or when the model has user info but no category list is
     * saved yet.
     */
    public void handleWhetherRefreshData() {
        if (forumBlessingModel.getTitles().size() == 0 || (ObjectSaveUtil.readBlessingCategoriesObject("BlessingCategories", MyApplication.getMyApplication()) == null && forumBlessingModel.getUserInfo() != null)) {
            getChanelNameData();
        }
    }

    /**
     * Acts when "isSucceedPublish" contains "y" but not "inner". It then selects the page whose
     * category id equals the saved "publishType" (default 0). ForumIndexPresenter appends "&index"
     * to the same flag, which does not block this check. This method writes no marker, so it
     * reselects on every call while the flag holds.
     */
    public void handleViewPagerShowItem() {
        if (SharedPreferencesUtils.newInstanceSharedPreferences().getString("isSucceedPublish", "n").contains("y") && !SharedPreferencesUtils.newInstanceSharedPreferences().getString("isSucceedPublish", "n").contains("inner")) {
            for (int i = 0; i < forumBlessingModel.getTitles().size(); i++) {
                if (forumBlessingModel.getTitles().get(i).getBlessingCategoryId() == SharedPreferencesUtils.newInstanceSharedPreferences().getInt("publishType", 0)) {
                    iForumBlessingView.setViewpagerCurrentItem(i);
                }
            }
        }

    }

    /**
     * There are three outcomes. A logged-in user whose saved category at the current index grants
     * action 2 goes to the publish screen. A logged-in user without that saved list gets a reload.
     * Anyone else gets a toast, unless hide is set.
     */
    public void handleFabClick() {
        if (SharedPreferencesUtils.newInstanceSharedPreferences().getString("userInfo", null) != null) {
            List<BlessingCategories> titles = ObjectSaveUtil.readBlessingCategoriesObject("BlessingCategories", MyApplication.getMyApplication());

            if (titles != null && titles.size() > 0 && iForumBlessingView.getViewPagerCurrentItem() >= 0){
                BlessingCategories blessCategories = titles.get(iForumBlessingView.getViewPagerCurrentItem());
                if (ToolUtils.isJurisdiction(blessCategories.getAllowActions(), 2)) {
                    // Passes the category id of the model's title at the current index and the
                    // whole title list, cast to Serializable.
                    iForumBlessingView.goPublishJiaChiActivity(forumBlessingModel.getTitles().get(iForumBlessingView.getViewPagerCurrentItem()).getBlessingCategoryId(), (Serializable) forumBlessingModel.getTitles());
                } else {
                    if (!forumBlessingModel.isHide())
                        ToastUtil.showToast("对不起，您尚无此权限");
                }
            } else {
                if (!forumBlessingModel.isHide())
                    ToastUtil.showToast("正在加载加持类别，请稍候");
                // The reload runs even when the toast is hidden.
                getChanelNameData();
            }
        } else {
            if (!forumBlessingModel.isHide())
                ToastUtil.showToast("请先登录");
        }
    }

    /**
     * Does nothing until titles are loaded.
     */
    public void handleTitleClick() {
        int currentItem = iForumBlessingView.getViewPagerCurrentItem();
        if (forumBlessingModel.getTitles().size() > 0) {
            iForumBlessingView.showPopinWindow(forumBlessingModel.getTitles().get(currentItem));
        }
    }

    /**
     * Acts only when the model reports isShouldRefresh(); it updates the model status first, then
     * asks the view to reload its inner pages.
     */
    public void handleRefreshData() {
        if (forumBlessingModel.isShouldRefresh()) {
            forumBlessingModel.refreshStatus();
            iForumBlessingView.notifyInnerRefreshData();
        }
    }

    public int getBlessingCategories(int position) {
        return forumBlessingModel.getTitles().get(position).getBlessingCategoryId();
    }
}
