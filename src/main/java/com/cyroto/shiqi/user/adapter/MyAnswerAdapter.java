/*
 * Fills a RecyclerView with the user's answers, one row per AnswerEntity, showing its subject and
 * formatted date with a swipe-to-reveal delete button. Each row is a SlidingButtonView that calls
 * back into this adapter, which tracks in mMenu the single row whose menu is open and closes it
 * when another row is touched, tapped or bound. Taps, long presses and delete taps go to a
 * RecyclerItemClickListener. That listener is wired only into rows bound after it is set, so set
 * it before the list first binds.
 */
package com.cyroto.shiqi.user.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.util.util.DateUtil;
import com.cyroto.shiqi.weight.SlidingButtonView;

import java.util.List;

//因为是继承了SlidingButtonView.IonSlidingButtonListener所以要实现该接口的方法，在Item被滑动的时候要关闭已经打开的Item
public class MyAnswerAdapter  extends RecyclerView.Adapter implements SlidingButtonView.IonSlidingButtonListener {
    /**
     * The list is kept by reference, so the caller must call the notify methods after changing it;
     * getItemCount reads its size directly.
     */
    private List<AnswerEntity> answerEntities;
    private static final int ITEM_TYPE_NONE_IMAGE = 0;
    private static final int ITEM_TYPE_ONE_IMAGE = 1;
    private LayoutInflater inflater;//布局装载
    private BitmapDisplayConfig config;
    private BitmapUtils bitmapUtils;
    /**
     * Width forced onto each row's layout_content in onBindViewHolder, overriding whatever the
     * layout file declares.
     */
    private int width;//内容布局宽度
    private RecyclerItemClickListener recyclerItemClickListener;//点击事件接口
    //当前滑动一个Item的状态 item未打开 item打开
    private SlidingButtonView mMenu = null;

    /**
     * Both placeholder drawables come from the application context's resources, so the config does
     * not hold the passed context.
     */
    public MyAnswerAdapter(Context context,List<AnswerEntity> answerEntities,int width) {
        this.answerEntities = answerEntities;
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        inflater = LayoutInflater.from(context);
        this.width = width;
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
        config.setLoadFailedDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.small_default));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // getItemViewType always returns ITEM_TYPE_NONE_IMAGE, so every holder reaching here is a
        // ViewHoldNoneContent.
        if (holder instanceof ViewHoldNoneContent){
            final ViewHoldNoneContent holdContent = (ViewHoldNoneContent) holder;
            holdContent.layout_content.getLayoutParams().width = width;
            //判断当前是否有打开的菜单,有打开的菜单先将它关闭
            if (menuIsOpen()){
                closeMenu();
            }
            // A null subject, an empty one, or the literal text "null" in any letter case (e.g.
            // "NULL") shows as blank rather than as the word.
            if (answerEntities.get(position).getSubject() == null || TextUtils.isEmpty(answerEntities.get(position).getSubject()) || answerEntities.get(position).getSubject().toLowerCase().equals("null")){
                holdContent.message.setText("");
            }else {
                holdContent.message.setText(String.valueOf(answerEntities.get(position).getSubject()));
            }
            // The position captured here is the one at bind time; it goes stale if items move
            // without a rebind, unlike the delete handler below.
            if (recyclerItemClickListener != null){
                holdContent.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerItemClickListener.OnItemClick(v , position);
                    }
                });

                holdContent.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        recyclerItemClickListener.OnLongItemClick(v , position);
                        // Returning false leaves the long press unconsumed.
                        return  false;
                    }
                });
            }

            // The entity's date is passed to DateUtil.getStandardDate, and its result is shown
            // as-is.
            holdContent.timeText.setText(DateUtil.getStandardDate(answerEntities.get(position).getDate()));


            if (recyclerItemClickListener != null){
                holdContent.layout_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While any row's menu is open, a tap on the content only closes that
                        // menu, so the first tap after a swipe never opens an item.
                        if (menuIsOpen()){
                            closeMenu();
                        }else {
                            recyclerItemClickListener.OnItemClick(v , position);
                        }
                    }
                });

                holdContent.layout_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        recyclerItemClickListener.OnLongItemClick(v , position);
                        return  false;
                    }
                });


                holdContent.btn_Delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time with getLayoutPosition, so it stays
                        // correct after earlier rows were removed without rebinding this one.
                        int n = holdContent.getLayoutPosition();
                        recyclerItemClickListener.OnDeleteClick(v , n);
                    }
                });
            }
        }
    }

    /**
     * Callback contract for row events; handleGoodCountClick is declared here, but no row in this
     * adapter calls it.
     */
    public static  interface  RecyclerItemClickListener{

        public void OnItemClick(View view , int postion);    //点击事件

        public  void  OnLongItemClick(View view , int postion); //长按事件

        public void OnDeleteClick(View view , int postion);  //滑动事件删除
        public void handleGoodCountClick(View view,int num,int postion);

    }

    public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        this.recyclerItemClickListener = recyclerItemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // favorites_forums_item's root must be a SlidingButtonView, because the
        // ViewHoldNoneContent constructor casts itemView to it.
        return (viewType == ITEM_TYPE_NONE_IMAGE ? new ViewHoldNoneContent(inflater.inflate(R.layout.favorites_forums_item , parent,false)):new ViewHoldContent(inflater.inflate(R.layout.answer_content_layout , parent,false)));
    }

    class ViewHoldNoneContent extends RecyclerView.ViewHolder {
        public TextView message;//简介
        public TextView timeText;//发布时间
        public TextView userName;//用户名
        public TextView countText;//人数
        public TextView btn_Delete;
        public SlidingButtonView itemLayout;
        public RelativeLayout layout_content;
        public ViewHoldNoneContent(View itemView){
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message_text);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            countText = (TextView) itemView.findViewById(R.id.scan_num);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            btn_Delete = (TextView) itemView.findViewById(R.id.tv_delete);
            itemLayout = (SlidingButtonView) itemView.findViewById(R.id.item_layout);
            layout_content = (RelativeLayout)itemView.findViewById(R.id.layout_content);
            ((SlidingButtonView) itemView).setSlidingButtonListener(MyAnswerAdapter.this);
        }
    }

    class ViewHoldContent extends RecyclerView.ViewHolder {
        public TextView userName;
        public TextView message;
        public TextView timeText;
        public TextView countText;
        public ImageView jiaChiIcon;
        public ImageView jiaChiImage;
        public RelativeLayout layout_content;
        public RelativeLayout itemLayout;
        public ViewHoldContent(View itemView){
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message_text);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            countText = (TextView) itemView.findViewById(R.id.scan_num);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            jiaChiImage = (ImageView) itemView.findViewById(R.id.jia_chi_img);
            jiaChiIcon = (ImageView) itemView.findViewById(R.id.jiachi_icon);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
        }
    }

    @Override
    public int getItemCount() {
        return answerEntities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type for every row, so onCreateViewHolder always inflates
        // favorites_forums_item.
        return ITEM_TYPE_NONE_IMAGE;
    }

    @Override
    public void onMenuIsOpen(View view) {
        // Called by a row once its menu has opened; that row becomes the one tracked open row.
        mMenu = (SlidingButtonView) view;
    }

    @Override
    public void onDownOrMove(SlidingButtonView slidingButtonView) {
        // On a touch-down or move in any row, an open menu on a different row is closed, keeping
        // at most one menu open; touching the open row itself leaves it open.
        if(menuIsOpen()){
            if(mMenu != slidingButtonView){
                closeMenu();
            }

        }
    }

    public void closeMenu(){
        // mMenu must be non-null here, so every caller first checks menuIsOpen; clearing it
        // afterwards is what makes menuIsOpen report false.
        mMenu.closeMenu();
        mMenu = null;
    }

    public Boolean menuIsOpen(){
        if(mMenu != null){
            return true;
        }
        return false;
    }

    private String getUserInfo(){
        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        // Returns the stored "userInfo" string, or null when nothing was saved under that key.
        String userinfo = sharedPreferences.getString("userInfo",null);
        return userinfo;
    }

}
