/*
 * Shows a list of blessing entries that a MyBlessingPresenter loads and holds, and serves as that
 * presenter's IMyBlessingView. User input flows in through listeners: item taps, good-count taps,
 * deletes, scrolling and swipe-to-refresh are handed to the presenter, which calls back through
 * the view methods to toggle the spinner and error layout, redraw the adapter or open other
 * screens. The adapter is taken from the presenter, so the presenter is built and initialised
 * before the views are wired, and the first load is requested only after that. An authentication
 * prompt is shown as a popup that dims the window while it is open.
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
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.plus.PlusInfoActivity;
import com.cyroto.shiqi.user.adapter.MyBlessingRecyclerViewAdapter;
import com.cyroto.shiqi.user.presenter.MyBlessingPresenter;
import com.cyroto.shiqi.user.view.IMyBlessingView;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.DividerItemDecoration;
import com.cyroto.shiqi.util.StatusBarUtil;

public class MyBlessingActivity extends AppCompatActivity implements IMyBlessingView {

    /**
     * Popup currently on screen, replaced on each getPopWindow call; its own button handlers read
     * this field to dismiss it.
     */
    private PopupWindow popupWindow;
    private MyBlessingPresenter myBlessingPresenter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView jiaChiListView;
    private LinearLayoutManager linearLayoutManager;
    private MyBlessingRecyclerViewAdapter myBlessingRecyclerViewAdapter;
    private LinearLayout failedLoadLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_blessing);
        StatusBarUtil.setTranslucentStatus(this, R.color.f59834);
        // The presenter is created and initialised first because initView asks it for the adapter;
        // the load comes last, once refreshLayout and the list exist for the presenter's
        // callbacks.
        myBlessingPresenter = new MyBlessingPresenter(this);
        myBlessingPresenter.init();
        initView();
        // The same two arguments are passed by the swipe-refresh handler, so a pull to refresh
        // repeats this initial request.
        myBlessingPresenter.getUserBlessingsData(Integer.MAX_VALUE,10);
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyBlessingActivity.this.finish();
            }
        });
        failedLoadLayout = (LinearLayout) findViewById(R.id.load_error);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oriange));
        jiaChiListView = (RecyclerView) findViewById(R.id.recycler_list);
        // The divider is drawn vertically, matching the vertical LinearLayoutManager set just
        // below.
        jiaChiListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 0));
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        jiaChiListView.setLayoutManager(linearLayoutManager);
        // The presenter owns the adapter and its data; this activity keeps only a reference so it
        // can call notifyDataSetChanged, addOne and subOne on it.
        myBlessingRecyclerViewAdapter = myBlessingPresenter.getMyBlessedRecyclerViewAdapter();
        jiaChiListView.setAdapter(myBlessingRecyclerViewAdapter);
        myBlessingRecyclerViewAdapter.setRecyclerItemClickListener(new MyBlessingRecyclerViewAdapter.RecyclerItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                myBlessingPresenter.handleOnItemClick(position);
            }

            // Long presses are accepted and ignored.
            @Override
            public void OnLongItemClick(View view, int position) {
            }

            @Override
            public void handleGoodCountClick(View view, int pos, int witch) {
                // Position and the witch value from the adapter are forwarded unchanged; the
                // presenter decides what the tap means.
                myBlessingPresenter.handleGoodCountClick(pos, witch);
            }

            @Override
            public void OnDeleteClick(View view, int position) {
                myBlessingPresenter.deleteUserBlessing(position);
            }

            @Override
            public void doAuthentication() {
                // getPopWindow already shows the popup and dims the window to 0.6; only the
                // undimming on dismiss is added here.
                popupWindow = getPopWindow();
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Every way the popup closes (confirm, cancel or outside touch) ends here,
                        // putting the window alpha back to fully opaque.
                        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                        wmlp.alpha = 1.0f;
                        getWindow().setAttributes(wmlp);
                    }
                });
            }
        });
        // The two callbacks split the work: onScrolled keeps the presenter's last-visible position
        // current on every scroll, and onScrollStateChanged passes the new state so the presenter
        // has both values when deciding about loading more.
        jiaChiListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                myBlessingPresenter.doLoadMore(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                myBlessingPresenter.setLastVisibleItem(linearLayoutManager.findLastVisibleItemPosition());
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myBlessingPresenter.getUserBlessingsData(Integer.MAX_VALUE,10);
            }
        });
    }

    public PopupWindow getPopWindow() {
        // Closes a popup still on screen first, so repeated prompts never stack two popups.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();

        View contentView = LayoutInflater.from(this).inflate(R.layout.authentication_pop_layout, null);
        TextView sureBtn = (TextView) contentView.findViewById(R.id.sure_btn);
        TextView cancelBtn = (TextView) contentView.findViewById(R.id.cancel_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBlessingActivity.this,AuthenticationActivity.class);
                // The isNeeded flag is sent as true to the authentication screen.
                intent.putExtra("isNeeded",true);
                startActivity(intent);
                // Dismissing after starting the activity triggers the dismiss listener set in
                // doAuthentication, which restores the window alpha.
                popupWindow.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Width and height come from dimension resources and are truncated to whole pixels by the
        // int casts.
        popupWindow = new PopupWindow(contentView, (int) getResources().getDimension(R.dimen.seventy_five_w), (int) getResources().getDimension(R.dimen.twenty_five_h));
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.alpha = 0.6f;
        getWindow().setAttributes(wmlp);
        // Giving the focusable popup a background lets it close on a touch outside it or the back
        // key.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // refreshLayout only supplies the window token; Gravity.CENTER with zero offsets centres
        // the popup in the window.
        popupWindow.showAtLocation(refreshLayout, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    @Override
    protected void onResume() {
        super.onResume();
        myBlessingPresenter.saveOptions();
    }

    @Override
    public void startRefreshingAnimation() {
        // The guard keeps an animation already running from being reset.
        if (!refreshLayout.isRefreshing()) {
            // The spinner's end position is set 60 dp down (converted to pixels by DensityUtil) so
            // it can be seen when refreshing is started by code rather than by a swipe.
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
        myBlessingRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        // The activity itself is handed to the presenter as its Context.
        return this;
    }

    @Override
    public void goPlusInfoActivity(JiaChiEntity jiaChiEntity) {
        Intent intent = new Intent(this, PlusInfoActivity.class);
        // The witch extra tells PlusInfoActivity the entry came from the blessing list; the entity
        // must be Serializable or Parcelable for putExtra to accept it.
        intent.putExtra("witch", "blessing");
        intent.putExtra("jiaChiEntity", jiaChiEntity);
        startActivity(intent);
    }

    @Override
    public void notifyAdapterSubOne(int position, boolean isGood) {
        // The adapter adjusts the count at the given position; isGood picks which count it
        // adjusts.
        myBlessingRecyclerViewAdapter.subOne(position, isGood);
    }

    @Override
    public void notifyAdapterAddOne(int position, boolean isGood) {
        myBlessingRecyclerViewAdapter.addOne(position, isGood);
    }

    @Override
    public int getAdapterItemCount() {
        return myBlessingRecyclerViewAdapter.getItemCount();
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
        // Only a VISIBLE layout is hidden and only a GONE one is shown, so an INVISIBLE error
        // layout is left as it is by both methods.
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
        // This activity is not finished, so backing out of login returns to this list.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
