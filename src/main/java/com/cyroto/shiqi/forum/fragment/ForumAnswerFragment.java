/*
 * Builds a forum question-and-answer screen: scrollable category tabs bound to a view pager, a
 * floating publish button, a search bar, a tappable title and a swipe-to-refresh layout. The
 * fragment acts as a passive view, and AnswerFragmentPresenter holds the logic. Clicks and
 * lifecycle events go to the presenter, which calls back through the IAnswerFragmentView methods
 * to refresh the pager, toggle the error and refresh layouts, tint the button, or open the
 * publish, search and login screens. The presenter must exist before initView runs, because
 * initView asks it for the pager adapter. Tapping the title shows a centred popup with the current
 * category's description and dims the activity window until the popup closes.
 */
package com.cyroto.shiqi.forum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.cyroto.shiqi.forum.answer.activity.AnswerPublishActivity;
import com.cyroto.shiqi.forum.answer.activity.AnswerSearchActivity;
import com.cyroto.shiqi.forum.answer.adapter.AnswerFragmentPagerAdapter;
import com.cyroto.shiqi.forum.answer.entity.AnswerCategories;
import com.cyroto.shiqi.forum.answer.fragment.AnswerDetailsFragment;
import com.cyroto.shiqi.forum.answer.presenter.AnswerFragmentPresenter;
import com.cyroto.shiqi.forum.answer.view.IAnswerFragmentView;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.ToolUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 论坛答疑标签页面
 */

public class ForumAnswerFragment extends Fragment implements IAnswerFragmentView, View.OnClickListener,
        AnswerDetailsFragment.HandleErrorLayout{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton publishJiaChiBtn;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The popup most recently built by getPopWindow, kept so that its submit button, which is
     * routed through onClick, can dismiss it.
     */
    private PopupWindow popupWindow;
    private TextView popTitle;
    private TextView popContent;
    private TextView popSubmit;
    private AnswerFragmentPresenter answerFragmentPresenter;
    private AnswerFragmentPagerAdapter pagerAdapter;
    private RelativeLayout failedLoadLayout;
    private RelativeLayout searchLayout;
    /**
     * Overlay view registered with this click listener. Its id has no case in onClick, so its
     * clicks reach the default branch; hideRefreshLayout sets it to GONE.
     */
    private TextView zhezhao;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_answer_fragment, container, false);
        // The presenter is created and initialised only once per instance, because onHiddenChanged
        // may already have built it before the view exists.
        if (answerFragmentPresenter == null) {
            answerFragmentPresenter = new AnswerFragmentPresenter(this);
            answerFragmentPresenter.init();
        }
        // initView must follow presenter creation, since it asks the presenter for the pager
        // adapter.
        initView(view);
        // The publish button starts hidden; the presenter can reveal it later through
        // setFabVisibility.
        setFabVisibility(View.INVISIBLE);
        // Starts loading the category list; results come back through callbacks such as
        // notifyDataSetChanged and the error-layout methods.
        answerFragmentPresenter.getAnswerChanel();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Guards against this callback arriving while the presenter is still null, using the same
        // lazy creation as onCreateView.
        if (answerFragmentPresenter == null) {
            answerFragmentPresenter = new AnswerFragmentPresenter(this);
            answerFragmentPresenter.init();
        }

        answerFragmentPresenter.setHideToModel(hidden);
    }

    private void initView(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        titleView = (TextView) view.findViewById(R.id.title);
        zhezhao = (TextView) view.findViewById(R.id.zhezhao);
        failedLoadLayout = (RelativeLayout) view.findViewById(R.id.load_error);
        zhezhao.setOnClickListener(this);
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);
        titleView.setOnClickListener(this);
        // The adapter is built on the child fragment manager, so each page is a fragment nested in
        // and owned by this one.
        pagerAdapter = answerFragmentPresenter.getAnswerFragmentPagerAdapter
                (getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Tabs are generated from the adapter's page titles. Scrollable mode keeps many categories
        // reachable instead of squeezing them into the screen width.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oriange));
        // Pull-to-refresh reloads the category list. hideRefreshLayout later removes this
        // listener, and only initView installs it again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                answerFragmentPresenter.getAnswerChanel();
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The header title follows the selected tab, using the presenter's title for that
                // position, and the pager is moved to match.
                titleView.setText(answerFragmentPresenter.getTitleByPos(tab.getPosition()));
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, the presenter re-evaluates the button tint and which pager page to
        // show.
        answerFragmentPresenter.showFabBtnBackground();
        answerFragmentPresenter.showViewPagerItem();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                answerFragmentPresenter.handleFabBtnClick();
                break;
            case R.id.search_layout:
                answerFragmentPresenter.handleSearchLayoutClick();
                break;
            case R.id.title:
                // The popup shows the description of the category at the pager's current position.
                // The dismiss listener resets window alpha to 1, undoing the 0.6 dim set in
                // getPopWindow.
                popupWindow = getPopWindow(answerFragmentPresenter.getAnswerCategories
                        (viewPager.getCurrentItem()));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams wmlp = getActivity().getWindow().getAttributes();
                        wmlp.alpha = 1f;
                        getActivity().getWindow().setAttributes(wmlp);
                    }
                });
                break;
            // Reached from the popup's own button, because getPopWindow registers this fragment as
            // that button's listener.
            case R.id.submit:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    public PopupWindow getPopWindow(AnswerCategories answerCategories) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.message_pop_layout, null);
        popTitle = (TextView) view.findViewById(R.id.pop_title);
        popContent = (TextView) view.findViewById(R.id.pop_message);
        popSubmit = (TextView) view.findViewById(R.id.submit);
        popSubmit.setOnClickListener(this);
        popTitle.setText("需知");
        popContent.setText(answerCategories.getDescription());
        // Size is 7/8 of screen width and 4/9 of height, with integer division done first; for
        // example, 1080 × 1920 gives 1080/8 = 135, 135 × 7 = 945 wide, and 1920/9 = 213, 213 × 4 =
        // 852 high.
        popupWindow = new PopupWindow(view, ToolUtils.getScreenWidth(MyApplication.getMyApplication()) / 8 * 7, ToolUtils.getScreenHeight(MyApplication.getMyApplication()) / 9 * 4);
        popupWindow.setFocusable(true);
        // Dims the whole activity window while the popup is up; only the dismiss listener attached
        // by the caller restores it.
        WindowManager.LayoutParams wmlp = getActivity().getWindow().getAttributes();
        wmlp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(wmlp);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // The tab layout serves only as the anchor view whose window the popup attaches to; the
        // popup is centred, not placed at the tabs.
        popupWindow.showAtLocation(tabLayout,
                Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    @Override
    public void notifyDataSetChanged() {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public int getTabLayoutSelection() {
        // TabLayout returns -1 when no tab is selected, for example before any categories load.
        return tabLayout.getSelectedTabPosition();
    }

    @Override
    public void startAnswerPublishActivity(int forumPostCategoryId,
                                           List<AnswerCategories> titles, int priority) {
        Intent intent = new Intent(getActivity(), AnswerPublishActivity.class);
        intent.putExtra("answerType", forumPostCategoryId);
        // The cast requires the list the presenter passes to be Serializable at runtime; otherwise
        // a ClassCastException is thrown here.
        intent.putExtra("titles", (Serializable) titles);
        intent.putExtra("priority", priority);
        startActivity(intent);
    }

    @Override
    public void startLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // The request code 4369 must match the check in onActivityResult.
        startActivityForResult(intent, 4369);
    }

    @Override
    public void startAnswerSearchActivity() {
        Intent intent = new Intent(getActivity(), AnswerSearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void setRefreshLayout(boolean refresh) {
        refreshLayout.setRefreshing(refresh);
    }

    @Override
    public void hideRefreshLayout() {
        // Hides the overlay and turns pull-to-refresh off by dropping its listener and disabling
        // the layout.
        zhezhao.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(null);
        refreshLayout.setEnabled(false);
    }

    @Override
    public void hideErrorLayout() {
        // Acts only on VISIBLE and GONE; a layout that is INVISIBLE is left as it is by both this
        // and showErrorLayout.
        if (failedLoadLayout.getVisibility() == View.VISIBLE) {
            failedLoadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorLayout() {
        if (failedLoadLayout.getVisibility() == View.GONE) {
            failedLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setFabVisibility(int visibility) {
        // Skips redundant visibility changes when the state already matches.
        if (publishJiaChiBtn.getVisibility() != visibility) {
            publishJiaChiBtn.setVisibility(visibility);
        }
    }

    @Override
    public void setFabBtnBackground(String witch) {
        // The null check covers a call before initView has found the button. Any value other than
        // "yellow" selects the grey tint, and a null value throws on equals.
        if (publishJiaChiBtn != null) {
            if (witch.equals("yellow")) {
                publishJiaChiBtn.setBackgroundTintList
                        (ColorStateList.valueOf(getResources().getColor(R.color.f59834)));
            } else {
                publishJiaChiBtn.setBackgroundTintList
                        (ColorStateList.valueOf(getResources().getColor(R.color.d2d2d2)));
            }
        }
    }

    @Override
    public void setViewpagerCurrentItem(int i) {
        // Jumps without the smooth-scroll animation.
        viewPager.setCurrentItem(i, false);
    }

    @Override
    public int getViewPagerCount() {
        return pagerAdapter.getCount();
    }

    @Override
    public void handlesShowErrorLayout(int visibility) {
        // Accepts any visibility value, unlike hideErrorLayout and showErrorLayout, which only
        // toggle between VISIBLE and GONE.
        if (failedLoadLayout.getVisibility() != visibility) {
            failedLoadLayout.setVisibility(visibility);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the login outcome; other request or result codes are ignored.
        if (requestCode == 4369 && resultCode == Activity.RESULT_OK) {
            Log.e("print", "onActivityResult: 登录成功");
        } else if (requestCode == 4369 && resultCode == Activity.RESULT_CANCELED) {
            Log.e("print", "onActivityResult: 取消登录");
        }
    }
}
