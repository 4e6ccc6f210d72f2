package com.cyroto.shiqi.wallpaper.fragment;

/**
 * Animated stickers tab of the old wallpaper screen (WallpaperInnerActivity, which nothing opens).
 */
public class TrendExpressionFragment extends StaticExpressionFragment {
}
