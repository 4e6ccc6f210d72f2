/*
 * Feeds a ViewPager from a ready-made list of SpecialBlessingFragment instances. getItem returns
 * the fragment at each index and the page count is the list size, while FragmentStatePagerAdapter
 * saves and removes pages as they leave view.
 */
package com.cyroto.shiqi.forum.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyroto.shiqi.forum.fragment.SpecialBlessingFragment;

import java.util.List;

public class SpecialBlessingPageAdapter extends FragmentStatePagerAdapter {

	private List<SpecialBlessingFragment> specialBlessingFragments;

	public SpecialBlessingPageAdapter(FragmentManager fm, List<SpecialBlessingFragment> specialBlessingFragments) {
		super(fm);
		this.specialBlessingFragments = specialBlessingFragments;
	}

	@Override
	public Fragment getItem(int position) {
		return specialBlessingFragments.get(position);
	}

	@Override
	public int getCount() {
		return specialBlessingFragments.size();
	}

}
