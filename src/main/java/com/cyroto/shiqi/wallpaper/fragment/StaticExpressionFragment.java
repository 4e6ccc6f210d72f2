package com.cyroto.shiqi.wallpaper.fragment;

import android.support.v4.app.Fragment;

/**
 * Static stickers tab of the old wallpaper screen (WallpaperInnerActivity, which nothing opens).
 */
public class StaticExpressionFragment extends Fragment {

    /**
     * Back pressed on this tab: closes the host screen.
     */
    public void webDoSomething() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
