/*
 * Operations a wallpaper list screen offers its presenter: refresh indicator control, error layout
 * toggling and access to its recycler adapter.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.view;

import com.cyroto.shiqi.wallpaper.wallpaper.adapter.WallPaperRecycleAdapter;

public interface IWindowsFragmentView {
    void startRefershing();

    void stopRefershing();

    WallPaperRecycleAdapter getAdapter();

    void showErrorLayout();

    void hideErrorLayout();

}
