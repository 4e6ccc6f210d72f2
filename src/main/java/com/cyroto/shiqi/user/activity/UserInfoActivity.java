/*
 * Shows the user's avatar and nickname and lets the avatar be replaced by a camera shot or a
 * gallery image. A tap on the icon goes to the presenter, which opens a bottom popup whose buttons
 * route back through the presenter to takePhoto or selectPhoto, both started for a result.
 * onActivityResult turns either result into an Intent carrying an image Uri and passes it to the
 * presenter, which calls showDialog; that resolves a file path, loads a scaled bitmap and, on
 * confirmation, hands it to updateHeadIcon. takePhotoPath goes into the saved instance state so
 * the camera result can still be found if the activity is recreated meanwhile.
 */
package com.cyroto.shiqi.user.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.user.presenter.UserInfoPresenter;
import com.cyroto.shiqi.user.view.IUserInfoView;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.ToolUtils;
import com.cyroto.shiqi.util.Util;
import com.cyroto.shiqi.weight.RoundImageView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 个人信息：头像（拍照或从相册选择后上传）与昵称（点击进入修改）
 */
public class UserInfoActivity extends AppCompatActivity implements IUserInfoView {
    /**
     * Request codes that onActivityResult uses to tell the camera result from the gallery result.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int SELECT_PHOTO = 2;

    private UserInfoPresenter userInfoPresenter;
    private RoundImageView userIcon;
    private TextView userNameText;
    private PopupWindow popupWindow;
    /**
     * File the camera writes to: set in takePhoto before the camera starts, read back in
     * onActivityResult.
     */
    private String takePhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else, because after recreation the camera result arrives only
        // after onCreate has run.
        if (savedInstanceState != null) {
            takePhotoPath = savedInstanceState.getString("takePhotoPath");
        }
        setUpScreen(this, R.layout.activity_user_info);
        userInfoPresenter = new UserInfoPresenter(this);
        userInfoPresenter.init();
        userIcon = (RoundImageView) findViewById(R.id.user_icon);
        userNameText = (TextView) findViewById(R.id.user_name);
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfoPresenter.handleChangeBtnClick();
            }
        });
        findViewById(R.id.nick_name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the name currently on screen, so editing starts from what the user sees.
                userInfoPresenter.handleNickNameClick(userNameText.getText().toString());
            }
        });
    }

    /**
     * 个人信息、修改昵称与忘记密码页共用：无标题栏、透明状态栏，工具栏的返回键关闭页面
     */
    static void setUpScreen(final AppCompatActivity activity, int layout) {
        // Must come before setContentView below, or Android throws.
        activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        activity.setContentView(layout);
        // Every layout passed in needs a view with id toolbar; the navigation setup below
        // dereferences it.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * 从修改昵称页返回时显示新昵称
     */
    @Override
    protected void onResume() {
        super.onResume();
        userInfoPresenter.setUserInfo();
    }

    @Override
    public void showPopWindow() {
        // Inflated with no parent, so the popup's size comes from the PopupWindow constructor, not
        // from the layout root.
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_layout, null, false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only three views get this listener, so anything other than cancel and take_photo
                // is select_picture.
                if (v.getId() == R.id.cancel) {
                    userInfoPresenter.handleCancelClick();
                } else if (v.getId() == R.id.take_photo) {
                    userInfoPresenter.handleTakePhotoClick();
                } else {
                    userInfoPresenter.handleSelectPicture();
                }
            }
        };
        view.findViewById(R.id.take_photo).setOnClickListener(listener);
        view.findViewById(R.id.select_picture).setOnClickListener(listener);
        view.findViewById(R.id.cancel).setOnClickListener(listener);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus plus a background drawable let the back key and outside touches dismiss the popup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // The toolbar only supplies a window token; Gravity.BOTTOM with zero offsets puts the
        // popup at the bottom of the screen.
        popupWindow.showAtLocation((View) findViewById(R.id.toolbar), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismissPopWindow() {
        // Guards calls that come before the popup has ever been created.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 6.0以上先取得读存储的权限，取得后用户需再点一次
     */
    private boolean mayReadStorage() {
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            return false;
        }
        return true;
    }

    @Override
    public void takePhoto() {
        // Without storage permission or mounted external storage nothing happens and no message is
        // shown.
        if (mayReadStorage() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Environment.getExternalStorageDirectory() + "/headImage");
            dir.mkdirs();
            // A millisecond timestamp names each file, e.g. 12345 gives ".../headImage/12345.jpg",
            // so repeated shots don't collide; the mkdirs result is ignored since an existing
            // folder is fine.
            takePhotoPath = dir.getPath() + File.separatorChar + System.currentTimeMillis() + ".jpg";
            Intent take_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image to this file, which is why the
            // result is read back from takePhotoPath instead of the returned data.
            take_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoPath)));
            startActivityForResult(take_photo, TAKE_PHOTO);
        }
    }

    @Override
    public void selectPhoto() {
        if (mayReadStorage()) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_PHOTO);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("takePhotoPath", takePhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are dropped and the popup is left as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == TAKE_PHOTO) {
            // Wrapping the file Uri in a new Intent gives the presenter the same shape as a
            // gallery result.
            userInfoPresenter.handleResultPhotoEvent(new Intent().setData(Uri.fromFile(new File(takePhotoPath))));
        } else if (requestCode == SELECT_PHOTO && data != null && data.getData() != null) {
            userInfoPresenter.handleResultPhotoEvent(data);
        }
    }

    /**
     * 显示返回的图片，确认后上传为头像
     */
    @Override
    public void showDialog(Intent imageReturnIntent) {
        Uri uri = imageReturnIntent.getData();
        // For a file Uri the path is already a file path; a content Uri needs the DATA column
        // looked up instead.
        String path = uri.getPath();
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // A null cursor or empty result leaves path null, which ends in the failure toast
            // below.
            path = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            if (cursor != null) {
                cursor.close();
            }
        }
        Bitmap bitmap = null;
        try {
            // 200 dp converted to pixels and used as both width and height, e.g. density 2.0 gives
            // 400 by 400.
            int size = (int) (200 * getResources().getDisplayMetrics().density);
            bitmap = path == null ? null : new Util(this).getPathBitmap(path, size, size);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            ToastUtil.showToast("读取图片失败");
            return;
        }
        // A final copy so the confirm listener can capture the bitmap.
        final Bitmap photo = bitmap;
        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        preview.setImageBitmap(photo);
        new AlertDialog.Builder(this)
                .setTitle("是否使用此头像")
                .setView(preview)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same presenter call as the popup's cancel button, made before the upload
                        // starts.
                        userInfoPresenter.handleCancelClick();
                        userInfoPresenter.updateHeadIcon(ToolUtils.convertBitmap(photo), photo);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void showUserIcon(Bitmap bitmap) {
        userIcon.setImageBitmap(bitmap);
    }

    /**
     * Exposes the avatar view so the presenter can load images into it directly.
     */
    @Override
    public ImageView getUserIconWeight() {
        return userIcon;
    }

    @Override
    public void setUserNameText(String userNameText) {
        this.userNameText.setText(userNameText);
    }

    @Override
    public void reLogin() {
        // This screen stays on the back stack beneath login.
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void goEditUserInfoActivity(String nickName) {
        Intent intent = new Intent(this, EditUserInfoActivity.class);
        // The key must match the one EditUserInfoActivity reads.
        intent.putExtra("nickName", nickName);
        startActivity(intent);
    }
}
