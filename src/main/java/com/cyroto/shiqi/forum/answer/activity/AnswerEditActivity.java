/*
 * Screen for editing an existing forum post: a title, body text, an image grid and a category
 * spinner, acting as the IAnswerEditView for AnswerEditPresenter. onCreate builds the presenter,
 * hands it the entity and type from the launching intent, wires the widgets to adapters the
 * presenter supplies, and then has the presenter push stored data back through the view callbacks.
 * Images arrive by two paths: a camera shot written to takePhotoPath and reported in
 * onActivityResult, or a gallery picker whose "files" list comes back through onNewIntent.
 * takePhotoPath is saved in the instance state so a camera result can still find its file after
 * the activity is recreated.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.forum.activity.SpaceImageDetailActivity;
import com.cyroto.shiqi.forum.answer.adapter.AnswerGridViewAdapter;
import com.cyroto.shiqi.forum.answer.adapter.MyAnswerAdapter;
import com.cyroto.shiqi.forum.answer.entity.AnswerEntity;
import com.cyroto.shiqi.forum.answer.presenter.AnswerEditPresenter;
import com.cyroto.shiqi.forum.answer.view.IAnswerEditView;
import com.cyroto.shiqi.forum.plus.activity.ImgFileListActivity;
import com.cyroto.shiqi.user.activity.LoginActivity;
import com.cyroto.shiqi.util.StatusBarUtil;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.weight.DialogUtils;

import java.io.File;
import java.util.ArrayList;

public class AnswerEditActivity extends AppCompatActivity implements View.OnClickListener, IAnswerEditView{

    private EditText contentText;
    private Dialog loadingDialog;
    private TextView activityTitleText;

    private EditText titleText;
    private TextView titleNumText;
    private TextView numText;
    private TextView publishBtn;
    private TextView cancelBtn;

    /**
     * These three views are reassigned each time getPopWindow inflates a fresh popup layout.
     */
    private TextView btn_take_photo, btn_select_photo, btn_cancle;//弹出框的控件
    /**
     * Holds the most recently shown popup; onActivityResult and onNewIntent dismiss it if it is
     * still showing when the user comes back.
     */
    private PopupWindow popupWindow;

    private Spinner spinner;
    private RelativeLayout spinnerLayout;

    /**
     * Full path that the camera was told to write to; the result intent is not used to locate the
     * photo, so this field is the only link between the capture request and onActivityResult.
     */
    private String takePhotoPath;
    /**
     * Request code checked in onActivityResult; the gallery picker is started without a request
     * code, so this is the only result handled there.
     */
    private static final int TAKE_PHOTO = 1;

    AnswerGridViewAdapter answerGridViewAdapter;
    GridView gridView;
    private MyAnswerAdapter myAdapter;

    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;

    private AnswerEditPresenter answerEditPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a camera result that arrives after recreation still
        // gets the right file path.
        if (savedInstanceState != null) {
            takePhotoPath = savedInstanceState.getString("takePhotoPath");
        }
        setContentView(R.layout.activity_answer_edit);

        StatusBarUtil.setTranslucentStatus(this,R.color.f59834);

        // The presenter gets this activity as its view and is initialised before any model setter
        // is called.
        answerEditPresenter = new AnswerEditPresenter(this);
        answerEditPresenter.init();
        if (getIntent() != null){
            answerEditPresenter.setAnswerEntityToModel((AnswerEntity) getIntent().getSerializableExtra("answerEntity"));
            answerEditPresenter.setTypeToModel(getIntent().getStringExtra("type"));
            answerEditPresenter.showChanelByIntent();
            // The post keeps its own category unless the spinner changes it.
            answerEditPresenter.setAnswerCategoriesToModel(((AnswerEntity) getIntent().getSerializableExtra("answerEntity")).getMainCategoryId());
        }
        else {
            answerEditPresenter.showChanelByNet();
            answerEditPresenter.getChanelData();
        }
        // Runs after the model is filled, because it pulls the grid and spinner adapters from the
        // presenter and asks it to apply the spinner position.
        initView();
        // Title text and spinner handling happen only when the intent carried a "type" extra.
        if (answerEditPresenter.getIntentType() != null) {
            answerEditPresenter.setTitleText();
            //可变化的频道
            answerEditPresenter.handleShowSpinner();
        }
        // Runs last, after the listeners are attached, so setting the title through setSubjectData
        // also passes through mTitleWatcher and updates the character counter.
        answerEditPresenter.showDataToActivity();

    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        contentText = (EditText) findViewById(R.id.content_text);
        activityTitleText = (TextView) findViewById(R.id.title);

        titleText = (EditText) findViewById(R.id.question_title);
        titleText.addTextChangedListener(mTitleWatcher);
        titleNumText = (TextView) findViewById(R.id.title_text_num);
        numText = (TextView) findViewById(R.id.content_text_num);

        publishBtn = (TextView) findViewById(R.id.publish_btn);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerEditPresenter.handlePublishBtnClick();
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
        answerGridViewAdapter = answerEditPresenter.getGridViewAdapter();
        gridView.setAdapter(answerGridViewAdapter);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so nothing special happens on
                // a long press.
                return false;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reports a status per position; only "OK" items open the detail view,
                // and any other status shows a wait message instead.
                if (answerGridViewAdapter.getImageStatus(position).equals("OK")) {
                    answerEditPresenter.handleGridViewItemClick(position,view);
                } else {
                    ToastUtil.showToast("图片正在加载，请稍候");
                }
            }
        });

        answerGridViewAdapter.setHandleDelBtnListener(new AnswerGridViewAdapter.HandleDelBtnListener() {
            @Override
            public void doDel(int position) {
                // The presenter's data and the adapter's bitmap are both removed at the same
                // position before the refresh; saveImageSize is called last so it runs after both
                // removals.
                answerEditPresenter.deleteDataByPos(position);
                answerGridViewAdapter.setBitmaps(position);
                answerGridViewAdapter.notifyDataSetChanged();
                answerEditPresenter.saveImageSize();
            }
        });

        spinnerLayout = (RelativeLayout) findViewById(R.id.choose_layout);
        spinner = (Spinner) findViewById( R.id.spinner );
        myAdapter = answerEditPresenter.getMyAnswerAdapter();
        spinner.setAdapter( myAdapter );
        // The presenter's stored position is applied before the selection listener is registered.
        answerEditPresenter.showSpinnerSelectionByPos();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // pos is an index into myAdapter, which the presenter itself supplied.
                answerEditPresenter.onSpinnerItemSelected(pos);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    TextWatcher mTitleWatcher = new TextWatcher() {
        private int count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int length) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int length) {
            count = length;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter shows the current length; 51 characters turns it red and sets the
            // presenter's over-limit flag, while exactly 50 keeps the normal colour and clears the
            // flag.
            titleNumText.setText(String.valueOf(s.length()));
            if (s.length() > 50) {
                titleNumText.setTextColor(Color.RED);
                answerEditPresenter.setAboveNumLimit(true);
            } else {
                answerEditPresenter.setAboveNumLimit(false);
                titleNumText.setTextColor(getResources().getColor(R.color._555555));
            }
        }
    };

    /**
     * Inflates a new popup on every call, binds its three buttons to this activity's onClick, dims
     * the window to 0.6 alpha and shows it at the bottom; restoring full alpha is left to the
     * dismiss listener added in showPopWindow.
     */
    public PopupWindow getPopWindow() {
        View popupWindow_view = LayoutInflater.from(AnswerEditActivity.this).inflate(R.layout.popwindow_layout, null, false);
        // onClick dispatches on view ids, so the take_photo id drives the camera and
        // select_picture drives the gallery, whichever field holds them.
        btn_select_photo = (TextView) popupWindow_view.findViewById(R.id.take_photo);
        btn_take_photo = (TextView) popupWindow_view.findViewById(R.id.select_picture);
        btn_cancle = (TextView) popupWindow_view.findViewById(R.id.cancel);
        btn_select_photo.setOnClickListener(this);
        btn_take_photo.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击空白处时，隐藏掉pop窗口
        popupWindow.setFocusable(true);
        // 弹出时调暗背后的窗口
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.alpha = 0.6f;
        getWindow().setAttributes(wmlp);
        // A background drawable is set together with focusable, which lets a touch outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation((View) findViewById(R.id.toolbar), Gravity.BOTTOM, 0, 0);
        return popupWindow;
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public String getAnswerTextContent(){
        return contentText.getText().toString();
    }

    @Override
    public AnswerGridViewAdapter getAnswerGridViewAdapter(){
        return answerGridViewAdapter;
    }

    @Override
    public void showLoadingDialog() {
        // The dialog is kept in a field so closeLoadingDialog can close this same instance later.
        loadingDialog = DialogUtils.showWaitDialog(this,"正在修改...",false,true);
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public void notifyDataChange() {
        // Refreshes only the spinner's adapter; the image grid is refreshed through
        // notifyGridDataChange.
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSpinnerSelection(int spinnerSelectionPos) {
        spinner.setSelection(spinnerSelectionPos);
    }

    @Override
    public void showSpinner(boolean show) {
        if (show) {
            spinnerLayout.setVisibility(View.VISIBLE);
        }else {
            spinnerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void closeLoadingDialog() {
        DialogUtils.closeDialog(loadingDialog);
    }

    @Override
    public int getGridViewChildCount() {
        // Counts the child views the grid currently holds, not the adapter's item count.
        return gridView.getChildCount();
    }

    @Override
    public void showPopWindow() {
        // The dismiss listener undoes the 0.6 dimming from getPopWindow, whether the popup closes
        // by its cancel button, an outside touch or a dismiss on return.
        popupWindow = getPopWindow();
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
    public void showImageOnActivity(String imagePath,int pos,View view) {
        Intent intent = new Intent(this, SpaceImageDetailActivity.class);
        String images;
        // The suffix is chosen by whether the path already contains "@": for example
        // "/sdcard/Image/1.jpg" is sent as "/sdcard/Image/1.jpg@publish", while any path with an
        // "@" gets "@info" appended.
        if (imagePath.contains("@")) {
            images = imagePath + "@info";
        } else {
            images = imagePath + "@publish";
        }
        intent.putExtra("images", images);
        intent.putExtra("position",pos);
        // The thumbnail's screen position and size go along with the path, and the default
        // transition is turned off with overridePendingTransition(0, 0).
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        intent.putExtra("locationX", location[0]);
        intent.putExtra("locationY", location[1]);
        intent.putExtra("width", view.getWidth());
        intent.putExtra("height", view.getHeight());
        startActivity(intent);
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
    public void setSubjectData(String subject) {
        titleText.setText(subject);
    }

    @Override
    public void setBodyData(String body) {
        contentText.setText(body);
    }

    @Override
    public String getAnswerTextTitle() {
        return titleText.getText().toString();
    }

    @Override
    public void setTitle(String title) {
        activityTitleText.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo://拍照
                Intent take_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // When external storage is not mounted, nothing is launched and the popup stays
                // open.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 指定存放拍摄照片的位置
                    File myPhoto = new File(Environment.getExternalStorageDirectory() + "/Image");
                    if(!myPhoto.exists()) {
                        myPhoto.mkdir();
                    }
                    // The file name is the current time in milliseconds, giving a path like
                    // <external storage>/Image/<millis>.jpg.
                    takePhotoPath = myPhoto.getPath()+ File.separatorChar +System.currentTimeMillis()+ ".jpg";
                    take_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoPath)));
                    take_photo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
                    startActivityForResult(take_photo, TAKE_PHOTO);
                }
                break;
            case R.id.select_picture://相册选择
                choseImage();
                break;
            case R.id.cancel://取消
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies strictly outside
     * its bounds in window coordinates; a touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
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
        // Only ACTION_DOWN is checked, and the event is always passed to super so the tap still
        // reaches its target after the keyboard closes.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A null token, from a view no longer attached to a window, is skipped.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The popup is closed on return whatever the result; a cancelled result then does nothing
        // else, including the super call.
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        if (resultCode != RESULT_CANCELED){
            switch (requestCode) {
                case TAKE_PHOTO:
                    answerEditPresenter.handleTakePhotoCallBack(takePhotoPath);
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
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        // The picker returns its choice as the "files" string list; missing extras or a missing
        // list leave the images unchanged.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.getStringArrayList("files") == null){
            }else {
                ArrayList<String> array = bundle.getStringArrayList("files");
                answerEditPresenter.setImageList(array);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the pending camera path so onCreate can restore it.
        outState.putString("takePhotoPath", takePhotoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Item clicks are re-enabled on the presenter every time the screen returns to the
        // foreground.
        answerEditPresenter.setItemCanClick(true);
    }

    private void choseImage() {
        // More than three child views in the grid shows the limit message; otherwise the picker
        // opens with "witchActivity" set to "answerEdit". It is started with startActivity, so its
        // result comes back through onNewIntent, not onActivityResult.
        if (gridView.getChildCount() > 3) {
            ToastUtil.showToast("图片最多只能添加3张");
        } else {
            Intent intent = new Intent(this, ImgFileListActivity.class);
            intent.putExtra("witchActivity","answerEdit");
            startActivity(intent);
        }
    }

    @Override
    public void reLogin() {
        // LoginActivity is opened on top; this screen is not finished.
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
    }
}
