/*
 * Supplies a caller-built list of AnswerTrendFragment pages to a ViewPager through
 * FragmentStatePagerAdapter. Each position returns the stored instance, and the list size is the
 * page count.
 */
package com.cyroto.shiqi.forum.answer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyroto.shiqi.forum.answer.fragment.AnswerTrendFragment;

import java.util.List;

/**
 * 问答话题 ViewPager Adapter
 */
public class AnswerTrendPageAdapter extends FragmentStatePagerAdapter {

    private List<AnswerTrendFragment> answerTrendFragments;

    public AnswerTrendPageAdapter(FragmentManager fm, List<AnswerTrendFragment> answerTrendFragments) {
        super(fm);
        this.answerTrendFragments = answerTrendFragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the existing list element rather than a new fragment, so the same object is
        // reused whenever a page is rebuilt.
        return answerTrendFragments.get(position);
    }

    @Override
    public int getCount() {
        return answerTrendFragments.size();
    }

}
