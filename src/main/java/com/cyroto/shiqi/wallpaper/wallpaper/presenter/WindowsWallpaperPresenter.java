/*
 * Presenter for a wallpaper category screen that creates its own model without passing a listener
 * to it. init and getWallpaperCategories forward to the model, and the second passes this
 * presenter as the IPresenter argument. notifyData lets the view redraw, and the presenter itself
 * holds no data.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.presenter;

import com.cyroto.shiqi.presenter.IPresenter;
import com.cyroto.shiqi.wallpaper.wallpaper.model.WindowSWallpaperModel;
import com.cyroto.shiqi.wallpaper.wallpaper.view.IWindowsWallpaperView;

public class WindowsWallpaperPresenter implements IPresenter{
    private IWindowsWallpaperView iWindowsWallpaperView;
    private WindowSWallpaperModel windowsWallpaperModel;

    public WindowsWallpaperPresenter(IWindowsWallpaperView iWindowsWallpaperView) {
        this.iWindowsWallpaperView = iWindowsWallpaperView;
        windowsWallpaperModel = new WindowSWallpaperModel();
    }

    public void init() {
        windowsWallpaperModel.init();
    }

    public void setRefreshLayoutBoolean(boolean refreshLayoutBoolean) {

    }

    @Override
    public void onSucceedGetToken(String user_id, IPresenter iPresenter, String id) {

    }

    @Override
    public void onFailedGetToken(IPresenter iPresenter) {

    }

    @Override
    public void reLogin() {

    }

    public void onSucceedGetData() {

    }

    public void onFailedGetData() {

    }

    @Override
    public void onCorrectToken(String response, String url) {

    }

    public void getWallpaperCategories() {
        // The model receives this presenter together with null for its second parameter.
        windowsWallpaperModel.getWallpaperCategories(this,null);
    }

    /**
     * Asks the view to redraw after new data arrives.
     */
    public void notifyData() {
        iWindowsWallpaperView.notifyDataChange();
    }
}
