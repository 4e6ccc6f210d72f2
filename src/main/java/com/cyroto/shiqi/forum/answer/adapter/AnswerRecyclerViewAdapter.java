/*
 * Turns a list of AnswerEntity topics into RecyclerView rows that use one of two layouts.
 * getItemViewType chooses the image layout when the images string is non-empty and is not exactly
 * "null", and onCreateViewHolder inflates the layout for that type. onBindViewHolder then fills
 * the holder according to its runtime class. The caller's list is kept by reference and read on
 * every callback, so edits to it need a RecyclerView notify call before they appear. Click
 * handlers are attached only while a row is being bound, so the listener should be set before the
 * list is shown.
 */
package com.cyroto.shiqi.forum.answer.adapter;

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
import com.cyroto.shiqi.forum.answer.entity.AnswerCategories;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.util.DateUtil;

import java.util.List;

/**
 * 问答话题列表Adapter
 */
public class AnswerRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller, not copied; each callback indexes it by adapter position.
     */
    private List<AnswerEntity> answerEntities;// 问答话题实体
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    /**
     * Built once in the constructor and passed to every image load, so both the loading and
     * failure placeholders are small_default.
     */
    private BitmapDisplayConfig config;
    /**
     * The value getItemViewType returns and onCreateViewHolder tests; any other value leads to the
     * image layout.
     */
    private static final int ITEM_TYPE_NONE_IMAGE = 0;//无图
    private static final int ITEM_TYPE_ONE_IMAGE = 1;//一张图片

    /**
     * The placeholder drawable is read through the application context, and the BitmapUtils comes
     * from the MyApplication singleton.
     */
    public AnswerRecyclerViewAdapter(Context context, List<AnswerEntity> answerEntities, AnswerCategories answerCategories) {
        this.answerEntities = answerEntities;
        inflater = LayoutInflater.from(context);
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
        config.setLoadFailedDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
    }

    /**
     * The listener is read only in onBindViewHolder, so rows bound before this call get no click
     * handlers until they are bound again.
     */
    public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        this.recyclerItemClickListener = recyclerItemClickListener;
    }

    private RecyclerItemClickListener recyclerItemClickListener;



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_NONE_IMAGE) {
            return new ViewHoldNoneContent(inflater.inflate(R.layout.answer_none_content_layout, parent, false));
        } else {
            return new ViewHoldContent(inflater.inflate(R.layout.answer_content_layout, parent, false));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The "null" test is case-sensitive, so images "" or "null" choose the no-image row, while
        // "NULL" or "(null)" choose the image row; binding then shows the default icon for those
        // two.
        if (answerEntities.get(position).getImages() != null && !TextUtils.isEmpty(answerEntities.get(position).getImages()) && !answerEntities.get(position).getImages().equals("null")) { // 一张图片
            return ITEM_TYPE_ONE_IMAGE;
        } else { // 无图
            return ITEM_TYPE_NONE_IMAGE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The branch is picked by holder class rather than by view type, and each holder class
        // comes from exactly one type in onCreateViewHolder.
        AnswerEntity answerEntity = answerEntities.get(position);
        if (holder instanceof ViewHoldNoneContent) {
            ViewHoldNoneContent holdContent = (ViewHoldNoneContent) holder;
            // A subject that is empty or "null" in any letter case clears the title, so a recycled
            // row never shows a previous subject.
            if (TextUtils.isEmpty(answerEntity.getSubject()) || answerEntity.getSubject().toLowerCase().equals("null")) {
                holdContent.userName.setText("");
            } else {
                holdContent.userName.setText(String.valueOf(answerEntity
                        .getSubject()));
            }
            holdContent.message.setText(String.valueOf(answerEntity.getBody()));
            holdContent.replyCountText.setText(String.valueOf(answerEntity.getReplyCount()));
            holdContent.scanNum.setText(String.valueOf(answerEntity.getReadCount()));

            // INVISIBLE keeps the layout space; for example, 1 reply hides the count and 2 replies
            // shows "2". Both branches set visibility, which resets recycled holders.
            if (answerEntity.getReplyCount() <= 1) {
                holdContent.replyCountText.setVisibility(View.INVISIBLE);
            } else {
                holdContent.replyCountText.setVisibility(View.VISIBLE);
            }

            // The position is the final value captured at bind time, and each bind replaces the
            // handlers left on a recycled row.
            if (recyclerItemClickListener != null) {
                holdContent.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerItemClickListener.OnItemClick(v, position);
                    }
                });
                holdContent.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        recyclerItemClickListener.OnLongItemClick(v, position);
                        // Returning false leaves the long press unconsumed, so Android may also
                        // run the click handler when the finger lifts.
                        return false;
                    }
                });
            }

            // The displayed time is whatever DateUtil.getStandardDate returns for the entity's
            // date.
            holdContent.timeText.setText(DateUtil
                    .getStandardDate(answerEntity.getDate()));
        } else {
            ViewHoldContent holdContent = (ViewHoldContent) holder;
            if (TextUtils.isEmpty(answerEntity.getSubject()) || answerEntity.getSubject().toLowerCase().equals("null")) {
                holdContent.userName.setText("");
            } else {
                holdContent.userName.setText(String.valueOf(answerEntity
                        .getSubject()));
            }
            holdContent.message.setText(String.valueOf(answerEntity.getBody()));
            holdContent.replyCountText.setText(String.valueOf(answerEntity.getReplyCount()));

            if (answerEntity.getReplyCount() <= 1) {
                holdContent.replyCountText.setVisibility(View.INVISIBLE);
            } else {
                holdContent.replyCountText.setVisibility(View.VISIBLE);
            }
            holdContent.scanNum.setText(String.valueOf(answerEntity.getReadCount()));

            if (recyclerItemClickListener != null) {
                holdContent.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerItemClickListener.OnItemClick(v, position);
                    }
                });
                holdContent.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        recyclerItemClickListener.OnLongItemClick(v, position);
                        return false;
                    }
                });
            }

            holdContent.timeText.setText(DateUtil
                    .getStandardDate(answerEntity.getDate()));

            // The images string can hold several paths separated by "|"; only the first one is
            // shown.
            String jiaChiImgUrl = answerEntity.getImages();
            if (jiaChiImgUrl != null) {
                if (jiaChiImgUrl.contains("|")) {
                    // The pipe is escaped because split takes a regex. A value such as "|/b.jpg"
                    // leaves an empty first part, which falls through to the default icon.
                    jiaChiImgUrl = jiaChiImgUrl.split("\\|")[0];
                }
                // Double quotes are removed first, so "\"/a.jpg\"" becomes "/a.jpg" before the
                // checks below.
                jiaChiImgUrl = jiaChiImgUrl.replace("\"", "");
                // After trimming, an empty value or "null"/"(null)" in any letter case shows
                // bitmap_default_icon instead of a network load.
                if (jiaChiImgUrl == null || TextUtils.isEmpty(jiaChiImgUrl) || jiaChiImgUrl.equalsIgnoreCase("null") || jiaChiImgUrl.equalsIgnoreCase("(null)")) {
                    holdContent.jiaChiImage.setImageResource(R.drawable.bitmap_default_icon);
                } else {
                    // The URL is the host from getHostRequestUrl(null), then ":806", the path and
                    // "@official"; for example, the path "/a.jpg" gives host +
                    // ":806/a.jpg@official".
                    bitmapUtils.display(
                            holdContent.jiaChiImage,
                            String.valueOf(NetWorkUtils.getHostRequestUrl(null)
                                    + ":806" + jiaChiImgUrl + "@official"),
                            config);
                }
            }

        }

    }

    @Override
    public int getItemCount() {
        return answerEntities.size();
    }


    /**
     * 列表条目点击接口
     */
    public interface RecyclerItemClickListener {

        /**
         * Receives the tapped view and the position captured at bind time.
         */
        void OnItemClick(View v, int position);

        /**
         * Called from the long-click handler, whose false return lets the normal click still
         * follow.
         */
        void OnLongItemClick(View v, int position);

        void handleGoodCountClick(View image, int position, int flag);

    }

    /**
     * Holder for the image layout; views are looked up once here so that binding only sets values.
     */
    class ViewHoldContent extends RecyclerView.ViewHolder {

        public TextView message;
        public TextView userName;
        public TextView countText;
        public ImageView jiaChiImage;
        public ImageView jiaChiIcon;
        public TextView timeText;
        public TextView scanNum;
        public ImageView replyIcon;
        public TextView replyCountText;
        public RelativeLayout itemLayout;

        public ViewHoldContent(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message_text);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            // countText and scanNum look up the same id and so refer to one TextView; binding
            // writes to it through scanNum.
            countText = (TextView) itemView.findViewById(R.id.scan_num);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            scanNum = (TextView) itemView.findViewById(R.id.scan_num);
            jiaChiImage = (ImageView) itemView.findViewById(R.id.jia_chi_img);
            jiaChiIcon = (ImageView) itemView.findViewById(R.id.jiachi_icon);
            replyIcon = (ImageView) itemView.findViewById(R.id.answer_icon);
            replyCountText = (TextView) itemView.findViewById(R.id.answer_num);
            // The row container that receives the click and long-click handlers.
            itemLayout=(RelativeLayout)itemView.findViewById(R.id.item_layout);
        }
    }

    /**
     * Holder for the no-image layout, which has no jiaChiImage, so onBindViewHolder must not load
     * a picture into it.
     */
    class ViewHoldNoneContent extends RecyclerView.ViewHolder {

        public TextView message;
        public TextView userName;
        public TextView countText;
        public TextView timeText;
        public TextView scanNum;
        public ImageView replyIcon;
        public TextView replyCountText;
        public ImageView jiaChiIcon;
        public RelativeLayout itemLayout;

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
            itemLayout=(RelativeLayout)itemView.findViewById(R.id.item_layout);
        }
    }
}
