/*
 * Drives a forum index screen through its own ForumIndexModel. Each network request goes through
 * handleNetWork with a string parameter, and onCorrectToken dispatches on those same strings. The
 * strings are "answer", "official", "special", "user@<blessingId>@<size>", or a bare item position
 * for adding a bless. There are two looping pagers, one for special blessings and one for answers.
 * Each is built as [copy of last, real pages..., copy of first], and the page listeners snap back
 * to the real page when scrolling goes idle. The blessing list pages by the last loaded
 * blessingId. handleOnResume reads shared-preference flags set elsewhere and appends "&index" so
 * each flag is handled once here.
 */
package com.cyroto.shiqi.forum.presenter;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.cyroto.shiqi.forum.adapter.BBCRecyclerViewAdapter;
import com.cyroto.shiqi.forum.adapter.SpecialBlessingPageAdapter;
import com.cyroto.shiqi.forum.answer.adapter.AnswerTrendPageAdapter;
import com.cyroto.shiqi.forum.answer.entity.IndexAnswerEntity;
import com.cyroto.shiqi.forum.answer.fragment.AnswerTrendFragment;
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.fragment.SpecialBlessingFragment;
import com.cyroto.shiqi.forum.model.ForumIndexModel;
import com.cyroto.shiqi.forum.view.IForumIndexView;
import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.util.SharedPreferencesUtils;
import com.cyroto.shiqi.util.ToastUtil;

import java.util.List;

public class ForumIndexPresenter implements IPresenter {

    private IForumIndexView iForumIndexView;
    private ForumIndexModel forumIndexModel;

    public ForumIndexPresenter(IForumIndexView iForumIndexView) {
        this.iForumIndexView = iForumIndexView;
        forumIndexModel = new ForumIndexModel();
    }

    public void init() {
        forumIndexModel.init(this);
    }

    @Override
    public void onSucceedGetToken(String accessTokenServer, IPresenter callback, String requestParm) {

    }

    @Override
    public void onFailedGetToken(IPresenter callback) {

    }

    /**
     * The exact matches are checked first, then "user@", and any other string is parsed as an int.
     * Example: "user@120@10" splits into ["user","120","10"] and calls getUserBlessingsData(token,
     * this, 120, 10). "3" calls addGoodBless with position 3. A string that is not numeric makes
     * Integer.valueOf throw NumberFormatException.
     */
    @Override
    public void onCorrectToken(String accessTokenServer, String requestParm) {
        if (requestParm.equals("answer")) {
            // Integer.MAX_VALUE is the same id argument the user-blessing reloads pass when they
            // start from the top rather than after a loaded item.
            forumIndexModel.getAnswerData(this, Integer.MAX_VALUE, accessTokenServer, false);
        } else if (requestParm.equals("official")) {
            forumIndexModel.getOfficialBlessingsData(accessTokenServer, this);
        } else if (requestParm.equals("special")) {
            forumIndexModel.getSpecialBlessing(accessTokenServer, this);
        } else if (requestParm.contains("user@")) {
            forumIndexModel.getUserBlessingsData(accessTokenServer, this, Integer.valueOf(requestParm.split("@")[1]), Integer.valueOf(requestParm.split("@")[2]));
        } else {
            forumIndexModel.addGoodBless(this, Integer.valueOf(requestParm), accessTokenServer, true);
        }
    }

    @Override
    public void reLogin() {
        iForumIndexView.reLogin();
    }


    public void setHide(boolean hide) {
        forumIndexModel.setHide(hide);
    }

    public Drawable getDefaultDrawable() {
        return iForumIndexView.getDefaultDrawable();
    }

    public void getOfficialBlessingsData() {
        forumIndexModel.handleNetWork("official", this, false);
    }

    public void setRefreshLayoutRefreshing(boolean refreshing) {
        iForumIndexView.setRefreshLayoutRefreshing(refreshing);
    }

    public ImageView getOfficialImageView() {
        return iForumIndexView.getOfficialImageView();
    }

    public void getSpecialBlessing() {
        forumIndexModel.handleNetWork("special", this, false);
    }

    /**
     * Example: entities A, B, C give special fragments [A,B,C] and pager pages [C,A,B,C,A], five
     * in all. One entity gives three pages, so auto-rotation needs at least two entities. An empty
     * list clears the pages and calls setViewPager(false).
     */
    public void showSpecialBlessingPage(List<JiaChiEntity> specialBlessingEntities) {
        if (specialBlessingEntities.size() > 0) {
            // Both lists are cleared before rebuilding, so a reload does not stack a second set of
            // pages.
            if (forumIndexModel.getSpecialBlessingFragments().size() > 0) {
                forumIndexModel.getSpecialBlessingFragments().clear();
            }
            if (forumIndexModel.getMyViews().size() > 0) {
                forumIndexModel.getMyViews().clear();
            }

            for (int i = 0; i < specialBlessingEntities.size(); i++) {
                SpecialBlessingFragment myFirstFragment = new SpecialBlessingFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("jiaChiEntity", specialBlessingEntities.get(i));
                myFirstFragment.setArguments(bundle);
                forumIndexModel.getSpecialBlessingFragments().add(myFirstFragment);
            }

            // The padding pages are separate fragment instances that carry the same entities as
            // the last and first real pages.
            Bundle bundleOne = new Bundle();
            SpecialBlessingFragment myFirstFragmentOne = new SpecialBlessingFragment();
            bundleOne.putSerializable("jiaChiEntity", specialBlessingEntities.get(specialBlessingEntities.size() - 1));
            myFirstFragmentOne.setArguments(bundleOne);

            Bundle bundleTwo = new Bundle();
            SpecialBlessingFragment myFirstFragmentTwo = new SpecialBlessingFragment();
            bundleTwo.putSerializable("jiaChiEntity", specialBlessingEntities.get(0));
            myFirstFragmentTwo.setArguments(bundleTwo);

            forumIndexModel.getMyViews().add(myFirstFragmentOne);
            forumIndexModel.getMyViews().addAll(forumIndexModel.getSpecialBlessingFragments());
            forumIndexModel.getMyViews().add(myFirstFragmentTwo);

            iForumIndexView.setViewPager(true);

            if (forumIndexModel.getMyViews().size() > 3) {
                autoShowSpecialBlessing();
            }

        } else {
            if (forumIndexModel.getMyViews().size() > 0) {
                forumIndexModel.getMyViews().clear();
            }
            iForumIndexView.setViewPager(false);
        }
    }

    public SpecialBlessingPageAdapter getSpecialBlessingPageAdapter() {
        return new SpecialBlessingPageAdapter(iForumIndexView.getChildFragmentManagerMethod(), forumIndexModel.getMyViews());
    }

    /**
     * Works as a one-shot guard: handleTimeTask runs only while isShouldShow is true, and the flag
     * is cleared right after. Later resumes or reloads therefore start nothing until
     * setIsShouldShow(true) is called again.
     */
    private void autoShowSpecialBlessing() {
        if (forumIndexModel.isShouldShow()) {
            iForumIndexView.handleTimeTask();
            forumIndexModel.setIsShouldShow(false);
        }
    }

    public void plusMaxIndex() {
        forumIndexModel.plusMaxIndex();
    }

    public BBCRecyclerViewAdapter getBBCRecyclerViewAdapter() {
        return new BBCRecyclerViewAdapter(iForumIndexView.getActivityView(), forumIndexModel.getJiaChiEntities());
    }

    /**
     * Stores the clicked position so handleOnResume can later update that same entity.
     */
    public void handleRecycleItemClick(final int position) {
        forumIndexModel.setCurrentClickItem(position);
        iForumIndexView.goPlusInfoActivity(forumIndexModel.getJiaChiEntities().get(position));
    }

    /**
     * Loads more when scrolling stops with the last row visible and the list non-empty. While the
     * view is refreshing, it shows a toast instead, unless hide is set. Example: if the last
     * loaded entity has blessingId 120, the request string is "user@120@10".
     */
    public void handleRecycleScroll(int newState) {
        // 0: scroll state idle
        if (newState == 0 &&
                forumIndexModel.getLastVisibleItem() + 1 == iForumIndexView.getRecycleCount()
                && forumIndexModel.getJiaChiEntities().size() > 0) {
            if (iForumIndexView.getRefreshState()) {
                if (!forumIndexModel.getHide()) {
                    ToastUtil.showToast("正在加载数据，请稍候");
                }
            } else {
                if (forumIndexModel.getJiaChiEntities().size() > 0)
                    getUserBlessingsData(forumIndexModel.getJiaChiEntities().get(
                            forumIndexModel.getJiaChiEntities().size() - 1).getBlessingId(), 10);
            }
        }
    }

    /**
     * Builds the "user@id@size" string that onCorrectToken splits apart again.
     */
    public void getUserBlessingsData(int blessingId, int size) {
        forumIndexModel.handleNetWork(String.valueOf("user@" + blessingId + "@" + size), this, false);
    }

    public void notifyDataSetChanged() {
        iForumIndexView.notifyDataSetChanged();
    }

    public void setLastVisibleItem(int lastVisibleItem) {
        forumIndexModel.setLastVisibleItem(lastVisibleItem);
    }

    public AnswerTrendPageAdapter getAnswerTrendPageAdapter() {
        return new AnswerTrendPageAdapter(iForumIndexView.getChildFragmentManagerMethod(), forumIndexModel.getMyAnswerViews());
    }

    /**
     * Maps padding positions to real ones. Example with three entities (five pages): position 0
     * maps to 3, the real last page. Position 4 maps to 1, the real first page. Any other position
     * is kept. With at most one page, nothing changes.
     */
    public void handleViewPagerSelected(int position) {
        if (forumIndexModel.getMyViews().size() > 1) {
            if (position == 0) {
                forumIndexModel.setMainIndex(forumIndexModel.getSpecialBlessingFragments().size());
            } else if (position == forumIndexModel.getSpecialBlessingFragments().size() + 1) {
                forumIndexModel.setMainIndex(1);
            } else {
                forumIndexModel.setMainIndex(position);
            }
        }
    }

    /**
     * Once scrolling is idle, jumps without animation to mainIndex, so landing on a padding copy
     * snaps to the matching real page.
     */
    public void handlePageScrollStateChanged(int state) {
        if (state == 0) {
            iForumIndexView.setViewPagerCurrentItem(forumIndexModel.getMainIndex(), false);
        }
    }

    /**
     * Same wrap-around mapping as handleViewPagerSelected, but using the answer fragments.
     */
    public void handleAnswerViewPagerSelected(int position) {
        if (forumIndexModel.getMyAnswerViews().size() > 1) {
            if (position == 0) {
                forumIndexModel.setMainAnswerIndex(forumIndexModel.getAnswerFragments().size());
            } else if (position == forumIndexModel.getAnswerFragments().size() + 1) {
                forumIndexModel.setMainAnswerIndex(1);
            } else {
                forumIndexModel.setMainAnswerIndex(position);
            }
        }
    }

    /**
     * Also moves the indicator so it matches the real answer page.
     */
    public void handleAnswerPageScrollStateChanged(int state) {
        if (state == 0) {
            iForumIndexView.setAnswerViewPagerCurrentItem(forumIndexModel.getMainAnswerIndex());
            iForumIndexView.showIndicatorByPos(forumIndexModel.getMainAnswerIndex());
        }
    }

    public void checkToken() {
        forumIndexModel.handleNetWork("answer", this, false);
    }

    /**
     * Shows at most three answers. The front padding copies entry size-1, the last answer shown,
     * rather than the last in the list. Example: five entities give size 3 and pages
     * [e2,e0,e1,e2,e0]. The indicator starts at 1, the first real page.
     */
    public void showAnswerPage(List<IndexAnswerEntity> indexAnswerEntities) {
        if (indexAnswerEntities.size() > 0) {
            if (forumIndexModel.getAnswerFragments().size() > 0) {
                forumIndexModel.getAnswerFragments().clear();
            }
            if (forumIndexModel.getMyAnswerViews().size() > 0) {
                forumIndexModel.getMyAnswerViews().clear();
            }

            int size = Math.min(indexAnswerEntities.size(), 3);

            for (int i = 0; i < size; i++) {
                AnswerTrendFragment answerTrendFragment = new AnswerTrendFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("indexAnswerEntity", indexAnswerEntities.get(i));
                answerTrendFragment.setArguments(bundle);
                forumIndexModel.getAnswerFragments().add(answerTrendFragment);
            }

            Bundle bundleOne = new Bundle();
            AnswerTrendFragment myFirstFragmentOne = new AnswerTrendFragment();
            bundleOne.putSerializable("indexAnswerEntity", indexAnswerEntities.get(size - 1));
            myFirstFragmentOne.setArguments(bundleOne);

            Bundle bundleTwo = new Bundle();
            AnswerTrendFragment myFirstFragmentTwo = new AnswerTrendFragment();
            bundleTwo.putSerializable("indexAnswerEntity", indexAnswerEntities.get(0));
            myFirstFragmentTwo.setArguments(bundleTwo);


            forumIndexModel.getMyAnswerViews().add(myFirstFragmentOne);
            forumIndexModel.getMyAnswerViews().addAll(forumIndexModel.getAnswerFragments());
            forumIndexModel.getMyAnswerViews().add(myFirstFragmentTwo);

            iForumIndexView.setAnswerViewPager(true);

            iForumIndexView.showIndicatorByPos(1);
        } else {
            if (forumIndexModel.getMyAnswerViews().size() > 0) {
                forumIndexModel.getMyAnswerViews().clear();
            }
            iForumIndexView.setAnswerViewPager(false);
        }
    }

    public void setErrorLayoutVisibility(int visibility) {
        //设置错误信息显示与否
        iForumIndexView.setErrorLayoutVisibility(visibility);
    }

    public void setIsShouldShow(boolean isShouldShow) {
        forumIndexModel.setIsShouldShow(isShouldShow);
    }

    public void handleAddGoodBless(int position, boolean isAnswer) {
        iForumIndexView.handleAddGoodBless(position, isAnswer);
    }

    public void handleDelGoodBless(int position, boolean isAnswer) {
        iForumIndexView.handleDelGoodBless(position, isAnswer);
    }

    /**
     * Goes straight to the model. addGoodBless instead goes through the token check, with the
     * position as its request string.
     */
    public void delGoodBless(final int position) {
        forumIndexModel.delGoodBless(this, position);
    }

    public void addGoodBless(final int position) {
        forumIndexModel.handleNetWork(String.valueOf(position), this, true);
    }

    /**
     * Sets the flag that ForumBlessingPresenter.showFragmentBySpecial reads to jump to category 11
     * and then clears.
     */
    public void handleIsSpecial() {
        SharedPreferencesUtils.newInstanceEditor().putBoolean("isSpecial", true).commit();
    }

    public int getMainIndex() {
        return forumIndexModel.getMainIndex();
    }

    /**
     * "isOption" is acted on only when it contains "y" and not yet "index". A non-zero
     * "blessedCount" updates the clicked entity in place. Then "&index" is appended and the count
     * is reset to 0, so the update is applied once.
     */
    public void handleOnResume() {
        //从SharedPreferences获取用户是否点击过
        SharedPreferences sharedPreferences = SharedPreferencesUtils.newInstanceSharedPreferences();
        SharedPreferences.Editor editor;
        String isOption = sharedPreferences.getString("isOption", null);
        if (isOption != null && isOption.contains("y") && !isOption.contains("index")) {
            //更新点赞数目
            int count = sharedPreferences.getInt("blessedCount", 0);
            if (count != 0) {
                // Depends on the position stored by handleRecycleItemClick still indexing the
                // current list.
                JiaChiEntity jiaChiEntity = forumIndexModel.getJiaChiEntities().get(forumIndexModel.getCurrentClickItem());
                jiaChiEntity.setCount(count);
                jiaChiEntity.setBlessedByUser(true);
                forumIndexModel.getJiaChiEntities().set(forumIndexModel.getCurrentClickItem(), jiaChiEntity);
                iForumIndexView.notifyDataSetChanged();
                editor = SharedPreferencesUtils.newInstanceEditor();
                editor.putString("isOption", isOption + "&index");
                editor.putInt("blessedCount", 0);
                editor.commit();
            } else {
                getUserBlessingsData(Integer.MAX_VALUE, 10);
            }
        }


        //从SharedPreferences获取用户是否发布过加持
        String isSucceedPublish = sharedPreferences.getString("isSucceedPublish", null);
        // Appending "&index" marks the flag as handled here. ForumBlessingPresenter checks for
        // "inner" instead, so the two screens read this flag separately.
        if (isSucceedPublish != null && isSucceedPublish.contains("y") && !isSucceedPublish.contains("index")) {
            getUserBlessingsData(Integer.MAX_VALUE, 10);
            editor = SharedPreferencesUtils.newInstanceEditor();
            editor.putString("isSucceedPublish", isSucceedPublish + "&index");
            editor.commit();
        }
        //处理刷新数据
        handleRefreshData();

        // Restarts rotation only when there are at least two special blessings and isShouldShow
        // has been turned back on.
        if (forumIndexModel.getMyViews().size() > 3) {
            autoShowSpecialBlessing();
        }
    }

    /**
     * Reloads the first 10 blessings from the top when the model reports a pending refresh,
     * updating its status first.
     */
    public void handleRefreshData() {
        if (forumIndexModel.isShouldRefresh()) {
            forumIndexModel.refreshStatus();
            getUserBlessingsData(Integer.MAX_VALUE, 10);
        }
    }
}
