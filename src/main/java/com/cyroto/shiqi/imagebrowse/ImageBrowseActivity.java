/*
 * Shows a swipeable full-screen gallery of the image strings passed in the launching intent,
 * starting at a given index. A one-based page counter is shown next to the total count. The intent
 * must carry the imgs string list, while position defaults to 0. The page listener keeps the
 * counter in step as the user swipes.
 */
package com.cyroto.shiqi.imagebrowse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.forum.adapter.MyViewPagerAdapter;
import com.cyroto.shiqi.util.StatusBarUtil;
import com.cyroto.shiqi.weight.HackyViewPager;

import java.util.List;

public class ImageBrowseActivity extends AppCompatActivity {

    private HackyViewPager search_viewpager;
    private int position;
    private List<String> imgs;
    private TextView currentNumText;
    private TextView allNumText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        StatusBarUtil.setTranslucentStatus(this,R.color._000000);
        Intent intent = getIntent();
        position = intent.getIntExtra("position",0);
        imgs = intent.getStringArrayListExtra("imgs");
        search_viewpager = (HackyViewPager) findViewById(R.id.imgs_viewpager);
        // Keeps up to two pages on each side of the current one, so neighbouring images stay
        // loaded while swiping.
        search_viewpager.setOffscreenPageLimit(2);
        currentNumText = (TextView) findViewById(R.id.current_page);
        allNumText = (TextView) findViewById(R.id.all_page);
        PagerAdapter pagerAdapter = new MyViewPagerAdapter(this,imgs);
        search_viewpager.setAdapter(pagerAdapter);
        // Moves to the requested image before the listener is attached, which is why the counter
        // for this first page is written by hand below.
        search_viewpager.setCurrentItem(position);
        search_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the zero-based page index to the one-based counter, so page 2 shows 3.
                currentNumText.setText(String.valueOf(position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With position 0 and five images, the labels read 1 and 5.
        currentNumText.setText(String.valueOf(position + 1));
        allNumText.setText(String.valueOf(imgs.size()));

    }
}
