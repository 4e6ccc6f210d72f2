/*
 * Binds WallpaperNewEntity rows into RecyclerView items whose layout and behaviour depend on a
 * category id set by the caller. Category 1 shows a text card with description, hashtags and
 * counts. Category 2 shows a half-screen-height image without a title. Category 4 and every other
 * id use one-third-height items with a long-click instead of a click; for ids other than 4, the
 * image is animated and loaded through MyGifView. Images come from the host's port 806 image
 * endpoint, keyed by the name hash and the entity's width and height. BitmapUtils loads the still
 * images with shared placeholder and error drawables.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.adapter.AbsRecycleAdapter;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.weight.MyGifView;

public class WallPaperRecycleAdapter extends AbsRecycleAdapter<WallpaperNewEntity> {

    /**
     * Screen height in pixels, read once; item heights are fractions of it.
     */
    private int height;
    private int width;
    private int categoryId;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public WallPaperRecycleAdapter(Context context) {
        super(context, R.layout.windows_wallpaper_item_layout, R.layout.windows_wallpaper_item1,
                R.layout.windows_wallpaper_item2);
        height = ToolUtils.getScreenHeight(context);
        width = ToolUtils.getScreenHeight(context);
        // Shared loader from the application. The config below gives every display call the same
        // loading and failure placeholders.
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.inner_default));
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.error_default));
    }

    /**
     * Read by both getItemViewType and onBindView, so every row in one adapter gets the same type
     * and binding.
     */
    public void setCategoryId(int categoryId){
        this.categoryId = categoryId;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on categoryId, not on position. Category 1 gives 0, categories 2
        // and 4 give 2, and any other id, including the default 0 before setCategoryId, gives 1.
        int type = 0;
        switch (categoryId){
            case 4:
                type = 2;
                break;
            case 1:
                type = 0;
                break;
            case 2:
                type = 2;
                break;
            default:
                type = 1;
                break;
        }
        return type;
    }

    @Override
    public void onBindView(ViewHolder holder, WallpaperNewEntity obj, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.image);
        TextView title = (TextView) holder.getView(R.id.title);
        // An empty or null name hides the title so that it takes no space.
        if(TextUtils.isEmpty(obj.getName())) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(obj.getName());
        }
        if(categoryId == 1){
            //description, labels, download, vote
            TextView description = (TextView) holder.getView(R.id.info);
            if(TextUtils.isEmpty(obj.getDescription())) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(obj.getDescription());
            }
            TextView tagView = (TextView) holder.getView(R.id.tag);
            if(TextUtils.isEmpty(obj.getLabels())){
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                // Labels are comma separated and empty pieces are skipped, so "a,,b" becomes "#a#
                // #b# " with a trailing space.
                String[] labels = obj.getLabels().split(",");
                StringBuilder builder = new StringBuilder();
                for(String label : labels){
                    if(!TextUtils.isEmpty(label)){
                        builder.append("#");
                        builder.append(label);
                        builder.append("#");
                        builder.append(" ");
                    }
                }
                tagView.setText(builder.toString());
            }
            TextView downloadCount = (TextView) holder.getView(R.id.download_num);
            downloadCount.setText(obj.getDownload()+"");
            TextView voteCount = (TextView) holder.getView(R.id.collect_num);
            voteCount.setText(obj.getVote()+"");
        } else {
            if(categoryId == 2){
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                // Integer division: a 1920-pixel screen gives 960-pixel items. The title is
                // hidden, and the code then falls through to the shared click listener and image
                // loading at the end.
                lp.height = height / 2;//屏幕高度一半
                holder.itemView.setLayoutParams(lp);
                title.setVisibility(View.GONE);
            } else if(categoryId == 4) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                lp.height = height / 3;//屏幕高度1/3
                holder.itemView.setLayoutParams(lp);
                // Items in this branch get a long-click listener and return early, so they never
                // get the click listener set below.
                this.setOnLongClickListener(holder);
                String url = NetWorkUtils.getHostRequestUrl(null) + ":806/api/Images/Hash?hash="
                        + obj.getNameHash()+"&width="+obj.getWidth()+"&height="+obj.getHeight()+"@down";
                bitmapUtils.display(imageView, url, config);
                return ;
            } else {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                lp.height = height / 3;//屏幕高度1/3
                holder.itemView.setLayoutParams(lp);
                this.setOnLongClickListener(holder);
                MyGifView gifImageView = (MyGifView) imageView;
                // Same URL as in the other branches but without the "@down" suffix, and loaded by
                // MyGifView rather than BitmapUtils. The cast assumes that this layout's image
                // view is a MyGifView.
                String url = NetWorkUtils.getHostRequestUrl(null) + ":806/api/Images/Hash?hash="
                        + obj.getNameHash()+"&width="+obj.getWidth()+"&height="+obj.getHeight();
                gifImageView.loadUrl(url);
                return;
            }
        }
        // Reached only for categories 1 and 2.
        this.setOnClickListener(holder);
        String url = NetWorkUtils.getHostRequestUrl(null) + ":806/api/Images/Hash?hash="
                + obj.getNameHash()+"&width="+obj.getWidth()+"&height="+obj.getHeight()+"@down";
        bitmapUtils.display(imageView, url, config);
    }
}
