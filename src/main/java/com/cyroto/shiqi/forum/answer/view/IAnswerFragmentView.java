/*
 * Contract for a tabbed screen that pages answer categories through a ViewPager and a tab layout.
 * It has a posting FAB, refresh and error layouts, and routes to search, login and publish pages.
 * Unlike IAnswerEditView, it does not extend IView.
 */
package com.cyroto.shiqi.forum.answer.view;

import com.cyroto.shiqi.forum.answer.entity.AnswerCategories;

import java.util.List;

public interface IAnswerFragmentView {
    
    //设置RefreshLayout的状态
    void setRefreshLayout(boolean isFinished);

    //设置ViewPager当前显示的项
    void setViewpagerCurrentItem(int item);

    //设置FAB提交按钮
    void setFabVisibility(int postion);

    //获取ViewPager一共有多少项
    int getViewPagerCount();

    //获取栏目标签布局当前选的项
    int getTabLayoutSelection();

    //开启问答搜索页面
    void startAnswerSearchActivity();

    //隐藏RefreshLayout布局
    void hideRefreshLayout();

    //隐藏错误布局
    void hideErrorLayout();

    //显示错误布局
    void showErrorLayout();

    //开启提交问答的页面
    void startAnswerPublishActivity(int position, List<AnswerCategories> mAnswerCategoriesList, int activityCode);

    //开启登陆页面
    void startLoginActivity();

    //通知ViewPager数据更改
    void notifyDataSetChanged();

    /**
     * The colour arrives as a String, so the implementer must parse it.
     */
    void setFabBtnBackground(String color);

}
