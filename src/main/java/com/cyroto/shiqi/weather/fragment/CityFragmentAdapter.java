package com.cyroto.shiqi.weather.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pager adapter of the saved cities, one CityFragment a city.
 */
public class CityFragmentAdapter extends FragmentAdapter {

    public CityFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, fragments);
    }
}
