package com.cyroto.shiqi.forum.answer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyroto.shiqi.forum.answer.entity.AnswerCategories;
import com.cyroto.shiqi.forum.answer.fragment.AnswerDetailsFragment;

import java.util.List;

/**
 * One AnswerDetailsFragment page per answer category; the tab shows the category name. The list
 * is the model's, filled in place when the categories arrive.
 */
public class AnswerFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<AnswerCategories> titles;

    public AnswerFragmentPagerAdapter(FragmentManager fm, List<AnswerCategories> titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return AnswerDetailsFragment.newInstance(titles.get(position), position);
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
