/*
 * View side of the category screen, exposing a data change hook, its fragment manager and a
 * Context.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;

public interface IWindowsWallpaperView {
    void notifyDataChange();

    FragmentManager getFragmentManagerMethod();

    Context getActivityView();
}
