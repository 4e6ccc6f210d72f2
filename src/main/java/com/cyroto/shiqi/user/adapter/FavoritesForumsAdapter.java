/*
 * Feeds a RecyclerView with favourited forum entries, where each row is a swipeable
 * SlidingButtonView with a delete button. Every position reports ITEM_TYPE_NONE_IMAGE, so every
 * row is built and bound as a ViewHoldNoneContent. Each row registers this adapter as its sliding
 * listener, and the adapter keeps the single open row in mMenu. That row is closed when another
 * row is touched, when a row is rebound, or when the open row's content is tapped. Taps, long
 * presses and delete taps are passed to the RecyclerItemClickListener, which should be set before
 * rows are bound.
 */
package com.cyroto.shiqi.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.entity.FavoritesForumEntity;
import com.cyroto.shiqi.util.util.DateUtil;
import com.cyroto.shiqi.weight.SlidingButtonView;

import java.util.List;

public class FavoritesForumsAdapter extends RecyclerView.Adapter implements SlidingButtonView.IonSlidingButtonListener {
    private List<FavoritesForumEntity> favoritesForumEntities;
    private LayoutInflater inflater;
    /**
     * Pixel width forced onto each row's content area on every bind, so the content fills that
     * width no matter how far the row slides.
     */
    private int width;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;
    private static final int ITEM_TYPE_NONE_IMAGE = 0;  //无图片
    private static final int ITEM_TYPE_ONE_IMAGE = 1;
    private RecyclerItemClickListener recyclerItemClickListener;
    /**
     * The row whose swipe menu is currently open, or null when none is open; onMenuIsOpen sets it
     * and closeMenu clears it.
     */
    private SlidingButtonView mMenu = null;
    public FavoritesForumsAdapter(Context context,List<FavoritesForumEntity> favoritesForumEntities,int width) {
        this.favoritesForumEntities = favoritesForumEntities;
        this.bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        this.inflater = LayoutInflater.from(context);
        this.width = width;
        // The same small_default drawable serves as both the loading and the failure placeholder.
        this.config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
        config.setLoadFailedDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured at bind time for the anonymous listeners, so it goes stale if items shift
        // without a rebind; the delete handler instead reads the position when it is clicked.
        final int pos = position;
        if (holder instanceof ViewHoldNoneContent) {
            ViewHoldNoneContent holdContent = (ViewHoldNoneContent) holder;
            // Changes the existing layout params in place, which takes effect because the row is
            // laid out after binding.
            holdContent.layout_content.getLayoutParams().width = width;
            //绑定时若有menu处于打开状态，先关闭
            if (menuIsOpen()) {
                closeMenu();
            }
            // A subject that is null, empty or the text "null" in any letter case (for example
            // "NULL") is shown as blank instead.
            if (favoritesForumEntities.get(position).getSubject() != null && !TextUtils.isEmpty(favoritesForumEntities.get(position).getSubject()) && !favoritesForumEntities.get(position).getSubject().toLowerCase().equals("null")) {
                holdContent.message.setText(String.valueOf(favoritesForumEntities.get(position).getSubject()));
            } else {
                holdContent.message.setText("");
            }
            // Listeners are attached only if one is registered at bind time, so rows bound before
            // setRecyclerItemClickListener get no handlers until they are rebound.
            if (recyclerItemClickListener != null) {
                holdContent.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerItemClickListener.OnItemClick(view, pos);
                    }
                });

                holdContent.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        recyclerItemClickListener.OnLongItemClick(view, pos);
                        // Returning false leaves the long press unconsumed, so Android may also
                        // deliver a normal click when the finger lifts.
                        return false;
                    }
                });
            }

            holdContent.timeText.setText(DateUtil.getStandardDate(favoritesForumEntities.get(position).getDate()));
            if (recyclerItemClickListener != null) {
                holdContent.layout_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // While a menu is open, the first tap on any row content only closes it
                        // and does not open the item.
                        if (menuIsOpen()){
                            closeMenu();
                        }else
                            recyclerItemClickListener.OnItemClick(view, pos);
                    }
                });

                holdContent.layout_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        recyclerItemClickListener.OnLongItemClick(view, pos);
                        return false;
                    }
                });

                holdContent.btn_Delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the position at click time, so after an earlier row is removed and
                        // the rows shift up, the index still matches the row actually tapped.
                        int n = holdContent.getLayoutPosition();
                        recyclerItemClickListener.OnDeleteClick(view,n);
                    }
                });
            }
        }
    }

    public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        this.recyclerItemClickListener = recyclerItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_NONE_IMAGE) {
            return new ViewHoldNoneContent(inflater.inflate(R.layout.favorites_forums_item, parent, false));
        } else
            return new ViewHoldContent(inflater.inflate(R.layout.answer_content_layout, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the no-image type, so onCreateViewHolder always inflates
        // favorites_forums_item.
        return ITEM_TYPE_NONE_IMAGE;
    }

    @Override
    public int getItemCount() {
        return favoritesForumEntities.size();
    }

    class ViewHoldContent extends RecyclerView.ViewHolder {
        public TextView userName, message, countText, timeText;
        public RelativeLayout itemLayout;
        public ImageView jiaChiIcon,jiaChiImage;
        public RelativeLayout layout_content;

        public ViewHoldContent(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.message_text);
            userName = itemView.findViewById(R.id.user_name);
            countText = itemView.findViewById(R.id.scan_num);
            timeText = itemView.findViewById(R.id.time_text);
            jiaChiImage = itemView.findViewById(R.id.jia_chi_img);
            jiaChiIcon = itemView.findViewById(R.id.jiachi_icon);
            itemLayout = itemView.findViewById(R.id.item_layout);
        }
    }

    class ViewHoldNoneContent extends RecyclerView.ViewHolder {
        public TextView userName, message, countText, timeText,btn_Delete;
        public SlidingButtonView itemLayout;
        public RelativeLayout layout_content;

        public ViewHoldNoneContent(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.message_text);
            userName = itemView.findViewById(R.id.user_name);
            countText = itemView.findViewById(R.id.scan_num);
            timeText = itemView.findViewById(R.id.time_text);
            btn_Delete = itemView.findViewById(R.id.tv_delete);
            itemLayout = itemView.findViewById(R.id.item_layout);
            layout_content = itemView.findViewById(R.id.layout_content);
            ((SlidingButtonView) itemView).setSlidingButtonListener(FavoritesForumsAdapter.this);
        }
    }

    /**
     * Positions from item clicks and long clicks are the bind-time pos, while OnDeleteClick
     * receives the layout position read when delete is tapped.
     */
    public interface RecyclerItemClickListener {
        void OnItemClick(View view, int pos);

        void OnLongItemClick(View view, int pos);

        void handleGoodCountClick(View view, int pos, int n);

        void OnDeleteClick(View view,int i);
    }

    @Override
    public void onMenuIsOpen(View view) {
        // Called by a row once its menu has opened, and records it as the single open row.
        mMenu = (SlidingButtonView) view;
    }

    @Override
    public void onDownOrMove(SlidingButtonView slidingButtonView) {
        // When a row is touched while a different row is open, the open one is closed, so at most
        // one menu stays open; touching the open row itself leaves it alone.
        if (menuIsOpen()) {
            if (mMenu != slidingButtonView) {
                closeMenu();
            }
        }
    }

    /**
     * 关闭menu
     */
    public void closeMenu() {
        // mMenu must be non-null here, which is why each caller shown first checks menuIsOpen.
        mMenu.closeMenu();
        mMenu = null;
    }

    /**
     * Returns a boxed Boolean that is true exactly when a row is recorded as open.
     */
    public Boolean menuIsOpen() {
        if (mMenu != null) {
            return true;
        }
        return false;
    }
    private String getUserInfo() {
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo",null);
    }
}
