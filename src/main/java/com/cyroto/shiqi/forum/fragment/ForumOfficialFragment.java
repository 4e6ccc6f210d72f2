/*
 * Shows a vertical, pull-to-refresh list of official entries and hands loading, paging and click
 * handling to a ForumOfficialPresenter, which also supplies the list's adapter. The presenter is
 * created and initialised before the views are built, because initView takes its adapter from it.
 * The first data request is sent only after the list and its listeners are wired. The fragment
 * also implements the view interface, so it can show or stop the refresh spinner, toggle the error
 * layout, refresh the list and open the detail screen.
 */
package com.cyroto.shiqi.forum.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.forum.official.OfficialInfoActivity;
import com.cyroto.shiqi.forum.official.adapter.OfficialRecyclerViewAdapter;
import com.cyroto.shiqi.forum.presenter.ForumOfficialPresenter;
import com.cyroto.shiqi.forum.view.IForumOfficialView;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.DividerItemDecoration;

public class ForumOfficialFragment extends Fragment implements IForumOfficialView {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ForumOfficialPresenter forumOfficialPresenter;
    private OfficialRecyclerViewAdapter officialRecyclerViewAdapter;
    private LinearLayout failedLoadLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_official_fragment, container, false);
        // The presenter may already exist if onHiddenChanged ran first or the view is being
        // rebuilt on the same instance, so it is reused.
        if (forumOfficialPresenter == null) {
            forumOfficialPresenter = new ForumOfficialPresenter(this);
        }
        // Must come before initView, which reads the adapter from the presenter.
        forumOfficialPresenter.init();
        initView(view);
        // Uses the same arguments (1, 10) as a pull-to-refresh.
        forumOfficialPresenter.getOfficialBlessingsData(1, 10);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // onHiddenChanged can arrive before onCreateView, so the presenter is created lazily here
        // as well.
        if (forumOfficialPresenter == null) {
            forumOfficialPresenter = new ForumOfficialPresenter(this);
        }
        forumOfficialPresenter.setHide(hidden);
    }

    /**
     * 初始化View
     */
    private void initView(View view) {
        failedLoadLayout = (LinearLayout) view.findViewById(R.id.load_error);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oriange));
        recyclerView = (RecyclerView) view.findViewById(R.id.official_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, 0));
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The presenter owns the adapter; the fragment keeps a reference for notifyDataSetChanged
        // and getRecycleCount.
        officialRecyclerViewAdapter = forumOfficialPresenter.getRecyclerViewAdapter();
        recyclerView.setAdapter(officialRecyclerViewAdapter);

        //设置每一项的点击事件
        officialRecyclerViewAdapter.setRecyclerItemClickListener(new OfficialRecyclerViewAdapter.RecyclerItemClickListener() {
            @Override
            public void OnItemClick(View v, int pos) {
                // Only the position is forwarded; the presenter decides what to open for it.
                forumOfficialPresenter.handleRecyclerItemClick(pos);
            }

            @Override
            public void OnLongItemClick(View v, int pos) {

            }
        });
        //注册滑动到底部的监听
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The presenter pairs this state with the last visible position recorded in
                // onScrolled.
                forumOfficialPresenter.handleRecyclerScrollChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Refreshed on every scroll step, so the position is current when the scroll state
                // changes.
                forumOfficialPresenter.setLastVisibleItem(linearLayoutManager.findLastVisibleItemPosition());
            }
        });
        //下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks for the first data again with (1, 10), then resets the presenter's page
                // count.
                forumOfficialPresenter.getOfficialBlessingsData(1, 10);
                forumOfficialPresenter.initPageCount();
            }
        });
    }

    private String getUserInfo() {
        // Returns null when no "userInfo" entry is stored.
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null);
    }

    @Override
    public void reLogin() {

    }



    @Override
    public Context getActivityView() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    public void goOfficialInfoActivity(OfficialEntity officialEntity) {
        Intent intent = new Intent(getActivity(), OfficialInfoActivity.class);
        // putExtra requires the entity to be Serializable or Parcelable.
        intent.putExtra("officialEntity", officialEntity);
        startActivity(intent);
    }

    @Override
    public void setRefreshLayoutRefreshing(boolean refreshLayoutRefreshing) {
        if (refreshLayoutRefreshing) {
            // When the spinner is already showing, nothing changes, so its offset is not set
            // again.
            if (!refreshLayout.isRefreshing()) {
                // The end offset of 60dp makes the spinner visible when refreshing starts from
                // code rather than from a swipe.
                refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(MyApplication.getMyApplication(),60));
                refreshLayout.setRefreshing(true);
            } else {
                return;
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setErrorLayoutVisibility(int visibility) {
        // The visibility is written only when it differs from the current value.
        if (failedLoadLayout.getVisibility() != visibility) {
            failedLoadLayout.setVisibility(visibility);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        officialRecyclerViewAdapter.notifyDataSetChanged();
    }


    @Override
    public int getRecycleCount() {
        return officialRecyclerViewAdapter.getItemCount();
    }
}
