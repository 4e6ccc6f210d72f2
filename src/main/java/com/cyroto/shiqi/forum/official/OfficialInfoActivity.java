/*
 * Shows one blessing activity (an OfficialEntity passed in the launching Intent) as a header image
 * and message above a paging grid of user bless records, and lets a logged-in user join it by
 * uploading a photo. Most network work goes through doTokenOptions, which reads the stored token,
 * decides whether login is required, and dispatches to one Volley request method by an operation
 * name. The joining flow is a chain of calls: the fab button checks membership, a popup picks
 * camera or gallery, onActivityResult passes the file path to blessOfficial, which compresses and
 * uploads the image, and the upload response finally triggers addOfficialBless. The fields
 * userBlessEntities, isFinishNetWork, popupWindow and takePhotoPath are shared between these steps
 * and the adapter, scroll and dismiss callbacks.
 */
package com.cyroto.shiqi.forum.official;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.cyroto.shiqi.forum.entity.OfficialEntity;
import com.cyroto.shiqi.forum.entity.UserBlessEntity;
import com.cyroto.shiqi.forum.official.adapter.GridAdapter;
import com.cyroto.shiqi.forum.official.listener.AutoLoadListener;
import com.cyroto.shiqi.imagebrowse.ImageBrowseActivity;
import com.cyroto.shiqi.network.entity.HttpResultEntity;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.user.activity.AuthenticationActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.StatusBarUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.Util;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.weight.HeaderGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own click events for the toolbar buttons and for the photo-choice popup; the view id
 * decides the action in onClick.
 */
public class OfficialInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private HeaderGridView officialInfoListView;
    private ImageView officialImage;
    private TextView officialContent;
    private TextView perNum;
    private LinearLayout contentLayout;
    /**
     * Holds whichever popup getPopWindow created last, so dismiss calls and dismiss listeners
     * always act on the current one.
     */
    private PopupWindow popupWindow = null;
    private TextView btn_select_photo, btn_take_photo, btn_cancle;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on TAKE_PHOTO and
     * SELECT_PHOTO.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int SELECT_PHOTO = 0;
    private static final int RESULT_PHOTO = 2;
    private RequestQueue requestQueue;
    private ImageView refreshBtn;
    private ImageView fabBtn;
    /**
     * Backing list shared with GridAdapter; it is filled in place by getBlessesById, so the
     * adapter only needs notifyDataSetChanged after each page.
     */
    private List<UserBlessEntity> userBlessEntities;
    private OfficialEntity officialEntity;
    private BitmapUtils bitmapUtils;
    private GridAdapter gridAdapter;
    private Toast mToast;
    private String images;
    /**
     * takePhotoPath is chosen before the camera starts and read back in onActivityResult, so it is
     * saved in onSaveInstanceState and restored in onCreate in case the activity is recreated
     * meanwhile.
     */
    private String takePhotoPath, selectPhotoPath;
    Util util;
    /**
     * Screen size in pixels, filled in init; width scales the header image and both values bound
     * the decoded photo size in blessOfficial.
     */
    int width;
    int height;
    //分页相关
    private int pageCount = 1;
    private boolean isJoin = false;//用户未参加
    /**
     * True when no bless page request is in flight; getBlessesById clears it and both response
     * paths set it again, which keeps the scroll callback from starting overlapping page loads.
     */
    private boolean isFinishNetWork = true;//网络请求已经完成
    //回调
    AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
          // Called by AutoLoadListener when the grid scrolls to its end; it loads the next page
          // only if a first page exists and no request is running.
          @Override
          public void execute() {
              if (userBlessEntities.size()>0){
                  if (isFinishNetWork){
                      // The params string is "blessingId@referenceBlessId@pageSize"; using the
                      // last loaded record's BlessId as reference asks for the 9 records after it,
                      // e.g. "12@340@9" when the last shown record has BlessId 340.
                      doTokenOptions("blesses", String.valueOf(officialEntity.getBlessingId() + "@" + userBlessEntities.get(userBlessEntities.size() - 1).getBlessId() + "@" + 9), false);
                  }else {
                      ToastUtil.showToast("正在加载数据，请稍候");
                  }
              }
          }
      };
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path saved by onSaveInstanceState so a TAKE_PHOTO result
        // after recreation still finds its file.
        if (savedInstanceState != null) {
            takePhotoPath = savedInstanceState.getString("takePhotoPath");
        }
        setContentView(R.layout.activity_official_info);
        StatusBarUtil.setTranslucentStatus(this,R.color.f59834);
        // init must run before initView because initView reads officialEntity, bitmapUtils and
        // userBlessEntities that init sets up.
        init();//初始化相关
        initView();//加载视图
        if (officialEntity!=null){
            // Integer.MAX_VALUE as the reference id means load from the start, which also makes
            // getBlessesById clear the list first.
            doTokenOptions("blesses", String.valueOf(officialEntity.getBlessingId() + "@" + Integer.MAX_VALUE + "@" + 9), false);//查询所有近期
            // Fetches the participant count shown in the header; neither call here requires login.
            doTokenOptions("officialCount", null, false);//加持人数
        }
    }

    /**
     * 初始化相关
     */
    private void init() {
        // Reads the physical screen size once; later scaling code depends on width being set
        // before any image loads.
        WindowManager wm = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics( );
        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;
        util = new Util(this);
        userBlessEntities = new ArrayList<>();
        requestQueue = MyApplication.getMyApplication().getRequestQueue();
        bitmapUtils = MyApplication.getMyApplication().getBitmapUtils();
        if (getIntent()!=null){
            // The entity is Serializable and arrives under the "officialEntity" extra; if it is
            // absent, officialEntity stays null.
            officialEntity = (OfficialEntity)getIntent().getSerializableExtra("officialEntity");
        }
    }

    /**
     * 初始化加载视图
     */
    private void initView() {
        //初始化toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.white_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //初始化两个Btn
        fabBtn = (ImageView) findViewById(R.id.fab_btn);
        fabBtn.setOnClickListener(this);
        refreshBtn = (ImageView) findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);

        // The header view holds the official image, the message text and the participant count,
        // and is added before the adapter is set.
        officialInfoListView = (HeaderGridView)findViewById(R.id.official_info_list);
        View view = LayoutInflater.from(this).inflate(R.layout.official_info_header_layout,null);
        officialImage = (ImageView) view.findViewById(R.id.official_image);
        contentLayout = (LinearLayout)view.findViewById(R.id.content_layout);
        contentLayout.setClickable(false);
        officialContent = (TextView)view.findViewById(R.id.content);
        perNum = (TextView)view.findViewById(R.id.per_num);
        officialInfoListView.addHeaderView(view);
        // The adapter receives the same list instance, so later additions and clears are visible
        // to it.
        gridAdapter = new GridAdapter(this,userBlessEntities);
        if (officialEntity!=null){
            gridAdapter.setOfficialEntity(officialEntity);
        }
        officialInfoListView.setAdapter(gridAdapter);
        // The scroll listener drives paging through callBack.
        AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
        officialInfoListView.setOnScrollListener(autoLoadListener);
        officialContent.setText(officialEntity.getMessage());
        gridAdapter.setHandleOfficialClickListener(new GridAdapter.HandleOfficialClickListener() {
            @Override
            public void officialClick(int pos) {
                ToastUtil.showToast("图标点亮表示大师已加持");
                // Marking a record goes through doTokenOptions with isNeeded true, so without a
                // valid token the user is sent to login instead.
                doTokenOptions("official",String.valueOf(pos),true);
            }

            @Override
            public void officialItemClick(ImageView view, int pos) {
                showBigImage(view,pos);
            }
        });
        //初始化位图工具
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_image);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_image);
        getImageByNet();//加载图片
    }

    /**
     * 根据token选择操作
     * @param witch 操作类型
     * @param params 操作参数
     * @param isNeeded 是否必须登录
     */
    private void doTokenOptions(String witch, String params, boolean isNeeded) {
        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        SharedPreferences.Editor editor = MyApplication.getMyApplication().getEditor();
        String tokenKey = sharedPreferences.getString("tokenKey",null);
        String token = null;
        // The stored value has the form "token,timestamp"; without a comma it is treated the same
        // as no token at all.
        if (tokenKey != null && tokenKey.contains(",")) {
            long time = Long.valueOf(tokenKey.split(",")[1]);
            // The token is valid while the stored time is after now minus 28800000 ms; e.g. with
            // now 100000000 and stored 80000000, 71200000 < 80000000, so it is used.
            if (ToolUtils.getLongTime()- 28800000L<time){//有效
                token = tokenKey.split(",")[0];
                if (witch.equals("official")) {
                    doOfficialBless(token, Integer.valueOf(params));
                } else if (witch.equals("officialCount")) {
                    getOfficialCount(token);
                } else if (witch.equals("blesses")){
                    // The "blesses" params string is split on "@" into blessing id, reference
                    // bless id and page size; a malformed string throws NumberFormatException or
                    // ArrayIndexOutOfBoundsException here.
                    getBlessesById(token,Integer.valueOf(params.split("@")[0]),Integer.valueOf(params.split("@")[1]),Integer.valueOf(params.split("@")[2]));
                } else if (witch.equals("takePhoto")) {
                    blessOfficial(token,params);
                } else if (witch.equals("selectPhoto")) {
                    blessOfficial(token,params);
                } else {
                    addOfficialBless(token,params);
                }
            }else {//过期
                // An expired token with a stored user clears the saved credentials, marks
                // "shouldRefresh" and opens login; the requested operation is dropped in this case
                // even if it did not need login.
                if (sharedPreferences.getString("userInfo", null) != null) {//有用户，登录
                    ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                    editor.putString("userInfo",null);
                    editor.putString("username",null);
                    editor.putString("password",null);
                    editor.putString("shouldRefresh","#");
                    editor.commit();
                    reLogin();
                } else {//未登录
                    if (isNeeded) {
                        ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                        editor.putString("userInfo",null);
                        editor.putString("username",null);
                        editor.putString("password",null);
                        editor.putString("shouldRefresh","#");
                        editor.commit();
                        reLogin();
                    } else {
                        // Without a user and without a login requirement the operation still runs
                        // with token null, so the request methods omit the Authorization header.
                        if (witch.equals("official")){
                            doOfficialBless(token,Integer.valueOf(params));
                        }else if (witch.equals("officialCount")){
                            getOfficialCount(token);
                        }else if (witch.equals("blesses")){
                            getBlessesById(token,Integer.valueOf(params.split("@")[0]),Integer.valueOf(params.split("@")[1]),Integer.valueOf(params.split("@")[2]));
                        }else if (witch.equals("takePhoto")) {
                            blessOfficial(token,params);
                        } else if (witch.equals("selectPhoto")) {
                            blessOfficial(token,params);
                        } else {
                            addOfficialBless(token,params);
                        }
                    }
                }
            }
        } else {
            // Same decision as the expired branch, taken when no "tokenKey" is stored or it lacks
            // the comma separator.
            if (sharedPreferences.getString("userInfo", null) != null) {//有用户，登录
                ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                editor.putString("userInfo",null);
                editor.putString("username",null);
                editor.putString("password",null);
                editor.putString("shouldRefresh","#");
                editor.commit();
                reLogin();
            } else {//未登录
                if (isNeeded) {
                    ToastUtil.showToast(ToastUtil.AUTHENTICATION_REMIND);
                    editor.putString("userInfo",null);
                    editor.putString("username",null);
                    editor.putString("password",null);
                    editor.putString("shouldRefresh","#");
                    editor.commit();
                    reLogin();
                } else {
                    if (witch.equals("official")){
                        doOfficialBless(token,Integer.valueOf(params));
                    }else if (witch.equals("officialCount")){
                        getOfficialCount(token);
                    }else if (witch.equals("blesses")){
                        getBlessesById(token,Integer.valueOf(params.split("@")[0]),Integer.valueOf(params.split("@")[1]),Integer.valueOf(params.split("@")[2]));
                    }else if (witch.equals("takePhoto")) {
                        blessOfficial(token,params);
                    } else if (witch.equals("selectPhoto")) {
                        blessOfficial(token,params);
                    } else {
                        addOfficialBless(token,params);
                    }
                }
            }
        }
    }

    /**
     * 重新登录
     */
    private void reLogin() {
        // Only starts LoginActivity; this activity stays on the back stack and nothing here
        // retries the dropped operation afterwards.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }



    /**
     * 给大师点赞
     * @param token 令牌
     * @param pos 加持记录位置
     */
    private void doOfficialBless(final String token,final int pos) {
        // Posts to the same endpoint as addOfficialBless but with the BlessId of an existing
        // record, so the server can tell the two requests apart by that field; both the success
        // and error callbacks are empty, so the user gets no result feedback.
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blesses/V2");
        StringRequest request = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The Authorization header is sent only when a token exists; the "App" header is
                // sent on every request in this class.
                if (!TextUtils.isEmpty(token)){
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String userId = null;
                // "userInfo" is stored as "userId,...", and the first segment is wrapped in quotes
                // so it is embedded as a JSON string; when no user is stored the literal null is
                // embedded.
                if (getUserInfo()!=null&&getUserInfo().contains(",")){
                    userId = "\""+getUserInfo().split(",")[0]+"\"";
                }
                // The JSON body is built by string concatenation, so values are inserted without
                // escaping; pos must be a valid index into userBlessEntities when the body is
                // built.
                String params = "{\n" +
                        "  \"BlessingId\": " + officialEntity.getBlessingId() + ",\n" +
                        "  \"UserId\": " + userId + ",\n" + //这里应该是一个字符串
                        "  \"BlessDatetime\": \"" + ToolUtils.getUTCTime() + "\",\n" +
                        "  \"BlessingMessage\": null,\n" +
                        "  \"Images\": null,\n" +
                        "  \"BlessId\": " + userBlessEntities.get(pos).getBlessId() + "\n" +
                        "}";
                return params.getBytes();
            }
        };
        requestQueue.add(request);
    }
    /**
     * 显示弹出窗口（认证提示或选择图片方式）
     */
    public PopupWindow getPopWindow(String witch) {
        // Only one popup is kept at a time; a visible one is dismissed before the field is
        // replaced.
        if (this.popupWindow!=null&&this.popupWindow.isShowing()){
            this.popupWindow.dismiss();
        }
        if (witch.equals("authentication")){//认证
            View view = LayoutInflater.from(this).inflate(R.layout.authentication_pop_layout,null,false);
            TextView sureBtn = (TextView)view.findViewById(R.id.sure_btn);
            TextView cancelBtn = (TextView)view.findViewById(R.id.cancel_btn);
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(OfficialInfoActivity.this, AuthenticationActivity.class);
                    // The "isNeeded" extra tells AuthenticationActivity it was opened from a
                    // required-authentication path.
                    intent.putExtra("isNeeded",true);
                    startActivity(intent);
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // The size comes from dimension resources and is cast from float to int pixels.
            this.popupWindow = new PopupWindow(view, (int)getResources().getDimension(R.dimen.seventy_five_w),(int)getResources().getDimension(R.dimen.twenty_five_h));
            this.popupWindow.setFocusable(true);
            // Dims the whole activity window while the popup is shown; this alpha stays at 0.6
            // until the caller's dismiss listener sets it back to 1.0.
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.alpha = 0.6f; //设置透明度
            getWindow().setAttributes(wmlp);
            this.popupWindow.setBackgroundDrawable(new ColorDrawable());
            this.popupWindow.showAtLocation((View) findViewById(R.id.toolbar), Gravity.CENTER, 0, 0);
        }else {
            View view = LayoutInflater.from(this).inflate(R.layout.popwindow_layout, null, false);
            // Clicks are dispatched by view id in onClick, so which field holds which view has no
            // effect on behavior.
            btn_select_photo = (TextView) view.findViewById(R.id.take_photo);
            btn_take_photo = (TextView) view.findViewById(R.id.select_picture);
            btn_cancle = (TextView) view.findViewById(R.id.cancel);

            btn_select_photo.setOnClickListener(this);
            btn_take_photo.setOnClickListener(this);
            btn_cancle.setOnClickListener(this);

            // The chooser spans the screen width and is anchored at the bottom of the toolbar's
            // window.
            this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popupWindow.setFocusable(true);
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.alpha = 0.6f; //设置透明度
            getWindow().setAttributes(wmlp);
            this.popupWindow.setBackgroundDrawable(new ColorDrawable());
            this.popupWindow.showAtLocation((View) findViewById(R.id.toolbar), Gravity.BOTTOM, 0, 0);
        }
        return this.popupWindow;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fab_btn:
                // Only a stored "userInfo" with a comma counts as logged in here; the token is not
                // checked at this step.
                if (getUserInfo()!=null&&getUserInfo().contains(",")){//已登录
                    checkUserIsJoin(officialEntity.getBlessingId(),getUserInfo().split(",")[0]);
                }else {//未登录
                    showToast("请先登录");
                }
                break;
            case R.id.refresh_btn:
                // Refresh reloads the header image and the bless list from the start, but not the
                // participant count.
                getImageByNet();
                doTokenOptions("blesses", String.valueOf(officialEntity.getBlessingId() + "@" + Integer.MAX_VALUE + "@" + 9), false);
                break;
            case R.id.cancel:
                // Dismissing triggers the listener set in checkUserIsJoin, which shows the fab
                // again and restores the window alpha.
                popupWindow.dismiss();
                break;
            case R.id.select_picture:
                // On API 23 and above, a missing READ_EXTERNAL_STORAGE permission only triggers
                // the request with code 0; the picker is not opened automatically after a grant,
                // so the user must tap again.
                if (Build.VERSION.SDK_INT>=23){//6.0以上
                    if (ContextCompat.checkSelfPermission(OfficialInfoActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(OfficialInfoActivity.this,new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE},0);

                    }else {
                        // Picking from MediaStore returns a content Uri in the result Intent,
                        // which onActivityResult resolves to a file path.
                        Intent select_photo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(select_photo,SELECT_PHOTO);
                    }
                }else {
                    Intent select_photo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(select_photo,SELECT_PHOTO);
                }
                break;
            case R.id.take_photo:
                // The camera path checks the same READ_EXTERNAL_STORAGE permission as the gallery
                // path before starting the camera.
                if (Build.VERSION.SDK_INT>=23){//6.0以上
                    //启动照相功能
                    if (ContextCompat.checkSelfPermission(OfficialInfoActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(OfficialInfoActivity.this,new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE},0);

                    }else {
                        Intent take_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // When external storage is not mounted nothing happens and no message is
                        // shown.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                            File myPhoto = new File(Environment.getExternalStorageDirectory()+"/headImage");
                            if (!myPhoto.exists()){//若目录不存在，新建一个
                                myPhoto.mkdir();
                            }
                            // The file name uses the current time in milliseconds, e.g.
                            // ".../headImage/1500000000000.jpg"; the path is kept in the field
                            // because the camera writes to EXTRA_OUTPUT and onActivityResult must
                            // know where to read.
                            takePhotoPath = myPhoto.getPath()+File.separatorChar+System.currentTimeMillis()+".jpg";
                            take_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoPath)));
                            take_photo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            startActivityForResult(take_photo,TAKE_PHOTO);
                        }
                    }
                }else {
                    //启动照相功能
                    Intent take_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        File myPhoto = new File(Environment.getExternalStorageDirectory()+"/headImage");
                        if (!myPhoto.exists()){//若目录不存在，新建一个
                            myPhoto.mkdir();
                        }
                        takePhotoPath = myPhoto.getPath()+File.separatorChar+System.currentTimeMillis()+".jpg";
                        take_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoPath)));
                        take_photo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(take_photo,TAKE_PHOTO);
                    }
                }
                break;
        }
    }

    /**
     * 检测是否可以加入此次活动
     * @param blessingId 加持id
     * @param userId 用户id
     */
    private void checkUserIsJoin(int blessingId, String userId) {
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)+":806/api/Blesses/BlessId/"+blessingId+"/UserId/"+userId);
        StringRequest request = new StringRequest(strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!s.equals("0")){
                    ToastUtil.showToast("您已参与此活动");
                }else {
                    // Any value other than "authentication" opens the camera/gallery chooser.
                    popupWindow = getPopWindow("official");//显示加持的方式
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            fabBtn.setVisibility(View.VISIBLE);
                            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                            wmlp.alpha = 1.0f; //设置透明度
                            getWindow().setAttributes(wmlp);
                        }
                    });
                    // The fab is hidden while the chooser is open and shown again by the dismiss
                    // listener above.
                    fabBtn.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try{
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        requestQueue.add(request);
    }

    /**
     * Reuses one Toast instance so rapid messages replace each other instead of queuing; onPause
     * cancels it.
     */
    public void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * 利用url从网络加载图片
     */
    private void getImageByNet() {
        String imageUrl = officialEntity.getImages();
        if (imageUrl!=null&&imageUrl.contains("|")){
            imageUrl = imageUrl.split("\\|")[0];
        }
        // The URL is host plus port 806 plus the image path, with "@official" appended to the
        // string handed to bitmapUtils.
        bitmapUtils.display(officialImage,String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)+":806"+imageUrl+"@official"), null, new BitmapLoadCallBack<ImageView>() {

            @Override
            public void onLoadCompleted(ImageView Container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                        BitmapLoadFrom from) {
                // Keeps the image's aspect ratio at full screen width, e.g. an 800x600 bitmap on a
                // 1080 px wide screen gets height 600*1080/800 = 810 px; a zero dimension skips
                // resizing to avoid dividing by zero.
                if (bitmap.getHeight()!=0&&bitmap.getWidth()!=0){
                    //根据原图与展示图比例进行缩放
                    ViewGroup.LayoutParams lp = officialImage.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = bitmap.getHeight()*width/bitmap.getWidth();
                    officialImage.setLayoutParams(lp);
                }
                officialImage.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                officialImage.setImageResource(R.drawable.default_image);
            }
        });
    }

    /**
     * 根据加持id得到加持结果
     * @param token 令牌
     * @param blessId 加持id
     * @param pageNum 参照的加持记录id，Integer.MAX_VALUE 表示从头加载
     * @param pageSize 每页数量
     */
    private void getBlessesById(String token, final int blessId,final int pageNum,final int pageSize) {
        // Set before the request is queued so the scroll callback refuses to queue another page
        // until a response or error arrives.
        isFinishNetWork = false;
        String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)+":806/api/Blesses/Blessings/"+blessId+"/RefBlessId/"+pageNum+"/Size/"+pageSize);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                isFinishNetWork = true;
                try {
                    // Clearing happens inside the response, so the old records stay visible until
                    // the new first page has arrived.
                    if (pageNum == Integer.MAX_VALUE ){
                        if (userBlessEntities.size()>0){//如果userBlessEntities已经有值
                            userBlessEntities.clear();//清空
                        }
                        pageCount = 1;//从头开始加载
                    }
                    //单次
                    JSONArray arr = new JSONArray(s);
                    // Each JSON object becomes one UserBlessEntity; missing keys leave the
                    // entity's defaults, and a wrong type aborts the rest of the page through the
                    // JSONException catch.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        UserBlessEntity entity = new UserBlessEntity();
                        if (obj.has("BlessingId")){
                            entity.setBlessingId(obj.getInt("BlessingId"));
                        }
                        if (obj.has("UserId")){
                            entity.setUserId(obj.getString("UserId"));
                        }
                        if (obj.has("Images")){
                            entity.setImages(obj.getString("Images"));
                        }
                        if (obj.has("BlessId")){
                            entity.setBlessId(obj.getInt("BlessId"));
                        }
                        if (obj.has("BlessedByUserName")){
                            entity.setBlessedByUserName(obj.getString("BlessedByUserName"));
                        }
                        if (obj.has("BlessDatetime")){
                            entity.setBlessDatetime(obj.getString("BlessDatetime"));
                        }
                        if (obj.has("BlessingMessage")){
                            entity.setBlessingMessage(obj.getString("BlessingMessage"));
                        }
                        if (obj.has("BlessedByOfficial")){
                            entity.setBlessedByOfficial(obj.getBoolean("BlessedByOfficial"));
                        }
                        userBlessEntities.add(entity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // The finally block runs even when parsing failed; the null check comes first
                    // so the following equals calls cannot throw on a null body. Only later pages
                    // (pageNum not MAX_VALUE) report end of data, for bodies null, "null" or "[]".
                    if (pageNum!=Integer.MAX_VALUE&&s==null){
                        pageCount--;
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }else if (pageNum!=Integer.MAX_VALUE&&s.equals("null")){
                        pageCount--;
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }else if (pageNum!=Integer.MAX_VALUE&&s.equals("[]")){
                        pageCount--;
                        ToastUtil.showToast("数据已经全部加载完毕");
                    }
                    // Always refreshes the grid, so records parsed before a JSON error still
                    // appear.
                    gridAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On error the flag is reset as well, so scrolling can retry the same page.
                pageCount--;
                try{
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                }catch (Exception e){
                    e.printStackTrace();
                }
                isFinishNetWork = true;
            }
        }) {
            // This request sends no Authorization header, so the token argument is not used.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * 质量压缩方法，
     * @param image 原图
     * @return 压缩后图片的Base64编码，失败返回null
     */
    public  String compressImage(Bitmap image) {
        String encodedString;
        ByteArrayOutputStream baos =null;
        try{
            baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            int options = 90;
            // If the data stays above 200 KB down to quality 0, the next compress call gets a
            // negative quality, which Bitmap.compress rejects with an exception, and the catch
            // below makes the method return null.
            while ((baos.toByteArray().length / 1024)>200) {  //循环判断如果压缩后图片是否大于200kb,大于继续压缩
                baos.reset();//重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;
            }
            encodedString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }catch (Exception e){
            encodedString = null;
        }finally {
            // Closing a ByteArrayOutputStream releases nothing, but it is done in finally so every
            // path ends the same way.
            if (baos!=null){
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return encodedString;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("takePhotoPath", takePhotoPath);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {//判断哪个页面的返回结果
            case TAKE_PHOTO:
                // The camera result carries no path, so the path chosen before launching is used;
                // any result other than RESULT_CANCELED counts as success.
                if (resultCode != RESULT_CANCELED) {//调用成功后返回的结果
                    doTokenOptions("takePhoto",takePhotoPath,true);
                }
                break;
            case SELECT_PHOTO:
                if (resultCode != RESULT_CANCELED) {//调用成功后返回的结果
                    // Resolves the picked content Uri to a file path through the DATA column,
                    // because blessOfficial decodes from a path.
                    Cursor cursor = getContentResolver().query(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                    if (cursor != null) {
                        // The return value of moveToFirst is not checked, so an empty cursor makes
                        // getString throw.
                        cursor.moveToFirst();
                        selectPhotoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();
                        doTokenOptions("selectPhoto",selectPhotoPath,true);
                    } else {
                        showToast("打开相册失败");
                    }

                }
                break;
            default:
                break;
        }
        // The superclass is called only for non-cancelled results.
        if (resultCode != RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 加持大师
     * @param token 令牌
     * @param imageUrl 图片路径
     */
    private void blessOfficial(final String token,final String imageUrl) {
        if (imageUrl!=null){//判断路径全部有效不
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("是否上传图片");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 页面重建后没有弹窗
                    if (popupWindow != null) popupWindow.dismiss();
                    Bitmap photo;
                    try {
                        // Decoding, compression and the upload request are all started on the main
                        // thread inside the dialog click.
                        photo = util.getPathBitmap(imageUrl,width,height);
                        updateBlessImage(token,compressImage(photo));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        showToast("打开图片失败");
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showToast("你取消了本次操作");
                }
            });
            builder.show();
        }
    }


    /**
     * 上传加持图片
     * @param token 令牌
     * @param baseData 图片的Base64编码
     */
    private void updateBlessImage(String token, final String baseData) {
        String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blessings/UploadImage");
        updateBlessImageMethod(url, token, baseData);
    }


    /**
     * 根据加持id查询参与人数
     */
    private void getOfficialCount(String token) {
        String url = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue)+":806/api/Blesses/BlessCount/"+officialEntity.getBlessingId());
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                perNum.setText(String.valueOf("已参与人员"+"("+s+")"+":"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try{
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> map = new HashMap<>();
                map.put("Content-type","application/json");
                if (!TextUtils.isEmpty(token)){
                    map.put("Authorization","Bearer "+token);
                }
                map.put("App","p=\"2\"; a=\"1\"; v=\""+ToolUtils.getVersionName(MyApplication.getMyApplication())+"\"; u=\""+MyApplication.getMyApplication().getUUID()+"\"");
                return map;
            }
        };
        requestQueue.add(request);
    }

    /**
     * 加持请求
     * @param token 令牌
     * @param images 加持图片
     */
    private void addOfficialBless(String token, final String images) {
        String strUrl = String.valueOf(NetWorkUtils.getHostRequestUrl(requestQueue) + ":806/api/Blesses/V2");
        StringRequest request = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    HttpResultEntity entity = new HttpResultEntity();
                    if (jsonObject.has("errorCode")){
                        int errorCode = jsonObject.getInt("errorCode");
                        entity.setErrorCode(errorCode);
                    }
                    if (jsonObject.has("contents")){
                        String conent = jsonObject.getString("contents");
                        entity.setContents(conent);
                    }
                    // Reloading from the start with Integer.MAX_VALUE makes the new record appear
                    // in a freshly cleared list.
                    if (entity.getErrorCode()==0){//加持成功
                        ToastUtil.showToast(entity.getContents());
                        doTokenOptions("officialCount",null,false);
                        doTokenOptions("blesses", String.valueOf(officialEntity.getBlessingId() + "@" + Integer.MAX_VALUE + "@" + 9), false);
                    }else if (entity.getErrorCode()==16){//未认证
                        doAuthentication();
                    }else {
                        ToastUtil.showToast(entity.getContents());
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
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (!TextUtils.isEmpty(token)){
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                String userId = null;
                if (getUserInfo()!=null&&getUserInfo().contains(",")){
                    userId = "\""+getUserInfo().split(",")[0]+"\"";
                }
                String params = "{\n" +
                        "  \"BlessingId\": " + officialEntity.getBlessingId() + ",\n" +
                        "  \"UserId\": " + userId + ",\n" + //这里应该是一个字符串
                        "  \"BlessDatetime\": \"" + ToolUtils.getUTCTime() + "\",\n" +
                        "  \"BlessingMessage\": \"\",\n" +
                        "  \"Images\": " + images + ",\n" +
                        "  \"BlessId\": 0\n" +
                        "}";
                return params.getBytes();
            }
        };
        requestQueue.add(request);
    }

    /**
     * 用户未认证
     */
    private void doAuthentication() {
        popupWindow = getPopWindow("authentication");
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                wmlp.alpha = 1.0f; //设置透明度
                getWindow().setAttributes(wmlp);
            }
        });
    }

    /**
     * 点击图片显示全屏
     */
    private void showBigImage(ImageView imageView, int position) {
        // A record's Images may hold several paths separated by "|", each becoming one entry in
        // the browser list; a single value, including null, becomes a one-item list.
        String image = userBlessEntities.get(position).getImages();
        Log.i("bing","image = "+image);
        ArrayList<String> imgs = new ArrayList<>();
        if (image!=null&&image.contains("|")){
            List<String> arrayList = Arrays.asList(image.split("\\|"));
            imgs.addAll(arrayList);
        }else {
            imgs.add(image);
        }
        Intent intent = new Intent(this,ImageBrowseActivity.class);
        // The browser always starts at the first image of the record.
        intent.putExtra("position",0);
        intent.putStringArrayListExtra("imgs",imgs);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelToast();
    }

    /**
     * 上传Base64编码的图片
     * @param strUrl 上传地址
     * @param token 令牌
     * @param baseData 图片的Base64编码
     */
    private void updateBlessImageMethod(final String strUrl, final String token, final String baseData) {
        StringRequest request = new StringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (ToolUtils.isImagePath(s)){//成功
                    doTokenOptions("user",s,true);
                }else {
                    ToastUtil.showToast("上传失败");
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
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (!TextUtils.isEmpty(token)){
                    headers.put("Authorization", "Bearer " + token);
                }
                headers.put("App", "p=\"2\"; a=\"1\"; v=\"" + ToolUtils.getVersionName(MyApplication.getMyApplication()) + "\"; u=\"" + MyApplication.getMyApplication().getUUID() + "\"");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // baseData is placed inside a JSON string without escaping; a null baseData from a
                // failed compression becomes the text "null".
                String params = "{" +
                        "\"filename\": \"test.jpg\"," +
                        "\"base64stream\": \"" + baseData + "\"" +
                        "}";
                return params.getBytes();
            }
        };
        requestQueue.add(request);
    }
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 0:
                if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){

                }else {
                    ToastUtil.showToast("您未授予该权限");
                }
                break;
            default:
                break;
        }
    }
    /**
     * Returns the stored "userInfo" string, whose first comma-separated segment is used as the
     * user id throughout this class; null means no user is stored.
     */
    private String getUserInfo() {
        return MyApplication.getMyApplication().getSharedPreferences().getString("userInfo",null);
    }
}
