/*
 * Renders one question together with its author line, view and reply counts, up to three images
 * and a scrolling list of answers, and hands every user action to AnswerInfoPresenter. The
 * presenter pushes data back through the IAnswerInfoView setters and the show/hide methods
 * implemented here. onCreate creates and initialises the presenter, builds the views, passes the
 * intent extras to the presenter and asks it to load the data. Pull-to-refresh and onResume go
 * back to the presenter again. A shared popupWindow field and the presenter's showing flag let
 * only one action menu (edit, delete, shield, collect) be open at a time, whether it was opened
 * for the question or for an answer row.
 */
package com.cyroto.shiqi.forum.answer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.answer.adapter.AnswerInfoAdapter;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.presenter.AnswerInfoPresenter;
import com.cyroto.shiqi.forum.answer.view.IAnswerInfoView;
import com.cyroto.shiqi.imagebrowse.ImageBrowseActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.DensityUtil;
import com.cyroto.shiqi.util.StatusBarUtil;
import com.cyroto.shiqi.weight.RecycleViewDivider;
import com.cyroto.shiqi.weight.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
* 功能：帖子页面
* */
public class AnswerInfoActivity extends AppCompatActivity implements IAnswerInfoView, View.OnClickListener {
    // 悬浮按钮
    private FloatingActionButton fabBtn;
    // question部分
    private ImageView imageOne,imageTwo,imageThree;
    /**
     * Question header texts, filled by the presenter through the set*Text methods below.
     */
    private TextView scanNum,userName,timeText,answerNum,questionTitle,questionContent,answerTitle;
    private ImageView favoritesBtn;
    // answer部分
    private TextView asUserName,asScanNum,asAnswerNum,answerContent,asTimeText;
    // 布局部分
    private NestedScrollView oneLayout;
    /**
     * Pull-to-refresh container; its spinner state is driven by setRefreshStatus and read back
     * through isRefreshing.
     */
    private VpSwipeRefreshLayout refreshLayout;
    private RecyclerView answerList;
    private LinearLayout answerListLayout;
    private RelativeLayout totalLayout;
    /**
     * Kept as a field so the RecyclerView has a vertical linear manager for its whole lifetime.
     */
    private LinearLayoutManager linearLayoutManager;
    // 实例化适配器
    private AnswerInfoAdapter answerInfoAdapter;
    // 实例化presenter层
    private AnswerInfoPresenter answerInfoPresenter;
    /**
     * The popup menu that is currently shown; getPopWindow reassigns it on every open, and the
     * item click listeners dismiss whichever window it holds at click time.
     */
    private PopupWindow popupWindow;
    /**
     * Menu rows and dividers are looked up again from the freshly inflated layout each time a
     * popup is built, so these fields always point at the latest popup's views.
     */
    private LinearLayout editMenuLayout,shieldMenuLayout,deleteMenuLayout,collectMenuLayout;
    private ImageView imageLineOne,imageLineTwo,imageLineThree;
    private TextView collectText,shieldQText,shieldAText,deleteQText,deleteAText;
    private LinearLayout shieldQMenuLayout;
    private LinearLayout questionEditLayout;
    private LinearLayout questionLayout;
    private ImageView collectIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter must exist and be initialised before initView runs, because initView
        // builds the adapter from answerInfoPresenter.getAnswerEntites(); swapping these steps
        // would pass a null presenter into that call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_info);
        // 修改statusbar颜色
        StatusBarUtil.setTranslucentStatus(this,R.color.f59834);
        // 实例化presenter层
        answerInfoPresenter = new AnswerInfoPresenter(this);
        // 初始化presenter层
        answerInfoPresenter.init(this);
        // 调用initView方法初始化view
        initView();
        // 获取Intent，获取intent中数据
        setVisibilityToFab(View.INVISIBLE);
        // The FAB starts invisible; showing it is left to the presenter once data is known.
        // Missing int extras fall back to 0, so a caller that omits position, answerCategoriesId
        // or priority gets 0 for each.
        if (getIntent() != null) {
            // 获取answerEntity数据
            answerInfoPresenter.setAnswerEntityFromActivity((AnswerEntity) getIntent().getSerializableExtra("answerEntity"));
            answerInfoPresenter.setPositionFromActivity(getIntent().getIntExtra("position",0));
            answerInfoPresenter.setAnswerCategoriesIdFromActivity(getIntent().getIntExtra("answerCategoriesId",0));
            answerInfoPresenter.setPriorityFromActivity(getIntent().getIntExtra("priority",0));
            // Triggers the first data load only after all four values have been handed to the
            // presenter, so the request can use them.
            answerInfoPresenter.getAnswerInfoMethod();
        }
    }

    /*
    * 功能：初始化View的方法
    * 参数：null
    * 返回值：null
    * */
    private void initView() {
        // The toolbar's back arrow simply finishes this screen.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 初始化悬浮按钮
        fabBtn = (FloatingActionButton) findViewById(R.id.fab);
        // 加载问题的三张图
        imageOne = (ImageView) findViewById(R.id.image_one);
        imageTwo = (ImageView) findViewById(R.id.image_two);
        imageThree = (ImageView) findViewById(R.id.image_three);
        // 第一层的总布局
        oneLayout = (NestedScrollView) findViewById(R.id.one_layout);
        // 第二层的RecyclerView
        answerList = (RecyclerView) findViewById(R.id.answer_list);
        // 第二层的布局
        answerListLayout = (LinearLayout) findViewById(R.id.answer_list_layout);
        // 刷新控件
        refreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // 浏览数
        scanNum = (TextView) findViewById(R.id.scan_num);
        // 用户昵称
        userName = (TextView) findViewById(R.id.username);
        // 发表时间标注
        timeText = (TextView) findViewById(R.id.time_text);
        // 回复数
        answerNum = (TextView) findViewById(R.id.answer_num);
        // 问题标题
        questionTitle = (TextView) findViewById(R.id.question_title);
        // 问题描述
        questionContent = (TextView) findViewById(R.id.question_content);
        // 标注-回复
        answerTitle = (TextView) findViewById(R.id.answer_title);
        // 总布局
        totalLayout = (RelativeLayout) findViewById(R.id.total_lay);
        // 帖子部分布局
        questionLayout = (LinearLayout) findViewById(R.id.question_layout);
        // 问题编辑按钮
        questionEditLayout = (LinearLayout) findViewById(R.id.question_edit_layout);

        // 给RecyclerView添加样式
        answerList.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL,
                R.drawable.forums_divider_bc, ""));
        // 初始化线性布局管理器
        linearLayoutManager = new LinearLayoutManager(this);
        // 设置为垂直布局
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 让RecyclerView采用线性布局
        answerList.setLayoutManager(linearLayoutManager);
        // 加载适配器
        answerInfoAdapter = new AnswerInfoAdapter(this,answerInfoPresenter.getAnswerEntites());
        // The adapter shares the presenter's list object, so notifyDataChange only has to call
        // notifyDataSetChanged after the presenter edits that list.
        answerList.setAdapter(answerInfoAdapter);
        // Only showPopWindow does work here; the other three callbacks are left empty.
        answerInfoAdapter.setRecyclerItemClickListener(new AnswerInfoAdapter.RecyclerItemClickListener() {
            // 点击Item事件
            @Override
            public void OnItemClick(View v, int pos) {

            }
            // 长按Item事件
            @Override
            public void OnLongItemClick(View v, int pos) {

            }

            // 点击赞揣测框的触发事件
            @Override
            public void handleGoodCountClick(View v, int pos, int witch) {

            }

            // Answer rows open their menu here with the row's own anchor view and position. The
            // presenter flag is set before building the popup so a second tap cannot stack another
            // window, and the dismiss listener clears it and resets the window alpha that
            // getPopWindow dimmed to 0.6.
            @Override
            public void showPopWindow(String type, LinearLayout editLayout, AnswerEntity answerEntity, int pos) {
                if (!answerInfoPresenter.isPopWindowShowing()) {
                    answerInfoPresenter.setPopWindowShowing(true);
                    popupWindow  = getPopWindow(type,editLayout,answerInfoPresenter,pos);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            answerInfoPresenter.setPopWindowShowing(false);
                            // 背景不透明
                            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                            wmlp.alpha = 1f;
                            getWindow().setAttributes(wmlp);
                        }
                    });
                }
            }
        });

        // One shared onClick handles the FAB, the three question images and the question edit
        // button by switching on the view id.
        fabBtn.setOnClickListener(this);
        imageOne.setOnClickListener(this);
        imageTwo.setOnClickListener(this);
        imageThree.setOnClickListener(this);
        questionEditLayout.setOnClickListener(this);

        // 下拉刷新动画颜色设置
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.f59834));
        // 下拉刷新时重新获取数据
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A pull gesture reloads through the same presenter call that onCreate uses for the
            // first load.
            @Override
            public void onRefresh() {
                answerInfoPresenter.getAnswerInfoMethod();
            }
        });
        // The whole content area stays GONE until the presenter makes it visible, so empty views
        // never show before data arrives.
        setVisibilityToTotalLayout(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the presenter refresh its state each time the screen returns to the foreground, for
        // example after the edit or reply screens close.
        answerInfoPresenter.handleActivityOnResume();
    }

    @Override
    public void setUserNameText(String userNameText) {
        userName.setText(userNameText);
    }

    @Override
    public void setScanNumText(String scanNumText) {
        scanNum.setText(scanNumText);
    }

    @Override
    public void setAnswerNumText(String answerNumText) {
        answerNum.setText(answerNumText);
    }

    @Override
    public void setQuestionTitleText(String questionTitleText) {
        // Prepends two full-width spaces so the first line of the title is indented;
        // setAnswerTitleText applies the same prefix.
        questionTitle.setText("　　"+questionTitleText);
    }

    @Override
    public void setQuestionContentText(String questionContentText) {
        questionContent.setText(questionContentText);
    }

    @Override
    public void hideAllImageView() {
        // The image helpers change visibility only where it differs from the target. Each leaves
        // unused slots GONE so they take no layout space; the presenter chooses among hideAll,
        // showOne, showTwo and showThree by how many images there are.
        if (imageOne.getVisibility() != View.GONE) {
            imageOne.setVisibility(View.GONE);
        }
        if (imageTwo.getVisibility() != View.GONE) {
            imageTwo.setVisibility(View.GONE);
        }
        if (imageThree.getVisibility() != View.GONE) {
            imageThree.setVisibility(View.GONE);
        }
    }

    @Override
    public ImageView getFirstView() {
        return imageOne;
    }

    @Override
    public ImageView getSecondView() {
        return imageTwo;
    }

    @Override
    public ImageView getThirdView() {
        return imageThree;
    }

    @Override
    public void showOneImageView() {
        // One image: first slot visible, slots two and three GONE.
        if (imageOne.getVisibility() != View.VISIBLE) {
            imageOne.setVisibility(View.VISIBLE);
        }
        if (imageTwo.getVisibility() != View.GONE) {
            imageTwo.setVisibility(View.GONE);
        }
        if (imageThree.getVisibility() != View.GONE) {
            imageThree.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTwoImageView() {
        if (imageOne.getVisibility() != View.VISIBLE) {
            imageOne.setVisibility(View.VISIBLE);
        }
        if (imageTwo.getVisibility() != View.VISIBLE) {
            imageTwo.setVisibility(View.VISIBLE);
        }
        if (imageThree.getVisibility() != View.GONE) {
            imageThree.setVisibility(View.GONE);
        }
    }

    @Override
    public void showThreeImageView() {
        if (imageOne.getVisibility() != View.VISIBLE) {
            imageOne.setVisibility(View.VISIBLE);
        }
        if (imageTwo.getVisibility() != View.VISIBLE) {
            imageTwo.setVisibility(View.VISIBLE);
        }
        if (imageThree.getVisibility() != View.VISIBLE) {
            imageThree.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Image taps send the slot index 0, 1 or 2 with the tag "question", so the presenter knows
     * which picture in the question's image list was tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                answerInfoPresenter.handleFabBtnClick();
                break;
            case R.id.image_one:
                answerInfoPresenter.handleImageClick(imageOne,0,"question");
                break;
            case R.id.image_two:
                answerInfoPresenter.handleImageClick(imageTwo,1,"question");
                break;
            case R.id.image_three:
                answerInfoPresenter.handleImageClick(imageThree,2,"question");
                break;
            // Same single-popup guard as the answer rows use, but anchored at the question edit
            // button with type "question" and position 0.
            case R.id.question_edit_layout:
                // 判断是否已经打开了PopWindow
                if (!answerInfoPresenter.isPopWindowShowing()) {
                    answerInfoPresenter.setPopWindowShowing(true);
                    popupWindow  = getPopWindow("question",questionEditLayout,answerInfoPresenter,0);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            answerInfoPresenter.setPopWindowShowing(false);
                            // 背景不透明
                            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                            wmlp.alpha = 1f;
                            getWindow().setAttributes(wmlp);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void setAsUserNameText(String userName) {
        asUserName.setText(userName);
    }

    @Override
    public void setAsScanNumText(String asScanNumText) {
        asScanNum.setText(asScanNumText);
    }

    @Override
    public void setAsAnswerNumText(String asAnswerNumText) {
        asAnswerNum.setText(asAnswerNumText);
    }

    @Override
    public void setAnswerTitleText(String subject) {
        // Unlike the question title, this writes into answerTitle, the label above the replies.
        answerTitle.setText("　　"+subject);
    }

    @Override
    public void setAnswerContentText(String body) {
        answerContent.setText(body);
    }

    @Override
    public void setTimeTextData(String standardDate) {
        timeText.setText(standardDate);
    }

    @Override
    public void setAsTimeTextData(String standardDate) {
        asTimeText.setText(standardDate);
    }

    @Override
    public void startToReplyActivity(AnswerEntity answerEntity, int answerCategoriesId) {
        // Uses the same extra keys, "answerEntity" and "answerCategoriesId", that onCreate reads
        // from its own intent.
        Intent intent = new Intent(this,AnswerReplyActivity.class);
        intent.putExtra("answerEntity",answerEntity);
        intent.putExtra("answerCategoriesId",answerCategoriesId);
        startActivity(intent);
    }

    @Override
    public void hideAllAsImageView() {

    }

    @Override
    public void showOneAsImageView() {

    }

    @Override
    public void showTwoAsImageView() {

    }

    @Override
    public void showThreeAsImageView() {

    }

    @Override
    public void hideNoneAnswerLayout() {

    }

    @Override
    public void showAnswerLayout() {

    }

    @Override
    public void showBigImage(ImageView imageView, int position, String images) {
        // Builds the list the image browser pages through. images is either one path or several
        // joined by "|"; for example "a.jpg|b.jpg" becomes ["a.jpg", "b.jpg"].
        ArrayList<String> imgs = new ArrayList<String>();
        // split takes a regular expression, so the bar must be escaped; an unescaped "|" would
        // match the empty string. Trailing empty parts are dropped by split, so "a|b|" still
        // yields two items.
        if (images != null && images.contains("|")) {
            List<String> arrayList = Arrays.asList(images.split("\\|"));
            imgs.addAll(arrayList);
        } else {
            // With no bar, or with null, the list holds that single value, null included.
            imgs.add(images);
        }
        // position picks which entry of imgs the browser opens first, matching the 0 to 2 index
        // sent from onClick.
        Intent intent = new Intent(this,ImageBrowseActivity.class);
        // 添加点击的图片对应索引
        intent.putExtra("position",position);
        // 添加索引到的imgs数组
        intent.putStringArrayListExtra("imgs",imgs);
        startActivity(intent);
    }

    @Override
    public void startToEditActivity(int position,AnswerEntity answerEntity, String type) {
        // type tells the edit screen whether it is editing the question or an answer, and position
        // identifies the answer row.
        Intent intent = new Intent(this,AnswerEditActivity.class);
        intent.putExtra("answerEntity",answerEntity);
        intent.putExtra("type",type);
        intent.putExtra("position",position);
        startActivity(intent);
    }

    @Override
    public void showNoneAnswerLayout() {

    }

    @Override
    public void hideAnswerLayout() {

    }

    @Override
    public void showEditBtn() {

    }

    @Override
    public void hideEditBtn() {

    }

    @Override
    public void showQuestionEditBtn() {
        // Only switches INVISIBLE to VISIBLE; a view that is GONE stays GONE. The hide method only
        // moves VISIBLE to INVISIBLE, so it keeps its space in the layout.
        if (questionEditLayout.getVisibility() == View.INVISIBLE) {
            questionEditLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideQuestionEditBtn() {
        if (questionEditLayout.getVisibility() == View.VISIBLE) {
            questionEditLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showQuestionLayout() {
        // Same INVISIBLE/VISIBLE pairing as the edit button, so hiding keeps the question block's
        // space in the layout.
        if (questionLayout.getVisibility() == View.INVISIBLE) {
            questionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideQuestionLayout() {
        if (questionLayout.getVisibility() == View.VISIBLE) {
            questionLayout.setVisibility(View.INVISIBLE);
        }
    }

    // 获取弹出窗口的方法：type表示判断是question还是answer，tagView为点击的视图，answerInfoPresenter用于判断是否需要显示某些选项，postion为点击answer的position
    public PopupWindow getPopWindow(String type,View tagView,AnswerInfoPresenter answerInfoPresenter,int pos){
        // Inflates the question menu or the answer menu, wires each row to a presenter action,
        // dims the activity window and shows the popup below tagView. It assigns and returns
        // popupWindow; the caller must attach the dismiss listener that restores the window alpha.
        View view;
        // Any type other than "question" gets the answer menu, which has no collect row and no
        // presenter-driven visibility checks.
        if (type.equals("question")) {
            view = LayoutInflater.from(this).inflate(R.layout.question_pop_layout, null);
            // 获取包裹menu的
            editMenuLayout = (LinearLayout) view.findViewById(R.id.edit_layout);
            shieldMenuLayout = (LinearLayout) view.findViewById(R.id.shield_layout);
            deleteMenuLayout = (LinearLayout) view.findViewById(R.id.delete_layout);
            collectMenuLayout = (LinearLayout) view.findViewById(R.id.collect_layout);

            // 获取imageLine
            imageLineOne = (ImageView) view.findViewById(R.id.image_line_one);
            imageLineTwo = (ImageView) view.findViewById(R.id.image_line_two);
            imageLineThree  = (ImageView) view.findViewById(R.id.image_line_three);

            // 获取textView
            collectText = (TextView) view.findViewById(R.id.collect_text);
            shieldQText = (TextView) view.findViewById(R.id.shield_question_text);
            deleteQText = (TextView) view.findViewById(R.id.delete_question_layout);
            // 获取收藏按钮
            collectIcon = (ImageView) view.findViewById(R.id.collect_icon);

            // The presenter decides which rows appear; each divider line is hidden together with
            // its row so no stray separator is left over.
            if (answerInfoPresenter.shouldShowQuestionLayout()) {
                editMenuLayout.setVisibility(View.VISIBLE);
                imageLineOne.setVisibility(View.VISIBLE);
            } else {
                editMenuLayout.setVisibility(View.GONE);
                imageLineOne.setVisibility(View.GONE);
            }

            if (answerInfoPresenter.shouldShowQuestionDelete()) {
                deleteMenuLayout.setVisibility(View.VISIBLE);
                imageLineTwo.setVisibility(View.VISIBLE);
            } else {
                deleteMenuLayout.setVisibility(View.GONE);
                imageLineTwo.setVisibility(View.GONE);
            }

            if (answerInfoPresenter.shouldShowQuestionShield()) {
                shieldMenuLayout.setVisibility(View.VISIBLE);
                imageLineThree.setVisibility(View.VISIBLE);
            } else {
                shieldMenuLayout.setVisibility(View.GONE);
                imageLineThree.setVisibility(View.GONE);
            }

            // Index 0 asks the presenter about the question itself, while the answer branch passes
            // the row position. The label and the listener are chosen together, so the text always
            // matches the action the click performs.
            if (answerInfoPresenter.isDeletedForums(0)) {
                deleteQText.setText("解除删除");
                // Each row dismisses the popup before calling the presenter; the dismiss listener
                // then clears the showing flag and restores the window alpha before any new screen
                // or request starts.
                deleteMenuLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        answerInfoPresenter.handleUnDeleteClick();
                    }
                });
            } else {
                deleteQText.setText("删除");
                deleteMenuLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        answerInfoPresenter.handleDeleteClick();
                    }
                });
            }

            // The shield row toggles between unshield and shield in the same way as delete, using
            // handleUnCancelClick or handleCancelClick.
            if (answerInfoPresenter.isShieldedForums(0)) {
                shieldQText.setText("解除屏蔽");
                shieldMenuLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        answerInfoPresenter.handleUnCancelClick();
                    }
                });
            } else {
                shieldQText.setText("屏蔽");
                shieldMenuLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        answerInfoPresenter.handleCancelClick();
                    }
                });
            }

            // The collect row swaps both text and icon, and sends "cancelCollect" or "collect"
            // through the single handleFavoritesBtnClick method.
            if (answerInfoPresenter.isCollectedForums()) {
                collectText.setText("取消收藏");
                // 更改图标
                collectIcon.setImageResource(R.drawable.yishoucang);
                collectMenuLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        answerInfoPresenter.handleFavoritesBtnClick("cancelCollect");
                    }
                });
            } else {
                collectText.setText("收藏");
                collectIcon.setImageResource(R.drawable.star_collect);
                collectMenuLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        answerInfoPresenter.handleFavoritesBtnClick("collect");
                    }
                });
            }

            // The edit row is wired in every case; if the presenter hid it, it simply cannot be
            // tapped.
            editMenuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    answerInfoPresenter.handleQuestionEditBtnClick();
                }
            });

        } else {
            // Answer menu: delete and edit are always wired to the row position pos, and only the
            // shield text and action depend on the presenter.
            view = LayoutInflater.from(this).inflate(R.layout.answer_pop_layout, null);
            shieldAText = (TextView) view.findViewById(R.id.shield_answer_text);
            editMenuLayout = (LinearLayout) view.findViewById(R.id.edit_layout);
            shieldMenuLayout  = (LinearLayout) view.findViewById(R.id.shield_layout);
            deleteMenuLayout = (LinearLayout) view.findViewById(R.id.delete_layout);

            deleteMenuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    answerInfoPresenter.handleAnswerDeleteClick(pos);
                }
            });

            // isShieldedForums gets the row position here, so the label reflects the tapped answer
            // rather than the question.
            if (answerInfoPresenter.isShieldedForums(pos)) {
                shieldAText.setText("解除屏蔽");
                shieldMenuLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        answerInfoPresenter.handleUnCancelAnswerClick(pos);
                    }
                });
            } else {
                shieldAText.setText("屏蔽");
                shieldMenuLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        answerInfoPresenter.handleCancelAnswerClick(pos);
                    }
                });
            }
            editMenuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    answerInfoPresenter.handleAnswerEditClick(pos);
                }
            });
        }

        // 外部设置宽高
        int popupWindowWidth = -2;
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup takes the size of its inflated
        // content.
        int popupWindowHeight = -2;
        popupWindow = new PopupWindow(view, popupWindowWidth, popupWindowHeight);

        // Focusable lets the popup take key and touch focus, so the back key closes it before it
        // reaches the activity.
        popupWindow.setFocusable(true);

        // 背景半透明
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // Dims the whole activity window to 60 percent while the menu is open; only the dismiss
        // listeners set by the callers bring it back to 1.
        wmlp.alpha = 0.6f;
        getWindow().setAttributes(wmlp);

        // 计算位置
        int[] location = new int[2];
        // The anchor's screen position places the popup: with RIGHT|TOP gravity, x is measured in
        // from the right edge as twice the one_point_eight_h dimension, and y is the anchor's top
        // plus its measured height plus 5 pixels, just under the tapped view. tagWidth is read but
        // not used in that placement.
        tagView.getLocationOnScreen(location);

        // 设置边界距离
        int contextHeight = (int) getResources().getDimension(R.dimen.one_point_eight_h);
        // 获取tagView的高度
        int tagHeight = tagView.getMeasuredHeight();
        // 获取tagView的宽度
        int tagWidth = tagView.getMeasuredWidth();
        // 设置Pop背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // 设置Pop动画
        popupWindow.setAnimationStyle(R.style.menus_anim);
        // 显示位置
        popupWindow.showAtLocation(tagView, Gravity.RIGHT + Gravity.TOP, contextHeight * 2, location[1] + tagHeight + 5);
        return popupWindow;
    }

    @Override
    public void setAnswerIcon(boolean flag) {

    }

    @Override
    public void setRefreshStatus(boolean refreshing) {
        // When refreshing starts, the spinner's offset range is set from 0 to 60dp converted to
        // pixels, so a refresh started by code is shown below the top edge instead of out of view.
        if (refreshing) {
            refreshLayout.setProgressViewOffset(false, 0, DensityUtil.dip2px(MyApplication.getMyApplication(), 60));
        }
        // Called with false as well, which stops the spinner after a load or pull-to-refresh ends.
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public void setVisibilityToOneLayout(int visibility) {
        // All setVisibilityTo* methods take View.VISIBLE, INVISIBLE or GONE and only touch the
        // view when its state actually changes.
        if (oneLayout.getVisibility() != visibility) {
            oneLayout.setVisibility(visibility);
        }
    }

    @Override
    public void setVisibilityToAnswerList(int visibility) {
        if (answerListLayout.getVisibility() != visibility) {
            answerListLayout.setVisibility(visibility);
        }
    }

    @Override
    public void setVisibilityToTotalLayout(int visibility) {
        if (totalLayout.getVisibility() != visibility) {
            totalLayout.setVisibility(visibility);
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void notifyDataChange() {
        // Redraws every row because the adapter reads the presenter's list directly; nothing is
        // copied into it.
        answerInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void setVisibilityToFab(int visibility) {
        if (fabBtn.getVisibility() != visibility) {
            fabBtn.setVisibility(visibility);
        }
    }

    @Override
    public void showFabBackground(String witch) {
        // "yellow" tints the FAB with f59834, the same colour as the status bar and refresh
        // spinner; any other value gives the grey d2d2d2.
        if (witch.equals("yellow")) {
            fabBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.f59834)));
        } else {
            fabBtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.d2d2d2)));
        }
    }


    @Override
    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    /**
     * Opens the login screen on top without finishing this one, so going back from login returns
     * here and onResume calls into the presenter again.
     */
    @Override
    public void reLogin() {
        // 定义跳转Intent
        Intent intent = new Intent(this, LoginActivity.class);
        // 跳转页面
        startActivity(intent);
    }
}
