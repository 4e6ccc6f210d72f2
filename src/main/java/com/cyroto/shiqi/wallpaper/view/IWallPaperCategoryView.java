/*
 * View side of the category screen: refresh indicator, error layer toggles and the adapter that
 * receives grouped wallpapers.
 */
package com.cyroto.shiqi.wallpaper.view;

import com.cyroto.shiqi.wallpaper.adapter.WallpaperListAdapter;

public interface IWallPaperCategoryView {
    void startRefershing();//开始刷新

    void stopRefershing();//结束刷新

    void showErrorLayout();//显示错误提示图层

    void hideErrorLayout();//隐藏错误提示图层

    WallpaperListAdapter getAdapter();
}
