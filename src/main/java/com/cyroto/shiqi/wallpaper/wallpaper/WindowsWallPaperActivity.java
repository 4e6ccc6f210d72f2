/*
 * Shows wallpaper categories in scrollable tabs backed by a ViewPager, with
 * WindowsWallpaperPresenter doing the loading. onCreate creates the presenter, lets it read the
 * category title and JSON, binds the views, and then asks it to fill the pages. That last step
 * must follow initView, because the presenter calls back through IWindowsWallpaperView and
 * notifyDataChange uses pagerAdapter, which initView assigns. Pull-to-refresh is switched off
 * here.
 */
package com.cyroto.shiqi.wallpaper.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.wallpaper.wallpaper.adapter.WallpaperFragmentPagerAdapter;
import com.cyroto.shiqi.wallpaper.wallpaper.presenter.WindowsWallpaperPresenter;
import com.cyroto.shiqi.wallpaper.wallpaper.view.IWindowsWallpaperView;
import com.cyroto.shiqi.weight.MyTabLayout;
import com.cyroto.shiqi.weight.VpSwipeRefreshLayout;

public class WindowsWallPaperActivity extends AppCompatActivity implements IWindowsWallpaperView {

    private VpSwipeRefreshLayout refreshLayout;
    private ViewPager viewPager;
    private MyTabLayout tabLayout;
    private WallpaperFragmentPagerAdapter pagerAdapter;
    private WindowsWallpaperPresenter windowsWallpaperPresenter;
    private RelativeLayout failedLoadLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_windows_wall_paper);
        windowsWallpaperPresenter = new WindowsWallpaperPresenter(this);
        windowsWallpaperPresenter.init(); //获取categoryId对应的标题和壁纸json文件内容
        initView();
        windowsWallpaperPresenter.getWallpaperCategories(); //设置标题和子fragment显示的内容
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
        tabLayout = (MyTabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        failedLoadLayout = (RelativeLayout) findViewById(R.id.load_error);
        pagerAdapter = new WallpaperFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The adapter is attached before setupWithViewPager, so the tabs are built from it at
        // once. Scrollable mode lets many category tabs run past the screen width.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // Because the layout is disabled, a swipe never triggers the empty listener below.
        refreshLayout.setEnabled(false); //不允许刷新
        //刷新时不做处理
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
            }
        });
    }

    @Override
    public FragmentManager getFragmentManagerMethod() {
        return getSupportFragmentManager();
    }

    @Override
    public Context getActivityView() {
        return this;
    }

    @Override
    public void notifyDataChange(){
        // Makes the ViewPager and its tabs re-read the page count and titles from pagerAdapter
        // after the presenter changes the data.
        pagerAdapter.notifyDataSetChanged();
    }
}
