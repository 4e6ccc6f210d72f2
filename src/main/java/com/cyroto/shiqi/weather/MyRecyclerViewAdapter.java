/*
 * Binds wallpaper entities into square grid cells whose side is a third or a quarter of the screen
 * width, depending on the mode passed at construction. Each cell loads its image through the
 * application's shared BitmapUtils, with loading and failure drawables. When the entity has a name
 * hash, the adapter builds a sized server URL; otherwise it uses the entity's full path. In mode
 * 1, setPositionView marks one cell with a highlight background. An optional WallPaperLongClick
 * receives long clicks, and single clicks together with the bound position.
 */
package com.cyroto.shiqi.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.adapter.AbsRecycleAdapter;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.ToolUtils;

public class MyRecyclerViewAdapter extends AbsRecycleAdapter<WallpaperNewEntity> {
    private boolean isUpdateImage;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;
    private String imgUrl;
    private WallPaperLongClick wallPaperLongClick;
    /**
     * Receiver for cell gestures; listeners are attached during a bind only if one has been set.
     */
    public interface WallPaperLongClick {
        void longClick();
        void singleClick(int position);
    }
    private int witch;
    /**
     * Index of the highlighted cell in mode 1. It starts at 0, so the first cell is highlighted
     * until setPositionView changes it.
     */
    private int pos;
    /**
     * Screen width read once at construction; every cell size is derived from it.
     */
    private int width;

    public MyRecyclerViewAdapter(Context context,int witch) {
        super(context, R.layout.main_wallpaper_item);
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.small_default));
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.small_default_icon));
        width=ToolUtils.getScreenWidth(context);
        this.witch=witch;
    }
    public void setWallPaperLongClick(WallPaperLongClick wallPaperLongClick) {
        this.wallPaperLongClick = wallPaperLongClick;
    }

    @Override
    public void onBindView(ViewHolder holder, WallpaperNewEntity wallpaperNewEntity, final int position) {
        ImageView wallpaperE = holder.getView(R.id.wallpaper_entity);
        ImageView moreWall = holder.getView(R.id.wallpaper_more);
        RelativeLayout wallpaper = holder.getView(R.id.wallpaper_item_lay);
        ViewGroup.LayoutParams lp = wallpaper.getLayoutParams();
        // Mode 0 fits three cells across the screen and any other value fits four. For example, a
        // width of 1080 gives square cells of 360 or 270.
        if (witch==0){
            lp.width=width/3;
            lp.height=width/3;
        }else {
            lp.width=width/4;
            lp.height=width/4;
        }
        wallpaper.setLayoutParams(lp);
        wallpaperE.setVisibility(View.VISIBLE);
        moreWall.setVisibility(View.GONE);
        String imageUrl;
        // The cell size is also used as the requested width and height in the hash URL.
        int imgWidth = lp.width;
        int imgHeight = lp.height;
        int imageHash = wallpaperNewEntity.getNameHash();
        // A hash of 0 counts as no hash, so the entity's full path is used directly.
        if (imageHash == 0) {
            imageUrl = wallpaperNewEntity.getFullPath();
        } else {
            imageUrl = NetWorkUtils.getHostRequestUrl(null) + ":806/api/Images/Hash?hash=" + wallpaperNewEntity.getNameHash() + "&width=" + imgWidth + "&height=" + imgHeight + "@down";
        }
        // The load is skipped when the ImageView's tag already equals this URL, and a null URL
        // loads nothing.
        if (imageUrl!=null&&!imageUrl.equals(wallpaperE.getTag())) {
            bitmapUtils.display(wallpaperE, imageUrl, config);
        }
        // The background is set on every bind in mode 1, so a recycled cell that was highlighted
        // for another position is cleared.
        if (witch==1){
            if (position == pos) {
                wallpaper.setBackgroundResource(R.drawable.item_bc_lay);
            } else {
                wallpaper.setBackgroundResource(R.color.NULL);
            }
        }
        // The listeners capture this bind's position, which is why the parameter is final.
        if (wallPaperLongClick != null) {
            wallpaper.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    wallPaperLongClick.longClick();
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
            wallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wallPaperLongClick.singleClick(position);
                }
            });
        }
    }

    /**
     * Only the stored index changes here, so the caller must refresh the adapter before the
     * highlight moves.
     */
    public void setPositionView(int position) {
        this.pos = position;
    }

    public void setUpdateImage(boolean updateImage) {
        isUpdateImage = updateImage;
    }
}
