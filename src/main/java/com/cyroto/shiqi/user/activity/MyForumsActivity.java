/*
 * Shows a list of forum answers that a MyForumsPresenter loads and holds, and serves as that
 * presenter's IMyForumsView. Taps, deletes, scrolling and swipe-to-refresh are passed to the
 * presenter, which calls back to switch the spinner and error layout, redraw the adapter, open an
 * answer or send the user to login. The adapter is taken from the presenter, so the presenter is
 * created and initialised before initView and the first load is requested last. A
 * delete-confirmation popup is available through getPopWindow, whose buttons also report back to
 * the presenter.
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
import com.cyroto.shiqi.user.presenter.MyForumsPresenter;
import com.cyroto.shiqi.user.view.IMyForumsView;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.DividerItemDecoration;
import com.cyroto.shiqi.util.StatusBarUtil;

public class MyForumsActivity extends AppCompatActivity implements IMyForumsView {

    private MyForumsPresenter myForumsPresenter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView forumListView;
    private LinearLayout failedLoadLayout;
    private LinearLayoutManager linearLayoutManager;
    private MyForumsAdapter myForumsAdapter;
    /**
     * Last popup created by getPopWindow; dismissPopWindow closes it only while it is showing.
     */
    private PopupWindow popupWindow;
    /**
     * Button fields are reassigned each time getPopWindow builds a new popup.
     */
    private TextView sureBtn;
    private TextView cancelBtn;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_forums);
        StatusBarUtil.setTranslucentStatus(this, R.color.f59834);
        // The presenter must exist before initView, which asks it for the adapter; the load runs
        // after the views so its callbacks find them set.
        myForumsPresenter = new MyForumsPresenter(this);
        myForumsPresenter.init();
        initView();
        // The swipe-refresh handler sends the same argument, so a refresh repeats this first
        // request.
        myForumsPresenter.getUserForumsData(Integer.MAX_VALUE);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyForumsActivity.this.finish();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oriange));
        failedLoadLayout = (LinearLayout) findViewById(R.id.load_error);
        forumListView = (RecyclerView) findViewById(R.id.recycler_list);
        forumListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 0));
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        forumListView.setLayoutManager(linearLayoutManager);
        myForumsAdapter = myForumsPresenter.getMyForumsAdapter();
        forumListView.setAdapter(myForumsAdapter);
        myForumsAdapter.setRecyclerItemClickListener(new MyForumsAdapter.RecyclerItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                myForumsPresenter.handleOnItemClick(position);
            }

            @Override
            public void OnLongItemClick(View view, int position) {
            }

            // Good-count taps do nothing on this list.
            @Override
            public void handleGoodCountClick(View view, int pos, int witch) {

            }

            @Override
            public void OnDeleteClick(View view, final int pos) {
                // A delete tap goes straight to the presenter with the row position.
                myForumsPresenter.deleteUserForums(pos);
            }
        });
        // onScrolled keeps the presenter's last-visible position current so that, when
        // onScrollStateChanged passes a new state, the presenter can judge whether to load more.
        forumListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                myForumsPresenter.doLoadMore(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                myForumsPresenter.setLastVisibleItem(linearLayoutManager.findLastVisibleItemPosition());
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myForumsPresenter.getUserForumsData(Integer.MAX_VALUE);
            }
        });
    }

    /**
     * Builds and shows a new popup each call; pos is captured final so the confirm button deletes
     * the row the popup was opened for.
     */
    public PopupWindow getPopWindow(final int pos) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.delete_pop_layout, null);
        sureBtn = (TextView) contentView.findViewById(R.id.sure_btn);
        cancelBtn = (TextView) contentView.findViewById(R.id.cancel_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm deletes through the presenter.
                myForumsPresenter.deleteUserForums(pos);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is routed through the presenter, which can call back into
                // dismissPopWindow below.
                myForumsPresenter.dismissPopWindow();
            }
        });
        popupWindow = new PopupWindow(contentView, (int) getResources().getDimension(R.dimen.seventy_five_w), (int) getResources().getDimension(R.dimen.twenty_five_h));
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // The window behind is dimmed to 60 percent opacity while the popup is shown.
        wmlp.alpha = 0.6f;
        getWindow().setAttributes(wmlp);
        // A background is set so the focusable popup closes on a touch outside it or the back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // The toolbar serves as anchor for the window token; Gravity.CENTER with zero offsets
        // centres the popup in the window.
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    @Override
    public void startRefreshingAnimation() {
        // The check keeps a running animation from being restarted.
        if (!refreshLayout.isRefreshing()) {
            // Ends the spinner 60 dp down, converted to pixels by DensityUtil, so it is visible
            // when refreshing is started from code rather than by a swipe.
            refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(MyApplication.getMyApplication(), 60));
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is told every time this screen returns to the foreground, including after
        // an opened answer is closed.
        myForumsPresenter.handleOnResume();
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
        // The activity itself is the Context given to the presenter.
        return this;
    }

    @Override
    public void goForumInfoActivity(AnswerEntity answerEntity) {
        Intent intent = new Intent(this, AnswerInfoActivity.class);
        // The entity must be Serializable or Parcelable for this putExtra overload.
        intent.putExtra("answerEntity", answerEntity);
        startActivity(intent);
    }

    @Override
    public void dismissPopWindow() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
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
        // Only VISIBLE becomes GONE and only GONE becomes VISIBLE; an INVISIBLE layout stays
        // unchanged by both calls.
        if (failedLoadLayout.getVisibility() == View.VISIBLE)
            failedLoadLayout.setVisibility(View.GONE);
    }

    @Override
    public void showErrorLayout() {
        if (failedLoadLayout.getVisibility() == View.GONE)
            failedLoadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void reLogin() {
        // The list is not finished, so leaving login returns here.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
