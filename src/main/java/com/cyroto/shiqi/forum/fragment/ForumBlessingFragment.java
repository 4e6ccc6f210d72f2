/*
 * Builds a forum blessing screen with category tabs over a view pager, a floating publish button,
 * a tappable title with an information popup, swipe-to-refresh and an error layout.
 * ForumBlessingPresenter supplies the pager adapter and drives the view through IForumBlessingView
 * callbacks. The fragment forwards clicks, page changes, visibility changes and resumes to it, and
 * exposes its child fragment manager and activity through getChildFragmentManagerMethod and
 * getActivityView. The presenter decides when the title popup appears, by calling showPopinWindow.
 * notifyInnerRefreshData pushes fresh category data into every child page, and the
 * ForumFragmentNotifyListener callback turns a visibility notice into a data refresh.
 */
package com.cyroto.shiqi.forum.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.ForumFragmentNotifyListener;
import com.cyroto.shiqi.forum.plus.activity.PublishJiaChiActivity;
import com.cyroto.shiqi.forum.plus.adapter.SimpleFragmentPagerAdapter;
import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.forum.plus.fragment.ForumPlusFragment;
import com.cyroto.shiqi.forum.presenter.ForumBlessingPresenter;
import com.cyroto.shiqi.forum.view.IForumBlessingView;
import com.cyroto.shiqi.util.ToolUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 论坛祝福、加持标签页面
 */

public class ForumBlessingFragment extends Fragment implements View.OnClickListener,
        IForumBlessingView, ForumFragmentNotifyListener{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton publishJiaChiBtn;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    private PopupWindow popupWindow;
    private TextView popTitle;
    private TextView popContent;
    private TextView popSubmit;
    private ForumBlessingPresenter forumBlessingPresenter;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private RelativeLayout failedLoadLayout;
    private TextView zhezhao;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_blessing_fragment, container, false);
        // The presenter is reused if it already exists, but init runs on every view creation.
        if (forumBlessingPresenter == null) {
            forumBlessingPresenter = new ForumBlessingPresenter(this);
        }
        forumBlessingPresenter.init();
        // initView needs the presenter already initialised, because it takes the pager adapter
        // from it and asks it for the button tint.
        initView(view);
        forumBlessingPresenter.getChanelNameData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // This path can create the presenter without calling init; init is called only in
        // onCreateView.
        if (forumBlessingPresenter == null) {
            forumBlessingPresenter = new ForumBlessingPresenter(this);
        }
        forumBlessingPresenter.setViewInit(hidden);
        // Becoming visible again triggers a data refresh through the presenter.
        if (!hidden) {
            forumBlessingPresenter.handleRefreshData();
        }
    }

    private void initView(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        titleView = (TextView) view.findViewById(R.id.title);
        failedLoadLayout = (RelativeLayout) view.findViewById(R.id.load_error);
        titleView.setOnClickListener(this);
        zhezhao = (TextView) view.findViewById(R.id.zhezhao);
        zhezhao.setOnClickListener(this);
        pagerAdapter = forumBlessingPresenter.getFragmentPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change makes the presenter recompute the button tint for the newly
                // shown category.
                forumBlessingPresenter.showViewFabBackground();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oriange));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forumBlessingPresenter.getChanelNameData();
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The presenter resolves the title for this position and writes it back through
                // setTitleViewText.
                forumBlessingPresenter.setTitleViewText(tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        publishJiaChiBtn = (FloatingActionButton) view.findViewById(R.id.fab);
        publishJiaChiBtn.setOnClickListener(this);
        // Must come after the button lookup: if the presenter answers through showFabBackground,
        // that method dereferences publishJiaChiBtn without a null check.
        forumBlessingPresenter.showViewFabBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume runs, in this order, a data refresh, a tint update, the presenter's
        // conditional refresh check and restoring the visible page.
        forumBlessingPresenter.handleRefreshData();
        forumBlessingPresenter.showViewFabBackground();
        forumBlessingPresenter.handleWhetherRefreshData();
        forumBlessingPresenter.handleViewPagerShowItem();
    }

    @Override
    public void setTitleViewText(String title) {
        titleView.setText(title);
    }

    @Override
    public void setViewpagerCurrentItem(int i) {
        // Uses ViewPager's default smooth scroll to the page.
        viewPager.setCurrentItem(i);
    }

    @Override
    public void goPublishJiaChiActivity(int blessingCategoryId, Serializable titles) {
        Intent intent = new Intent(getActivity(), PublishJiaChiActivity.class);
        intent.putExtra("blessType", blessingCategoryId);
        intent.putExtra("titles", titles);
        startActivity(intent);
    }

    @Override
    public int getViewPagerCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void showPopinWindow(BlessingCategories blessingCategories) {
        popupWindow = getPopWindow(blessingCategories);
        // Restores full window opacity when the popup closes, undoing the 0.6 dim applied in
        // getPopWindow.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wmlp = getActivity().getWindow().getAttributes();
                wmlp.alpha = 1f;
                getActivity().getWindow().setAttributes(wmlp);
            }
        });
    }

    @Override
    public FragmentManager getChildFragmentManagerMethod() {
        return getChildFragmentManager();
    }

    @Override
    public Context getActivityView() {
        return getActivity();
    }

    /*
    通知所有子Fragment刷新数据
     */
    @Override
    public void notifyInnerRefreshData() {
        FragmentManager fragmentManager = getChildFragmentManagerMethod();
        if (fragmentManager != null) {
            // Each child fragment is cast to ForumPlusFragment, so any other child type would
            // throw ClassCastException. Null entries in the list are skipped.
            List<Fragment> forumFragments = fragmentManager.getFragments();
            if (forumFragments != null) {
                for (int i = 0; i < forumFragments.size(); i++) {
                    ForumPlusFragment forumPlusFragment = (ForumPlusFragment) forumFragments.get(i);
                    if (forumPlusFragment != null) {
                        // The pager tags each page "android:switcher:<pager id>:<position>".
                        String tag = forumPlusFragment.getTag();
                        // Takes the text after the last colon; for example, a tag ending in ":3"
                        // yields position 3. A tag without a numeric suffix throws
                        // NumberFormatException, and a null tag throws NullPointerException.
                        int position = Integer.parseInt(tag.substring(tag.lastIndexOf(':') + 1));
                        // Each page receives the category that the presenter holds for that page's
                        // position.
                        forumPlusFragment.notifyRefreshData(forumBlessingPresenter.getBlessingCategories(position));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                forumBlessingPresenter.handleFabClick();
                break;
            case R.id.title:
                forumBlessingPresenter.handleTitleClick();
                break;
            case R.id.submit:
                // Handles the popup's submit button, which getPopWindow wires to this listener.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    public PopupWindow getPopWindow(BlessingCategories blessingCategories) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.message_pop_layout, null);
        popTitle = (TextView) view.findViewById(R.id.pop_title);
        popContent = (TextView) view.findViewById(R.id.pop_message);
        popSubmit = (TextView) view.findViewById(R.id.submit);
        popSubmit.setOnClickListener(this);
        popTitle.setText("需知");
        popContent.setText(blessingCategories.getMessage());
        // Uses the same sizing as the answer screen: 7/8 of screen width by 4/9 of height, each
        // divided before multiplying, so 1080 px wide gives 945.
        popupWindow = new PopupWindow(view, ToolUtils.getScreenWidth(MyApplication.getMyApplication()) / 8 * 7, ToolUtils.getScreenHeight(MyApplication.getMyApplication()) / 9 * 4);
        popupWindow.setFocusable(true);
        // Dims the activity window to 0.6 alpha while the popup is shown.
        WindowManager.LayoutParams wmlp = getActivity().getWindow().getAttributes();
        wmlp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(wmlp);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(tabLayout,
                Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    @Override
    public void showFabBackground(int colorId) {
        // colorId is a color resource id, resolved here to an actual color before tinting.
        publishJiaChiBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(colorId)));
    }

    @Override
    public void setRefreshLayoutRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void setErrorLayoutVisibility(int visibility) {
        // Skips the change when the error layout already has the requested visibility.
        if (failedLoadLayout.getVisibility() != visibility) {
            failedLoadLayout.setVisibility(visibility);
        }
    }

    /**
     * A public helper that is not part of the view interface; it changes the button only when the
     * requested visibility differs.
     */
    public void setFabBtnVisibility(int fabBtnVisibility) {
        if (publishJiaChiBtn.getVisibility() != fabBtnVisibility) {
            publishJiaChiBtn.setVisibility(fabBtnVisibility);
        }
    }

    @Override
    public void reLogin() {

    }

    @Override
    public void notifyAdapterDataChange() {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setZhezhaoVisibility(int visibility) {
        // Sets the overlay's visibility unconditionally, unlike the error layout and the button.
        zhezhao.setVisibility(visibility);
    }

    @Override
    public void handleRefreshLayoutOnSucceed() {
        // After a successful load, pull-to-refresh is switched off by clearing its listener and
        // disabling the layout.
        refreshLayout.setOnRefreshListener(null);
        refreshLayout.setEnabled(false);
    }

    /************************************ 公有方法 ******************************************/

    public void showFragmentBySpecial() {
        // Forwards to the presenter, which decides which page or category to show.
        forumBlessingPresenter.showFragmentBySpecial();
    }

    @Override
    public void onVisibilityNotify() {
        // Callback from ForumFragmentNotifyListener; a visibility notice becomes the same data
        // refresh used on resume.
        forumBlessingPresenter.handleRefreshData();
    }

    /*****************************暴露通知刷新数据接口***********************************/

    public interface ForumBlessingNotifyListener {
        void notifyRefreshData(int position);
    }
}
