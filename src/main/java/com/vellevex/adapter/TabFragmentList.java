/*
 * Builds the ordered list of pages and optional tab titles for TabPagerAdapter. Callers chain the
 * add and set methods after create() or the constructor. Titles and fragments live in separate
 * lists and are matched by index, so a caller that wants titles must supply one per fragment.
 * addHolders turns each BaseViewHolder into its own fragment and passes the holder along as a
 * fragment argument.
 */
package com.vellevex.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabFragmentList {

    /**
     * Argument key under which addHolders stores each holder as a Serializable in the fragment's
     * Bundle.
     */
    public static final String DATA_KEY = "data";

    private List<String> titles;
    private List<Fragment> fragments;

    public static TabFragmentList create() {
        return new TabFragmentList();
    }

    public TabFragmentList() {
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    public int getCount() {
        return fragments.size();
    }

    /**
     * An empty title list means the tabs have no custom titles; one or more titles means titles
     * are looked up by position.
     */
    public boolean hasTitles() {
        return titles.size() != 0;
    }

    public CharSequence getTitle(int position) {
        return titles.get(position);
    }

    public TabFragmentList addFragment(Fragment fragment, String title) {
        titles.add(title);
        addFragment(fragment);
        return this;
    }

    public TabFragmentList addFragment(Fragment fragment) {
        fragments.add(fragment);
        return this;
    }

    /**
     * Adds no titles, so with holders a caller must call setTitles or setTitleArray to get titles.
     */
    public TabFragmentList addHolders(List<BaseViewHolder> holders) {
        for (BaseViewHolder holder : holders) {
            Fragment fragment = holder.getFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(DATA_KEY, holder);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        return this;
    }

    public TabFragmentList setTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so a later
     * addFragment(fragment, title) throws UnsupportedOperationException.
     */
    public TabFragmentList setTitleArray(String[] titles) {
        this.titles = Arrays.asList(titles);
        return this;
    }
}
