/*
 * Binds each category entity to a row holding a name and a horizontal LinearLayout of thumbnails.
 * setDatas replaces the adapter's own copy of the list and refreshes it. Each bind clears the
 * row's thumbnails and builds one ImageView per wallpaper, sized by the shared square side and
 * filled through the application's BitmapUtils. Clicks go to the listener set with
 * setOnWallpaperClickListener, which is read at click time.
 */
package com.cyroto.shiqi.wallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.wallpaper.entity.WallpaperCategoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per content type: its name above its newest items as square thumbnails a quarter of
 * the screen wide. A thumbnail tap reports the item's sub-categories and the row's content type.
 */
public class WallpaperListAdapter extends RecyclerView.Adapter<WallpaperListAdapter.CategoryHolder> {

    public interface OnWallPaperClickListener {
        void onClickImage(String categories, int categoryId);
    }

    private Context context;
    /**
     * The adapter's own list, changed only through setDatas.
     */
    private List<WallpaperCategoryEntity> datas = new ArrayList<>();
    private OnWallPaperClickListener onWallPaperClickListener;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;
    /**
     * Thumbnail side in pixels, a quarter of the screen width; 1080 gives 270. It sets both the
     * view size and the width and height asked of the server, so the image arrives at the size it
     * is shown.
     */
    private int size;

    public WallpaperListAdapter(Context context) {
        this.context = context;
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.inner_default));
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.error_default));
        size = ToolUtils.getScreenWidth(context) / 4;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list are not
     * seen until the next call.
     */
    public void setDatas(List<WallpaperCategoryEntity> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setOnWallpaperClickListener(OnWallPaperClickListener onWallPaperClickListener) {
        this.onWallPaperClickListener = onWallPaperClickListener;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.wallpaper_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        final WallpaperCategoryEntity category = datas.get(position);
        holder.name.setText(category.getCategoryName());
        // A recycled holder still holds the previous row's thumbnails; without this the new ones
        // would be appended after them.
        holder.thumbnails.removeAllViews();
        // The category's wallpaper list must not be null; an empty list leaves an empty row.
        for (final WallpaperNewEntity wallpaper : category.getWallpapers()) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(2, 2, 2, 2);
            holder.thumbnails.addView(imageView, new LinearLayout.LayoutParams(size, size));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked on each click, so a listener set after binding still receives
                    // clicks.
                    if (onWallPaperClickListener != null) {
                        onWallPaperClickListener.onClickImage(wallpaper.getCategories(), category.getCategoryId());
                    }
                }
            });
            String url = NetWorkUtils.getHostRequestUrl(null) + ":806/api/Images/Hash?hash="
                    + wallpaper.getNameHash() + "&width=" + size + "&height=" + size + "@down";
            bitmapUtils.display(imageView, url, config);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout thumbnails;

        CategoryHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.category_name);
            thumbnails = (LinearLayout) itemView.findViewById(R.id.thumbnails);
        }
    }
}
