/*
 * Supplies one WindowsWallPaperFragment for each WallpaperCategories entry to a ViewPager, using
 * each entry's name as its tab title. The page count follows the list held here.
 */
package com.cyroto.shiqi.wallpaper.wallpaper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyroto.shiqi.wallpaper.wallpaper.entity.WallpaperCategories;
import com.cyroto.shiqi.wallpaper.wallpaper.fragment.WindowsWallPaperFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * wallpaper放置fragment的viewpager adapter
 */
public class WallpaperFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<WallpaperCategories> titles = new ArrayList<>();
    private int categoryId; //根据categoryId的不同生成不同的fragment

    public WallpaperFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setDatas(List<WallpaperCategories> titles){
        // A null list is ignored and the current pages stay. Otherwise the entries are copied into
        // the held list, so later changes to the caller's list do not alter the pages.
        if(titles != null){
            this.titles.clear();
            this.titles.addAll(titles);
            this.notifyDataSetChanged();
        }
    }

    public void setCategoryId(int categoryId){
        this.categoryId = categoryId;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // a change of categoryId reaches only pages created afterwards.
        return WindowsWallPaperFragment.newInstance(titles.get(position),categoryId);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    public CharSequence getPageTitle(int position) {
        return titles.get(position).getName();
    }
}
