/*
 * Drives the answer tab screen: it holds a view interface and a model it creates itself, passes
 * view events to the model and passes model results back to the view. Category loading goes
 * through the model's handleNetWork with this presenter as the callback. onCorrectToken then asks
 * the model for the category list using the access token. Both the floating button's colour and
 * its click depend on a stored user and on a selected tab index that falls inside the model's
 * title list.
 */
package com.cyroto.shiqi.forum.answer.presenter;

import android.support.v4.app.FragmentManager;

import com.cyroto.shiqi.forum.answer.adapter.AnswerFragmentPagerAdapter;
import com.cyroto.shiqi.forum.answer.entity.AnswerCategories;
import com.cyroto.shiqi.forum.answer.model.AnswerModel;
import com.cyroto.shiqi.forum.answer.view.IAnswerFragmentView;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.SharedPreferencesUtils;
import com.cyroto.shiqi.util.ToastUtil;

/**
 * Of the IPresenter callbacks, only onCorrectToken does any work here; the token success, token
 * failure and re-login hooks are left empty.
 */
public class AnswerFragmentPresenter implements IPresenter {

    IAnswerFragmentView iAnswerFragmentView;
    AnswerModel answerFragmentModel;

    public AnswerFragmentPresenter(IAnswerFragmentView iAnswerFragmentView) {
        this.iAnswerFragmentView = iAnswerFragmentView;
        answerFragmentModel = new AnswerModel();
    }

    public void init() {
        answerFragmentModel.init();
    }

    public void getAnswerChanel() {
        answerFragmentModel.handleNetWork("", this, false);
    }

    /**
     * Each call builds a new adapter over the model's title list as it stands at that moment.
     */
    public AnswerFragmentPagerAdapter getAnswerFragmentPagerAdapter(FragmentManager supportFragmentManager) {
        return new AnswerFragmentPagerAdapter(supportFragmentManager,answerFragmentModel.getTitles());
    }

    public String getTitleByPos(int position) {
        return answerFragmentModel.getTitleByPos(position);
    }

    public void notifyDataSetChanged() {
        iAnswerFragmentView.notifyDataSetChanged();
    }

    public AnswerCategories getAnswerCategories(int pos) {
        return answerFragmentModel.getAnswerCategories(pos);
    }

    /**
     * The button is yellow only when a user is stored and the selected tab index is in range:
     * index 2 with three titles gives yellow, while index 3, or -1 with nothing selected, gives
     * grey.
     */
    public void showFabBtnBackground() {
        if (answerFragmentModel.getUserInfo() != null) {

            if (iAnswerFragmentView.getTabLayoutSelection() >= 0 && answerFragmentModel.getTitles().size() > iAnswerFragmentView.getTabLayoutSelection()) {
                iAnswerFragmentView.setFabBtnBackground("yellow");
            } else {
                iAnswerFragmentView.setFabBtnBackground("grey");
            }
        } else {
            iAnswerFragmentView.setFabBtnBackground("grey");
        }
    }

    /**
     * Uses the same checks as showFabBtnBackground. When the index is in range, the publish screen
     * gets the selected title's category id, the whole title list and that title's priority.
     */
    public void handleFabBtnClick() {
        if (answerFragmentModel.getUserInfo() != null) {
            if (iAnswerFragmentView.getTabLayoutSelection() >= 0 && answerFragmentModel.getTitles().size() > iAnswerFragmentView.getTabLayoutSelection()) {
                iAnswerFragmentView.startAnswerPublishActivity(answerFragmentModel.getTitles().get(iAnswerFragmentView.getTabLayoutSelection()).getForumPostCategoryId(),
                        answerFragmentModel.getTitles(),answerFragmentModel.getTitles().get(iAnswerFragmentView.getTabLayoutSelection()).getPriority());
            } else {
                // An out-of-range selection is taken to mean the categories are not loaded yet, so
                // a new category fetch starts with the same call getAnswerChanel makes.
                ToastUtil.showToast("正在加载加持类别，请稍候");
                answerFragmentModel.handleNetWork("",this,false);
            }
        } else {
            ToastUtil.showToast("请先登录");
        }
    }

    public void handleSearchLayoutClick() {
        iAnswerFragmentView.startAnswerSearchActivity();
    }

    public void setRefreshLayout(boolean refreshLayout) {
        iAnswerFragmentView.setRefreshLayout(refreshLayout);
    }

    public void hideRefreshLayout() {
        iAnswerFragmentView.hideRefreshLayout();
    }

    public void onFailedNetWork() {
        iAnswerFragmentView.showErrorLayout();
    }

    public void onSucceedNetWork() {
        iAnswerFragmentView.hideErrorLayout();
    }

    public void setHideToModel(boolean isHide) {
        answerFragmentModel.setHide(isHide);
    }

    public void setFabBtnVisibility(int fabBtnVisibility) {
        iAnswerFragmentView.setFabVisibility(fabBtnVisibility);
    }

    @Override
    public void onSucceedGetToken(String accessToken, IPresenter iPresenter, String type) {

    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {

    }

    @Override
    public void onCorrectToken(String accessToken, String type) {
        answerFragmentModel.getAnswerCategoriesList(accessToken,this);
    }

    @Override
    public void reLogin() {

    }

    /**
     * Acts only when the stored publish flag contains "y"; the default is "n". Every title whose
     * category id equals the stored publish type (default 1) sets the pager to its index, so when
     * several titles match, the last one wins.
     */
    public void showViewPagerItem() {
        if (SharedPreferencesUtils.newInstanceSharedPreferences().getString("isAnswerSucceedPublish", "n").contains("y")) {
            for (int i = 0; i < answerFragmentModel.getTitles().size(); i++) {
                if (answerFragmentModel.getTitles().get(i).getForumPostCategoryId() == SharedPreferencesUtils.newInstanceSharedPreferences().getInt("answerPublishType", 1) && answerFragmentModel.getTitles().size() > i) {
                    iAnswerFragmentView.setViewpagerCurrentItem(i);
                }
            }
        }
    }
}
