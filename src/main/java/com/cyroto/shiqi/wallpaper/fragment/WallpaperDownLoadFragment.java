/*
 * Shows one wallpaper in a single ImageView. The entity is read from the arguments and its image
 * is requested through the application's BitmapUtils at the device's screen width and height. A
 * large placeholder shows while loading and an error picture on failure.
 */
package com.cyroto.shiqi.wallpaper.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.weather.fragment.FatherFragment;

/**
 * One page of WallPaperInfoActivity: the wallpaper of the "wallpaper" argument at screen size.
 */
public class WallpaperDownLoadFragment extends FatherFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = (ImageView) inflater.inflate(R.layout.wallpaper_download_fragment, container, false);
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingDrawable(getResources().getDrawable(R.drawable.big_default));
        config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.error_default));
        // Pages made for an empty list carry no argument and keep the loading placeholder.
        WallpaperNewEntity wallpaper = getArguments() == null ? null
                : (WallpaperNewEntity) getArguments().getParcelable("wallpaper");
        if (wallpaper == null) {
            // Shows the loading placeholder directly, since no load is started that would replace
            // it.
            imageView.setImageDrawable(config.getLoadingDrawable());
        } else {
            // The requested size is the full screen in pixels, for example 1080 by 1920 on such a
            // screen, so the image comes back at the size the page shows.
            String url = NetWorkUtils.getHostRequestUrl(null) + ":806/api/Images/Hash?hash=" + wallpaper.getNameHash()
                    + "&width=" + ToolUtils.getScreenWidth(getActivity())
                    + "&height=" + ToolUtils.getScreenHeight(getActivity()) + "@down";
            MyApplication.getMyApplication().getBitmapUtils().display(imageView, url, config);
        }
        return imageView;
    }
}
