/*
 * Lists the user's saved forum posts in a RecyclerView with pull-to-refresh, scroll-driven loading
 * and per-item delete. The activity handles only the views, while FavoritesForumPresenter owns the
 * data and the adapter and calls back through the IFavoritesForumView methods to refresh the list,
 * toggle the spinner and error layout, and open a post. Scroll events report the last visible
 * position and the scroll state to the presenter, which decides when to load more. A
 * delete-confirmation popup dims the window while it is shown and restores it on dismissal.
 */
package com.cyroto.shiqi.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.activity.AnswerInfoActivity;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.entity.FavoritesForumEntity;
import com.cyroto.shiqi.user.adapter.FavoritesForumsAdapter;
import com.cyroto.shiqi.user.presenter.FavoritesForumPresenter;
import com.cyroto.shiqi.user.view.IFavoritesForumView;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.DividerItemDecoration;
import com.cyroto.shiqi.util.StatusBarUtil;

public class FavoritesForumActivity extends AppCompatActivity implements IFavoritesForumView {
    private FavoritesForumPresenter favoritesForumPresenter;
    private RecyclerView forumListView;
    private FavoritesForumsAdapter favoritesForumsAdapter;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout refreshLayout;
    private Toolbar toolbar;
    private LinearLayout failedLoadLayout;
    private PopupWindow popupWindow;
    private TextView sureBtn;
    private TextView cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_forum);
        StatusBarUtil.setTranslucentStatus(this, R.color.f59834);
        favoritesForumPresenter = new FavoritesForumPresenter(this);
        // The presenter is initialised before initView, because initView takes the adapter from
        // it.
        favoritesForumPresenter.init();
        initView();
        // The initial load and the pull-to-refresh handler pass the same Integer.MAX_VALUE
        // argument.
        favoritesForumPresenter.getUserForumsData(Integer.MAX_VALUE);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oriange));
        failedLoadLayout = (LinearLayout) findViewById(R.id.load_error);
        forumListView = (RecyclerView) findViewById(R.id.recycler_list);
        forumListView.addItemDecoration(new DividerItemDecoration(this, 1,0));
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        forumListView.setLayoutManager(linearLayoutManager);
        // The adapter comes from the presenter, so the list and the presenter share one data
        // source, and doDataChangeNotify only has to redraw it.
        favoritesForumsAdapter = favoritesForumPresenter.getFavoritesForumsAdapter();
        forumListView.setAdapter(favoritesForumsAdapter);
        favoritesForumsAdapter.setRecyclerItemClickListener(new FavoritesForumsAdapter.RecyclerItemClickListener() {
            @Override
            public void OnItemClick(View v, int pos) {
                favoritesForumPresenter.handleOnItemClick(pos);
            }

            @Override
            public void OnLongItemClick(View v, int pos) {

            }

            @Override
            public void handleGoodCountClick(View v, int pos, int witch) {

            }

            @Override
            public void OnDeleteClick(View view, final int pos) {
                // A delete tap goes straight to the presenter with the adapter position and does
                // not open the confirmation popup.
                favoritesForumPresenter.deleteUserForums(pos);
            }
        });
        forumListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each change in scroll state is passed to the presenter, which decides whether it
                // should trigger loading more items.
                favoritesForumPresenter.doLoadMore(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll callback so the presenter always has the latest last
                // visible position when doLoadMore runs.
                favoritesForumPresenter.setLastVisibleItem(linearLayoutManager.findLastVisibleItemPosition());
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                favoritesForumPresenter.getUserForumsData(Integer.MAX_VALUE);
            }
        });
    }

    /**
     * Builds a new popup on every call and stores it in the popupWindow field, which
     * dismissPopWindow later checks. pos is captured so that the sure button deletes that item.
     */
    public PopupWindow getPopWindow(final int pos) {
        View view = LayoutInflater.from(FavoritesForumActivity.this).inflate(R.layout.delete_pop_layout, null);
        sureBtn = (TextView) view.findViewById(R.id.sure_btn);
        cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoritesForumPresenter.deleteUserForums(pos);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoritesForumPresenter.dismissPopWindow();
            }
        });
        popupWindow = new PopupWindow(view, (int) getResources().getDimension(R.dimen.seventy_five_w), (int) getResources().getDimension(R.dimen.twenty_five_h));
        // A focusable popup with a background drawable is closed by touches outside it, and the
        // dismiss listener then restores the window alpha.
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // The whole window is dimmed to 0.6 alpha while the popup is up, and onDismiss sets it
        // back to 1.
        wmlp.alpha = 0.6f;
        getWindow().setAttributes(wmlp);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // The toolbar is used only as an anchor to find the window, and Gravity.CENTER places the
        // popup in the middle of the screen.
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is handed to the presenter, which decides whether anything needs reloading.
        favoritesForumPresenter.handleOnResume();
    }

    @Override
    public Context getContext() {
        return FavoritesForumActivity.this;
    }

    @Override
    public int getAdapterItemCount() {
        return favoritesForumsAdapter.getItemCount();
    }

    @Override
    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void startRefreshingAnimation() {
        // The guard keeps the spinner from restarting when it is already running. The offset
        // places the spinner's end position 60dp from the top, converted to pixels for the current
        // screen density.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(MyApplication.getMyApplication(), 60));
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void stopRefreshingAnimation() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void doDataChangeNotify() {
        favoritesForumsAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismissPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void goForumInfoActivity(FavoritesForumEntity favoritesForumEntity) {
        Intent intent = new Intent(FavoritesForumActivity.this, AnswerInfoActivity.class);
        // Only the post id is copied into a new AnswerEntity, and the "witch" extra tells the
        // detail screen that it was opened from favorites.
        AnswerEntity answerEntity = new AnswerEntity();
        answerEntity.setForumPostId(favoritesForumEntity.getPostId());
        intent.putExtra("answerEntity", answerEntity);
        intent.putExtra("witch", "favorites");
        startActivity(intent);
    }

    @Override
    public void hideErrorLayout() {
        // Only a VISIBLE layout is hidden, and an INVISIBLE one stays as it is.
        if (failedLoadLayout.getVisibility() == View.VISIBLE) {
            failedLoadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorLayout() {
        // Only a layout that is GONE is shown, so INVISIBLE is left unchanged.
        if (failedLoadLayout.getVisibility() == View.GONE) {
            failedLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
