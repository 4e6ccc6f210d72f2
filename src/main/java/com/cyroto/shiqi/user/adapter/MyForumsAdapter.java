/*
 * Shows a list of AnswerEntity rows in a RecyclerView, using one of two row layouts depending on
 * whether the entity has an images string. Each row's root is a SlidingButtonView that can slide
 * open to show a delete button. The adapter is the sliding listener for every row and keeps at
 * most one open row in mMenu: onMenuIsOpen records it, onDownOrMove closes it when a different row
 * is touched, and binding or tapping content also closes it. Clicks, long clicks and delete taps
 * go to a RecyclerItemClickListener, and image rows load only their first image through the
 * application's BitmapUtils.
 */
package com.cyroto.shiqi.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.util.DateUtil;
import com.cyroto.shiqi.weight.SlidingButtonView;

import java.util.List;

public class MyForumsAdapter extends RecyclerView.Adapter implements SlidingButtonView.IonSlidingButtonListener {

    /**
     * View-type codes returned by getItemViewType and read by onCreateViewHolder to choose the row
     * layout and holder class.
     */
    private static final int ITEM_TYPE_NONE_IMAGE = 0;
    private static final int ITEM_TYPE_ONE_IMAGE = 1;

    private RecyclerItemClickListener recyclerItemClickListener;

    /**
     * The row whose sliding menu is currently open, or null. Set by onMenuIsOpen and cleared by
     * closeMenu, and menuIsOpen is just a null test on it.
     */
    private SlidingButtonView mMenu = null;

    private List<AnswerEntity> answerEntities;

    private LayoutInflater inflater;

    private BitmapUtils bitmapUtils;

    /**
     * Width in pixels written into each row's layout_content params on every bind, overriding
     * whatever width the layout file declares.
     */
    private int width;

    public interface RecyclerItemClickListener {
        public void OnItemClick(View view, int position);

        public void OnLongItemClick(View view, int position);

        public void OnDeleteClick(View view, int position);

        void handleGoodCountClick(View view, int position, int Integer);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so the caller must notify the
     * adapter after changing it. Also sets default_image as both the loading and the load-failed
     * placeholder in the default display config of the BitmapUtils that MyApplication returns.
     */
    public MyForumsAdapter(Context context, List<AnswerEntity> answerEntities, int width) {
        this.answerEntities = answerEntities;
        inflater = LayoutInflater.from(context);
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        this.width = width;
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_image));
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.default_image));
        bitmapUtils.configDefaultDisplayConfig(config);
    }

    /**
     * Bind time only attaches click handlers when this listener is non-null, so rows bound before
     * this call get no handlers until they are bound again.
     */
    public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        this.recyclerItemClickListener = recyclerItemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_TYPE_NONE_IMAGE) {
            view = inflater.inflate(R.layout.my_answer_none_layout, viewGroup, false);
            viewHolder = new ViewHoldNoneContent(view);
        } else {
            view = inflater.inflate(R.layout.my_answer_layout, viewGroup, false);
            viewHolder = new ViewHoldContent(view);
        }
        return viewHolder;
    }


    @Override
    public int getItemViewType(int position) {
        if (answerEntities.get(position).getImages() != null &&
                !TextUtils.isEmpty(answerEntities.get(position).getImages()) &&
                !answerEntities.get(position).getImages().equals("null")) {
            return ITEM_TYPE_ONE_IMAGE;
        }
        return ITEM_TYPE_NONE_IMAGE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHoldNoneContent) {
            final ViewHoldNoneContent holdContent = (ViewHoldNoneContent) viewHolder;
            ((ViewHoldNoneContent) viewHolder).layout_content.getLayoutParams().width = width;
            // Any open menu is closed whenever a row is bound, such as during scrolling, so that a
            // recycled row never remains as the remembered open menu.
            if (menuIsOpen()) {
                closeMenu();//如果有菜单被打开，关闭菜单
            }

            // The subject is shown unless it is null, empty or "null" in any letter case. For
            // example, "NULL" clears the text.
            if (answerEntities.get(position).getSubject() != null && !TextUtils.isEmpty(answerEntities.get(position).getSubject())
                    && !answerEntities.get(position).getSubject().toLowerCase().equals("null")) {
                holdContent.userName.setText(answerEntities.get(position).getSubject() + "");
            } else {
                holdContent.userName.setText("");
            }
            // Appending "" turns the numeric counts into text, which keeps setText from treating
            // an int as a resource id.
            holdContent.replyCountText.setText(answerEntities.get(position).getReplyCount() + "");
            holdContent.scanNum.setText(answerEntities.get(position).getReadCount() + "");

            // These handlers capture the position from bind time. If items shift without a rebind,
            // they report the old index.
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
                        // Returning false leaves the long press unconsumed, so the view may also
                        // deliver its normal click when the finger lifts.
                        return false;
                    }
                });
            }
            holdContent.timeText.setText(DateUtil.getStandardDate(answerEntities.get(position).getDate()));

            if (recyclerItemClickListener != null) {
                // While any menu is open, a tap on the content only closes it and does not open
                // the item.
                holdContent.layout_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuIsOpen()) {
                            closeMenu();
                        } else {
                            recyclerItemClickListener.OnItemClick(v, position);
                        }
                    }
                });
                holdContent.layout_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        recyclerItemClickListener.OnLongItemClick(v, position);
                        return false;
                    }
                });
                holdContent.btn_Delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete handler reads the position at click time, unlike the captured
                        // position used by the other handlers. It therefore reports the row's
                        // current index even after earlier deletions that were not followed by a
                        // rebind.
                        int n = holdContent.getLayoutPosition();
                        recyclerItemClickListener.OnDeleteClick(v, n);
                    }
                });
            }

        } else {
            final ViewHoldContent holdContent = (ViewHoldContent) viewHolder;
            ((ViewHoldContent) viewHolder).layout_content.getLayoutParams().width = width;
            if (menuIsOpen()) {
                closeMenu();//如果有菜单被打开，关闭菜单
            }

            if (answerEntities.get(position).getSubject() != null && !TextUtils.isEmpty(answerEntities.get(position).getSubject())
                    && !answerEntities.get(position).getSubject().toLowerCase().equals("null")) {
                holdContent.userName.setText(answerEntities.get(position).getSubject() + "");
            } else {
                holdContent.userName.setText("");
            }
            holdContent.replyCountText.setText(answerEntities.get(position).getReplyCount() + "");
            holdContent.scanNum.setText(answerEntities.get(position).getReadCount() + "");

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
                        return false;
                    }
                });
            }
            holdContent.timeText.setText(DateUtil.getStandardDate(answerEntities.get(position).getDate()));
            // Several image paths may be stored joined by '|', and only the first is shown. For
            // example, "/a.jpg|/b.jpg" becomes "/a.jpg", and the pipe is escaped because split
            // takes a regular expression.
            String url = answerEntities.get(position).getImages();
            if(url != null) {
                if(url.contains("|")){
                    url = url.split("\\|")[0];
                }
                // The URL is the request host, then ":806", then the path, then "@official". For
                // example, the path "/a.jpg" gives host + ":806/a.jpg@official".
                bitmapUtils.display(holdContent.jiaChiImage, String.valueOf(NetWorkUtils.getHostRequestUrl(null) +
                        ":806" + url + "@official"), null,
                        new BitmapLoadCallBack<ImageView>(){
                            @Override
                            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                // A failed load shows image_default instead of the default_image
                                // placeholder set in the constructor.
                                holdContent.jiaChiImage.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                                holdContent.jiaChiImage.setImageResource(R.drawable.image_default);
                            }
                        });
            }
            if (recyclerItemClickListener != null) {
                holdContent.layout_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuIsOpen()) {
                            closeMenu();
                        } else {
                            recyclerItemClickListener.OnItemClick(v, position);
                        }
                    }
                });
                holdContent.layout_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        recyclerItemClickListener.OnLongItemClick(v, position);
                        return false;
                    }
                });
                holdContent.btn_Delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int n = holdContent.getLayoutPosition();
                        recyclerItemClickListener.OnDeleteClick(v, n);
                    }
                });
            }

        }
    }

    /**
     * The size is read from the caller's list on every call, so it reflects changes only once the
     * adapter is notified.
     */
    @Override
    public int getItemCount() {
        return answerEntities.size();
    }


    @Override
    public void onMenuIsOpen(View view) {
        mMenu = (SlidingButtonView) view;
    }

    @Override
    public void onDownOrMove(SlidingButtonView slidingButtonView) {
        if (menuIsOpen()) {
            if (mMenu != slidingButtonView) {
                closeMenu();
            }
        }
    }

    /**
     * Holder for rows that have an image. countText and scanNum are both found by R.id.scan_num,
     * so they refer to the same view. The root view is cast to SlidingButtonView, so the layout's
     * root must be one or creation throws ClassCastException.
     */
    class ViewHoldContent extends RecyclerView.ViewHolder {
        public TextView message;
        public TextView userName;
        public TextView countText;
        public TextView timeText;
        public TextView scanNum;
        public ImageView jiaChiImage;
        public ImageView jiaChiIcon;
        public ImageView replyIcon;
        public TextView replyCountText;
        public TextView btn_Delete;
        public RelativeLayout layout_content;
        public SlidingButtonView itemLayout;

        public ViewHoldContent(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message_text);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            countText = (TextView) itemView.findViewById(R.id.scan_num);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            scanNum = (TextView) itemView.findViewById(R.id.scan_num);
            jiaChiImage = (ImageView) itemView.findViewById(R.id.jia_chi_img);
            jiaChiIcon = (ImageView) itemView.findViewById(R.id.jiachi_icon);
            replyIcon = (ImageView) itemView.findViewById(R.id.answer_icon);
            replyCountText = (TextView) itemView.findViewById(R.id.answer_num);
            btn_Delete = (TextView) itemView.findViewById(R.id.tv_delete);
            layout_content = (RelativeLayout) itemView.findViewById(R.id.layout_content);
            itemLayout = (SlidingButtonView) itemView.findViewById(R.id.item_layout);
            ((SlidingButtonView) itemView).setSlidingButtonListener(MyForumsAdapter.this);
        }
    }

    /**
     * Holder for rows without an image. It has the same fields and listener registration as
     * ViewHoldContent, minus the image view.
     */
    class ViewHoldNoneContent extends RecyclerView.ViewHolder {
        public TextView message;
        public TextView userName;
        public TextView countText;
        public TextView timeText;
        public TextView scanNum;
        public ImageView jiaChiIcon;
        public ImageView replyIcon;
        public TextView replyCountText;
        public TextView btn_Delete;
        public RelativeLayout layout_content;
        public SlidingButtonView itemLayout;

        public ViewHoldNoneContent(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message_text);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            countText = (TextView) itemView.findViewById(R.id.scan_num);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            scanNum = (TextView) itemView.findViewById(R.id.scan_num);
            jiaChiIcon = (ImageView) itemView.findViewById(R.id.jiachi_icon);
            replyCountText = (TextView) itemView.findViewById(R.id.answer_num);
            replyIcon = (ImageView) itemView.findViewById(R.id.answer_icon);
            btn_Delete = (TextView) itemView.findViewById(R.id.tv_delete);
            layout_content = (RelativeLayout) itemView.findViewById(R.id.layout_content);
            itemLayout = (SlidingButtonView) itemView.findViewById(R.id.item_layout);
            ((SlidingButtonView) itemView).setSlidingButtonListener(MyForumsAdapter.this);
        }
    }

    //关闭菜单
    public void closeMenu() {
        // Requires mMenu to be non-null, otherwise it throws NullPointerException. Every caller in
        // this adapter checks menuIsOpen first, and clearing mMenu afterwards is what makes
        // menuIsOpen report false.
        mMenu.closeMenu();
        mMenu = null;
    }

    /**
     * Returns a boxed Boolean that is true exactly when an open row is remembered.
     */
    public Boolean menuIsOpen() {
        if (mMenu != null) {
            return true;
        }
        return false;
    }
}
