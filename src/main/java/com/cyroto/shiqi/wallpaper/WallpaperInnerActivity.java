/*
 * Hosts three tab fragments in one container and shares a screenshot of the window. onClick
 * switches tabs by showing one fragment and hiding the other two, and records the visible tab in
 * index. The toolbar back arrow and the back key read index and hand tabs 1 and 2 to that
 * fragment's webDoSomething. The share button runs shareMsg, which writes a PNG to external
 * storage and opens a send chooser. On API 23+ without write permission, shareMsg asks for it with
 * request code 0; a grant posts message 819 to MyHandler, which calls shareMsg again.
 */
package com.cyroto.shiqi.wallpaper;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.wallpaper.fragment.StaticExpressionFragment;
import com.cyroto.shiqi.wallpaper.fragment.TrendExpressionFragment;
import com.cyroto.shiqi.wallpaper.fragment.WallpaperInnerFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class WallpaperInnerActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView shareBtn;
    private TextView wallpaperTab;
    private TextView staticExpressionTab;
    private TextView trendExpressionTab;

    /**
     * Tab position from the launching intent's "index" extra, default 0; it only reaches the
     * wallpaper fragment as its "index" argument.
     */
    private int position;

    private WallpaperInnerFragment wallpaperInnerFragment;
    private StaticExpressionFragment staticExpressionFragment;
    private TrendExpressionFragment trendExpressionFragment;
    private FragmentManager fragmentManager;

    /**
     * Visible tab: 0 wallpaper, 1 static expression, 2 trend expression. Only onClick sets it, and
     * the back handlers read it; it starts at 0 to match the fragment that initFragment shows.
     */
    private int index = 0;

    /**
     * Kept as a field but opened again for each share and closed after the write.
     */
    private FileOutputStream fos = null;

    /**
     * Set in shareMsg before the permission request, so onRequestPermissionsResult can create the
     * folder after a grant.
     */
    private File mdir = null;

    private AlertDialog.Builder builder;

    /**
     * Receives message 819 after a permission grant and reruns shareMsg.
     */
    private MyHandler ttsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_inner);
        // Must be read before initFragment, which copies it into the new wallpaper fragment's
        // arguments.
        position = getIntent().getIntExtra("index", 0);
        ttsHandler = new MyHandler(this);
        // initFragment uses this manager, so it has to be set first.
        fragmentManager = getSupportFragmentManager();
        initView();
        initFragment();
    }
    /**
     * Looks each fragment up by tag before creating it, so fragments the manager restores after
     * recreation are reused instead of added twice.
     */
    private void initFragment(){
        wallpaperInnerFragment = (WallpaperInnerFragment) fragmentManager.findFragmentByTag("wallpaperFragment");
        staticExpressionFragment = (StaticExpressionFragment) fragmentManager.findFragmentByTag("staticExpressionFragment");
        trendExpressionFragment = (TrendExpressionFragment) fragmentManager.findFragmentByTag("trendExpressionFragment");
        if (wallpaperInnerFragment == null){
            wallpaperInnerFragment = new WallpaperInnerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("index", position);
            // Only a newly created fragment gets arguments; a restored one keeps the arguments it
            // already had.
            wallpaperInnerFragment.setArguments(bundle);
        }
        if (staticExpressionFragment==null){
            staticExpressionFragment = new StaticExpressionFragment();
        }
        if (trendExpressionFragment==null){
            trendExpressionFragment = new TrendExpressionFragment();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!wallpaperInnerFragment.isAdded()) ft.add(R.id.fragment_container, wallpaperInnerFragment, "wallpaperFragment");
        if (!staticExpressionFragment.isAdded()) ft.add(R.id.fragment_container, staticExpressionFragment, "staticExpressionFragment");
        if (!trendExpressionFragment.isAdded()) ft.add(R.id.fragment_container, trendExpressionFragment, "trendExpressionFragment");
        // All three share one container and are switched with show/hide rather than replace, so
        // each keeps its state while hidden.
        ft.show(wallpaperInnerFragment).hide(staticExpressionFragment).hide(trendExpressionFragment).commit();
    }
    private void initView(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow closes the screen only on tab 0; on the expression tabs it goes to
                // that fragment instead.
                if (index == 1){
                    if (staticExpressionFragment != null){
                        staticExpressionFragment.webDoSomething();
                    }
                }else if (index == 2){
                    if (trendExpressionFragment != null){
                        trendExpressionFragment.webDoSomething();
                    }
                }else {
                    finish();
                }
            }
        });
        shareBtn = (ImageView)findViewById(R.id.share);
        wallpaperTab = (TextView)findViewById(R.id.static_wall);
        staticExpressionTab = (TextView)findViewById(R.id.static_expression);
        trendExpressionTab = (TextView)findViewById(R.id.trend_expression);
        wallpaperTab.setOnClickListener(this);
        staticExpressionTab.setOnClickListener(this);
        trendExpressionTab.setOnClickListener(this);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat taps until onResume enables the button again.
                shareBtn.setClickable(false);
                ToastUtil.showToast("正在创建分享...");
                // Runs the capture 100 ms later through the button's message queue, after this
                // click handler has returned.
                shareBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareMsg();
                    }
                }, 100);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        shareBtn.setClickable(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) on tabs 1 and 2 even if the fragment is null; on tab 0
        // the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            if (index == 1){
                if (staticExpressionFragment != null){
                    staticExpressionFragment.webDoSomething();
                }
                return true;
            }else if (index == 2){
                if (trendExpressionFragment != null){
                    trendExpressionFragment.webDoSomething();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction ft;
        switch (v.getId()){
            case R.id.static_wall:
                index = 0;
                // Selected tab text turns black and the other two gray; each case then shows one
                // fragment and hides the other two.
                wallpaperTab.setTextColor(getResources().getColor(R.color.black));
                trendExpressionTab.setTextColor(getResources().getColor(R.color.gray));
                staticExpressionTab.setTextColor(getResources().getColor(R.color.gray));
                ft = fragmentManager.beginTransaction();
                ft.show(wallpaperInnerFragment).hide(staticExpressionFragment).hide(trendExpressionFragment).commit();
                break;
            case R.id.static_expression:
                index = 1;
                wallpaperTab.setTextColor(getResources().getColor(R.color.gray));
                trendExpressionTab.setTextColor(getResources().getColor(R.color.gray));
                staticExpressionTab.setTextColor(getResources().getColor(R.color.black));
                ft = fragmentManager.beginTransaction();
                ft.show(staticExpressionFragment).hide(wallpaperInnerFragment).hide(trendExpressionFragment).commit();
                break;
            case R.id.trend_expression:
                index = 2;
                wallpaperTab.setTextColor(getResources().getColor(R.color.gray));
                trendExpressionTab.setTextColor(getResources().getColor(R.color.black));
                staticExpressionTab.setTextColor(getResources().getColor(R.color.gray));
                ft = fragmentManager.beginTransaction();
                ft.show(trendExpressionFragment).hide(staticExpressionFragment).hide(wallpaperInnerFragment).commit();
                break;
            case R.id.help:
                // Builds a new dialog on every click.
                builder = new AlertDialog.Builder(this);
                builder.setView(R.layout.help_dialog);
                builder.show();
                break;
        }
    }

    public void shareMsg(){
        // Captures the decor view's drawing cache and crops off the status bar. Example: a
        // 1080x1920 display with the visible frame starting at y = 72 gives a 1080x1848 bitmap
        // taken from y = 72.
        View view = getWindow().getDecorView();
        view.buildDrawingCache();
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is used as the status bar height.
        int statusBarHeights = rect.top;
        Display display = getWindowManager().getDefaultDisplay();
        int widths = display.getWidth();
        int heights = display.getHeight();
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeights, widths, heights - statusBarHeights);
        String imgPath = null;
        // When storage is not mounted, imgPath stays null and only text is shared.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            mdir = new File(root, "ShiQi/shot");
            // On API 23+ without the permission, the request is sent with code 0 and this share
            // stops there. onRequestPermissionsResult repeats the share after a
            // grant.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//权限没有打开
                    //Android6.0之后动态获取权限
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    } else {
                        //第二个参数是一个字符串数组，里面是你需要申请的权限，可以设置申请多个权限，最后一个参数是标志你这次申请的权限，该常量在onRequestPermissionsResult中使用到
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                        view.destroyDrawingCache();
                        return;
                    }
                } else {
                    // Permission is already granted here, so the folder can be created.
                    if (!mdir.exists()) {
                        mdir.mkdirs();
                    }
                }
            }else {
                if (!mdir.exists()) {
                    mdir.mkdirs();
                }
            }
            // A fixed file name, so each share overwrites the previous shot.
            File file2 = new File(mdir + "/" + "shot.png");
            imgPath = file2.getPath();

            try {
                // Write failures are only printed; imgPath is already set, so the file check
                // further down picks the share type.
                fos = new FileOutputStream(file2);
                if (fos != null) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Releases the cache on this path too; the permission-request path releases it before
        // returning.
        view.destroyDrawingCache();

        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgPath == null || imgPath.equals("")) {    //分享文字
            intent.setType("text/plain");
        } else {    //分享图片
            File f = new File(imgPath);
            // A file that failed to write falls back to a text-only share.
            if (f.exists() && f.isFile()) {
                intent.setType("image/png");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            } else {
                intent.setType("text/plain");
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "时气APP分享");
        intent.putExtra(Intent.EXTRA_TEXT, "时气APP截图分享");
        // Sets the new-task flag on the send intent, which is then wrapped in a chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "主页分享"));
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 再次执行分享操作
        switch (requestCode) {
            case 0: {
                // Code 0 matches the request made in shareMsg. The share is rerun through the
                // handler rather than called directly from this callback.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!mdir.exists()) {
                        mdir.mkdirs();
                    }
                    ttsHandler.sendEmptyMessage(819);
                } else {
                    // On denial the share is dropped and only a toast is shown.
                    ToastUtil.showToast("您未授予该权限");
                }
            }
            break;
            default:
                break;
        }
    }
    /**
     * Holds the activity through a weak reference, so a queued message does not keep the activity
     * alive. It reacts only to message 819.
     */
    static class MyHandler extends Handler {
        WeakReference<WallpaperInnerActivity> mActivity;

        MyHandler(WallpaperInnerActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WallpaperInnerActivity theActivity = mActivity.get();
            if (msg.what == 819) {
                theActivity.shareMsg();
            }
        }
    }
}
