/*
 * Shows one wallpaper, picked by name hash, through the shared BitmapUtils loader inside a parent
 * WeatherFragment. The hash comes from the "imgUrl" argument and is first loaded in
 * onActivityCreated, after onViewCreated has bound the image view; setWallpaper later swaps in
 * other hashes. A long press is forwarded to the parent's longClick(2), and a tap opens
 * WallpaperListActivity.
 */
package com.cyroto.shiqi.wallpaper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.wallpaper.WallpaperListActivity;
import com.cyroto.shiqi.weather.fragment.FatherFragment;
import com.cyroto.shiqi.weather.fragment.WeatherFragment;

/**
 * 时期+:主页壁纸界面
 */
public class WallpaperMainFragment extends FatherFragment {

    private ImageView imageView;
    /**
     * Hash of the image last requested; setWallpaper compares new hashes with it to skip reloading
     * the same image.
     */
    private String nameHash;
    private BitmapUtils bitmapUtils;
    /**
     * Loading and failure placeholders shared by every display call, so it must be built in
     * onCreate before any load.
     */
    private BitmapDisplayConfig config;
    private WallpaperNewEntity wallpaperNewEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        Bundle bundle = getArguments();
        // Without arguments nameHash stays null, and nothing loads until setWallpaper is called.
        if(bundle != null){
            nameHash = bundle.getString("imgUrl");
        }
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.big_default));
        config.setLoadFailedDrawable(getActivity().getApplicationContext().getResources().getDrawable(R.drawable.error_default));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallpaper_main_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Example: hash h on a 1080 by 1920 screen requests
        // host:806/api/Images/Hash?hash=h&width=1080&height=1920 with "@down" appended.
        if (nameHash != null) {
            String url = String.valueOf(NetWorkUtils.getHostRequestUrl(null) + ":806/api/Images/Hash?hash=" + nameHash + "&width=" + ToolUtils.getScreenWidth(getActivity())
                    + "&height=" + ToolUtils.getScreenHeight(getActivity())
                    +"@down");
            bitmapUtils.display(imageView, url, config);
        }
    }

    private void initView(View view) {
        imageView = (ImageView)view.findViewById(R.id.wallpaper);

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Requires this fragment to be nested in a WeatherFragment: a parent of another
                // type throws ClassCastException, and a top-level fragment gets null.
                WeatherFragment fragment = (WeatherFragment)getParentFragment();
                fragment.longClick(2);
                // Returning true consumes the long press, so the click listener does not fire on
                // release.
                return true;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),WallpaperListActivity.class);
                startActivity(intent);
            }
        });
    }

    public void setWallpaper(String nameHash){
        // Compares against the hash currently shown; the field is updated when a new one loads.
        // Nothing is loaded while detached, before the view exists, or for a null or empty hash.
        if (getActivity() == null || nameHash == null || nameHash.equals(this.nameHash)) {
            return;
        }
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(nameHash)) {
            return;
        }
        // Built the same way as the URL in onActivityCreated, so the two must change together.
        String url = String.valueOf(NetWorkUtils.getHostRequestUrl(null) + ":806/api/Images/Hash?hash=" + nameHash + "&width=" + ToolUtils.getScreenWidth(getActivity())
                + "&height=" + ToolUtils.getScreenHeight(getActivity())
                +"@down");
        this.nameHash = nameHash;
        bitmapUtils.display(imageView, url, config);
    }
}
