/*
 * Hosts one category's wallpaper pages in a tabbed ViewPager with pull-to-refresh, and acts as the
 * view for WallpaperPresenter. onCreate builds the presenter first, gives it the category id and
 * the raw categories JSON from the intent, binds the views using the presenter's title and id, and
 * then asks it to load. The presenter reports back through the IWallpaperView methods to toggle
 * the refresh spinner and the error layout, to reach the pager adapter and to switch pages. A
 * swipe repeats the same load.
 */
package com.cyroto.shiqi.wallpaper.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.wallpaper.wallpaper.adapter.WallpaperFragmentPagerAdapter;
import com.cyroto.shiqi.wallpaper.wallpaper.presenter.WallpaperPresenter;
import com.cyroto.shiqi.wallpaper.wallpaper.view.IWallpaperView;

public class WallPaperActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, IWallpaperView{

    private TextView tvTitle;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private WallpaperFragmentPagerAdapter adapter;
    private WallpaperPresenter wallpaperPresenter;
    private SwipeRefreshLayout refreshLayout;//下拉刷新加载
    private RelativeLayout errorLayout;//异常界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_windows_wall_paper);
        // Created before init and initView because both read from the presenter. init must run
        // before initView so that getTitle and getCategoryId see the intent's id.
        wallpaperPresenter = new WallpaperPresenter(this);
        init();
        initView();
        loadData();
    }

    private void init(){
        Intent intent = getIntent();
        if (intent != null){
            // If the extra is missing, category 15 is used.
            wallpaperPresenter.setCategoryId(intent.getIntExtra("categoryId", 15)); //根据categoryId来显示title
            wallpaperPresenter.setCategories(intent.getStringExtra("categories")); //获取对应的原始壁纸json
        }
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back); //在toolbar设置返回键
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish(); //点击退出
            }
        });
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(wallpaperPresenter.getTitle()); //设置标题

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this); //下拉刷新
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        errorLayout = (RelativeLayout) findViewById(R.id.load_error);

        adapter = new WallpaperFragmentPagerAdapter(getSupportFragmentManager()); //viewpage adapter
        viewPager = (ViewPager) findViewById(R.id.viewpager); //滑动view加载
        // Passing true makes the tabs follow the pager's adapter and its data changes, so
        // attaching the adapter on the next line is still picked up.
        tabLayout.setupWithViewPager(viewPager, true);
        viewPager.setAdapter(adapter);
        // Stored before any pages exist; the adapter passes it into each fragment it creates
        // later.
        adapter.setCategoryId(wallpaperPresenter.getCategoryId()); //设置categoryId
    }

    private void loadData(){
        wallpaperPresenter.getWallpapercategory(); //请求对应的原始类别壁纸并显示
    }

    @Override
    public void onRefresh() {
        loadData();
    }
    @Override
    public void startRefershing() {
        if(!refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(true);
    }

    @Override
    public void stopRefershing() {
        if(refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void showErrorLayout() {
        // Shown only when no pages have loaded, so a failed refresh leaves tabs that are already
        // loaded on screen.
        if(adapter.getCount() == 0)
            errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideErrorLayout() {
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void unregisterRefershing() {
        // The null check covers a call made before initView binds the field. Clearing the listener
        // and disabling the layout stops any further pull-to-refresh loads.
        if(refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    public WallpaperFragmentPagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }
}
