/*
 * Shows a list of answers in a pull-to-refresh list and hands the data work to MyAnswerPresenter,
 * which calls back into this screen through the IMyAnswerView methods. onCreate builds the
 * presenter and calls init before initView, because initView takes the list adapter from the
 * presenter. The first load is issued only after the views exist. Scroll, item and refresh events
 * go to the presenter. The presenter answers through the view methods to toggle the spinner,
 * refresh the adapter, show or hide the error layout, open an answer's detail screen or open
 * login.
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
import com.cyroto.shiqi.user.adapter.MyAnswerAdapter;
import com.cyroto.shiqi.user.presenter.MyAnswerPresenter;
import com.cyroto.shiqi.user.view.IMyAnswerView;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.DividerItemDecoration;
import com.cyroto.shiqi.util.StatusBarUtil;

/**
 * 我的吐槽
 */
public class MyAnswerActivity extends AppCompatActivity implements IMyAnswerView{
    /**
     * Created in onCreate before any view setup; every listener set up in initView forwards to it,
     * so it must be non-null before initView runs.
     */
    private MyAnswerPresenter myAnswerPresenter;
    private SwipeRefreshLayout refreshLayout;
    private MyAnswerAdapter myAnswerAdapter;
    private RecyclerView forumListView;
    private LinearLayoutManager linearLayoutManager;
    private Toolbar toolbar;
    /**
     * Holds the most recent delete confirmation popup built by getPopWindow; it stays null until
     * then, and dismissPopWindow checks for that.
     */
    private PopupWindow popupWindow;
    private TextView sureBtn,cancelBtn;
    private LinearLayout failedLoadLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_answer);
        StatusBarUtil.setTranslucentStatus(this,R.color.f59834);
        myAnswerPresenter = new MyAnswerPresenter(this);
        myAnswerPresenter.init();
        initView();
        // Starts the first load with Integer.MAX_VALUE, the same argument the pull-to-refresh
        // listener passes, so opening the screen and refreshing make the same request. It runs
        // after initView so the adapter is attached and refreshLayout is set when the presenter
        // calls back.
        myAnswerPresenter.getUserForumsData(Integer.MAX_VALUE);
    }
    private void initView(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             MyAnswerActivity.this.finish();
            }
        });
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.oriange));
        failedLoadLayout = (LinearLayout)findViewById(R.id.load_error);
        forumListView = (RecyclerView)findViewById(R.id.recycler_list);
        forumListView.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL,0));
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        forumListView.setLayoutManager(linearLayoutManager);
        // The adapter is owned by the presenter rather than built here, so data changes happen on
        // the presenter side and reach the list through doDataChangeNotify.
        myAnswerAdapter = myAnswerPresenter.getMyAnswerAdapter();
        forumListView.setAdapter(myAnswerAdapter);
        myAnswerAdapter.setRecyclerItemClickListener(new MyAnswerAdapter.RecyclerItemClickListener() {
            @Override
            public void OnItemClick(View v, int pos) {
                myAnswerPresenter.handleOnItemClick(pos);
            }

            @Override
            public void OnLongItemClick(View v, int pos) {

            }

            @Override
            public void OnDeleteClick(View view, final int pos) {
                // An item's delete action goes straight to the presenter with the adapter
                // position; no confirmation popup is shown on this path.
                myAnswerPresenter.deleteUserForums(pos);
            }

            @Override
            public void handleGoodCountClick(View v, int pos,int witch) {

            }
        });
        forumListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The presenter receives only the new scroll state; the position it has at hand is
                // the one stored by onScrolled below.
                myAnswerPresenter.doLoadMore(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step and keeps the presenter's last visible position
                // current; findLastVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when
                // no item is laid out.
                myAnswerPresenter.setLastVisibleItem(linearLayoutManager.findLastVisibleItemPosition());
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myAnswerPresenter.getUserForumsData(Integer.MAX_VALUE);
            }
        });
    }
    /**
     * Each call builds and shows a fresh popup for the item at pos and replaces the popupWindow
     * field. Confirm deletes that item through the presenter. Cancel asks the presenter to
     * dismiss, which comes back through dismissPopWindow.
     */
    public PopupWindow getPopWindow(final int pos) {
        // 利用layoutInflater获得View
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.delete_pop_layout, null);
        sureBtn = (TextView)view.findViewById(R.id.sure_btn);
        cancelBtn = (TextView)view.findViewById(R.id.cancel_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myAnswerPresenter.deleteUserForums(pos);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myAnswerPresenter.dismissPopWindow();
            }
        });
        popupWindow = new PopupWindow(view, (int)getResources().getDimension(R.dimen.seventy_five_w), (int)getResources().getDimension(R.dimen.twenty_five_h));
        // 设置popWindow弹出窗体可点击
        popupWindow.setFocusable(true);
        // 调暗背景窗口
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // Dims the whole activity window to 0.6 opacity while the popup is up; the dismiss
        // listener below restores 1.0, so any way the popup closes undoes the dim.
        wmlp.alpha = 0.6f;
        getWindow().setAttributes(wmlp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // A non-null background lets the focusable popup close on an outside touch or the back
        // key, and that close also fires the dismiss listener.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // The toolbar only supplies the window token; Gravity.CENTER with zero offsets centres the
        // popup in the window.
        popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getAdapterItemCount() {
        return myAnswerAdapter.getItemCount();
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
    public void startRefreshingAnimation() {
        // The guard keeps a second call during an active refresh from moving the spinner again.
        // The spinner's end offset is 60 passed through DensityUtil.dip2px.
        if(!refreshLayout.isRefreshing()) {
            refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(MyApplication.getMyApplication(),60));
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void stopRefreshingAnimation() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void doDataChangeNotify() {
        myAnswerAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismissPopWindow() {
        // Does nothing if no popup was ever built or the last one is already closed.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    @Override
    public void goForumInfoActivity(AnswerEntity answerEntity) {
        Intent intent = new Intent(this, AnswerInfoActivity.class);
        // These extra keys and the "myAnswer" value are what AnswerInfoActivity has to look up;
        // renaming them on one side only breaks the handoff.
        intent.putExtra("answerEntity", answerEntity);
        intent.putExtra("witch","myAnswer");
        startActivity(intent);
    }

    @Override
    public void hideErrorLayout() {
        // Only switches between VISIBLE and GONE; a layout left INVISIBLE is changed neither here
        // nor by showErrorLayout.
        if(failedLoadLayout.getVisibility() == View.VISIBLE)
            failedLoadLayout.setVisibility(View.GONE);
    }

    @Override
    public void showErrorLayout() {
        if(failedLoadLayout.getVisibility() == View.GONE)
            failedLoadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void reLogin() {
        // Opens login on top of this screen without finishing it, so leaving login returns here.
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
    }
}
