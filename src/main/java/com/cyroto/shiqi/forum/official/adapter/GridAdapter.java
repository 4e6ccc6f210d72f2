/*
 * Fills a grid of bless entries, each cell showing one image, the name of whoever gave the
 * blessing and a marker whose drawable depends on isBlessedByOfficial. getView reuses cell views
 * through an ItemViewTag holder and loads the first image path through the shared BitmapUtils. It
 * records in imageLoadMap that each position's load has finished. Taps on the marker and on the
 * cell go to the HandleOfficialClickListener, and a cell tap is passed on only once imageLoadMap
 * holds an entry for that position.
 */
package com.cyroto.shiqi.forum.official.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.cyroto.shiqi.forum.entity.UserBlessEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter {
    private List<UserBlessEntity> userBlessEntities;
    private HandleOfficialClickListener handleOfficialClickListener;
    private OfficialEntity officialEntity;
    private Context mContext;
    LinearLayout.LayoutParams params;
    private LayoutInflater mInflater;

    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;
    /**
     * Maps a list position to the outcome of its image load: true once a bitmap arrived, false
     * when the load failed or there was no usable path. A tap checks only that the key is present,
     * so a recorded failure also lets the tap through.
     */
    private Map<Integer, Boolean> imageLoadMap;

    public GridAdapter(Context context, List<UserBlessEntity> userBlessEntities) {
        this.userBlessEntities = userBlessEntities;
        mContext = context;
        imageLoadMap = new HashMap<Integer, Boolean>();
        mInflater = LayoutInflater.from(context);
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        // The same small default drawable serves as the placeholder while loading and as the
        // fallback on failure; the callbacks below then replace it.
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.small_default));
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.small_default));
    }

    public void setHandleOfficialClickListener(HandleOfficialClickListener handleOfficialClickListener) {
        this.handleOfficialClickListener = handleOfficialClickListener;
    }

    public void setOfficialEntity(OfficialEntity officialEntity) {
        this.officialEntity = officialEntity;
    }

    @Override
    public int getCount() {
        return userBlessEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return userBlessEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        final String url;
        // A new cell is inflated and its child views looked up once; a reused cell takes the
        // holder stored in its tag instead.
        if (convertView == null) {
            viewTag = new ItemViewTag();
            convertView = mInflater.inflate(R.layout.official_info_content_layout, null);
            viewTag.mName = (TextView) convertView.findViewById(R.id.username);
            viewTag.mIcon = (ImageView) convertView.findViewById(R.id.bless_image);
            viewTag.master = (ImageView) convertView.findViewById(R.id.master);
            viewTag.item = (LinearLayout) convertView.findViewById(R.id.item_layout);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        url = userBlessEntities.get(position).getImages();
        // image paths are joined with '|'; only the first one is shown
        String smallUrl = url;
        // For example 'a.jpg|b.jpg' splits on the escaped pipe into two parts and 'a.jpg' is
        // shown; a path without a pipe, or null, is used unchanged.
        if (smallUrl != null && smallUrl.contains("|")) {
            String[] u = smallUrl.split("\\|");
            smallUrl = u[0];
        } else {
            smallUrl = url;
        }
        if (userBlessEntities.get(position).isBlessedByOfficial()) {
            viewTag.master.setImageResource(R.drawable.master_pre);
        } else {
            viewTag.master.setImageResource(R.drawable.master_nor);
        }
        // Listeners are set again on every bind, so a reused cell reports its current position and
        // not the one it was first bound to.
        viewTag.master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleOfficialClickListener.officialClick(position);
            }
        });
        final ItemViewTag tag = viewTag;
        tag.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before the image callback has run for this position shows a wait toast
                // instead of opening the image.
                if (imageLoadMap.keySet().contains(position)) {
                    handleOfficialClickListener.officialItemClick(tag.mIcon, position);
                } else {
                    ToastUtil.showToast("图片正在加载，请稍候");
                }
            }
        });
        // A null or empty path, or the literal text 'null' or '(null)', skips loading: the default
        // icon is shown and the position is marked false, so taps still go through.
        if (smallUrl != null && !TextUtils.isEmpty(smallUrl) && !smallUrl.equals("null") && !smallUrl.equals("(null)")) {


                // The request URL joins, as they stand, the host from NetWorkUtils, ':806', the
                // image path and '@official'.
                bitmapUtils.display(viewTag.mIcon, NetWorkUtils.getHostRequestUrl(null) + ":806" + smallUrl + "@official", config, new BitmapLoadCallBack<ImageView>() {

                    @Override
                    public void onLoadCompleted(ImageView Container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        tag.mIcon.setImageBitmap(bitmap);
                        // Marking the position lets the next cell tap pass this ImageView to
                        // officialItemClick.
                        imageLoadMap.put(position, true);
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        tag.mIcon.setImageResource(R.drawable.small_default_icon);
                        imageLoadMap.put(position, false);
                    }
                });

        } else {
            viewTag.mIcon.setImageResource(R.drawable.bitmap_default_icon);
            imageLoadMap.put(position, false);
        }

        // The comparison lowercases the name first, so 'NULL' or 'Null' also show as blank.
        if (userBlessEntities.get(position).getBlessedByUserName() != null && !TextUtils.isEmpty(userBlessEntities.get(position).getBlessedByUserName()) && !userBlessEntities.get(position).getBlessedByUserName().toLowerCase().equals("null")) {
            viewTag.mName.setText(String.valueOf(userBlessEntities.get(position).getBlessedByUserName()));
        } else {
            viewTag.mName.setText("");
        }

        return convertView;
    }

    /**
     * officialClick gets the position of the tapped marker; officialItemClick gets the cell's
     * image view and position once that load is recorded.
     */
    public interface HandleOfficialClickListener {
        void officialClick(int position);

        void officialItemClick(ImageView img, int position);
    }

    /**
     * Holds the four child views of one cell and is kept as the view's tag between binds.
     */
    class ItemViewTag {
        protected LinearLayout item;
        protected ImageView mIcon;
        protected TextView mName;
        protected ImageView master;
    }
}
