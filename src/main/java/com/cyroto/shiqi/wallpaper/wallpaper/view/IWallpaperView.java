/*
 * Operations a wallpaper pager screen offers its presenter: refresh indicator control, error
 * layout toggling, access to the pager adapter and page selection.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.view;

import com.cyroto.shiqi.wallpaper.wallpaper.adapter.WallpaperFragmentPagerAdapter;

public interface IWallpaperView {
    void startRefershing();
    void stopRefershing();
    void unregisterRefershing();
    WallpaperFragmentPagerAdapter getAdapter();
    void setCurrentItem(int position);
    void showErrorLayout();
    void hideErrorLayout();
}
