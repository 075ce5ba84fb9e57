package com.dratetro.playben10gamesandvideos;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Hands the ViewPager in Videos its pages, one fragment for each tab, in the tabs' order.
 */
public class PageAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments;

    public PageAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        super( fragmentManager );
        // Held, not copied; its order must be the tabs' order, since tabs and pager follow each
        // other by index.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to size - 1; one outside that range throws.
        return fragments.get( position );
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
