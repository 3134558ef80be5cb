/*
 * A FragmentStatePagerAdapter that reads its pages, page count and titles from a TabFragmentList
 * given at construction.
 */
package com.vellevex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    protected TabFragmentList config;

    public TabPagerAdapter(FragmentManager fm, TabFragmentList config) {
        super(fm);
        this.config = config;
    }

    @Override
    public Fragment getItem(int position) {
        return config.getFragment(position);
    }

    @Override
    public int getCount() {
        return config.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With any titles set, each page needs one or the list lookup throws
        // IndexOutOfBoundsException; with none the superclass default is used.
        return config.hasTitles() ? config.getTitle(position) : super.getPageTitle(position);
    }

}
