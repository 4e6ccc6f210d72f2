/*
 * Displays the wallpapers passed in the launching Intent as ViewPager pages, one
 * WallpaperDownLoadFragment per entity, opening at the requested index. The download button shows
 * whether the current page's file is already present. The presenter checks this by name hash on
 * resume and on every page change. Tapping the button, after the storage permission is granted on
 * API 23 and above, asks the presenter to download, and the presenter reports back through
 * onDownSuccess. The collect icon opens WallpaperManagerActivity.
 */
package com.cyroto.shiqi.wallpaper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.wallpaper.fragment.WallpaperDownLoadFragment;
import com.cyroto.shiqi.wallpaper.presenter.WallpaperInfoPresenter;
import com.cyroto.shiqi.wallpaper.view.IWallpaperInfoView;
import com.cyroto.shiqi.weather.fragment.FatherFragment;
import com.cyroto.shiqi.weather.fragment.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class WallPaperInfoActivity extends AppCompatActivity implements IWallpaperInfoView,
        ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private List<FatherFragment> fragments;
    private Toast mToast;
    private ImageView imageView;
    private List<WallpaperNewEntity> newEntityList;
    private WallpaperInfoPresenter wallpaperInfoPresenter;
    private Button download = null;
    //当前图片的索引
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_paper_info);
        wallpaperInfoPresenter = new WallpaperInfoPresenter(this);
        //获取Activity启动时的图片位置
        index = getIntent().getIntExtra("imgIndex", -1);
        // Read before initView because initWallpaperFragment builds one page for each entity in
        // this list.
        newEntityList = getIntent().getParcelableArrayListExtra("wallpapers");
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallPaperInfoActivity.this.finish();
            }
        });

        imageView = (ImageView) findViewById(R.id.collect);
        viewPager = (ViewPager) findViewById(R.id.wallpaper_entity);
        download = (Button) findViewById(R.id.progress_btn);
        imageView.setOnClickListener(this);

        fragments = new ArrayList<>();
        initWallpaperFragment();
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // -1 means the Intent carried no index, and the pager stays on page 0.
        if (index != -1) {
            //设置ViewPager的起始位置
            viewPager.setCurrentItem(index);
        }
        // The listener is added after setCurrentItem, so that initial jump does not trigger
        // onPageSelected; onResume sets the starting button state instead.
        viewPager.addOnPageChangeListener(this);
        download.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty list means the pages are placeholders with no entity, so there is nothing to
        // check.
        if (newEntityList.isEmpty()) {
            return;
        }
        // This only switches the button to its downloaded state; switching back to enabled is left
        // to onPageSelected.
        int namehash = newEntityList.get(viewPager.getCurrentItem()).getNameHash();
        if (wallpaperInfoPresenter.fileExists(namehash)) {
            download.setText("已下载");
            download.setEnabled(false);
        }
    }

    private void initWallpaperFragment() {
        // When the list is empty, ten placeholder pages are built without arguments. Otherwise
        // there is one page per entity; for example, 3 entities give 3 pages. This local value
        // hides the index field.
        int index = 10;
        if (newEntityList.size() > 0) {
            index = newEntityList.size();
        }
        for (int i = 0; i < index; i++) {
            WallpaperDownLoadFragment fragment = new WallpaperDownLoadFragment();
            if (newEntityList.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("wallpaper", newEntityList.get(i));
                fragment.setArguments(bundle);
            }
            fragments.add(fragment);
        }
    }

    /**
     * Reuses a single Toast, so a new message replaces the one showing instead of queuing behind
     * it.
     */
    public void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(WallPaperInfoActivity.this, text, Toast.LENGTH_SHORT);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 matches the one passed to requestPermissions in onClick. Once the
            // permission is granted, the file check is repeated before downloading.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int namehash = newEntityList.get(viewPager.getCurrentItem()).getNameHash();
                    if (!wallpaperInfoPresenter.fileExists(namehash)) {
                        wallpaperInfoPresenter.download(namehash);
                    } else {
                        showToast("壁纸已下载");
                    }
                } else {
                    showToast("您未授予该权限");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by the presenter when a download finishes, so the button is locked in its downloaded
     * state.
     */
    @Override
    public void onDownSuccess() {
        ToastUtil.showToast("壁纸下载完成");
        download.setText("已下载");
        download.setEnabled(false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (newEntityList.isEmpty()) {
            return;
        }
        // Each page can differ, so the button is set either way, unlike in onResume.
        int namehash = newEntityList.get(position).getNameHash();
        if (wallpaperInfoPresenter.fileExists(namehash)) {
            download.setText("已下载");
            download.setEnabled(false);
        } else {
            download.setText("下载壁纸");
            download.setEnabled(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect:
                Intent intent = new Intent(WallPaperInfoActivity.this, WallpaperManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.progress_btn:
                // Placeholder pages carry no entity to download.
                if (newEntityList.isEmpty()) {
                    break;
                }
                // Below API 23, storage permission is granted at install, so the download path
                // runs without asking.
                if (Build.VERSION.SDK_INT >= 23){
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED){
                        // The permission is requested only when no rationale is due. Otherwise
                        // this tap does nothing more.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(WallPaperInfoActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            ActivityCompat.requestPermissions(WallPaperInfoActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                        }
                    }else {
                        int namehash = newEntityList.get(viewPager.getCurrentItem()).getNameHash();
                        if (!wallpaperInfoPresenter.fileExists(namehash)) {
                            wallpaperInfoPresenter.download(namehash);
                        } else {
                            showToast("壁纸已下载");
                        }
                    }
                }else {
                    // Same check-then-download sequence as the permitted branch above and in
                    // onRequestPermissionsResult.
                    int namehash = newEntityList.get(viewPager.getCurrentItem()).getNameHash();
                    if (!wallpaperInfoPresenter.fileExists(namehash)) {
                        wallpaperInfoPresenter.download(namehash);
                    } else {
                        showToast("壁纸已下载");
                    }
                }
                break;
        }
    }
}
