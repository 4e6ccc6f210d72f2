/*
 * Drives the screen for writing and publishing a question: a title with a live length counter, a
 * body, a category spinner and a grid of attached images. The AnswerPublishPresenter holds the
 * data and makes the decisions, and this activity implements IAnswerPublishView so the presenter
 * can call back to refresh widgets, show dialogs and popups, or open other screens. The presenter
 * must be created and given init() before initView, because initView takes both adapters from it.
 * Images arrive two ways. Camera shots come back through onActivityResult at the path kept in
 * takePhotoPath. Picked files come back as a "files" list in an intent delivered to onNewIntent.
 */
package com.cyroto.shiqi.forum.answer.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.forum.activity.SpaceImageDetailActivity;
import com.cyroto.shiqi.forum.answer.adapter.AnswerGridViewAdapter;
import com.cyroto.shiqi.forum.answer.adapter.MyAnswerAdapter;
import com.cyroto.shiqi.forum.answer.presenter.AnswerPublishPresenter;
import com.cyroto.shiqi.forum.answer.view.IAnswerPublishView;
import com.cyroto.shiqi.forum.plus.activity.ImgFileListActivity;
import com.cyroto.shiqi.user.activity.AuthenticationActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.StatusBarUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.weight.DialogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 问答提问Activity
 */
public class AnswerPublishActivity extends AppCompatActivity implements IAnswerPublishView, View.OnClickListener{
    private EditText contentText;
    private EditText titleText;

    private TextView titleNumText;

    /**
     * Holds the dialog returned by showLoadingDialog so that closeLoadingDialog closes that same
     * instance.
     */
    private Dialog loadingDialog;

    private TextView numText;
    private TextView publishBtn;
    private TextView cancelBtn;
    private Spinner spinner;
    private MyAnswerAdapter myAdapter;
    AnswerGridViewAdapter answerGridViewAdapter;

    private AnswerPublishPresenter answerPublishPresenter;
    GridView gridView;

    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;

    /**
     * Shared by the photo popup and the authentication popup. Each getPopWindow call overwrites
     * it, so cancel, onActivityResult and onNewIntent always act on whichever popup was created
     * last.
     */
    private PopupWindow popupWindow;

    // 点击GridView头像弹出窗的几个按钮
    private TextView btn_select_photo;
    private TextView btn_take_photo;
    private TextView btn_cancle;

    /**
     * Request code passed to startActivityForResult when launching the camera, and matched again
     * in onActivityResult.
     */
    private static final int TAKE_PHOTO = 1;
    /**
     * The camera app writes its image to this path, so the path is saved in onSaveInstanceState
     * and restored in onCreate. If the activity is recreated while the camera is in front,
     * onActivityResult still knows where the file is.
     */
    private String takePhotoPath;   // 拍照得到的图片

    /**
     * Keeps the title counter in step with the text and reports to the presenter whether the title
     * is over the length limit.
     */
    TextWatcher mTitleWatcher = new TextWatcher() {
        private int count;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //每次输入都会调用该方法
            this.count = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The limit is strictly greater than 50. Typing the 51st character shows "51" in red
            // and calls setAboveNumLimit(true). Deleting back to 50 restores the normal color and
            // calls setAboveNumLimit(false).
            titleNumText.setText(String.valueOf(s.length()));
            if (s.length() > 50){
                titleNumText.setTextColor(Color.RED);
                answerPublishPresenter.setAboveNumLimit(true);
            }else{
                answerPublishPresenter.setAboveNumLimit(false);
                titleNumText.setTextColor(getResources().getColor(R.color._555555));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera output path after recreation; see takePhotoPath.
        if (savedInstanceState != null) {
            takePhotoPath = savedInstanceState.getString("takePhotoPath");
        }
        setContentView(R.layout.activity_answer_publish_activity);
        //给activity着色 需要设置不同背景要修改 渐变颜色
        StatusBarUtil.setTranslucentStatus(this,R.color.f59834);

        // 声明并初始化主控制器
        answerPublishPresenter = new AnswerPublishPresenter(this);
        answerPublishPresenter.init();
        // 页面从写上面跳转
        if (getIntent() != null){
            // A missing "answerType" extra falls back to category 1. The channel is then selected
            // from that category rather than from network data.
            answerPublishPresenter.setAnswerCategoriesToModel(getIntent().getIntExtra("answerType",1));
            answerPublishPresenter.showChanelByIntent(); // 默认根据先前频道选中当前频道
        }else{
            // Without an intent, the selected channel comes from network state and the channel
            // list is fetched.
            answerPublishPresenter.showChanelByNet(); // 默认根据先前频道选中当前频道
            answerPublishPresenter.getChanelData();
        }
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        spinner = (Spinner) findViewById(R.id.spinner);
        myAdapter = answerPublishPresenter.getMyAnswerAdapter();
        spinner.setAdapter(myAdapter);
        // The initial selection is applied once the adapter is attached, since the selection
        // indexes the adapter's items.
        answerPublishPresenter.showSpinnerSelectionByPos();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Every selection change, including the programmatic ones from
                // setSpinnerSelection, is passed to the presenter by position.
                answerPublishPresenter.onSpinnerItemSelected(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        contentText  = (EditText) findViewById(R.id.content_text);

        titleText = (EditText) findViewById(R.id.question_title);

        titleText.addTextChangedListener(mTitleWatcher);

        titleNumText = (TextView) findViewById(R.id.title_text_num);
        numText = (TextView) findViewById(R.id.content_text_num);

        // 发布按钮
        publishBtn = (TextView) findViewById(R.id.publish_btn);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerPublishPresenter.handlePublishBtnClick();
            }
        });
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        gridView = (GridView) findViewById(R.id.listView);
        answerGridViewAdapter = answerPublishPresenter.getGridViewAdapter();
        gridView.setAdapter(answerGridViewAdapter);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so the grid does no special
                // long-press handling.
                return false;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell view is passed along because showImageOnActivity reads its on-screen
                // location and size.
                answerPublishPresenter.handleGridViewItemClick(position,view);
            }
        });

        // 删除图片
        answerGridViewAdapter.setHandleDelBtnListener(new AnswerGridViewAdapter.HandleDelBtnListener() {
            @Override
            public void doDel(int position) {
                // Order matters. The presenter's data loses the item first, the adapter drops the
                // bitmap at the same position, the grid redraws, and only then does the presenter
                // record the new image count.
                answerPublishPresenter.deleteDataByPos(position);
                answerGridViewAdapter.setBitmaps(position);
                answerGridViewAdapter.notifyDataSetChanged();
                answerPublishPresenter.saveImageSize();
            }
        });

    }

    /**
     * 获取弹出窗
     * @param witch "photo" 或 "authentication"
     */
    public PopupWindow getPopWindow (String witch){
        PopupWindow popWindow = null;
        if (witch.equals("photo")){
            View view = LayoutInflater.from(this).inflate(R.layout.popwindow_layout, null);
            // onClick dispatches on view ids, not on these fields. The take_photo view always
            // opens the camera and select_picture always opens the picker, whichever field holds
            // them.
            btn_select_photo = (TextView) view.findViewById(R.id.take_photo);
            btn_take_photo = (TextView) view.findViewById(R.id.select_picture);
            btn_cancle = (TextView) view.findViewById(R.id.cancel);
            btn_select_photo.setOnClickListener(this);
            btn_take_photo.setOnClickListener(this);
            btn_cancle.setOnClickListener(this);

            // Spans the full screen width and wraps its content height.
            popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            // Focus, together with the background drawable set below, lets the popup take the back
            // key and outside touches so it can be dismissed.
            popupWindow.setFocusable(true); // 使其聚焦

            // 弹出时背景变暗
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.alpha = 0.6f;
            getWindow().setAttributes(wmlp);
            popupWindow.setBackgroundDrawable(new ColorDrawable()); // 设置背景
            // The toolbar serves only as an anchor for the window token; Gravity.BOTTOM places the
            // sheet at the bottom of the screen.
            popupWindow.showAtLocation((View) findViewById(R.id.toolbar), Gravity.BOTTOM, 0, 0);

            popWindow = popupWindow;
        }else if (witch.equals("authentication")){
            // 认证提示弹窗
            View view = LayoutInflater.from(this).inflate(R.layout.authentication_pop_layout, null);
            TextView sureBtn = (TextView) view.findViewById(R.id.sure_btn);
            TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AnswerPublishActivity.this,AuthenticationActivity.class);
                    // Tells AuthenticationActivity that the user was sent there because
                    // authentication is required.
                    intent.putExtra("isNeeded",true);
                    startActivity(intent);
                    // Dismisses through the field, which still holds this popup because
                    // getPopWindow assigned it just before showing.
                    popupWindow.dismiss();
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // Width and height come from dimension resources and are truncated from float pixels
            // to int.
            popupWindow = new PopupWindow(view,(int)getResources().getDimension(R.dimen.seventy_five_w),(int)getResources().getDimension(R.dimen.twenty_five_h));
            popupWindow.setFocusable(true); // 使其聚焦

            // 弹出时背景变暗
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            wmlp.alpha = 0.6f;
            getWindow().setAttributes(wmlp);
            popupWindow.setBackgroundDrawable(new ColorDrawable()); // 设置背景
            popupWindow.showAtLocation((View) findViewById(R.id.toolbar), Gravity.CENTER, 0, 0);

            popWindow = popupWindow;
        }

        return popWindow;
    }


    @Override
    public void notifyDataChange() {
        // Refreshes only the spinner's adapter; notifyGridDataChange handles the image grid.
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void setSpinnerSelection(int position) {
        spinner.setSelection(position);
    }

    @Override
    public String getAnswerTextContent() {
        return contentText.getText().toString();
    }

    @Override
    public AnswerGridViewAdapter getAnswerGridViewAdapter() {
        return  answerGridViewAdapter;
    }

    @Override
    public int getGridViewChildCount() {
        // Counts the cells currently laid out in the grid, not the adapter's items; choseImage
        // relies on this for its limit.
        return gridView.getChildCount();
    }

    @Override
    public void showPopWindow() {
        popupWindow = getPopWindow("photo");
        // 监听popwindow消失
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                wmlp.alpha = 1f;
                getWindow().setAttributes(wmlp);
            }
        });
    }

    @Override
    public void showImageOnActivity(String imagePath,int pos,View view) {
        Intent intent = new Intent(this, SpaceImageDetailActivity.class);
        // The "@publish" suffix is added to the path. The cell's screen position and size are
        // passed so the detail screen can start from the tapped cell's bounds.
        intent.putExtra("images", imagePath + "@publish");
        intent.putExtra("position", pos);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        intent.putExtra("locationX", location[0]);
        intent.putExtra("locationY", location[1]);
        intent.putExtra("width", view.getWidth());
        intent.putExtra("height", view.getHeight());
        startActivity(intent);
        // Turns off the default transition, so the only animation is whatever the detail screen
        // draws.
        overridePendingTransition(0, 0);
    }

    @Override
    public void setGridViewVisibility(int visible) {
        gridView.setVisibility(visible);
    }

    @Override
    public void notifyGridDataChange() {
        answerGridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public String getAnswerTextTitle() {
        return titleText.getText().toString();
    }

    @Override
    public void showLoadingDialog() {
        loadingDialog = DialogUtils.showWaitDialog(this,"正在发表...",false,true);
    }

    @Override
    public void closeLoadingDialog() {
        DialogUtils.closeDialog(loadingDialog);
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public void doAuthentication() {
        // 做审核是否通过的操作
        popupWindow = getPopWindow("authentication");
        // Restores full window alpha when the authentication popup closes, matching showPopWindow.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                wmlp.alpha = 1f;
                getWindow().setAttributes(wmlp);
            }
        });
    }

    @Override
    public void setPublishBtnEnable(boolean isEnabled) {
        publishBtn.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo: // 通过拍照得到图片
                // On API 23 and above the camera opens only if READ_EXTERNAL_STORAGE is already
                // granted. Otherwise permission is requested under code 0 and nothing else
                // happens, so the user has to tap again after granting.
                if (Build.VERSION.SDK_INT >= 23) {
                    int checkPermission = ContextCompat
                            .checkSelfPermission(AnswerPublishActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) { //permission was not granted
                        ActivityCompat.requestPermissions(AnswerPublishActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    } else {//permission was granted yet
                        // 调用系统拍照功能,并生成文件夹
                        Intent take_photo = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        String status = Environment.getExternalStorageState();
                        // If external storage is not mounted, the tap does nothing and no message
                        // is shown.
                        if (status.equals(Environment.MEDIA_MOUNTED)) {
                            File myPhoto = new File(
                                    Environment.getExternalStorageDirectory()
                                            + "/Image");
                            if (!myPhoto.exists()) {
                                myPhoto.mkdir();
                            }
                            // 获取文件路径
                            takePhotoPath = myPhoto.getPath()
                                    + File.separatorChar
                                    + System.currentTimeMillis() + ".jpg";
                            Uri photoUri = Uri.fromFile(new File(takePhotoPath));
                            // With EXTRA_OUTPUT set, the camera writes the full image to this
                            // file; onActivityResult uses takePhotoPath instead of the returned
                            // intent.
                            take_photo.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            take_photo.putExtra(
                                    MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            // 返回开启拍照活动
                            startActivityForResult(take_photo, TAKE_PHOTO);
                        }
                    }
                } else {
                    // Android 6.0之前
                    Intent take_photo = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    String status = Environment.getExternalStorageState();
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        File myPhoto = new File(
                                Environment.getExternalStorageDirectory()
                                        + "/Image");
                        if (!myPhoto.exists()) {
                            myPhoto.mkdir();
                        }
                        takePhotoPath = myPhoto.getPath()
                                + File.separatorChar
                                + System.currentTimeMillis() + ".jpg";
                        Uri photoUri = Uri.fromFile(new File(takePhotoPath));
                        take_photo.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        take_photo.putExtra(
                                MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(take_photo, TAKE_PHOTO);

                    }
                }
                break;
            case R.id.select_picture: // 选择一张本地图片
                choseImage();
                break;
            case R.id.cancel: // 取消弹框
                // Dismisses the photo popup, and its dismiss listener restores the window alpha.
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    // 点击非输入框，隐藏软键盘
    // 获取点击事件
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked. The event is always passed on, so hiding
        // the keyboard never swallows the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                // v cannot be null here, because isShouldHideInput returns false for null.
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    // 隐藏软键盘的方法
    private void hideSoftInput(IBinder token) {
        // A view detached from its window may have no token, so hiding is skipped in that case.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("takePhotoPath", takePhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any popup still open when a launched activity returns is dismissed first.
        if (popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        // A cancelled capture does nothing further, not even the super call. Every other result
        // code, not only RESULT_OK, is treated as a finished photo.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case TAKE_PHOTO:
                    // 将拍照生成的文件，变成视图能浏览的图片
                    answerPublishPresenter.handleTakePhotoCallBack(takePhotoPath);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() still returns the intent that first started this
        // activity.
        super.onNewIntent(intent);

        if (popupWindow!=null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        Bundle bundle = intent.getExtras();
        // 因为在两种情况下都要使用intent,一种是重新建立意图，一种是根据意图直接获取到数据
        if (bundle != null){
            // An intent without a "files" list only closes the popup. A list is passed to the
            // presenter to be added to the images already chosen.
            if (bundle.getStringArrayList("files") != null){
                // 将获取到的图片往以前的图片里面增加
                ArrayList<String> array = bundle.getStringArrayList("files");
                answerPublishPresenter.setImageList(array);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Item clicks are re-enabled every time the screen comes back to the front.
        answerPublishPresenter.setItemCanClick(true);
    }

    /**
     * 最多只能选择3张
     */
    private void choseImage() {
        // The check is on laid-out grid cells and is strictly greater than 3. With 3 cells the
        // picker still opens; with 4 the toast is shown.
        if (gridView.getChildCount() > 3) {
            ToastUtil.showToast("图片最多只能添加3张");
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                int checkPermission = ContextCompat
                        .checkSelfPermission(AnswerPublishActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (checkPermission != PackageManager.PERMISSION_GRANTED) { //permission was not granted
                    ActivityCompat.requestPermissions(AnswerPublishActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else {//permission was granted yet
                    Intent intent = new Intent(this, ImgFileListActivity.class);
                    // Tells the picker which screen started it.
                    intent.putExtra("witchActivity", "answer");
                    startActivity(intent);
                }
            } else {
                // Android 6.0之前
                Intent intent = new Intent(this, ImgFileListActivity.class);
                intent.putExtra("witchActivity", "answer");
                startActivity(intent);
            }
        }

    }

    /**
     * Android 6.0 版本以上需要动态申请权限
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both permission requests use code 0. A grant does nothing further, so the user must
        // repeat the action. A denial, or an empty result array from an interrupted request, shows
        // a toast.
        switch (requestCode) {
            case 0:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    ToastUtil.showToast("您未授予该权限");
                }
            }
        }
    }

    @Override
    public void reLogin() {
        // Opens the login screen without finishing this one, so it stays underneath in the back
        // stack.
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
    }
}
