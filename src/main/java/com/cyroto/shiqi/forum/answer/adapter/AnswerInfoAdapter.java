/*
 * Feeds a RecyclerView with a forum thread: the item at position 0 is drawn as a question and
 * every later item as an answer, each in a layout with or without a row of up to three images.
 * getItemViewType picks one of four view types from the position and the item's image string,
 * onCreateViewHolder inflates the matching layout into one of four holder classes, and
 * onBindViewHolder fills that holder from the AnswerEntity at the same position. Image strings are
 * pipe-separated paths that showNetImage loads through the app-wide BitmapUtils, and tapping a
 * thumbnail opens ImageBrowseActivity with the whole list. Row clicks, long clicks and edit-menu
 * taps go to an optional RecyclerItemClickListener, which must be set before rows are bound for
 * them to reach it.
 */
package com.cyroto.shiqi.forum.answer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.imagebrowse.ImageBrowseActivity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter type, so onBindViewHolder receives a plain ViewHolder and
 * must test it with instanceof to find which of the four holder classes it is.
 */
public class AnswerInfoAdapter extends RecyclerView.Adapter{
    /**
     * View type codes returned by getItemViewType and read by onCreateViewHolder: ONE and TWO are
     * the question row without and with images, THREE and FOUR are an answer row without and with
     * images.
     */
    private static final int ITEM_TYPE_LAYOUT_ONE = 0;
    private static final int ITEM_TYPE_LAYOUT_TWO = 1;
    private static final int ITEM_TYPE_LAYOUT_THREE = 2;
    private static final int ITEM_TYPE_LAYOUT_FOUR = 3;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * bind or count once the RecyclerView is notified.
     */
    private List<AnswerEntity> answerEntities;
    private Context context;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private RecyclerItemClickListener recyclerItemClickListener;
    /**
     * Shared loader taken from the application object, so image caching is common to every adapter
     * that uses it.
     */
    private BitmapUtils bitmapUtils;
    /**
     * One display config reused for every image load in this adapter; it carries the placeholder
     * shown while a bitmap loads and the drawable shown when loading fails.
     */
    private BitmapDisplayConfig config;

    /**
     * Resolves the inflater and the shared loader once here so that binding rows does not repeat
     * that work.
     */
    public AnswerInfoAdapter(Context context, List<AnswerEntity> answerEntities){
        this.answerEntities = answerEntities;
        this.context = context;
        inflater = LayoutInflater.from(context);
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        config = new BitmapDisplayConfig();
        // Both the loading and the failed drawable come from the application context's resources,
        // so the config does not depend on the lifetime of the passed context.
        config.setLoadingDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
        config.setLoadFailedDrawable(
                context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
    }
    /**
     * Callbacks the hosting screen implements to react to rows; the adapter only calls them and
     * keeps no result.
     */
    public interface RecyclerItemClickListener{
        /**
         * Receives the clicked view and the adapter position captured when the row was bound.
         */
        void OnItemClick(View view, int position);
        void handleGoodCountClick(View view, int position, int type);
        void OnLongItemClick(View view, int position);
        /**
         * The type argument is the text "question" for the first row and "answer" for every other
         * row, and anchor is the row's edit layout, so the receiver can place a popup next to it.
         */
        void showPopWindow(String type, LinearLayout anchor, AnswerEntity answerEntity, int position);

    }
    /**
     * Only rows bound after this call get click listeners, because onBindViewHolder attaches them
     * just when the listener is non-null.
     */
    public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener){
        this.recyclerItemClickListener = recyclerItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type, including ITEM_TYPE_LAYOUT_FOUR, inflates answer_layout_two.
        return viewType == ITEM_TYPE_LAYOUT_ONE ? new QuestionOneViewHold(inflater.inflate(R.layout.question_layout_one,parent,
                false)):(viewType == ITEM_TYPE_LAYOUT_TWO ? new QuestionTwoViewHold(inflater.inflate(R.layout.question_layout_two,
                parent,false)): (viewType == ITEM_TYPE_LAYOUT_THREE ? new AnswerOneViewHold(inflater.inflate(R.layout.answer_layout_one,
                parent,false)) : new AnswerTwoViewHold(inflater.inflate(R.layout.answer_layout_two,parent,
                false))));
    }
    /**
     * Returns a code from the item's position and whether its image string holds something other
     * than empty or the text null.
     */
    @Override
    public int getItemViewType(int position) {
        // Example: position 0 with images "a.jpg" gives ITEM_TYPE_LAYOUT_TWO (1), position 0 with
        // images "null" gives ITEM_TYPE_LAYOUT_ONE (0), position 3 with images "a.jpg|b.jpg" gives
        // ITEM_TYPE_LAYOUT_FOUR (3), and position 3 with an empty string gives
        // ITEM_TYPE_LAYOUT_THREE (2).
        return position == 0 ? (!TextUtils.isEmpty(answerEntities.get(position).getImages()) &&
                !answerEntities.get(position).getImages().equals("null") ?
                ITEM_TYPE_LAYOUT_TWO : ITEM_TYPE_LAYOUT_ONE) : (!TextUtils.isEmpty(answerEntities.get(position).getImages()) &&
                !answerEntities.get(position).getImages().equals("null") ? ITEM_TYPE_LAYOUT_FOUR : ITEM_TYPE_LAYOUT_THREE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The four branches match the four holder classes made by onCreateViewHolder; each sets
        // the texts, then the edit control, then the listeners, then images where the layout has
        // them.
        if(holder instanceof QuestionOneViewHold){
            final QuestionOneViewHold holdContent = (QuestionOneViewHold) holder;
            // The edit control on a question row depends only on the stored user info string: it
            // is shown when that string exists and contains a comma.
            if(getUserInfo() != null && getUserInfo().contains(",")){
                holdContent.editLayout.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE, unlike GONE on answer rows, keeps the control's space in the layout
                // so the question header does not shift.
                holdContent.editLayout.setVisibility(View.INVISIBLE);
            }
            if(!TextUtils.isEmpty(answerEntities.get(position).getUserName())  && !answerEntities.get(position).getSubject().toLowerCase().equals("null")) {
                holdContent.userName.setText(String.valueOf(answerEntities.get(position).getUserName()));
            }else {
                holdContent.userName.setText("用户");
            }
            holdContent.message.setText(String.valueOf(answerEntities.get(position).getBody()));
            holdContent.replyCountText.setText(String.valueOf(answerEntities.get(position).getReplyCount()));
            holdContent.scanNum.setText(String.valueOf(answerEntities.get(position).getReadCount()));
            // Two full-width ideographic spaces are put before the subject so the title starts
            // indented by two characters.
            holdContent.questionTitle.setText(String.valueOf("\u3000\u3000" + answerEntities.get(position).getSubject()));

            // Without a listener the row gets no click handlers at all, and a recycled holder
            // keeps whatever handlers it had from an earlier bind.
            if(recyclerItemClickListener != null){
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
                        // deliver the normal click to the same row when the finger lifts.
                        return false;
                    }
                });

                // Passes the edit layout itself as the anchor so the popup can be positioned at
                // this row's control.
                holdContent.editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerItemClickListener.showPopWindow("question", holdContent.editLayout,
                                answerEntities.get(position), position);
                    }
                });
            }
            // DateUtil turns the entity's raw date into the text shown in the row.
            holdContent.timeText.setText(DateUtil.getStandardDate(answerEntities.get(position).getDate()));
        }else if(holder instanceof QuestionTwoViewHold){
            // Same text, edit control and listener handling as the image-less question row, plus
            // the image row below.
            final QuestionTwoViewHold holdContent = (QuestionTwoViewHold) holder;
            if(getUserInfo() != null && getUserInfo().contains(",")){
                holdContent.editLayout.setVisibility(View.VISIBLE);
            }else{
                holdContent.editLayout.setVisibility(View.INVISIBLE);
            }
            if(!TextUtils.isEmpty(answerEntities.get(position).getUserName())  && !answerEntities.get(position).getSubject().toLowerCase().equals("null")) {
                holdContent.userName.setText(String.valueOf(answerEntities.get(position).getUserName()));
            }else {
                holdContent.userName.setText("用户");
            }
            holdContent.message.setText(String.valueOf(answerEntities.get(position).getBody()));
            holdContent.replyCountText.setText(String.valueOf(answerEntities.get(position).getReplyCount()));
            holdContent.scanNum.setText(String.valueOf(answerEntities.get(position).getReadCount()));
            holdContent.questionTitle.setText(String.valueOf("\u3000\u3000" + answerEntities.get(position).getSubject()));

            if(recyclerItemClickListener != null){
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

                holdContent.editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerItemClickListener.showPopWindow("question", holdContent.editLayout,
                                answerEntities.get(position),position);
                    }
                });
            }
            // Holders of this type are created only for items whose image string is non-empty and
            // not the text null, so this block normally runs.
            String imageQuestion = answerEntities.get(position).getImages();
            // A string with no pipe is one path, so only the first image view is filled and the
            // other two are hidden.
            if(imageQuestion  != null){
                if(!imageQuestion.contains("|")){
                    showNetImage(holdContent.imageOne, imageQuestion);
                    setImageViewVisibility(holdContent.imageTwo, View.GONE);
                    setImageViewVisibility(holdContent.imageThree, View.GONE);
                }else{
                    // The string is split on a literal pipe; the backslashes escape it because
                    // split takes a regular expression.
                    if(imageQuestion.split("\\|").length == 2){
                        showNetImage(holdContent.imageOne, imageQuestion.split("\\|")[0]);
                        showNetImage(holdContent.imageTwo,imageQuestion.split("\\|")[1]);
                        setImageViewVisibility(holdContent.imageTwo, View.VISIBLE);
                        setImageViewVisibility(holdContent.imageThree, View.GONE);
                    }else if(imageQuestion.split("\\|").length > 2){
                        showNetImage(holdContent.imageOne, imageQuestion.split("\\|")[0]);
                        showNetImage(holdContent.imageTwo,imageQuestion.split("\\|")[1]);
                        showNetImage(holdContent.imageThree, imageQuestion.split("\\|")[2]);
                        setImageViewVisibility(holdContent.imageTwo, View.VISIBLE);
                        setImageViewVisibility(holdContent.imageThree, View.VISIBLE);
                    }else{
                        // This branch is reached when the string contains a pipe but splits to
                        // fewer than two parts, since split drops trailing empty parts: "a.jpg|"
                        // gives one part, so a.jpg is shown, while "|" gives none and null is
                        // passed, so showNetImage shows its default icon.
                        showNetImage(holdContent.imageOne, imageQuestion.split("\\|").length > 0 ? imageQuestion.split("\\|")[0] : null);
                        setImageViewVisibility(holdContent.imageTwo, View.GONE);
                        setImageViewVisibility(holdContent.imageThree, View.GONE);
                    }
                }
            }

            // Each thumbnail passes its own index, 0, 1 or 2, and the item's full image string, so
            // the browser opens at the tapped picture.
            holdContent.imageOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBigImage(holdContent.imageOne, 0, answerEntities.get(position).getImages());
                }
            });

            holdContent.imageTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBigImage(holdContent.imageTwo, 1, answerEntities.get(position).getImages());

                }
            });

            holdContent.imageThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBigImage(holdContent.imageThree, 2, answerEntities.get(position).getImages());
                }
            });

            holdContent.timeText.setText(DateUtil.getStandardDate(answerEntities.get(position).getDate()));
        }else if(holder instanceof AnswerOneViewHold){
            // Answer rows skip the user-info check and instead show the edit control when the
            // entity's permission value allows at least one of edit, shield or delete.
            final AnswerOneViewHold holdContent = (AnswerOneViewHold) holder;
            if(!TextUtils.isEmpty(answerEntities.get(position).getUserName())  && !answerEntities.get(position).getSubject().toLowerCase().equals("null")) {
                holdContent.userName.setText(String.valueOf(answerEntities.get(position).getUserName()));
            }else {
                holdContent.userName.setText("用户");
            }
            holdContent.message.setText(String.valueOf(answerEntities.get(position).getBody()));
            holdContent.replyCountText.setText(String.valueOf(answerEntities.get(position).getReplyCount()));
            holdContent.scanNum.setText(String.valueOf(answerEntities.get(position).getReadCount()));
            holdContent.answerTitle.setText(String.valueOf("\u3000\u3000" + answerEntities.get(position).getSubject()));

            //处理用户的权限
            if (isCanEdit(answerEntities.get(position)) || isCanShield(answerEntities.get(position))  || isCanDelete(answerEntities.get(position))) {
                holdContent.editLayout.setVisibility(View.VISIBLE);
            }else{
                // GONE removes the control's space entirely, so answers with no allowed action lay
                // out without it.
                holdContent.editLayout.setVisibility(View.GONE);
            }


            if(recyclerItemClickListener != null){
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
                // Sends the text "answer" so the receiver can tell these popups from those of the
                // question row.
                holdContent.editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerItemClickListener.showPopWindow("answer", holdContent.editLayout,
                                answerEntities.get(position), position);
                    }
                });
            }
            holdContent.timeText.setText(DateUtil.getStandardDate(answerEntities.get(position).getDate()));
        }else if(holder instanceof  AnswerTwoViewHold){
            // Same binding as the image-less answer row, plus the same image handling used by the
            // question row with images.
            final AnswerTwoViewHold holdContent = (AnswerTwoViewHold) holder;
            if(!TextUtils.isEmpty(answerEntities.get(position).getUserName())  && !answerEntities.get(position).getSubject().toLowerCase().equals("null")) {
                holdContent.userName.setText(String.valueOf(answerEntities.get(position).getUserName()));
            }else {
                holdContent.userName.setText("用户");
            }
            holdContent.message.setText(String.valueOf(answerEntities.get(position).getBody()));
            holdContent.replyCountText.setText(String.valueOf(answerEntities.get(position).getReplyCount()));
            holdContent.scanNum.setText(String.valueOf(answerEntities.get(position).getReadCount()));
            holdContent.answerTitle.setText(String.valueOf("\u3000\u3000" + answerEntities.get(position).getSubject()));
            //处理用户的权限
            if (isCanEdit(answerEntities.get(position)) || isCanShield(answerEntities.get(position))  || isCanDelete(answerEntities.get(position))) {
                holdContent.editLayout.setVisibility(View.VISIBLE);
            }else{
                holdContent.editLayout.setVisibility(View.GONE);
            }

            if(recyclerItemClickListener != null){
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
                holdContent.editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerItemClickListener.showPopWindow("answer", holdContent.editLayout,
                                answerEntities.get(position),position);
                    }
                });
            }

            // Example: "p1|p2|p3|p4" splits into four parts, so p1, p2 and p3 fill the three views
            // and p4 is not shown here, though it is still passed to the browser when a thumbnail
            // is tapped.
            String imageQuestion = answerEntities.get(position).getImages();
            if(imageQuestion != null){
                if(!imageQuestion.contains("|")){
                    showNetImage(holdContent.imageOne, imageQuestion);
                    setImageViewVisibility(holdContent.imageTwo, View.GONE);
                    setImageViewVisibility(holdContent.imageThree, View.GONE);
                }else{
                    if(imageQuestion.split("\\|").length == 2){
                        showNetImage(holdContent.imageOne, imageQuestion.split("\\|")[0]);
                        showNetImage(holdContent.imageTwo, imageQuestion.split("\\|")[1]);
                        setImageViewVisibility(holdContent.imageTwo, View.VISIBLE);
                        setImageViewVisibility(holdContent.imageThree, View.GONE);
                    }else if(imageQuestion.split("\\|").length > 2){
                        showNetImage(holdContent.imageOne, imageQuestion.split("\\|")[0]);
                        showNetImage(holdContent.imageTwo, imageQuestion.split("\\|")[1]);
                        showNetImage(holdContent.imageThree, imageQuestion.split("\\|")[2]);
                        setImageViewVisibility(holdContent.imageTwo, View.VISIBLE);
                        setImageViewVisibility(holdContent.imageThree, View.VISIBLE);
                    }else{
                        // Same short-split fallback as the question branch: the first part if
                        // there is one, otherwise null and the default icon.
                        showNetImage(holdContent.imageOne, imageQuestion.split("\\|").length > 0 ? imageQuestion.split("\\|")[0] : null);
                        setImageViewVisibility(holdContent.imageTwo, View.GONE);
                        setImageViewVisibility(holdContent.imageThree, View.GONE);
                    }

                }
            }
            // The timestamp is set after the images in this branch, unlike the others; the order
            // has no effect on what is shown.
            holdContent.timeText.setText(DateUtil.getStandardDate(answerEntities.get(position).getDate()));

            // The thumbnail listeners are attached whether or not a RecyclerItemClickListener was
            // set, because they open the image browser directly.
            holdContent.imageOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBigImage(holdContent.imageOne, 0,answerEntities.get(position).getImages());
                }
            });

            holdContent.imageTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBigImage(holdContent.imageTwo, 1, answerEntities.get(position).getImages());
                }
            });

            holdContent.imageThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBigImage(holdContent.imageThree, 2, answerEntities.get(position).getImages());
                }
            });

        }

        }

    /**
     * Builds the image list from the pipe-separated string and starts ImageBrowseActivity with the
     * index of the tapped image under the extra "position" and the list under "imgs".
     */
    public void showBigImage(ImageView imageView, int position, String images){
        ArrayList<String> imgs = new ArrayList<>();
        // Example: images "a|b|c" tapped on the second thumbnail gives imgs [a, b, c] and position
        // 1.
        if(images != null && images.contains("|")){
            List<String> arrayList = Arrays.asList(images.split("\\|"));
            imgs.addAll(arrayList);
        }else{
            // A string without a pipe becomes a single-element list; a null string also lands here
            // and becomes a one-element list holding null.
            imgs.add(images);
        }
        // Starts the activity from the context passed to the constructor.
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("imgs", imgs);
        context.startActivity(intent);
    }

    /**
     * Calls setVisibility only when the view's current visibility differs from the requested one.
     */
    private void setImageViewVisibility(ImageView imageView, int visibility){
        if(imageView.getVisibility() != visibility){
            imageView.setVisibility(visibility);
        }
    }

    /**
     * Loads one image path into the view through the shared BitmapUtils, or sets a default
     * drawable when the path is empty or one of the texts "null" or "(null)".
     */
    public void showNetImage(final ImageView imageView, String imagePath){
        if(!TextUtils.isEmpty(imagePath) && !imagePath.equals("null") && !imagePath.equals("(null)")){
            // The URL is the host from NetWorkUtils followed by the literal ":806", the path and
            // the suffix "@official"; for path "/img/a.jpg" that gives host +
            // ":806/img/a.jpg@official", so paths are expected to start with a slash.
            bitmapUtils.display(imageView,String.valueOf(NetWorkUtils.getHostRequestUrl(null) + ":806" + imagePath + "@official"),
                    config, new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView Container, String uri,
                            Bitmap bitmap, BitmapDisplayConfig config,
                            BitmapLoadFrom from) {
                            // On success the bitmap is set directly on the view captured when the
                            // load started, not on the container the callback reports.
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri,
                            Drawable drawable) {
                            // On failure the callback sets small_default_icon, which replaces the
                            // small_default drawable from the shared config.
                            imageView.setImageResource(R.drawable.small_default_icon);
                        }
                    });
        }else{
            // Empty or null-text paths never reach the loader and show bitmap_default_icon
            // instead.
            imageView.setImageResource(R.drawable.bitmap_default_icon);
        }

    }

    /**
     * The count is the size of the list at call time, so the question row exists only when the
     * list is non-empty.
     */
    @Override
    public int getItemCount() {
        return answerEntities.size();
    }

    /**
     * Holder for the question row without images; its views come from question_layout_one.
     */
    class QuestionOneViewHold extends RecyclerView.ViewHolder{
        public TextView questionTitle;
        public TextView replyCountText;
        public TextView userName;
        public TextView scanNum;
        public TextView timeText;
        public TextView message;
        public LinearLayout itemLayout;
        public LinearLayout editLayout;

        /**
         * Looks each view up once so binding can reuse the references; the ids must exist in the
         * inflated layout or the fields stay null.
         */
        public QuestionOneViewHold(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.question_content);
            userName = (TextView) itemView.findViewById(R.id.username);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            scanNum = (TextView) itemView.findViewById(R.id.scan_num);
            questionTitle = (TextView) itemView.findViewById(R.id.question_title);
            replyCountText = (TextView) itemView.findViewById(R.id.answer_num);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.question_layout);
            editLayout = (LinearLayout) itemView.findViewById(R.id.question_edit_layout);

        }
    }

    /**
     * Holder for the question row with images, adding three image views to the fields of the plain
     * question holder.
     */
    class QuestionTwoViewHold extends RecyclerView.ViewHolder{
        public TextView questionTitle;
        public TextView replyCountText;
        public TextView userName;
        public TextView scanNum;
        public TextView timeText;
        public TextView message;
        public ImageView imageOne;
        public ImageView imageTwo;
        public ImageView imageThree;
        public LinearLayout itemLayout;
        public LinearLayout editLayout;

        public QuestionTwoViewHold(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.question_content);
            userName = (TextView) itemView.findViewById(R.id.username);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            scanNum = (TextView) itemView.findViewById(R.id.scan_num);
            imageOne = (ImageView) itemView.findViewById(R.id.image_one);
            imageTwo = (ImageView) itemView.findViewById(R.id.image_two);
            imageThree = (ImageView) itemView.findViewById(R.id.image_three);
            questionTitle = (TextView) itemView.findViewById(R.id.question_title);
            replyCountText = (TextView) itemView.findViewById(R.id.answer_num);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.question_layout);
            editLayout = (LinearLayout) itemView.findViewById(R.id.question_edit_layout);
        }
    }

    /**
     * Holder for an answer row without images; it uses the answer_ ids from answer_layout_one.
     */
    class AnswerOneViewHold extends RecyclerView.ViewHolder{
        public TextView answerTitle;
        public TextView replyCountText;
        public TextView userName;
        public TextView scanNum;
        public TextView timeText;
        public TextView message;
        public LinearLayout itemLayout;
        public LinearLayout editLayout;

        public AnswerOneViewHold(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.answer_content);
            userName = (TextView) itemView.findViewById(R.id.answer_username);
            timeText = (TextView) itemView.findViewById(R.id.answer_time_text);
            scanNum = (TextView) itemView.findViewById(R.id.answer_scan_num);
            answerTitle = (TextView) itemView.findViewById(R.id.answer_title);
            replyCountText = (TextView) itemView.findViewById(R.id.answer_answer_num);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.answer_layout);
            editLayout = (LinearLayout) itemView.findViewById(R.id.edit_layout);
        }
    }

    /**
     * Holder for an answer row with images; it reads the same answer ids as the plain answer
     * holder plus three image views.
     */
    class AnswerTwoViewHold extends RecyclerView.ViewHolder{
        public TextView answerTitle;
        public TextView replyCountText;
        public TextView userName;
        public TextView scanNum;
        public TextView timeText;
        public TextView message;
        public ImageView imageOne;
        public ImageView imageTwo;
        public ImageView imageThree;
        public LinearLayout itemLayout;
        public LinearLayout editLayout;

        public AnswerTwoViewHold(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.answer_content);
            userName = (TextView) itemView.findViewById(R.id.answer_username);
            timeText = (TextView) itemView.findViewById(R.id.answer_time_text);
            scanNum = (TextView) itemView.findViewById(R.id.answer_scan_num);
            imageOne = (ImageView) itemView.findViewById(R.id.answer_image_one);
            imageTwo = (ImageView) itemView.findViewById(R.id.answer_image_two);
            imageThree = (ImageView) itemView.findViewById(R.id.answer_image_three);
            answerTitle = (TextView) itemView.findViewById(R.id.answer_title);
            replyCountText = (TextView) itemView.findViewById(R.id.answer_answer_num);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.answer_layout);
            editLayout = (LinearLayout) itemView.findViewById(R.id.edit_layout);
        }
    }

    /**
     * The edit check passes the entity's permission and the value 4 to ToolUtils.isJurisdiction;
     * the result feeds the edit control visibility on answer rows.
     */
    public boolean isCanEdit(AnswerEntity answerEntity){
       return ToolUtils.isJurisdiction(answerEntity.getPermission(), 4);
    }

    /**
     * Same check with the value 8 for delete.
     */
    public boolean isCanDelete(AnswerEntity answerEntity){
        return ToolUtils.isJurisdiction(answerEntity.getPermission(), 8);
    }

    /**
     * Same check with the value 32 for shield.
     */
    public boolean isCanShield(AnswerEntity answerEntity){
        return ToolUtils.isJurisdiction(answerEntity.getPermission(), 32);
    }
    /**
     * Reads the "userInfo" string from the application's shared preferences, or null when it was
     * never stored; it is read again on each question bind, so a change shows on the next bind.
     */
    public String getUserInfo() {
        return MyApplication.getMyApplication().getSharedPreferences()
                .getString("userInfo", null);
    }

}
