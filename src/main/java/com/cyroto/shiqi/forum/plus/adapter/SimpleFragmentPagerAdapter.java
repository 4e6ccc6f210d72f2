package com.cyroto.shiqi.forum.plus.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;
import com.cyroto.shiqi.forum.plus.fragment.ForumPlusFragment;

import java.util.List;

/**
 * The blessing tab's pages: one ForumPlusFragment a category. It keeps the caller's list, which
 * the model refills in place before notifying.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<BlessingCategories> titles;

    public SimpleFragmentPagerAdapter(FragmentManager fm, Context context, List<BlessingCategories> titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return ForumPlusFragment.newInstance(titles.get(position));
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position).getName();
    }
}
