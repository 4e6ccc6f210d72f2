/*
 * Lists the user's blessings in a pull-to-refresh list driven by MyBlessesPresenter, which calls
 * back through the IMyBlessesView methods. onCreate creates and inits the presenter before
 * initView, since the adapter comes from the presenter, then requests the list data and the
 * official data. Item taps, like-count taps, deletes and scrolling go to the presenter. The
 * adapter's doAuthentication callback opens a popup that can lead to AuthenticationActivity. Each
 * onResume, including the one that follows onCreate, has the presenter save a blessing id.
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
import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.forum.entity.UserJoinBlessEntity;
import com.cyroto.shiqi.forum.official.OfficialInfoActivity;
import com.cyroto.shiqi.forum.plus.PlusInfoActivity;
import com.cyroto.shiqi.user.adapter.MyBlessedRecyclerViewAdapter;
import com.cyroto.shiqi.user.presenter.MyBlessesPresenter;
import com.cyroto.shiqi.user.view.IMyBlessesView;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.DividerItemDecoration;
import com.cyroto.shiqi.util.StatusBarUtil;

/**
 * 我的加持
 */
public class MyBlessesActivity extends AppCompatActivity implements IMyBlessesView{
    private SwipeRefreshLayout refreshLayout;
    private MyBlessedRecyclerViewAdapter myBlessedRecyclerViewAdapter;
    private RecyclerView jiaChiListView;
    private LinearLayoutManager linearLayoutManager;
    private MyBlessesPresenter myBlessesPresenter;
    private Toolbar toolbar;
    private TextView sureBtn,cancelBtn;
    /**
     * Holds the authentication popup from getPopWindow. The popup's button handlers and
     * dismissPopWindow act on whatever this field holds at the moment they run.
     */
    private PopupWindow popupWindow;
    private LinearLayout failedLoadLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_blesses);
        StatusBarUtil.setTranslucentStatus(this,R.color.f59834);
        myBlessesPresenter = new MyBlessesPresenter(this);
        myBlessesPresenter.init();
        initView();
        // Both loads are issued after initView, so the adapter and refreshLayout exist for the
        // presenter's callbacks. The refresh listener repeats only the first call, with the same
        // Integer.MAX_VALUE and 10 arguments, so official data is fetched once per creation of the
        // screen.
        myBlessesPresenter.getUserBlessingsData(Integer.MAX_VALUE,10);
        myBlessesPresenter.getOfficialData();
    }
    private void initView(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            MyBlessesActivity.this.finish();
            }
        });
        failedLoadLayout = (LinearLayout)findViewById(R.id.load_error);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oriange));
        jiaChiListView = (RecyclerView)findViewById(R.id.recycler_list);
        jiaChiListView.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL,0));
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        jiaChiListView.setLayoutManager(linearLayoutManager);
        // The presenter owns the adapter, so list changes come from the presenter and reach the
        // screen through doDataChangeNotify or notifyAdapterSubOne.
        myBlessedRecyclerViewAdapter = myBlessesPresenter.getMyBlessedRecyclerViewAdapter();
        jiaChiListView.setAdapter(myBlessedRecyclerViewAdapter);
        myBlessedRecyclerViewAdapter.setRecyclerItemClickListener(new MyBlessedRecyclerViewAdapter.RecyclerItemClickListener() {
            @Override
            public void OnItemClick(View v, int pos) {
                myBlessesPresenter.handleOnItemClick(pos);
            }

            @Override
            public void OnLongItemClick(View v, int pos) {

            }

            @Override
            public void handleGoodCountClick(View v, int pos, int witch) {
                // Only the position reaches the presenter; the witch argument from the adapter is
                // dropped.
                myBlessesPresenter.handleGoodCountClick(pos);
            }

            @Override
            public void OnDeleteClick(View view, final int pos) {
                // Delete goes straight to the presenter with the position and no confirmation
                // step.
                myBlessesPresenter.delGoodBless(pos);
            }

            @Override
            public void doAuthentication() {
                // getPopWindow shows the popup before returning, so this listener is attached to a
                // popup that is already visible; it restores full window opacity when that popup
                // closes.
                popupWindow = getPopWindow();
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                        wmlp.alpha = 1.0f;
                        getWindow().setAttributes(wmlp);
                    }
                });
            }
        });
        jiaChiListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The presenter decides on loading more from this state, using the last position
                // stored by onScrolled.
                myBlessesPresenter.doLoadMore(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll step; it is -1 (RecyclerView.NO_POSITION) while no item
                // is laid out.
                myBlessesPresenter.setLastVisibleItem(linearLayoutManager.findLastVisibleItemPosition());
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads only the blessings list, not the official data.
                myBlessesPresenter.getUserBlessingsData(Integer.MAX_VALUE,10);
            }
        });
    }
    public PopupWindow getPopWindow() {
        // Closing a popup that is still open fires the dismiss listener doAuthentication attached
        // to it, resetting opacity to 1.0 before this call dims the window again to 0.6.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // 利用layoutInflater获得View
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.authentication_pop_layout, null);
        // These are locals, so this method leaves the sureBtn and cancelBtn fields untouched.
        TextView sureBtn = (TextView)view.findViewById(R.id.sure_btn);
        TextView cancelBtn = (TextView)view.findViewById(R.id.cancel_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyBlessesActivity.this,AuthenticationActivity.class);
                intent.putExtra("isNeeded",true);
                startActivity(intent);
                // Reads the popupWindow field at click time, which holds the popup from this call
                // unless a later call has replaced it.
                popupWindow.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(view, (int)getResources().getDimension(R.dimen.seventy_five_w), (int)getResources().getDimension(R.dimen.twenty_five_h));
        // 设置popWindow弹出窗体可点击
        popupWindow.setFocusable(true);
        // 调暗背景窗口
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // This method dims the window but sets no dismiss listener; without one added by the
        // caller, as doAuthentication does, the window stays at 0.6 opacity after the popup
        // closes.
        wmlp.alpha = 0.6f;
        getWindow().setAttributes(wmlp);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // refreshLayout only supplies the window token; the popup is centred with zero offsets.
        popupWindow.showAtLocation(refreshLayout, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume after onCreate and again each time the screen returns to the
        // foreground, for example after PlusInfoActivity or AuthenticationActivity closes.
        myBlessesPresenter.saveBlessId();
    }

    @Override
    public void doDataChangeNotify() {
        // The null check lets this run even if the presenter calls it before initView assigns the
        // adapter.
        if(myBlessedRecyclerViewAdapter != null)
            myBlessedRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void startRefreshingAnimation() {
        if(!refreshLayout.isRefreshing()) {
            // Skipped while already refreshing; otherwise sets the spinner's end offset to 60
            // passed through DensityUtil.dip2px and starts it.
            refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(MyApplication.getMyApplication(),60));
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void stopRefreshingAnimation() {
        // Only stops a spinner that is actually running.
        if(refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void goPlusInfoActivity(UserJoinBlessEntity userJoinBlessEntity) {
        Intent intent = new Intent(this, PlusInfoActivity.class);
        intent.putExtra("witch","bless");
        // The "bless" marker and the "jiaChiEntity" key are what PlusInfoActivity has to look up.
        intent.putExtra("jiaChiEntity",userJoinBlessEntity);
        startActivity(intent);
    }

    @Override
    public void goOfficialInfoActivity(OfficialEntity officialEntity) {
        Intent intent = new Intent(this, OfficialInfoActivity.class);
        // OfficialInfoActivity receives the entity under the "officialEntity" key.
        intent.putExtra("officialEntity", officialEntity);
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showPopWindow(int pos) {

    }

    @Override
    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    @Override
    public void setRefreshing(boolean b) {
        refreshLayout.setRefreshing(b);
    }



    @Override
    public int getAdapterItemCount() {
        // Unlike doDataChangeNotify, there is no null check here, so this must only be called
        // after initView has set the adapter.
        return myBlessedRecyclerViewAdapter.getItemCount();
    }

    @Override
    public void dismissPopWindow() {
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    @Override
    public void notifyAdapterSubOne(int blessingId, boolean b) {
        // Passes the blessing id and the flag straight to the adapter's subOne, so the adapter
        // itself handles the change for that id.
        myBlessedRecyclerViewAdapter.subOne(blessingId,b);
    }

    @Override
    public void hideErrorLayout() {
        // Hides only from VISIBLE; an INVISIBLE layout is left as it is.
        if(failedLoadLayout.getVisibility() == View.VISIBLE)
            failedLoadLayout.setVisibility(View.GONE);
    }

    @Override
    public void showErrorLayout() {
        // Shows only from GONE, matching hideErrorLayout.
        if(failedLoadLayout.getVisibility() == View.GONE)
            failedLoadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void reLogin() {
        // Login opens above this screen, which stays in the back stack and gets onResume again
        // when the user returns.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
