/*
 * Shows two WallPaperFragment pages in a ViewPager: "static" first and "expression" second. A
 * RadioGroup and the pager stay in sync both ways. Fragments show or hide the trash icon through
 * the HandleLongClick callbacks. Tapping the icon calls delWallpaper on the fragment for the
 * current page.
 */
package com.cyroto.shiqi.wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.wallpaper.fragment.WallPaperFragment;
import com.cyroto.shiqi.weather.fragment.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class WallpaperManagerActivity extends AppCompatActivity implements WallPaperFragment.HandleLongClick {

    private ViewPager viewPager;
    private ImageView delIcon;
    private WallPaperFragment staticFragment;
    private WallPaperFragment trendFragment;
    private List<Fragment> wallPaperFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_manager);
        initView();
    }
    private void initView(){
        final RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radio_group);
        RadioButton radioButton = (RadioButton)findViewById(R.id.static_wall);
        // Matches page 0, which the pager shows first.
        radioButton.setChecked(true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperManagerActivity.this.finish();
            }
        });

        // Must run before the adapter is built, because the adapter takes the fragment list.
        initFragment();
        viewPager = (ViewPager)findViewById(R.id.wall_viewpager);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), wallPaperFragments);
        viewPager.setAdapter(adapter);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // static_wall selects page 0 and trend_wall page 1, matching the list order in
                // initFragment.
                switch (checkedId){
                    case  R.id.static_wall:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.trend_wall:
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        delIcon = (ImageView)findViewById(R.id.trash);
        // Stays hidden until a fragment calls showDel.
        delIcon.setVisibility(View.GONE);
        delIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 is the static fragment; any other page goes to the expression fragment.
                if (viewPager.getCurrentItem() == 0){
                    if (staticFragment != null) {
                        staticFragment.delWallpaper();
                    }
                }else {
                    if (trendFragment != null) {
                        trendFragment.delWallpaper();
                    }
                }
            }
        });
    }
    /**
     * Creates new fragments on each call, with a "type" argument of "static" or "expression".
     * Their order in the list sets their page index.
     */
    public void initFragment(){
        staticFragment = new WallPaperFragment();
        Bundle staticBle = new Bundle();
        staticBle.putString("type","static");
        staticFragment.setArguments(staticBle);
        trendFragment = new WallPaperFragment();
        Bundle expressionBle = new Bundle();
        expressionBle.putString("type","expression");
        trendFragment.setArguments(expressionBle);
        wallPaperFragments = new ArrayList<>();
        wallPaperFragments.add(staticFragment);
        wallPaperFragments.add(trendFragment);
    }

    @Override
    public void showDel() {
        // Called by a fragment through HandleLongClick; hideDel hides the icon again.
        delIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDel() {
        delIcon.setVisibility(View.GONE);
    }
}
