/*
 * Connects a wallpaper pager screen to its model. The presenter builds the model with itself as
 * the listener, passes category id and title state to it, and starts the category request. The
 * model answers through startRequest, onPapercategorySuccess or onPaperCategoryError, which drive
 * the view's refresh indicator, its error layout and its pager adapter. Category id and title are
 * held only by the model, so the getters read them back from there.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.presenter;

import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.wallpaper.wallpaper.adapter.WallpaperFragmentPagerAdapter;
import com.cyroto.shiqi.wallpaper.wallpaper.entity.WallpaperCategories;
import com.cyroto.shiqi.wallpaper.wallpaper.model.OnWallpaperListener;
import com.cyroto.shiqi.wallpaper.wallpaper.model.WallpaperModel;
import com.cyroto.shiqi.wallpaper.wallpaper.view.IWallpaperView;

import java.util.List;

public class WallpaperPresenter implements OnWallpaperListener{
    private IWallpaperView iWallpaperView;
    private WallpaperModel wallpaperModel;

    public WallpaperPresenter(IWallpaperView iWallpaperView) {
        this.iWallpaperView = iWallpaperView;
        // Passing this makes the presenter the model's callback, so the listener methods below run
        // in reply to model requests.
        wallpaperModel = new WallpaperModel(this);
    }

    public void setCategoryId(int categoryId) {
        wallpaperModel.setCategoryId(categoryId);
    }

    public int getCategoryId() {
        return wallpaperModel.getCategoryId();
    }

    public void setCategories(String title) {
        wallpaperModel.setCategories(title);
    }
    public String getTitle(){
        return wallpaperModel.getTitle();
    }

    public void getWallpapercategory() {
        wallpaperModel.getWallpapercategory();
    }

    @Override
    public void startRequest() {
        iWallpaperView.startRefershing();
    }

    @Override
    public void onPapercategorySuccess(List<WallpaperCategories> wallpaperCategories) {
        iWallpaperView.stopRefershing();
        iWallpaperView.hideErrorLayout();
        iWallpaperView.unregisterRefershing();
        WallpaperFragmentPagerAdapter adapter = iWallpaperView.getAdapter();
        adapter.setDatas(wallpaperCategories);
        // A result of -1 skips selection, so the pager keeps whatever page it shows after the
        // adapter receives the new list.
        int position=wallpaperModel.getCurPosition(wallpaperCategories);
        if (position!=-1)iWallpaperView.setCurrentItem(position);
    }

    @Override
    public void onPaperCategoryError(String errorMsg) {
        iWallpaperView.stopRefershing();
        iWallpaperView.showErrorLayout();
        ToastUtil.showToast(errorMsg);
    }
}
