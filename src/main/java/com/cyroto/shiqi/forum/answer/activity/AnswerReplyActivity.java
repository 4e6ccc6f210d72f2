/*
 * Lets the user write a reply (title, body text and images) to the forum answer passed in through
 * the intent, and hands publishing to AnswerReplyPresenter. The activity is the view side of that
 * presenter. The presenter owns the entered data and the image grid adapter, and calls back here
 * for text, dialogs, popups and navigation, while this class forwards every click to it. Images
 * come from the camera, whose output path is kept across recreation and given to the presenter in
 * onActivityResult, or from ImgFileListActivity, whose "files" list is read in onNewIntent. The
 * photo-source sheet and the authentication prompt share one popupWindow field and both dim the
 * window while shown. A touch outside the focused text field hides the soft keyboard.
 */
package com.cyroto.shiqi.forum.answer.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.forum.activity.SpaceImageDetailActivity;
import com.cyroto.shiqi.forum.answer.adapter.AnswerGridViewAdapter;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.presenter.AnswerReplyPresenter;
import com.cyroto.shiqi.forum.answer.view.IAnswerReplyView;
import com.cyroto.shiqi.forum.plus.activity.ImgFileListActivity;
import com.cyroto.shiqi.user.activity.AuthenticationActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.StatusBarUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.weight.DialogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the IAnswerReplyView that the presenter drives, and as the click listener for the
 * buttons of the photo-source popup.
 */
public class AnswerReplyActivity extends AppCompatActivity implements IAnswerReplyView,View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app can cause this activity to be recreated, so the pending photo path is
        // restored here before onActivityResult needs it.
        if (savedInstanceState != null) {
            takePhotoPath = savedInstanceState.getString("takePhotoPath");
        }
        setContentView(R.layout.activity_answer_reply);
        StatusBarUtil.setTranslucentStatus(this, R.color.f59834);
        // The presenter must exist and be initialised before initView, because initView takes the
        // grid adapter from it.
        answerReplyPresenter = new AnswerReplyPresenter(this);
        answerReplyPresenter.init();
        if (getIntent() != null){
            // A missing "answerEntity" extra reaches the presenter as null, and a missing
            // "answerCategoriesId" extra arrives as 0.
            answerReplyPresenter.setAnswerEntityToModel((AnswerEntity) getIntent().getSerializableExtra("answerEntity"));
            answerReplyPresenter.setAnswerCategoriesId(getIntent().getIntExtra("answerCategoriesId",0));
        }
        initView();
    }

    private void initView(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        contentText = (EditText)findViewById(R.id.content_text);
        titleText = (EditText)findViewById(R.id.question_title);
        titleText.addTextChangedListener(mTitleWatcher);
        titleNumText = (TextView)findViewById(R.id.title_text_num);
        numText = (TextView)findViewById(R.id.content_text_num);
        publishBtn = (TextView)findViewById(R.id.publish_btn);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                answerReplyPresenter.handlePublishBtnClick();
            }
        });
        cancelBtn = (TextView)findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.listView);
        answerGridViewAdapter = answerReplyPresenter.getGridViewAdapter();
        gridView.setAdapter(answerGridViewAdapter);
        // Returning false leaves the long press unconsumed, so it has no effect of its own.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                return false;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                answerReplyPresenter.handleGridViewItemClick(position,view);
            }
        });
        // The delete order matters: the presenter drops the image data first, the adapter is then
        // told the position and redrawn, and only after that is the new image count saved.
        answerGridViewAdapter.setHandleDelBtnListener(new AnswerGridViewAdapter.HandleDelBtnListener() {
            @Override
            public void doDel(int position) {
                answerReplyPresenter.deleteDataByPos(position);
                answerGridViewAdapter.setBitmaps(position);
                answerGridViewAdapter.notifyDataSetChanged();
                answerReplyPresenter.saveImageSize();
            }
        });

    }

    private EditText contentText;

    private AnswerReplyPresenter answerReplyPresenter;

    private TextView cancelBtn;
    private TextView publishBtn;
    private TextView  numText;

    private TextView btn_select_photo;
    private TextView btn_take_photo;
    private TextView  btn_cancle;
    private String takePhotoPath; // 拍照后存储在本地的照片路径

    AnswerGridViewAdapter answerGridViewAdapter;

    GridView gridView;

    /**
     * 弹出窗口
     */
    private PopupWindow popupWindow;
    private Dialog loadingDialog;
    /**
     * Request code passed to startActivityForResult for the camera and matched again in
     * onActivityResult.
     */
    private static final int TAKE_PHOTO = 1;

    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    /**
     * "authentication" builds a centred prompt and any other value builds the bottom photo-source
     * sheet, so witch must not be null. Both branches dim the window to 0.6 and store the popup in
     * the shared field. Alpha returns to 1.0 only through the dismiss listeners that showPopWindow
     * and doAuthentication attach.
     */
    public PopupWindow getPopWindow(String witch) {
        if (witch.equals("authentication")){
            View  view = LayoutInflater.from(this).inflate(R.layout.authentication_pop_layout, null);
            TextView sureBtn = (TextView)view.findViewById(R.id.sure_btn);
            TextView cancelBtn = (TextView)view.findViewById(R.id.cancel_btn);
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AnswerReplyActivity.this, AuthenticationActivity.class);
                    // Opens the authentication screen with "isNeeded" set to true, then closes
                    // this prompt.
                    intent.putExtra("isNeeded",true);
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // 创建一个PopuWidow对象
            popupWindow = new PopupWindow(view, (int) getResources().getDimension(R.dimen.seventy_five_w),
                    (int) getResources().getDimension(R.dimen.twenty_five_h));
            popupWindow.setFocusable(true);
            // 设置背景变暗
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            // 0.0~1.0
            wmlp.alpha = 0.6f;
            getWindow().setAttributes(wmlp);
            // 设置背景颜色，否则无效果
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            // 在中间显示
            popupWindow.showAtLocation((View) findViewById(R.id.toolbar),
                    Gravity.CENTER, 0, 0);
            return popupWindow;
        }else {

            View  view = LayoutInflater.from(this).inflate(R.layout.popwindow_layout, null);
            // 实例化控件
            btn_select_photo = (TextView) view.findViewById(R.id.take_photo);
            btn_take_photo = (TextView) view.findViewById(R.id.select_picture);
            btn_cancle = (TextView) view.findViewById(R.id.cancel);

            // 给控件设置监听事件
            btn_select_photo.setOnClickListener(this);
            btn_take_photo.setOnClickListener(this);
            btn_cancle.setOnClickListener(this);

            // 创建一个PopuWidow对象
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            // 设置背景变暗
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();
            // 0.0~1.0
            wmlp.alpha = 0.6f;
            getWindow().setAttributes(wmlp);
            // 设置背景颜色，否则无效果
            popupWindow.setBackgroundDrawable(new ColorDrawable());

            // 在底部显示
            popupWindow.showAtLocation((View) findViewById(R.id.toolbar),
                    Gravity.BOTTOM, 0, 0);

            return popupWindow;
        }
    }



    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public String getAnswerTextContent() {
        return contentText.getText().toString();
    }

    @Override
    public AnswerGridViewAdapter getAnswerGridViewAdapter() {
        return answerGridViewAdapter;
    }

    @Override
    public int getGridViewChildCount() {
        // GridView.getChildCount counts only the item views currently laid out, which need not
        // equal the adapter's item count.
        return gridView.getChildCount();
    }

    @Override
    public void showPopWindow() {

        // Replaces any earlier popup reference. The dismiss listener undoes the dimming that
        // getPopWindow applied.
        popupWindow = getPopWindow("reply");
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                wmlp.alpha = 1.0f;
                getWindow().setAttributes(wmlp);
            }
        });
    }

    @Override
    public void showImageOnActivity(String images, int pos, View view) {
        Intent intent = new Intent(this, SpaceImageDetailActivity.class);
        // The image string is sent with "@publish" appended, together with the tapped position.
        intent.putExtra("images",images+ "@publish");
        intent.putExtra("position",pos);
        int[] location = new int[2];
        // The tile's screen position and size are passed on to the detail screen.
        view.getLocationOnScreen(location);
        intent.putExtra("locationX", location[0]);
        intent.putExtra("locationY", location[1]);
        intent.putExtra("width",view.getWidth());
        intent.putExtra("height",view.getHeight());
        startActivity(intent);
        // A 0/0 transition turns off the default activity animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void setGridViewVisibility(int visibility) {
        gridView.setVisibility(visibility);
    }

    @Override
    public void notifyGridDataChange() {
        answerGridViewAdapter.notifyDataSetChanged();
    }

    private EditText titleText;

    /**
     * Keeps the title counter in step with the text and reports to the presenter whether the
     * 50-character limit is exceeded.
     */
    TextWatcher mTitleWatcher = new TextWatcher() {
        private int count;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.count = count; //标题字数
        }

        @Override
        public void afterTextChanged(Editable s) {
            titleNumText.setText(String.valueOf(s.length()));
            // Example: 51 characters turn the counter red and set the flag true, while exactly 50
            // characters keep the normal colour and set it false.
            if (s.length() > 50) {
                titleNumText.setTextColor(Color.RED);
                answerReplyPresenter.setAboveNumLimit(true);
            } else {
                answerReplyPresenter.setAboveNumLimit(false);
                titleNumText.setTextColor(getResources().getColor(R.color._555555));
            }
        }
    };
    private TextView titleNumText;
    @Override
    public String getAnswerTextTitle() {
        return titleText.getText().toString();
    }

    @Override
    public void showLoadingDialog() {
        loadingDialog = DialogUtils.showWaitDialog(this,"正在回复...",false,true);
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

        // Shows the authentication prompt and restores full window alpha when it closes.
        popupWindow = getPopWindow("authentication");
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                wmlp.alpha = 1.0f;
                getWindow().setAttributes(wmlp);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                popupWindow.dismiss();
                break;
            case R.id.select_picture:
                choseImage();
                break;
            case R.id.take_photo:
                Intent take_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // When external storage is not mounted, no camera intent is started and the tap
                // does nothing.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    //创建Image文件夹
                    File myPhoto = new File(Environment.getExternalStorageDirectory() + "/Image");
                    if (!myPhoto.exists()) {
                        myPhoto.mkdir();
                    }
                    //设置imagePath值，设置照片名为时间
                    takePhotoPath = myPhoto.getPath() + File.separatorChar + System.currentTimeMillis() + ".jpg";
                    File image = new File(takePhotoPath);
                    //将拍到的照片保存到事先创建好的文件夹内
                    take_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                    //设置视频画质为高
                    take_photo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(take_photo, TAKE_PHOTO);
                }
                break;
        }
    }
    /**
     * Returns true only when v is an EditText and the touch falls outside its bounds in window
     * coordinates. A null view or any other view type gives false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict. For a field at left 20, top 100, 300 wide and 50 high, a
            // touch at (10, 120) is outside and returns true, and a touch exactly on the edge x =
            // 20 also counts as outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so a drag or lift never hides the keyboard by itself.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View view = getCurrentFocus();
            // When nothing has focus, view is null and isShouldHideInput returns false, so
            // view.getWindowToken is never called on null.
            if (isShouldHideInput(view, ev)) {
                hideSoftInput(view.getWindowToken());
            }
        }
        // The event is always passed on, so hiding the keyboard does not swallow the tap.
        return super.dispatchTouchEvent(ev);
    }
    // 获取InputMethodManager，隐藏软键盘
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any popup still showing, such as the photo-source sheet, is closed when a result
        // arrives.
        if(popupWindow!= null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        // resultCode 0 is RESULT_CANCELED. A cancelled camera run therefore passes nothing to the
        // presenter and skips the super call.
        if(resultCode!=0) {
            switch (requestCode) {
                case TAKE_PHOTO:
                    answerReplyPresenter.handleTakePhotoCallBack(takePhotoPath);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(popupWindow!= null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        // Image paths arrive as a "files" string list in a new intent. A bundle without that list
        // leaves the images unchanged.
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.getStringArrayList("files")!=null) {
            //获取intent携带的图片路径集合数据
            ArrayList<String> array = bundle.getStringArrayList("files");
            answerReplyPresenter.setImageList(array);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore it if the activity is recreated while the camera is
        // open.
        outState.putString("takePhotoPath", takePhotoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, for example back from the image
        // detail screen, and re-enables grid item clicks.
        answerReplyPresenter.setItemCanClick(true);
    }

    private void choseImage() {
        // Compares the grid's laid-out child views with 3. At 4 or more only the toast appears,
        // otherwise the picker opens tagged "answerReply".
        if (gridView.getChildCount()>3){
            ToastUtil.showToast("图片最多只能添加3张");
        }else {
            Intent intent = new Intent(this, ImgFileListActivity.class);
            intent.putExtra("witchActivity","answerReply");
            // The picker is started without a request code, so its selection does not come back
            // through onActivityResult.
            startActivity(intent);
        }
    }

    @Override
    public void reLogin() {
        // Opens the login screen without finishing this one, so the typed reply stays behind it.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
