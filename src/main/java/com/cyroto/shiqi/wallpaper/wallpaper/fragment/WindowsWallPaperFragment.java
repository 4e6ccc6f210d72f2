/*
 * Shows one wallpaper category as a two-column grid with swipe-to-refresh, and serves as the view
 * side of a WindowsFragmentPresenter. newInstance packs the category object and a numeric id into
 * the arguments. onCreate hands both to the presenter, and initView builds the list and adapter.
 * onActivityCreated then starts the first load, so the views exist before the presenter calls back
 * into startRefershing, stopRefershing or the error-layout methods. Tapping an item opens
 * WallPaperInfoActivity on a copy of the adapter's list, and a long press offers to save that
 * image through the presenter.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.adapter.AbsRecycleAdapter;
import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.wallpaper.WallPaperInfoActivity;
import com.cyroto.shiqi.wallpaper.wallpaper.adapter.WallPaperRecycleAdapter;
import com.cyroto.shiqi.wallpaper.wallpaper.entity.WallpaperCategories;
import com.cyroto.shiqi.wallpaper.wallpaper.presenter.WindowsFragmentPresenter;
import com.cyroto.shiqi.wallpaper.wallpaper.view.IWindowsFragmentView;

import java.util.ArrayList;

public class WindowsWallPaperFragment extends Fragment implements IWindowsFragmentView,SwipeRefreshLayout.OnRefreshListener, AbsRecycleAdapter.OnItemLongClickListener {

    public static final String ARG_PAGE = "WALLPAPER_PAGE";
    public static final String CATEGORY_ID = "categoryId";

    /**
     * Created in onCreate and used by every later lifecycle and click method, so none of them can
     * run before onCreate.
     */
    private WindowsFragmentPresenter windowsFragmentPresenter;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout failedLoadLayout;

    private RecyclerView  wallPaperListView;
    private WallPaperRecycleAdapter wallPaperRecycleAdapter;

    private int lastVisibleItem;

    /**
     * The category object goes in as a Serializable and the id as an int, and onCreate reads both
     * back under the same keys.
     */
    public static WindowsWallPaperFragment newInstance(WallpaperCategories wallpaperCategories, int categoryId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE, wallpaperCategories);
        args.putInt(CATEGORY_ID,categoryId);
        WindowsWallPaperFragment pageFragment = new WindowsWallPaperFragment();
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        windowsFragmentPresenter = new WindowsFragmentPresenter(this);
        windowsFragmentPresenter.setWallpaperCategories((WallpaperCategories) getArguments().getSerializable(ARG_PAGE));
        // When the arguments hold no CATEGORY_ID, the presenter gets 15.
        windowsFragmentPresenter.setCategoryId(getArguments().getInt(CATEGORY_ID,15));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.windows_wallpaper_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The load starts here rather than in onCreate because the presenter's callbacks touch
        // refreshLayout and the adapter, which initView has already set up by now.
        loadData();
    }

    private void loadData(){
        windowsFragmentPresenter.getWallpaperById();
    }

    private void initView(View view){
        failedLoadLayout = (LinearLayout) view.findViewById(R.id.load_error);

        wallPaperListView = (RecyclerView) view.findViewById(R.id.wallpaper_list);
        // Id 1 gets a staggered two-column layout, so items of different heights pack together;
        // every other id gets a uniform two-column grid.
        if(windowsFragmentPresenter.getCategporyId() == 1){
            wallPaperListView.setLayoutManager(new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL));
        }else{
            wallPaperListView.setLayoutManager(new GridLayoutManager(getActivity(),2, GridLayoutManager.VERTICAL,false));
        }
        wallPaperRecycleAdapter = new WallPaperRecycleAdapter(getActivity());
        wallPaperListView.setAdapter(wallPaperRecycleAdapter);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setOnRefreshListener(this);

        // The adapter receives the same id the layout choice used, so item rendering and layout
        // agree.
        wallPaperRecycleAdapter.setCategoryId(windowsFragmentPresenter.getCategporyId());
        // The fragment registers itself as the click listener; it implements both onItemClick and
        // onLongClick.
        wallPaperRecycleAdapter.addOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void startRefershing() {
        // The guard avoids re-setting the indicator when a user swipe has already turned it on.
        if(!refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void stopRefershing() {
        if(refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showErrorLayout() {
        // The error layout appears only when the list is empty, so a failed refresh leaves items
        // from an earlier load on screen.
        if(wallPaperRecycleAdapter.getItemCount() == 0){
            failedLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideErrorLayout() {
        failedLoadLayout.setVisibility(View.GONE);
    }

    @Override
    public WallPaperRecycleAdapter getAdapter() {
        return wallPaperRecycleAdapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The list is copied into an ArrayList because putParcelableArrayListExtra takes that
        // type; the activity gets the whole list plus the tapped index.
        ArrayList<WallpaperNewEntity> newEntityList = new ArrayList<WallpaperNewEntity>(
                wallPaperRecycleAdapter.getList());
        Intent intent = new Intent(getActivity(), WallPaperInfoActivity.class);
        intent.putParcelableArrayListExtra("wallpapers", newEntityList);
        intent.putExtra("imgIndex", position);
        startActivity(intent);
    }

    @Override
    public void onLongClick(View view, int position) {
        ArrayList<WallpaperNewEntity> newEntityList = new ArrayList<WallpaperNewEntity>(wallPaperRecycleAdapter.getList());
        // position must be a valid index into the adapter's list, or get throws.
        final WallpaperNewEntity wallpaperNewEntity = newEntityList.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("是否将图片保存到本地");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The image's name hash is the key both for the local-file check and for the
                // download, so an image already saved is not fetched again.
                if (!windowsFragmentPresenter.fileExists(wallpaperNewEntity.getNameHash())) {
                    windowsFragmentPresenter.download(wallpaperNewEntity.getNameHash());
                }else{
                    ToastUtil.showToast("图片已下载");
                }
            }
        });
        builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.showToast("已取消下载");
            }
        });
        builder.show();
    }
}
