/*
 * Lists wallpaper categories that WallpaperCategoryPresenter loads. The activity acts as the
 * presenter's view: it supplies the adapter, shows or hides the refresh spinner, and shows or
 * hides the error layout. The first load and each pull to refresh both go through loadData.
 * Tapping a category opens WallPaperActivity with the categoryId and categories extras.
 */
package com.cyroto.shiqi.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.util.StatusBarUtil;
import com.cyroto.shiqi.wallpaper.adapter.WallpaperListAdapter;
import com.cyroto.shiqi.wallpaper.presenter.WallpaperCategoryPresenter;
import com.cyroto.shiqi.wallpaper.view.IWallPaperCategoryView;
import com.cyroto.shiqi.wallpaper.wallpaper.WallPaperActivity;

public class WallpaperListActivity extends AppCompatActivity implements WallpaperListAdapter.OnWallPaperClickListener, IWallPaperCategoryView, SwipeRefreshLayout.OnRefreshListener{

    private WallpaperListAdapter wallpaperListAdapter;
    private RelativeLayout errorLayout;
    private SwipeRefreshLayout refersh;
    private WallpaperCategoryPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, android.R.color.white);
        setContentView(R.layout.activity_wallpaper_list);
        // The presenter is created before initView, but loading starts only after initView. That
        // way the adapter and refresh layout exist when the presenter calls back.
        presenter = new WallpaperCategoryPresenter(this);
        initView();
        loadData();
    }
    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        errorLayout = (RelativeLayout)findViewById(R.id.load_error);
        refersh = (SwipeRefreshLayout)findViewById(R.id.srl_refersh);
        refersh.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.rv_wallpaper);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        wallpaperListAdapter = new WallpaperListAdapter(this);
        recyclerView.setAdapter(wallpaperListAdapter);
        // The adapter reports category taps to onClickImage.
        wallpaperListAdapter.setOnWallpaperClickListener(this);
    }
    private void loadData(){
        presenter.getWallpaperCategory();
    }

    @Override
    public void onClickImage(String categories, int categoryId) {
        Intent intent = new Intent(WallpaperListActivity.this, WallPaperActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categories", categories);
        startActivity(intent);
    }

    @Override
    public WallpaperListAdapter getAdapter() {
        return wallpaperListAdapter;
    }

    @Override
    public void startRefershing() {
        // Only switches the spinner when its state differs, so repeated calls do nothing.
        if (refersh.isRefreshing()==false){
            refersh.setRefreshing(true);
        }
    }

    @Override
    public void stopRefershing() {
        if (refersh.isRefreshing()){
            refersh.setRefreshing(false);
        }
    }

    @Override
    public void showErrorLayout() {
        // The error layout appears only while the list is empty; a failed refresh leaves the items
        // already loaded on screen.
        if (wallpaperListAdapter.getItemCount() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideErrorLayout() {
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Pull to refresh uses the same path as the first load.
        loadData();
    }
}
