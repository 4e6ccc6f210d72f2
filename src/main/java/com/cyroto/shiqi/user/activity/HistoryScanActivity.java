/*
 * Shows the user's browsing history as a list, while HistoryScanPresenter owns the data, the
 * adapter and all loading, deleting and navigation decisions. The activity builds the views, then
 * passes clicks, scroll positions and pull-to-refresh to the presenter. Through IHistoryScanView,
 * the presenter calls back to toggle the refresh spinner, show or hide the error layout, refresh
 * the adapter, open a detail screen or send the user to login. The presenter must be created and
 * initialised before initView, because initView takes its adapter from the presenter.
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
import com.cyroto.shiqi.user.adapter.MyForumsAdapter;
import com.cyroto.shiqi.user.presenter.HistoryScanPresenter;
import com.cyroto.shiqi.user.view.IHistoryScanView;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.DividerItemDecoration;
import com.cyroto.shiqi.util.StatusBarUtil;

public class HistoryScanActivity extends AppCompatActivity implements IHistoryScanView{
    private Toolbar toolbar;
    private RecyclerView forumListView;
    private MyForumsAdapter myForumsAdapter;
    private LinearLayout failedLoadLayout;
    private SwipeRefreshLayout refreshLayout;
    private PopupWindow popupWindow;
    private TextView sureBtn;
    private TextView cancelBtn;

    /**
     * Created in onCreate with this activity as its view, so every data operation and UI callback
     * goes through this one instance.
     */
    private HistoryScanPresenter historyScanPresenter;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_scan);
        StatusBarUtil.setTranslucentStatus(this, R.color.f59834);
        historyScanPresenter = new HistoryScanPresenter(this);
        // Must run before initView, since initView reads the adapter from the presenter.
        historyScanPresenter.init();
        initView();
        // The first load uses the same argument as pull-to-refresh, so opening the screen and
        // refreshing request the same data.
        historyScanPresenter.getUserForumsData(Integer.MAX_VALUE);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryScanActivity.this.finish();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oriange));
        failedLoadLayout = (LinearLayout) findViewById(R.id.load_error);
        forumListView = (RecyclerView) findViewById(R.id.recycler_list);
        // Adds a divider between list rows.
        forumListView.addItemDecoration(new DividerItemDecoration(this, 1, 0));
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        forumListView.setLayoutManager(linearLayoutManager);
        // The adapter belongs to the presenter, so notifyDataSetChanged in doDataChangeNotify
        // shows whatever list the presenter has changed.
        myForumsAdapter = historyScanPresenter.getMyForumsAdapter();
        forumListView.setAdapter(myForumsAdapter);
        myForumsAdapter.setRecyclerItemClickListener(new MyForumsAdapter.RecyclerItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                historyScanPresenter.handleOnItemClick(position);
            }

            @Override
            public void OnLongItemClick(View view, int position) {

            }

            @Override
            public void handleGoodCountClick(View view, int position, int witch) {

            }

            @Override
            public void OnDeleteClick(View view, int position) {
                // Deletes right away without the confirmation popup built by getPopWindow.
                historyScanPresenter.deleteUserForums(position);
            }
        });
        forumListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll state change goes to the presenter, which decides whether to load
                // more using the last visible position recorded in onScrolled.
                historyScanPresenter.doLoadMore(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records the last visible row after every scroll step, so doLoadMore sees an
                // up-to-date position.
                historyScanPresenter.setLastVisibleItem(linearLayoutManager.findLastVisibleItemPosition());
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                historyScanPresenter.getUserForumsData(Integer.MAX_VALUE);
            }
        });
    }





    /**
     * Builds and shows a centred confirmation popup for deleting the row at pos, and dims the
     * whole window to 60% opacity while it is open.
     */
    public PopupWindow getPopWindow(final int pos){
        View contentView = LayoutInflater.from(HistoryScanActivity.this).inflate(R.layout.delete_pop_layout,null);
        sureBtn = (TextView) contentView.findViewById(R.id.sure_btn);
        cancelBtn = (TextView) contentView.findViewById(R.id.cancel_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup captures pos when it is built, so confirming deletes that row even if
                // the list has changed since.
                historyScanPresenter.deleteUserForums(pos);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyScanPresenter.dismissPopWindow();
            }
        });
        popupWindow = new PopupWindow(contentView, (int) getResources().getDimension(R.dimen.seventy_five_w), (int) getResources().getDimension(R.dimen.twenty_five_h));
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        // A non-null background lets the focusable popup close when the user touches outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0,0);
        return popupWindow;
    }


    @Override
    public void startRefreshingAnimation() {
        // Skips the offset and restart when a refresh is already in progress. Otherwise it moves
        // the spinner 60 dp down so it is visible below the top of the list.
        if (!refreshLayout.isRefreshing()){
            refreshLayout.setProgressViewOffset(false,0, DensityUtil.dip2px(MyApplication.getMyApplication(), 60));
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void stopRefreshingAnimation() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void doDataChangeNotify() {
        myForumsAdapter.notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void goForumInfoActivity(AnswerEntity entity) {
        Intent intent = new Intent(this, AnswerInfoActivity.class);
        intent.putExtra("answerEntity", entity);
        startActivity(intent);
    }

    @Override
    public void dismissPopWindow() {
        // Safe to call before any popup exists or after it has closed, since it checks for null
        // and for showing.
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    @Override
    public int getAdapterItemCount() {
        return myForumsAdapter.getItemCount();
    }

    @Override
    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        refreshLayout.setRefreshing(isRefreshing);
    }

    @Override
    public void hideErrorLayout() {
        if (failedLoadLayout.getVisibility() == View.VISIBLE){
            failedLoadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorLayout() {
        // Only changes visibility from GONE; a layout set to INVISIBLE stays hidden.
        if (failedLoadLayout.getVisibility() == View.GONE){
            failedLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reLogin() {
        // Opens the login screen without finishing this one, so going back returns to the history
        // list.
        Intent intent = new Intent(HistoryScanActivity.this, LoginActivity.class);
        startActivity(intent);
    }
}
