/*
 * Connects a wallpaper list fragment to its model. The view sets the category or category id,
 * requests data, downloads by list position and checks by list position whether a file exists. The
 * model reports back through the listener methods. Starting a request shows the refresh indicator.
 * Success hides it and the error layout and hands the wallpaper list to the view's recycler
 * adapter, while failure shows the error layout and a toast.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.presenter;

import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.wallpaper.wallpaper.adapter.WallPaperRecycleAdapter;
import com.cyroto.shiqi.wallpaper.wallpaper.entity.WallpaperCategories;
import com.cyroto.shiqi.wallpaper.wallpaper.model.OnWindowsFragmentListener;
import com.cyroto.shiqi.wallpaper.wallpaper.model.WindowsFragmentModel;
import com.cyroto.shiqi.wallpaper.wallpaper.view.IWindowsFragmentView;

import java.util.List;

public class WindowsFragmentPresenter implements OnWindowsFragmentListener {
    private IWindowsFragmentView iWindowsFragmentView;
    private WindowsFragmentModel windowsFragmentModel;

    public WindowsFragmentPresenter(IWindowsFragmentView iWindowsFragmentView) {
        this.iWindowsFragmentView = iWindowsFragmentView;
        // The model gets this presenter as its listener, so the callbacks below come from it.
        windowsFragmentModel = new WindowsFragmentModel(this);
    }

    public void setWallpaperCategories(WallpaperCategories wallpaperCategories) {
        windowsFragmentModel.setWallpaperCategories(wallpaperCategories);
    }

    public void setCategoryId(int categoryId) {
        windowsFragmentModel.setCategoryId(categoryId);
    }

    public int getCategporyId() {
        return windowsFragmentModel.getCategoryId();
    }

    /**
     * Set the category or category id first, because the model is called with no arguments and can
     * only use state stored earlier.
     */
    public void getWallpaperById() {
        windowsFragmentModel.getWallpaperData();
    }

    public void download(int position) {
        windowsFragmentModel.download(position);
    }

    public boolean fileExists(int position) {
        return windowsFragmentModel.fileExists(position);
    }

    @Override
    public void onStartRequest() {
        iWindowsFragmentView.startRefershing();
    }

    @Override
    public void onWallpaperSuccess(List<WallpaperNewEntity> wallpaperEntities) {
        iWindowsFragmentView.stopRefershing();
        iWindowsFragmentView.hideErrorLayout();
        final WallPaperRecycleAdapter adapter = iWindowsFragmentView.getAdapter();
        adapter.setDatas(wallpaperEntities);
    }

    @Override
    public void onWallpaperError(String s) {
        iWindowsFragmentView.stopRefershing();
        iWindowsFragmentView.showErrorLayout();
        ToastUtil.showToast(s);
    }

    @Override
    public void onDownSuccess(String imgPath) {
        // The saved image path is shown as a toast to confirm the download, and no view state
        // changes.
        ToastUtil.showToast(imgPath);
    }
}
