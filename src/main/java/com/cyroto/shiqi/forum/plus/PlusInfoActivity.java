/*
 * Shows one post with its text, up to three images, author name and a month/day date, and lets a
 * logged-in user add a bless to it or, with the right permission, hide it. The post arrives as an
 * intent extra and is held in jiaChiEntity. setData picks one of three layouts from whether the
 * post has images and text, and for most entries also refreshes the date and delete button from
 * the server. Taps go through onClick: bless icons lead to doAddBlessesOptions,
 * checkToken(boolean, int) and addGoodBless, and delete targets lead to checkToken("delete");
 * deleteJiaChiMethod and getChanelNameData are IPlusInfoView callbacks that receive a token. Login
 * data, the cached permission list and result flags are shared with other screens through the
 * application's SharedPreferences, and isCanClick and isBlessed keep a bless request from being
 * sent twice. init must run before initView and setData, because both of those read the entity and
 * the views.
 */
package com.cyroto.shiqi.forum.plus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.imagecache.bitmap.BitmapDisplayConfig;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadCallBack;
import com.cyroto.imagecache.bitmap.callback.BitmapLoadFrom;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.forum.entity.JiaChiEntity;
import com.cyroto.shiqi.forum.entity.UserJoinBlessEntity;
import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.forum.plus.presenter.PlusInfoPresenter;
import com.cyroto.shiqi.forum.plus.view.IPlusInfoView;
import com.cyroto.shiqi.imagebrowse.ImageBrowseActivity;
import com.cyroto.shiqi.network.entity.ErrorLogEntity;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.ErrorEntityFactory;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.user.activity.AuthenticationActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.DateFormatUtil;
import com.cyroto.shiqi.util.ObjectSaveUtil;
import com.cyroto.shiqi.util.StatusBarUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks and implements IPlusInfoView. Most of the interface's setters have empty
 * bodies. The methods that do work are getChanelNameData, deleteJiaChiMethod, setIsLoginCallBack
 * and reLogin, together with the views this class updates directly.
 */
public class PlusInfoActivity extends AppCompatActivity implements View.OnClickListener, IPlusInfoView {

    private PlusInfoPresenter plusInfoPresenter;
    private Toolbar toolbar;
    private TextView titleText;
    private LinearLayout oneLayout;//图片和文字都显示
    private ImageView oneImageIndexOne, oneImageIndexTwo, oneImageIndexThree, oneJiaChiIcon, oneMaster;//加持的图片表示索引, 点赞, 大师
    private TextView oneContent, goodNumOne, tvDateOne;//小的文字内容,两个图标后面的数字
    private LinearLayout twoLayout;//只有图片可见
    private ImageView twoImageIndexOne, twoImageIndexTwo, twoImageIndexThree, twoJiaChiIcon, twoMaster, noImageView;//noimage
    private TextView twoContent,tvDateTwo, goodNumTwo;//大的文字内容
    private LinearLayout threeLayout;//只有文字
    private ImageView threeJiaChiIcon, threeMaster;//点赞大师
    private TextView threeContent, tvDateThree, goodNumThree;//文字占满布局
    private ImageView oneScanIcon,twoScanIcon,threeScanIcon;//三个观看人数图标
    private TextView oneScanNum,twoScanNum,threeScanNum;//看的次数
    private RelativeLayout deleteOne, deleteTwo, deleteThree;//删除
    private LinearLayout deleteLayout;//删除按钮
    private TextView userName;//用户名

    /**
     * Maps an ImageView id to "NO" when showNetImage starts a load, and to "OK" once that load
     * completes or fails.
     */
    private Map<Integer, String> imageStatus;
    private SharedPreferences.Editor editor;
    private RequestQueue requestQueue;
    private SharedPreferences sharedPreferences;
    private boolean isBlessed;//是否加持了
    private JiaChiEntity jiaChiEntity;
    private String witch;//"bless"表示是我的加持，“blessing”表示是加持中的加持
    private boolean isMyBless;//判断是否是我的加持
    /**
     * Flipped on each call to saveUserOption. saveBlessId reads it to decide whether to store the
     * post id or -1 under "mBlessId".
     */
    private boolean isOption;
    /**
     * Starts at -1 and is set back to -1 when a bless request fails and when a cancel request
     * succeeds.
     */
    private int blessId = -1;//加持id
    /**
     * Is false while a bless request is in flight. The success and error listeners of addGoodBless
     * and the re-login branch of checkToken set it back to true.
     */
    private boolean isCanClick;
    /**
     * A single shared reference. getPopWindow dismisses the popup that is showing before it
     * creates a new one, and the button listeners inside each popup dismiss it through this field.
     */
    private PopupWindow popupWindow;
    private LinearLayout deleteMenuLayout;//删除布局

    /**
     * Set to true when LoginActivity returns with request code 1 and cleared through
     * setIsLoginCallBack. While it is true, a missing permission cache makes isJurisdiction fetch
     * the cache again, and doAddBlessesOptions shows a "please wait" toast instead of a "no
     * permission" toast.
     */
    private boolean isLoginCallBack;//判断是否是登陆完成后的回调
    private BitmapUtils bitmapUtils;


    /**
     * init must run first, because it reads the intent into jiaChiEntity. initView binds the views
     * next, and setData needs both the entity and the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_info);
        StatusBarUtil.setTranslucentStatus(this, R.color.f59834);
        init();
        initView();
        setData();
    }

    private void init() {
        isMyBless = false;
        isBlessed = false;
        isOption = false;
        isCanClick = true;
        isLoginCallBack = false;
        imageStatus = new HashMap<Integer, String>();
        plusInfoPresenter = new PlusInfoPresenter(this);
        editor = MyApplication.getMyApplication().getEditor();
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        // The same drawable is used while loading and after a failed load. showNetImage's failure
        // callback then swaps it for small_default_icon.
        bitmapUtils.configDefaultLoadingImage(R.drawable.small_default);// 加载中的图标
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.small_default);//加载失败的图标
        // The "witch" extra decides the type of the "jiaChiEntity" extra. For "bless" it is a
        // UserJoinBlessEntity, copied field by field into a new JiaChiEntity with BlessedByUser
        // set to true and a missing author name replaced by "用户". For any other value the extra is
        // already a JiaChiEntity.
        if (getIntent() != null) {
            witch = getIntent().getStringExtra("witch");
            if (witch.equals("bless")) {
                isMyBless = true;
                UserJoinBlessEntity entity = (UserJoinBlessEntity) getIntent().getSerializableExtra("jiaChiEntity");
                jiaChiEntity = new JiaChiEntity();
                jiaChiEntity.setCount(entity.getBlessingCount());
                jiaChiEntity.setMessage(entity.getBlessingMessage());
                jiaChiEntity.setBlessedByUser(true);
                if (entity.getBlessingUserName() != null) {
                    jiaChiEntity.setPublishByUserName(entity.getBlessingUserName());
                } else {
                    jiaChiEntity.setPublishByUserName("用户");
                }
                jiaChiEntity.setBlessingId(entity.getBlessingId());
                jiaChiEntity.setImages(entity.getBlessingImages());
                jiaChiEntity.setUserId(entity.getUserId());
                jiaChiEntity.setBlessedByOfficial(entity.isBlessedByOfficial());
            } else {
                jiaChiEntity = (JiaChiEntity) getIntent().getSerializableExtra("jiaChiEntity");
            }
        }
    }

    /**
     * Binds the views of all three layouts. The toolbar's back arrow finishes the activity, and
     * every other clickable view is routed to this class's onClick, which switches on the view id.
     */
    private void initView() {
        //设置标题相关
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.bbc_title);
        //图片和文字都显示
        oneLayout = (LinearLayout) findViewById(R.id.three_img_text_layout);
        oneImageIndexOne = (ImageView) findViewById(R.id.one_image_one);
        oneImageIndexTwo = (ImageView) findViewById(R.id.one_image_two);
        oneImageIndexThree = (ImageView) findViewById(R.id.one_image_three);
        oneJiaChiIcon = (ImageView) findViewById(R.id.one_jiachi_icon);
        oneMaster = (ImageView) findViewById(R.id.one_master);
        oneContent = (TextView) findViewById(R.id.one_content);
        //只有图片可见布局
        twoLayout = (LinearLayout) findViewById(R.id.three_img_layout);
        twoImageIndexOne = (ImageView) findViewById(R.id.two_image_one);
        twoImageIndexTwo = (ImageView) findViewById(R.id.two_image_two);
        twoImageIndexThree = (ImageView) findViewById(R.id.two_image_three);
        twoJiaChiIcon = (ImageView) findViewById(R.id.two_jiachi_icon);
        twoMaster = (ImageView) findViewById(R.id.two_master);
        noImageView = (ImageView) findViewById(R.id.no_image_one);
        //只有文字
        threeLayout = (LinearLayout) findViewById(R.id.no_img_layout);
        threeJiaChiIcon = (ImageView) findViewById(R.id.three_jiachi_icon);
        threeMaster = (ImageView) findViewById(R.id.three_master);
        threeContent = (TextView) findViewById(R.id.three_content);
        //删除按钮布局
        deleteOne = (RelativeLayout) findViewById(R.id.delete_layout_one);
        deleteTwo = (RelativeLayout) findViewById(R.id.delete_layout_two);
        deleteThree = (RelativeLayout) findViewById(R.id.delete_layout_three);
        //删除布局
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        //用户名
        userName = (TextView) findViewById(R.id.username);
        //点赞数字
        goodNumOne = (TextView) findViewById(R.id.good_num_one);
        goodNumTwo = (TextView) findViewById(R.id.good_num_two);
        goodNumThree = (TextView) findViewById(R.id.good_num_three);
        //三种布局 时间 月/日
        tvDateOne = (TextView) findViewById(R.id.tv_date_one);
        tvDateTwo = (TextView) findViewById(R.id.tv_date_two);
        tvDateThree = (TextView) findViewById(R.id.tv_date_three);


        //添加点击监听
        oneJiaChiIcon.setOnClickListener(this);
        twoJiaChiIcon.setOnClickListener(this);
        threeJiaChiIcon.setOnClickListener(this);

        oneMaster.setOnClickListener(this);
        twoMaster.setOnClickListener(this);
        threeMaster.setOnClickListener(this);

        deleteOne.setOnClickListener(this);
        deleteTwo.setOnClickListener(this);
        deleteThree.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        // Each image view is wired so that onClick can open the image browser at that view's index
        // in the "|"-separated image list.
        oneImageIndexOne.setOnClickListener(this);
        oneImageIndexTwo.setOnClickListener(this);
        oneImageIndexThree.setOnClickListener(this);
        noImageView.setOnClickListener(this);
        twoImageIndexOne.setOnClickListener(this);
        twoImageIndexTwo.setOnClickListener(this);
        twoImageIndexThree.setOnClickListener(this);
    }
    /**
     * 根据删除权限显示或隐藏删除布局
     */
    private void showDeleteLayout() {
        // The user id is the first comma-separated field of the stored "userInfo" string; for
        // "42,abc" it is "42". A value with no comma leaves userId null, which hides the delete
        // layout.
        String userId = null;
        if ((getUserInfo() != null) && (getUserInfo().contains(","))) {
            userId = getUserInfo().split(",")[0];
        }
        List<BlessingCategories> blessingCategoriesList = ObjectSaveUtil.readBlessingCategoriesObject("BlessingCategories", MyApplication.getMyApplication());
        // The delete layout is shown only when the user is logged in and the cached category that
        // matches this post's category passes ToolUtils.isJurisdiction with 32. If no category
        // matches, or the cache is empty, it stays hidden.
        if (isJurisdictionDelete(blessingCategoriesList, jiaChiEntity.getBlessingCateGory()) && (userId != null)) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 内部设置数据方法
     * 非"blessing"入口时先从服务器获取加持详情，再设置日期和删除按钮
     */
    private void setData() {
        // With no entity, nothing below runs and the screen keeps the defaults from its layout
        // file.
        if (jiaChiEntity != null) {
            // The "blessing" entry uses the intent data as it is. Every other entry asks the
            // server for the post and fills in the date and delete button only when the answer, or
            // an error, comes back.
            if (witch.equals("blessing")){
                showDeleteLayout();
                Date date=DateFormatUtil.paraseDate(jiaChiEntity.getCreateDateTime(), "yyyy-MM-dd HH:mm:ss");
                tvDateOne.setText(DateFormatUtil.getTimeFromat(date,"M/d"));
                tvDateTwo.setText(DateFormatUtil.getTimeFromat(date,"M/d"));
                tvDateThree.setText(DateFormatUtil.getTimeFromat(date, "M/d"));
            }else {
                // The request is asynchronous. The code after it in setData renders from the
                // intent's values right away, and the response later updates only the dates and
                // the delete layout.
                String url= String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/V2/" + jiaChiEntity.getBlessingId());
                StringRequest request=new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject object=new JSONObject(s);
                            // Only fields present under "reference" overwrite the entity. A
                            // response without "reference" leaves the entity unchanged and sets
                            // neither the dates nor the delete layout. A JSON parse failure is
                            // only printed.
                            if (object.has("reference")) {
                                JSONObject obj=new JSONObject(object.getString("reference"));
                                if (obj.has("BlessingId")) {
                                    jiaChiEntity.setBlessingId(obj.getInt("BlessingId"));
                                }
                                if (obj.has("Message")) {
                                    jiaChiEntity.setMessage(obj.getString("Message"));
                                }
                                if (obj.has("Images")) {
                                    jiaChiEntity.setImages(obj.getString("Images"));
                                }
                                if (obj.has("UserId")) {
                                    jiaChiEntity.setUserId(obj.getString("UserId"));
                                }
                                if (obj.has("CreateDateTime")) {
                                    jiaChiEntity.setCreateDateTime(obj.getString("CreateDateTime"));
                                }
                                if (obj.has("BlessingCategory")) {
                                    jiaChiEntity.setBlessingCateGory(obj.getInt("BlessingCategory"));
                                }
                                if (obj.has("BlessedByOfficial")) {
                                    jiaChiEntity.setBlessedByOfficial(obj.getBoolean("BlessedByOfficial"));
                                }
                                if (obj.has("isOfficial")) {
                                    jiaChiEntity.setIsOfficial(obj.getBoolean("isOfficial"));
                                }
                                if (obj.has("Count")) {
                                    jiaChiEntity.setCount(obj.getInt("Count"));
                                }
                                if (obj.has("PublishByUserName")) {
                                    jiaChiEntity.setPublishByUserName(obj.getString("PublishByUserName"));
                                }
                                if (obj.has("BlessedByUser")) {
                                    jiaChiEntity.setBlessedByUser(obj.getBoolean("BlessedByUser"));
                                }
                                // "M/d" formats the month and day without zero padding. All three
                                // date views get the same text, so whichever layout is visible
                                // shows it.
                                Date date=DateFormatUtil.paraseDate(jiaChiEntity.getCreateDateTime(), "yyyy-MM-dd HH:mm:ss");
                                tvDateOne.setText(DateFormatUtil.getTimeFromat(date,"M/d"));
                                tvDateTwo.setText(DateFormatUtil.getTimeFromat(date,"M/d"));
                                tvDateThree.setText(DateFormatUtil.getTimeFromat(date,"M/d"));
                                showDeleteLayout();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network error the method falls back to the creation time from the
                        // intent, so the dates and delete button are still filled in.
                        showDeleteLayout();
                        Date date = DateFormatUtil.paraseDate(jiaChiEntity.getCreateDateTime(), "yyyy-MM-dd HH:mm:ss");
                        tvDateOne.setText(DateFormatUtil.getTimeFromat(date, "M/d"));
                        tvDateTwo.setText(DateFormatUtil.getTimeFromat(date, "M/d"));
                        tvDateThree.setText(DateFormatUtil.getTimeFromat(date, "M/d"));
                    }
                });
                requestQueue.add(request);
            }
            if ((jiaChiEntity.getPublishByUserName() != null) && (!TextUtils.isEmpty(jiaChiEntity.getPublishByUserName())) && (!jiaChiEntity.getPublishByUserName().toLowerCase().equals("null"))) {
                titleText.setText("加持详情");
            } else {
                titleText.setText("加持详情");
            }
            // The author name is shown only when it is non-null, non-empty and not the literal
            // "null". Otherwise the TextView keeps its layout text.
            if ((jiaChiEntity.getPublishByUserName() != null) && (!jiaChiEntity.getPublishByUserName().equals("null")) && (!TextUtils.isEmpty(jiaChiEntity.getPublishByUserName()))) {
                userName.setText(jiaChiEntity.getPublishByUserName());
            }
            //是否加持了，直接取jiaChiEntity里面返回结果，不再取值
            if (jiaChiEntity.isBlessedByUser()) {
                isBlessed = true;
                oneJiaChiIcon.setImageResource(R.drawable.jiachi_icon_pre);
                twoJiaChiIcon.setImageResource(R.drawable.jiachi_icon_pre);
                threeJiaChiIcon.setImageResource(R.drawable.jiachi_icon_pre);

            } else {
                isBlessed = false;
                oneJiaChiIcon.setImageResource(R.drawable.jiachi_icon_nor);
                twoJiaChiIcon.setImageResource(R.drawable.jiachi_icon_nor);
                threeJiaChiIcon.setImageResource(R.drawable.jiachi_icon_nor);
            }
            //判断是否是已舍弃了的加持
            if (jiaChiEntity.getStat() == 0) {
                oneJiaChiIcon.setVisibility(View.VISIBLE);
                twoJiaChiIcon.setVisibility(View.VISIBLE);
                threeJiaChiIcon.setVisibility(View.VISIBLE);
            } else {
                oneJiaChiIcon.setVisibility(View.INVISIBLE);
                twoJiaChiIcon.setVisibility(View.INVISIBLE);
                threeJiaChiIcon.setVisibility(View.INVISIBLE);
            }

            // Picks exactly one layout. A usable image string with non-null text uses oneLayout, a
            // usable image string with null text uses twoLayout, and a null, empty, "null" or
            // "(null)" image string uses threeLayout with the text only.
            String imageUrl=jiaChiEntity.getImages();
            String content=jiaChiEntity.getMessage();
            if ((imageUrl!=null)&&(!TextUtils.isEmpty(imageUrl))&&(!imageUrl.equals("null"))&&(!imageUrl.equals("(null)"))){
                if (content!=null){
                    oneLayout.setVisibility(View.VISIBLE);
                    twoLayout.setVisibility(View.GONE);
                    threeLayout.setVisibility(View.GONE);
                    // Images are "|"-separated paths. For "a|b" the first two views load a and b
                    // and the third is hidden. For "a|b|c" all three load. Other counts load none
                    // of this layout's image views.
                    if (imageUrl.contains("|")){
                        String[] images=imageUrl.split("\\|");
                        if (images.length==2){
                            showNetImage(oneImageIndexOne,images[0]);
                            showNetImage(oneImageIndexTwo,images[1]);
                            oneImageIndexThree.setVisibility(View.INVISIBLE);
                        }else if (images.length==3){
                            showNetImage(oneImageIndexOne,images[0]);
                            showNetImage(oneImageIndexTwo,images[1]);
                            showNetImage(oneImageIndexThree,images[2]);
                        }
                    }else {
                        showNetImage(oneImageIndexOne,imageUrl);
                        oneImageIndexTwo.setVisibility(View.INVISIBLE);
                        oneImageIndexThree.setVisibility(View.INVISIBLE);
                    }
                    oneContent.setText(jiaChiEntity.getMessage());
                    // The master icon is only ever switched to the lit drawable. When the post is
                    // not officially blessed, the icon keeps its layout default.
                    if (jiaChiEntity.isBlessedByOfficial()) {
                        oneMaster.setImageResource(R.drawable.master_pre);
                    }
                }else {
                    // Same image handling as above, but in the image-only layout, which has no
                    // text view to fill.
                    oneLayout.setVisibility(View.GONE);
                    twoLayout.setVisibility(View.VISIBLE);
                    threeLayout.setVisibility(View.GONE);
                    if (imageUrl.contains("|")){
                        String[] images=imageUrl.split("\\|");
                        if (images.length==2){
                            showNetImage(twoImageIndexOne,images[0]);
                            showNetImage(twoImageIndexTwo,images[1]);
                            twoImageIndexThree.setVisibility(View.INVISIBLE);
                        }
                        if (images.length==3){
                            showNetImage(twoImageIndexOne,images[0]);
                            showNetImage(twoImageIndexTwo,images[1]);
                            showNetImage(twoImageIndexThree,images[2]);
                        }
                    }else {
                        showNetImage(twoImageIndexOne,imageUrl);
                        twoImageIndexTwo.setVisibility(View.INVISIBLE);
                        twoImageIndexThree.setVisibility(View.INVISIBLE);
                    }
                    if (jiaChiEntity.isBlessedByOfficial()) {
                        twoMaster.setImageResource(R.drawable.master_pre);
                    }
                }
            }else {
                // Used when the post has no usable image string. threeContent takes the whole
                // message.
                oneLayout.setVisibility(View.GONE);
                twoLayout.setVisibility(View.GONE);
                threeLayout.setVisibility(View.VISIBLE);
                threeContent.setText(jiaChiEntity.getMessage());
                if (jiaChiEntity.isBlessedByOfficial()) {
                    threeMaster.setImageResource(R.drawable.master_pre);
                }
            }
        }
    }

    /**
     * One Toast is kept for the whole activity, so showToast can reuse it and cancelToast and
     * onPause can cancel it.
     */
    private Toast mToast;

    /**
     * 保证多次调用不会一直累计显示
     *
     * @param text
     */
    public void showToast(String text) {
        // The first call creates the Toast. Later calls only change its text and duration, so five
        // quick taps show the latest text once instead of queuing five toasts.
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        if (mToast != null) {
            mToast.show();
        }
    }

    /**
     * 取消掉toast
     */
    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Cancels the shared toast so that it does not stay on screen after the user leaves this
     * activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelToast();
    }

    /**
     * Marks the view "NO" first, then "OK" in both load callbacks. A failed load shows
     * small_default_icon, and a null, empty, "null" or "(null)" path shows bitmap_default_icon
     * without any network call.
     */
    private void showNetImage(final ImageView imageView, String url) {
        imageStatus.put(imageView.getId(), "NO");
        if ((url != null) && (!TextUtils.isEmpty(url)) && (!url.equals("null")) && (!url.equals("(null)"))) {
            // The full URL is the request host, then ":806", then the stored path, then
            // "@official". Passing null as the display config makes bitmapUtils use its defaults,
            // including the loading image set in init.
            bitmapUtils.display(imageView, String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806" + url + "@official"), null, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView Container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {

                    imageStatus.put(imageView.getId(), "OK");
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    imageStatus.put(imageView.getId(), "OK");
                    imageView.setImageResource(R.drawable.small_default_icon);
                }
            });
        } else {
            imageView.setImageResource(R.drawable.bitmap_default_icon);
        }

    }

    /**
     * Dispatches on the view id. Image views open the browser at index 0, 1 or 2, bless icons pass
     * the layout number 1, 2 or 3, and master icons only show a hint toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_layout:
                // The top-level delete button opens a popup menu. getPopWindow dims the window to
                // 0.6 alpha, so this dismiss listener sets it back to 1.0.
                popupWindow = getPopWindow("delete", deleteLayout);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                        wmlp.alpha = 1.0f;
                        getWindow().setAttributes(wmlp);
                    }
                });
                break;
            case R.id.delete_layout_one:
                // The delete targets inside each layout skip the menu and start the token check
                // with "delete" directly.
                checkToken("delete");
                break;
            case R.id.delete_layout_three:
                checkToken("delete");
                break;
            case R.id.delete_layout_two:
                checkToken("delete");
                break;
            // noImageView always opens the browser at the first image.
            case R.id.no_image_one:
                showBigImage(noImageView,0);
                break;
            case R.id.one_image_one:
                showBigImage(oneImageIndexOne, 0);
                break;
            case R.id.one_image_three:
                showBigImage(oneImageIndexThree, 2);
                break;
            case R.id.one_image_two:
                showBigImage(oneImageIndexTwo, 1);
                break;
            case R.id.one_jiachi_icon:
                // The layout number travels through checkToken into addGoodBless, which uses it to
                // choose which counter animates and which icon lights up.
                doAddBlessesOptions(1);
                break;
            case R.id.one_master:
                showToast("图标点亮表示大师已加持");
                break;
            case R.id.three_jiachi_icon:
                doAddBlessesOptions(3);
                break;
            case R.id.three_master:
                showToast("图标点亮表示大师已加持");
                break;
            case R.id.two_image_one:
                showBigImage(twoImageIndexOne, 0);
                break;
            case R.id.two_image_three:
                showBigImage(twoImageIndexThree, 2);
                break;
            case R.id.two_image_two:
                showBigImage(twoImageIndexTwo, 1);
                break;
            case R.id.two_jiachi_icon:
                doAddBlessesOptions(2);
                break;
            case R.id.two_master:
                showToast("图标点亮表示大师已加持");
                break;
            default:
                break;
        }
    }

    /**
     * A bless is sent only when a user is logged in, the cached category for this post passes
     * isJurisdiction, no request is in flight, and the post is not already blessed. Each failed
     * check ends with a toast or a silent return.
     */
    private void doAddBlessesOptions(int pos) {
        if (getUserInfo() != null) {
            List<BlessingCategories> blessingCategoriesList = ObjectSaveUtil.readBlessingCategoriesObject("BlessingCategories", MyApplication.getMyApplication());
            if (isJurisdiction(blessingCategoriesList, jiaChiEntity.getBlessingCateGory())) {
                // Ignores taps while a request is pending or after a bless has gone out, so one
                // post is never blessed twice from this screen.
                if (!isCanClick || isBlessed) {
                    return;
                }
                isCanClick = false;
                // Records the tap in preferences before the request is sent, so the flags are
                // written even if the request later fails.
                saveUserOption(jiaChiEntity.getBlessingId());
                if (isMyBless) {
                    saveBlessId(jiaChiEntity.getBlessingId());
                }
                checkToken(true,pos);
                // isBlessed is set as soon as the request is queued, before the server answers. It
                // stays false when a login is needed instead, and is cleared if the request fails or
                // the phone must be confirmed first (errorCode 16).
                isBlessed = !isCanClick;
            } else {
                // If the permission cache is missing right after login, isJurisdiction has already
                // started fetching it again, so the user is told to wait instead of being told
                // they lack permission.
                if (isLoginCallBack) {
                    ToastUtil.showToast("正在获取权限类别，请稍候");
                } else {
                    ToastUtil.showToast("对不起，您尚无此权限");
                }
            }
        } else {
            showToast("请先登录");
        }
    }

    /**
     * 点赞动画
     *
     * @param view
     */
    private void showAnimator(final TextView view) {
        // Makes the counter view visible, plays blessed_animation on it, and hides it again when
        // the animation ends. It is used as a one-time "+1" effect.
        view.setVisibility(View.VISIBLE);
        // The cast requires that the root element of the blessed_animation resource is an
        // animation set.
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.blessed_animation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animationSet);
    }

    /**
     * Passes false as the last argument only for "chanel", the permission refresh after login.
     * Every other purpose, such as "delete", passes true.
     */
    private void checkToken(String witch) {
        if (witch.equals("chanel")) {
            NetWorkUtils.checkToken(requestQueue, plusInfoPresenter, witch, false);
        } else {
            NetWorkUtils.checkToken(requestQueue, plusInfoPresenter, witch, true);
        }
    }

    /**
     * Each call flips isOption. On a first call it becomes true and "isOption" is set to "y"; on a
     * second call it becomes false and nothing is written to that key. For a user's own bless,
     * saveBlessId then stores the id or -1 to match.
     */
    private void saveUserOption(int blessId) {
        if (!isOption) {
            isOption = true;
        } else {
            isOption = false;
        }
        if (isOption) {
            editor.putString("isOption", "y");
            editor.commit();
        }
        if (isMyBless) {
            saveBlessId(blessId);
        }
    }

    /**
     * Writes the post id under "mBlessId" while isOption is true, and -1 otherwise. Each branch
     * commits at once.
     */
    private void saveBlessId(int blessId) {
        if (isOption) {
            editor.putInt("mBlessId", blessId);
            editor.commit();
        } else {
            editor.putInt("mBlessId", -1);
            editor.commit();
        }
    }
    //进入查看大图
    private void showBigImage(ImageView imageView, int position) {
        // Builds the list handed to ImageBrowseActivity. A "|"-separated string becomes one entry
        // per path, and any other string becomes a single entry. When getImages() is null, the
        // list holds one null element.
        ArrayList<String> imgs = new ArrayList<>();
        if ((jiaChiEntity.getImages() != null)&&(jiaChiEntity.getImages().contains("|"))){
            List<String> arrayList=Arrays.asList(jiaChiEntity.getImages().split("\\|"));
            imgs.addAll(arrayList);
        }else {
            imgs.add(jiaChiEntity.getImages());
        }
        Intent intent = new Intent(this, ImageBrowseActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("imgs", imgs);
        startActivity(intent);
    }

    /**
     * 获取所有权限，并缓存到本地
     *
     * @param token
     */
    @Override
    public void getChanelNameData(String token) {
        // No request is made unless "userInfo" is non-empty and contains a comma, because the
        // category list is fetched per user id.
        String userId = null;
        if ((!TextUtils.isEmpty(getUserInfo())) && (getUserInfo().contains(","))) {
            userId = getUserInfo().split(",")[0];
        }
        if (userId != null) {
            // The token is copied into a final local so the anonymous request can read it in
            // getHeaders.
            String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/BlessingCategories/UserId/" + userId);
            final String finalToken = token;
            StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONArray array = new JSONArray(s);
                        ArrayList<BlessingCategories> titles = new ArrayList<BlessingCategories>();
                        // Each array element becomes one BlessingCategories object. A field
                        // missing from the JSON keeps the object's default value, and a parse
                        // error drops the whole list without saving it.
                        for (int i = 0; i < array.length(); i++) {
                            BlessingCategories categories = new BlessingCategories();
                            JSONObject object = array.getJSONObject(i);
                            if (object.has("BlessingCategoryId")) {
                                categories.setBlessingCategoryId(object.getInt("BlessingCategoryId"));
                            }
                            if (object.has("Name")) {
                                categories.setName(object.getString("Name"));
                            }
                            if (object.has("Title")) {
                                categories.setTitle(object.getString("Title"));
                            }
                            if (object.has("Message")) {
                                categories.setMessage(object.getString("Message"));
                            }
                            if (object.has("AllowActions")) {
                                categories.setAllowActions(object.getInt("AllowActions"));
                            }
                            titles.add(categories);
                        }
                        // Stores the list under "BlessingCategories", the key that
                        // showDeleteLayout and doAddBlessesOptions read back. Only after a
                        // successful save is the presenter told that the login callback is over.
                        ObjectSaveUtil.saveBlessingCategoriesObject("BlessingCategories", titles, MyApplication.getMyApplication());
                        plusInfoPresenter.setIsLoginCallBack(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Guarded so that a failure inside VolleyErrorHelper only prints a stack trace
                    // and does not crash the error callback.
                    try {
                        ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The Authorization header is added only for a non-empty token. The App header
                    // always carries the version name and device UUID in the fixed p/a/v/u format.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-type", "application/json");
                    if (!TextUtils.isEmpty(finalToken)) {
                        headers.put("Authorization", "Bearer " + finalToken);
                    }
                    headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                    return headers;
                }
            };
            requestQueue.add(request);
        }
    }

    /**
     * 点赞方法
     *
     * @param token
     */
    private void addGoodBless(final String token, final int pos) {

        // POSTs a bless for this post. On success it plays the counter animation for the given
        // layout, lights that layout's icon and stores the new count in preferences. Error code 16
        // opens the authentication popup instead.
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blesses/V2");
        StringRequest request = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Both flags are set before the body is parsed, so even a malformed response
                // re-enables clicks and keeps the post marked as blessed.
                isCanClick = true;
                isBlessed = true;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity entity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        entity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        entity.setContents(jsonObject.getString("contents"));
                    }
                    // errorCode 0 means success. A non-zero code shows the server's "contents"
                    // text, except 16, which clears isBlessed and asks for authentication.
                    if (entity.getErrorCode() != 0) {
                        if (entity.getErrorCode() == 16) {
                            isBlessed = false;
                            doAuthentication();
                        } else {
                            ToastUtil.showToast(entity.getContents());
                        }
                    } else {
                        ToastUtil.showToast(entity.getContents());
                        // Layout 1 and layout 2 are handled by name, and any other value falls to
                        // layout three. Each case formats the date again and swaps in the lit
                        // bless icon.
                        if (pos == 1) {
                            showAnimator(goodNumOne);
                            Date date=DateFormatUtil.paraseDate(jiaChiEntity.getCreateDateTime(), "yyyy-MM-dd HH:mm:ss");
                            tvDateOne.setText(DateFormatUtil.getTimeFromat(date,"M/d"));
                            oneJiaChiIcon.setImageResource(R.drawable.jiachi_icon_pre);
                        } else if (pos == 2) {
                            showAnimator(goodNumTwo);
                            Date date=DateFormatUtil.paraseDate(jiaChiEntity.getCreateDateTime(), "yyyy-MM-dd HH:mm:ss");
                            tvDateTwo.setText(DateFormatUtil.getTimeFromat(date,"M/d"));
                            twoJiaChiIcon.setImageResource(R.drawable.jiachi_icon_pre);
                        } else {
                            showAnimator(goodNumThree);
                            Date date=DateFormatUtil.paraseDate(jiaChiEntity.getCreateDateTime(), "yyyy-MM-dd HH:mm:ss");
                            tvDateThree.setText(DateFormatUtil.getTimeFromat(date,"M/d"));
                            threeJiaChiIcon.setImageResource(R.drawable.jiachi_icon_pre);
                        }

                        // Hands the lists the count with this bless, under both keys.
                        editor.putInt("blessedCount", jiaChiEntity.getCount() + 1);
                        editor.putInt("innerBlessedCount", jiaChiEntity.getCount() + 1);
                        // For an entity Count of 7, both keys now hold 8. The entity's own count
                        // is not changed.
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure clears both the in-flight guard and isBlessed, so the user can
                // tap again.
                isCanClick = true;
                isBlessed = false;
                blessId = -1;
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares JSON with Volley's parameter encoding, because getBody sends a JSON
                // string and not form parameters.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is null when checkToken sends the request without a valid token, and
                // then no Authorization header is added.
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The user id comes from the first field of "userInfo", read at send time.
                String userId = null;
                if ((getUserInfo() != null) && (getUserInfo().contains(","))) {
                    userId = getUserInfo().split(",")[0];
                }
                JSONObject object=new JSONObject();
                try {
                    object.put("BlessingId",jiaChiEntity.getBlessingId());
                    object.put("UserId", userId);
                    object.put("BlessDatetime", ToolUtils.getUTCTime());
                    object.put("BlessingMessage","");
                    // With org.json, putting null removes the key, so "Images", and "UserId" when
                    // no one is logged in, are left out of the body.
                    object.put("Images",null);
                    object.put("BlessId",5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object.toString().getBytes();
            }
        };
        requestQueue.add(request);
    }

    /**
     * 弹出认证信息的pop
     */
    private void doAuthentication() {
        // Shows the authentication prompt. getPopWindow centers it on the toolbar, so the icon
        // passed here is not used for placement. The dismiss listener restores full window alpha.
        popupWindow = getPopWindow("authentication", oneJiaChiIcon);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                wmlp.alpha = 1.0f;
                getWindow().setAttributes(wmlp);
            }
        });
    }

    /**
     * Returns the ToolUtils.isJurisdiction result for 32 on the first category whose id equals
     * this post's category. A null list, an empty list or no match gives false.
     */
    private boolean isJurisdictionDelete(List<BlessingCategories> blessingCategoriesList, int blessingCategories) {
        boolean delete = false;
        if ((blessingCategoriesList != null) && (blessingCategoriesList.size() != 0)) {
            for (BlessingCategories bc : blessingCategoriesList) {
                if (bc.getBlessingCategoryId() == blessingCategories) {
                    delete = ToolUtils.isJurisdiction(bc.getAllowActions(), 32);
                    break;
                }
            }
        }
        return delete;
    }

    /**
     * 取消点赞方法
     */
    private void delGoodBless() {
        // Lowers the local count by one, but not below zero, then looks up the bless id to cancel.
        if ((jiaChiEntity != null) && (jiaChiEntity.getCount() != 0)) {
            jiaChiEntity.setCount(jiaChiEntity.getCount() - 1);
        }
        String userId = null;
        if (getUserInfo() != null) {
            // A "userInfo" value without a comma is used whole as the user id.
            userId = getUserInfo().split(",")[0];
        }
        getBlessId(userId);
    }

    /**
     * Request code 1 is the login started by reLogin. Returning from it marks the login callback
     * and refreshes the permission cache with "chanel". Other codes, including 3 from
     * AuthenticationActivity, are not handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            isLoginCallBack = true;
            checkToken("chanel");
        }
    }

    /**
     * 弹出认证提示或删除菜单的popupWindow
     *
     * @param witchPop
     * @param tagView
     * @return
     */
    public PopupWindow getPopWindow(String witchPop, View tagView) {
        // Any popup already showing is dismissed before the new one replaces the shared field, so
        // only one is ever on screen.
        if ((popupWindow != null) && (popupWindow.isShowing())) {
            popupWindow.dismiss();
        }
        if (witchPop.equals("authentication")) {
            View view = LayoutInflater.from(this).inflate(R.layout.authentication_pop_layout, null);
            TextView sureBtn = (TextView) view.findViewById(R.id.sure_btn);
            TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PlusInfoActivity.this, AuthenticationActivity.class);
                    intent.putExtra("isNeeded", true);
                    startActivityForResult(intent, 3);
                    popupWindow.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // The popup's width and height come from dimension resources. Making it focusable lets
            // it take key input while it is open.
            popupWindow = new PopupWindow(view, (int) getResources().getDimension(R.dimen.seventy_five_w), (int) getResources().getDimension(R.dimen.twenty_five_h));
            popupWindow.setFocusable(true);
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.alpha = 0.6f;
            getWindow().setAttributes(wmlp);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            // The authentication popup is centered over the toolbar, and the window behind it is
            // dimmed to 0.6 alpha.
            popupWindow.showAtLocation(toolbar, Gravity.CENTER, 0, 0);
            return popupWindow;
        } else if (witchPop.equals("delete")) {
            View view = LayoutInflater.from(this).inflate(R.layout.blessing_pop_layout, null);
            deleteMenuLayout = (LinearLayout) view.findViewById(R.id.delete_layout);
            deleteMenuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    checkToken("delete");
                }
            });
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.alpha = 0.6f;
            getWindow().setAttributes(wmlp);

            // The menu is placed from the top-right corner, with a right offset of twice
            // one_point_eight_h and a top just under the anchor. For an anchor at screen y 200
            // with a measured height of 48, the top is 200 + 48 + 5 = 253.
            int[] location = new int[2];
            tagView.getLocationOnScreen(location);
            int xOff = (int) getResources().getDimension(R.dimen.one_point_eight_h);
            int popupHeight = tagView.getMeasuredHeight();
            tagView.getMeasuredWidth();
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setAnimationStyle(R.style.menus_anim);
            popupWindow.showAtLocation(tagView, Gravity.TOP | Gravity.RIGHT, xOff * 2, location[1] + popupHeight + 5);
            return popupWindow;
        }
        // Any name other than "authentication" or "delete" creates no popup and returns null. Both
        // callers in this class pass one of the two names.
        return null;
    }

    /**
     * 删除加持通过blessId
     */
    private void delBlessMethod(String mBlessId) {
        // Cancels a bless with a GET that carries the id returned by getBlessId. On success it
        // re-enables clicks and resets blessId, and on failure it only re-enables clicks. No
        // Authorization header is sent.
        String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blesses/Cancel/" + mBlessId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                isCanClick = true;
                blessId = -1;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isCanClick = true;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 删除加持方法
     *
     * @param plusInfoPresenter
     */
    @Override
    public void deleteJiaChiMethod(PlusInfoPresenter plusInfoPresenter, final String token, boolean isSure) {
        // Hides the post with a PUT that resends its fields and sets Stat to 1. Success shows the
        // server's message and finishes the screen through handleSucceedDelete, and error code 16
        // asks for authentication.
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/V2");
        StringRequest request = new StringRequest(Request.Method.PUT, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity entity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")) {
                        entity.setErrorCode(jsonObject.getInt("errorCode"));
                    }
                    if (jsonObject.has("contents")) {
                        entity.setContents(jsonObject.getString("contents"));
                    }
                    // errorCode 0 is success. Any other code except 16 only shows the server's
                    // "contents" text and leaves the screen open.
                    if (entity.getErrorCode() != 0) {
                        if (entity.getErrorCode() == 16) {
                            doAuthentication();
                        } else {
                            ToastUtil.showToast(entity.getContents());
                        }
                    } else {
                        ToastUtil.showToast(entity.getContents());
                        handleSucceedDelete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Besides the toast, every network failure is reported through
                // NetWorkUtils.postErrorLog with the user id, the HTTP status and the response
                // body. The status is 0 and the body is "空" when there was no response.
                String userId = null;
                if ((getUserInfo() != null) && (getUserInfo().contains(","))) {
                    userId = getUserInfo().split(",")[0];
                }
                int responseCode = 0;
                String responseData = "空";
                if (volleyError.networkResponse != null) {
                    responseCode = volleyError.networkResponse.statusCode;
                    if (volleyError.networkResponse.data != null){
                        responseData = new String(volleyError.networkResponse.data);
                    }

                }
                ErrorLogEntity errorLogEntity = ErrorEntityFactory.produceEntityByData(userId, "屏蔽加持", String.valueOf("屏蔽加持"), responseCode, responseData, 0);
                NetWorkUtils.postErrorLog(requestQueue, errorLogEntity);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (!TextUtils.isEmpty(token)) {
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String userId = null;
                if ((getUserInfo() != null) && (getUserInfo().contains(","))) {
                    userId = getUserInfo().split(",")[0];
                }
                // The body copies the post's id, message, images, author, category and count. It
                // stamps the current UTC time and sends official flags of false. Title is null and
                // so is omitted, and Stat 1 is the value that makes setData hide the bless icons.
                String imageUrl = jiaChiEntity.getImages();
                JSONObject object=new JSONObject();
                try {
                    object.put("BlessingId",jiaChiEntity.getBlessingId());
                    object.put("Message",jiaChiEntity.getMessage());
                    object.put("Images", imageUrl);
                    object.put("UserId",jiaChiEntity.getUserId());
                    object.put("CreateDateTime",ToolUtils.getUTCTime());
                    object.put("BlessingCategory",jiaChiEntity.getBlessingCateGory());
                    object.put("BlessedByOfficial",false);
                    object.put("isOfficial",false);
                    object.put("Count",jiaChiEntity.getCount());
                    object.put("Title",null);
                    object.put("Stat",1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object.toString().getBytes();
            }
        };
        requestQueue.add(request);
    }

    /**
     * 设置是否是登陆
     *
     * @param isLoginCallBack
     */
    @Override
    public void setIsLoginCallBack(boolean isLoginCallBack) {
        // The flag set here is the one doAddBlessesOptions and isJurisdiction read.
        this.isLoginCallBack = isLoginCallBack;
    }

    /**
     * This setter and the other empty IPlusInfoView setters below have no body. The activity
     * updates its views itself in setData and in the request callbacks.
     */
    @Override
    public void setDeleteLayoutVisibility(int visibility) {

    }

    @Override
    public void setBlessingCount(String blessingCount) {

    }

    @Override
    public void setTitleText(String title) {

    }

    @Override
    public void setUserNameText(String userName) {

    }

    @Override
    public void showBlessIcon() {

    }

    @Override
    public void showUnBlessIcon() {

    }

    @Override
    public void setUIVisibility(int uiVisibility) {

    }

    @Override
    public void setOneLayoutVisibility(int visibility) {

    }

    @Override
    public void setTwoLayoutVisibility(int visibility) {

    }

    @Override
    public void setThreeLayoutVisibility(int visibility) {

    }

    @Override
    public void setThreeContent(String message) {

    }

    @Override
    public void setThreeMasterImage(int imageRes) {

    }

    @Override
    public void setOneImageIndexThreeVisibility(int visibility) {

    }

    @Override
    public void setOneImageIndexTwoVisibility(int visibility) {

    }

    @Override
    public void setOneContent(String message) {

    }

    @Override
    public void setOneMasterImage(int imageRes) {

    }

    @Override
    public void setTwoImageIndexThreeVisibility(int visibility) {

    }

    @Override
    public void setTwoImageIndexTwoVisibility(int visibility) {

    }

    @Override
    public void setTwoMasterImage(int imageRes) {

    }

    @Override
    public ImageView getOneImageIndexOne() {
        return null;
    }

    @Override
    public ImageView getOneImageIndexTwo() {
        return null;
    }

    @Override
    public ImageView getOneImageIndexThree() {
        return null;
    }

    @Override
    public ImageView getTwoImageIndexOne() {
        return null;
    }

    @Override
    public ImageView getTwoImageIndexTwo() {
        return null;
    }

    @Override
    public ImageView getTwoImageIndexThree() {
        return null;
    }

    @Override
    public void goImageBrowseActivity(int position, ArrayList<String> imgs) {

    }


    @Override
    public void setOneJiaChiNumText(String text) {

    }

    @Override
    public void setOneJiaChiIcon(int iconRes) {

    }

    @Override
    public void finishSelf() {

    }

    @Override
    public void setTwoJiaChiNumText(String text) {

    }

    @Override
    public void setTwoJiaChiIcon(int iconRes) {

    }

    @Override
    public void setThreeJiaChiNumText(String text) {

    }

    @Override
    public void setThreeJiaChiIcon(int iconRes) {

    }

    /**
     * Commits "blessingDelete" = "y" to the shared preferences before finishing, so the flag is
     * saved before this screen closes.
     */
    public void handleSucceedDelete() {
        editor.putString("blessingDelete", "y");
        editor.commit();
        finish();
    }

    /**
     * 根据加持id获取点赞id，方便删除
     *
     * @param userId
     */
    private void getBlessId(String userId) {
        // Looks up the bless id for this post and user. A null user id becomes the text "null" in
        // the path, and a failed lookup only re-enables clicks.
        String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blesses/BlessId/" + jiaChiEntity.getBlessingId() + "/UserId/" + userId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The raw response body is used as the id for the cancel URL, without any parsing.
                delBlessMethod(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isCanClick = true;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 判断是否有权限
     *
     * @param blessingCategoriesList
     * @param blessingCategories
     * @return
     */
    private boolean isJurisdiction(List<BlessingCategories> blessingCategoriesList, int blessingCategories) {
        // Returns the ToolUtils.isJurisdiction result for 4 on the first category that matches the
        // post. A null list returns false and, right after a login, starts a new fetch with
        // "chanel". An empty but non-null list returns false and starts no fetch.
        boolean jiaChi = false;
        if (blessingCategoriesList != null) {
            for (BlessingCategories bc : blessingCategoriesList) {
                if (bc.getBlessingCategoryId() == blessingCategories) {
                    jiaChi = ToolUtils.isJurisdiction(bc.getAllowActions(), 4);
                    break;
                }
            }
        } else {
            if (isLoginCallBack) {
                checkToken("chanel");
            }
        }
        return jiaChi;
    }

    /**
     * 检查token是否过期，并添加加持
     *
     * @param isNeeded
     */
    private void checkToken(boolean isNeeded, int pos) {
        // Reads "tokenKey" as "token,savedMillis" from the same preference objects that init uses.
        // A valid token sends the bless with it. A missing, comma-less or expired value either
        // forces a new login or sends the bless with no token, depending on isNeeded.
        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        SharedPreferences.Editor editor = MyApplication.getMyApplication().getEditor();
        String tokenKey = sharedPreferences.getString("tokenKey", null);
        if ((tokenKey != null) && (tokenKey.contains(","))) {
            // The token is valid while now minus 28800000 is below the saved time. With a saved
            // time of 1,000,000,000 and now 1,020,000,000, the check gives 991,200,000, which is
            // below, so the token is used. A non-numeric second part makes Long.valueOf throw.
            long time = Long.valueOf(tokenKey.split(",")[1]);
            if ((ToolUtils.getLongTime() - 28800000L) < time) {
                String token = tokenKey.split(",")[0];
                addGoodBless(token, pos);
            } else {
                // Clears the stored user info and credentials, sets "shouldRefresh" to "#",
                // re-enables clicks and opens the login screen. The only caller in this class
                // passes true.
                if (isNeeded) {
                    ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                    editor.putString("userInfo", null);
                    editor.putString("username", null);
                    editor.putString("password", null);
                    editor.putString("shouldRefresh", "#");
                    editor.commit();
                    isCanClick = true;
                    reLogin();
                } else {
                    // Sends the bless without an Authorization header when a login is not
                    // required.
                    addGoodBless(null, pos);
                }
            }
        } else {
            if (isNeeded) {
                ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                editor.putString("userInfo", null);
                editor.putString("username", null);
                editor.putString("password", null);
                editor.putString("shouldRefresh", "#");
                editor.commit();
                isCanClick = true;
                reLogin();
            } else {
                addGoodBless(null, pos);
            }
        }
    }

    /**
     * Returns the raw "userInfo" string, or null when it is absent or has been cleared by
     * checkToken. Callers take the user id from its first comma-separated field.
     */
    private String getUserInfo() {
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo", null);
    }

    /**
     * 跳转登录页重新登录
     */
    @Override
    public void reLogin() {
        // Opens LoginActivity with "forResult" set and request code 1, which onActivityResult uses
        // to refresh the permission cache after the user logs in.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("forResult", true);
        startActivityForResult(intent, 1);
    }
}
