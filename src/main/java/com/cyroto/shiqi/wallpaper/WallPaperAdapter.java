/*
 * Shows wallpaper files as a grid of square thumbnails, each one third of the screen width. Paths
 * ending in ".gif" play in a MyGifView, and all other paths are decoded into an ImageView. An
 * overlay view in each item is shown or hidden for every row through showAll and hideAll, which
 * the wallpaper fragment calls through HandleDelClick. Taps and long presses on either image view
 * go to the registered OnItemClickListener with the item's overlay and position.
 */
package com.cyroto.shiqi.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.wallpaper.fragment.WallPaperFragment;
import com.cyroto.shiqi.weight.MyGifView;

import java.util.List;

public class WallPaperAdapter extends RecyclerView.Adapter implements WallPaperFragment.HandleDelClick{

    private Context context;
    private List<String> imgPaths;
    private int screenWidth;
    private OnItemClickListener onItemClickListener;
    /**
     * Both flags start false, so each bound row keeps the overlay hidden. showAll and hideAll set
     * them so that exactly one is true.
     */
    private boolean isAll;
    private boolean isAllNo;
    public WallPaperAdapter(Context context, List<String> imgPaths, int screenWidth) {
        this.context = context;
        this.imgPaths = imgPaths;
        this.screenWidth = screenWidth;
    }

    /**
     * Only changes the flags read in onBindViewHolder, so rows already on screen change when they
     * are next bound.
     */
    @Override
    public void showAll() {
        isAll = true;
        isAllNo = false;
    }

    @Override
    public void hideAll() {
        isAll = false;
        isAllNo = true;
    }

    public interface OnItemClickListener{
        void onItemClick(View view,View zhezhao,int position);
        void onLongClick(View view,int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wallpaper_item,parent,false);
        MyViewHold viewHold = new MyViewHold(view);
        return viewHold;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyViewHold viewHold = (MyViewHold) holder;
        // Each branch shows one image view and hides the other. This matters because holders are
        // recycled between GIF and still-image rows.
        if (imgPaths!=null){
            String path = imgPaths.get(position);
            // The match is case-sensitive, so a path ending in ".GIF" takes the bitmap branch.
            if (path.endsWith(".gif")){
                viewHold.wallpaperGif.setVisibility(View.VISIBLE);
                viewHold.wallpaper.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = viewHold.wallpaperGif.getLayoutParams();
                // With a screen width of 1080 pixels, each thumbnail becomes 360 by 360.
                lp.width = screenWidth / 3;
                lp.height = screenWidth / 3;
                viewHold.wallpaperGif.setLayoutParams(lp);
                // The overlay receives the very same params object as the image, so it gets the
                // same size.
                viewHold.zhezhao.setLayoutParams(lp);
                viewHold.wallpaperGif.loadFile(path);
                viewHold.zhezhao.setVisibility(View.GONE);
            }else {
                viewHold.wallpaperGif.setVisibility(View.GONE);
                viewHold.wallpaper.setVisibility(View.VISIBLE);
                // BitmapFactory.decodeFile returns null for a file it cannot decode, and
                // setImageBitmap(null) then leaves the view empty.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                ViewGroup.LayoutParams lp = viewHold.wallpaper.getLayoutParams();
                lp.width = screenWidth / 3;
                lp.height = screenWidth / 3;
                viewHold.wallpaper.setLayoutParams(lp);
                viewHold.zhezhao.setLayoutParams(lp);
                viewHold.wallpaper.setImageBitmap(bitmap);
                viewHold.zhezhao.setVisibility(View.GONE);
            }
        }
        // The overlay is reset to hidden in the branches above before these flags apply, so a
        // recycled row does not keep a stale overlay state.
        if (isAll){
            viewHold.zhezhao.setVisibility(View.VISIBLE);
        }
        if (isAllNo){
            viewHold.zhezhao.setVisibility(View.GONE);
        }
        // Listeners are attached only if one is registered at bind time, so setOnItemClickListener
        // must be called before rows are bound. The position used is the one captured when the row
        // was bound.
        if (onItemClickListener!=null){
            viewHold.wallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v,viewHold.zhezhao,position);
                }
            });
            viewHold.wallpaper.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemClickListener.onLongClick(v,position);
                    // Returning false leaves the long-press event unconsumed.
                    return false;
                }
            });
            viewHold.wallpaperGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v,viewHold.zhezhao,position);
                }
            });
            viewHold.wallpaperGif.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemClickListener.onLongClick(v,position);
                    return false;
                }
            });
        }
    }

    /**
     * Looks up the three item views once per holder, so binding does not repeat findViewById.
     */
    class MyViewHold extends RecyclerView.ViewHolder{

        private ImageView wallpaper,zhezhao;
        private MyGifView wallpaperGif;
        public MyViewHold(View itemView) {
            super(itemView);
            wallpaper = (ImageView) itemView.findViewById(R.id.wallpaper);
            wallpaperGif = (MyGifView) itemView.findViewById(R.id.wallpaper_gif);
            zhezhao =(ImageView) itemView.findViewById(R.id.zhezhao);
        }
    }

    /**
     * The adapter keeps the caller's list itself rather than a copy, so the count follows that
     * list as it stands.
     */
    @Override
    public int getItemCount() {
        return imgPaths.size();
    }

}
