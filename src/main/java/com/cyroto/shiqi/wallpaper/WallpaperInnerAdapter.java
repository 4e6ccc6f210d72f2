/*
 * Binds a list of WallpaperEntity items to image rows loaded through the application's shared
 * BitmapUtils. Each bind builds the image URL from the entity's name hash when it has one.
 * Otherwise it uses the full path when that contains "http", and null when it does not. Loading
 * and failure drawables come from one BitmapDisplayConfig. Taps on an image go to the
 * WallItemClickListener with the row position.
 */
package com.cyroto.shiqi.wallpaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.wallpaper.wallpaperentity.WallpaperEntity;

import java.util.List;

public class WallpaperInnerAdapter extends RecyclerView.Adapter {

    class MyViewHolder extends RecyclerView.ViewHolder{

        private ImageView wallpaper;

        public MyViewHolder(View itemView) {
            super(itemView);
            wallpaper = (ImageView)itemView.findViewById(R.id.wallpaper);
        }
    }

    private Activity activity;
    private List<WallpaperEntity> wallpapers;
    /**
     * Overwritten on every bind, so it only holds the URL of the row bound most recently.
     */
    private String imgUrl;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;
    /**
     * onClick calls this without a null check, so set it before rows can be tapped.
     */
    private WallItemClickListener wallItemClickListener;

    public interface WallItemClickListener {
        void OnItemClick(int position);
    }
    public void setWallItemClickListener(WallItemClickListener wallItemClickListener) {
        this.wallItemClickListener = wallItemClickListener;
    }

    public WallpaperInnerAdapter(Activity activity, List<WallpaperEntity> wallpapers, int width) {
        this.activity = activity;
        this.wallpapers = wallpapers;
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        config = new BitmapDisplayConfig();
        // The placeholder shows while loading, and the error image when loading fails.
        config.setLoadingDrawable(activity.getApplicationContext().getResources().getDrawable(R.drawable.inner_default));
        config.setLoadFailedDrawable(activity.getApplicationContext().getResources().getDrawable(R.drawable.error_default));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.wallpaper_inner_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder viewHolder = (MyViewHolder)holder;
        MyApplication.getMyApplication().getUUID();
        // Hash URL: host plus port 806, with a width of half the screen and a height of 320dp in
        // pixels. Example: a 1080 px wide screen at density 3 gives width=540 and height=960,
        // followed by "@down".
        if (wallpapers.get(position).getNameHash() != null){
            imgUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(null)+":806/api/Images/Hash?hash="+wallpapers.get(position).getNameHash()+
                    "&width="+ToolUtils.getScreenWidth(activity)/2+"&height="+DensityUtil.dip2px(activity, 320f)+"@down");
        }else {
            if (wallpapers.get(position).getFullPath() != null && wallpapers.get(position).getFullPath().contains("http")){
                // A full path counts only if it contains "http"; it is encoded and "@official" is
                // appended.
                imgUrl = String.valueOf(ToolUtils.enCodeImageUrl(wallpapers.get(position).getFullPath())+"@official");
            }else {
                imgUrl = null;
            }
        }

        bitmapUtils.display(viewHolder.wallpaper, imgUrl, config, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView Container, String uri, Bitmap bitmap,
                                        BitmapDisplayConfig config, BitmapLoadFrom from) {
                // Both callbacks write to this holder's own view.
                viewHolder.wallpaper.setImageBitmap(bitmap);
            }
            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                viewHolder.wallpaper.setImageDrawable(drawable);
            }
        });

        viewHolder.wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position this holder was bound with; it changes only when the holder
                // is bound again.
                wallItemClickListener.OnItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list directly.
        return wallpapers.size();
    }
}
