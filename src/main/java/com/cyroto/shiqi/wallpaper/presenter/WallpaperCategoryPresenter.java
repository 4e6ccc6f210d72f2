/*
 * Connects the category model to a view: it builds its own model with itself as listener and turns
 * each callback into view changes. startRequest shows refreshing. Success stops refreshing, hides
 * the error layer and hands the grouped list to the view's adapter. Error stops refreshing, shows
 * the error layer and toasts the message.
 */
package com.cyroto.shiqi.wallpaper.presenter;

import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.wallpaper.adapter.WallpaperListAdapter;
import com.cyroto.shiqi.wallpaper.entity.WallpaperCategoryEntity;
import com.cyroto.shiqi.wallpaper.model.OnWallpaperCategoryListener;
import com.cyroto.shiqi.wallpaper.model.WallpaperCategoryModel;
import com.cyroto.shiqi.wallpaper.view.IWallPaperCategoryView;

import java.util.List;

public class WallpaperCategoryPresenter implements OnWallpaperCategoryListener {

    private IWallPaperCategoryView iWallPaperCategoryView;
    private WallpaperCategoryModel wallpaperCategoryModel;

    public WallpaperCategoryPresenter(IWallPaperCategoryView iWallPaperCategoryView) {
        this.iWallPaperCategoryView = iWallPaperCategoryView;
        wallpaperCategoryModel=new WallpaperCategoryModel(this);
    }

    public void getWallpaperCategory(){
        // May produce two success callbacks, one from cache and one from the network.
        wallpaperCategoryModel.getNewestList();
    }

    @Override
    public void startRequest() {
        iWallPaperCategoryView.startRefershing();
    }

    @Override
    public void onWallpaperCategorySuccess(List<WallpaperCategoryEntity> result) {
        // A cached result arrives before startRequest, so the view is told to stop refreshing
        // before it is told to start.
        iWallPaperCategoryView.stopRefershing();
        iWallPaperCategoryView.hideErrorLayout();
        WallpaperListAdapter adapter = iWallPaperCategoryView.getAdapter();
        adapter.setDatas(result);
    }

    @Override
    public void onWallpaperCategoryError(String msg) {
        iWallPaperCategoryView.stopRefershing();
        iWallPaperCategoryView.showErrorLayout();
        ToastUtil.showToast(msg);
    }
}
