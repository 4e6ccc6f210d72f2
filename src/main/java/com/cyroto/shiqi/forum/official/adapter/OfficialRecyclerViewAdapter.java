/*
 * Lists official posts in a RecyclerView, each card showing a title and one image scaled to the
 * screen width. The constructor reads the shared BitmapUtils and the screen width once.
 * onBindViewHolder then sets the title, wires click and long click to the
 * RecyclerItemClickListener and starts the image load. Its callback resizes the image view when
 * the bitmap arrives. Set the listener before items are bound, because binding attaches click
 * handlers only when a listener is present.
 */
package com.cyroto.shiqi.forum.official.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.ToolUtils;

import java.util.List;

public class OfficialRecyclerViewAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<OfficialEntity> officialEntities;
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;


    private RecyclerItemClickListener recyclerItemClickListener;
    /**
     * Screen width in pixels, read once in the constructor and used to scale each bitmap's height.
     */
    private int width;
    private BitmapDisplayConfig config;

    public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        this.recyclerItemClickListener = recyclerItemClickListener;
    }

    public OfficialRecyclerViewAdapter(Context context, List<OfficialEntity> officialEntities) {
        this.context = context;
        this.officialEntities = officialEntities;
        inflater = LayoutInflater.from(context);
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        width = ToolUtils.getScreenWidth(context);
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_image));
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.default_image));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHoldContent(inflater.inflate(R.layout.official_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ViewHoldContent holdContent = (ViewHoldContent) holder;

        // If no listener is set when the card is bound, the card gets no click handlers.
        if (recyclerItemClickListener != null) {
            holdContent.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerItemClickListener.OnItemClick(view, position);
                }
            });

            holdContent.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    recyclerItemClickListener.OnLongItemClick(view, position);
                    // Returning false leaves the long press unconsumed, so Android can still
                    // deliver the ordinary click to OnItemClick when the finger lifts.
                    return false;
                }
            });
        }

        // A title that is empty or the text 'null' hides the TextView with GONE, so it takes no
        // space in the card.
        if (!TextUtils.isEmpty(officialEntities.get(position).getTitle()) && !officialEntities.get(position).getTitle().equals("null")) {
            holdContent.content.setVisibility(View.VISIBLE);
            holdContent.content.setText(officialEntities.get(position).getTitle());
        } else {
            holdContent.content.setVisibility(View.GONE);
            holdContent.content.setText("");
        }

        // image paths are joined with '|'; only the first one is shown
        final String url = officialEntities.get(position).getImages();
        String smallUrl = url;
        if (smallUrl != null && smallUrl.contains("|")) {
            String[] u = smallUrl.split("\\|");
            smallUrl = u[0];
        } else {
            smallUrl = url;
        }

        // The URL joins the host from NetWorkUtils, ':806', the first image path and '@official'.
        bitmapUtils.display(holdContent.officialImage, NetWorkUtils.getHostRequestUrl(null) + ":806" + smallUrl + "@official", config, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView Container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                // scale the image to the screen width, keeping its aspect ratio
                if (bitmap.getHeight() != 0 && bitmap.getWidth() != 0) {
                    ViewGroup.LayoutParams lp = holdContent.officialImage.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Multiplying before dividing keeps more precision in integer math: a 400 by
                    // 300 bitmap on a 1080-pixel screen gives 300 * 1080 / 400 = 810. The zero
                    // check above prevents division by zero.
                    lp.height = bitmap.getHeight() * width / bitmap.getWidth();
                    holdContent.officialImage.setLayoutParams(lp);
                }

                holdContent.officialImage.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                // On failure the default image is set, but the height from any earlier bind is
                // kept.
                holdContent.officialImage.setImageResource(R.drawable.default_image);
            }
        });
    }

    @Override
    public int getItemCount() {
        return officialEntities.size();
    }

    /**
     * Looks up the card, image and title views once, when the holder is created.
     */
    class ViewHoldContent extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public ImageView officialImage;
        public TextView content;
        public ViewHoldContent(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_card);
            officialImage = (ImageView) itemView.findViewById(R.id.official_image);
            content = (TextView) itemView.findViewById(R.id.message);

        }


    }

    /**
     * Callbacks for taps on a card; each receives the card view and its adapter position.
     */
    public interface RecyclerItemClickListener {
        void OnItemClick(View view, int position);

        void OnLongItemClick(View view, int position);
    }
}
