/*
 * Serves a fixed set of fragment pages with matching titles from two parallel lists that the
 * caller owns. Both lists must be the same length and in the same order.
 */
package com.ul.truckman.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager with a tab title each; titles.get(i) is the title of fragments.get(i), and
 * TabLayout.setupWithViewPager takes the tab texts from getPageTitle.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public SimpleFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        // FragmentPagerAdapter keeps created fragments in this manager and asks getItem only for
        // positions it has not created.
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the fragment list; the title list must be at least as long.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException if titles is shorter than fragments.
        return titles.get(position);
    }
}
