/*
 * Builds a row of equal-width tab cells from HomeTabInfo items and keeps it in step with a
 * ViewPager. setup fills the pager, through TabPagerAdapter, with each tab's fragment in tab
 * order, so a tab's index is also its page index and its fragment index. Clicks call setSelect,
 * which unchecks and rebinds the old cell, checks and rebinds the new one, moves the pager without
 * animation and reports both fragments to the TabListener.
 */
package com.quatatec.credit.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quatatec.credit.info.HomeTabInfo;
import com.quatatec.credit.viewholder.HomeTabHolder;
import com.vellevex.adapter.TabFragmentList;
import com.vellevex.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: one equal-width HomeTabHolder cell per tab, driving a pager of the tabs'
 * fragments. Selecting another tab switches the page and tells the listener.
 */
public class TabGridView extends LinearLayout {

    public interface TabListener {
        void onTabSelected(Fragment fragment);

        void onTabUnselected(Fragment fragment);
    }

    private final List<HomeTabHolder> holders = new ArrayList<>();
    private TabFragmentList fragments;
    private ViewPager pager;
    private TabListener listener;
    /**
     * Index of the checked tab. setup stores it without a range check, and setSelect later treats
     * it as the previous tab.
     */
    private int current;

    public TabGridView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * May be called again: old cells and holders are removed, and a new fragment list and adapter
     * replace the old ones. current should be a valid tab index, since it is checked in the loop
     * and handed to the pager.
     */
    public void setup(List<HomeTabInfo> tabs, ViewPager pager, FragmentManager fragmentManager, int current) {
        this.pager = pager;
        this.current = current;
        removeAllViews();
        holders.clear();
        fragments = TabFragmentList.create();
        for (int i = 0; i < tabs.size(); i++) {
            HomeTabInfo tab = tabs.get(i);
            fragments.addFragment(tab.fragment);
            HomeTabHolder holder = new HomeTabHolder(tab);
            holder.setCheck(i == current);
            holders.add(holder);
            View cell = holder.createView(getContext(), this);
            // Copied into a final local so each click listener keeps its own tab index.
            final int index = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(index);
                }
            });
            // Width 0 with weight 1 gives each cell an equal share of the bar.
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps every other page alive so switching tabs does not recreate fragments. With 3 tabs
        // the limit is 2; a single tab still gets 1.
        pager.setOffscreenPageLimit(Math.max(1, tabs.size() - 1));
        pager.setAdapter(new TabPagerAdapter(fragmentManager, fragments));
        pager.setCurrentItem(current, false);
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    /**
     * Shows tab index; selecting the current tab again changes nothing.
     */
    public void setSelect(int index) {
        if (index == current || index < 0 || index >= holders.size()) {
            return;
        }
        int previous = current;
        current = index;
        HomeTabHolder oldHolder = holders.get(previous);
        oldHolder.setCheck(false);
        // Rebinding with the holder's own content redraws the cell in its new checked state.
        oldHolder.bindView(oldHolder.content);
        HomeTabHolder newHolder = holders.get(index);
        newHolder.setCheck(true);
        newHolder.bindView(newHolder.content);
        pager.setCurrentItem(index, false);
        if (listener != null) {
            // Unselected is reported before selected, and both after the pager has already moved.
            listener.onTabUnselected(fragments.getFragment(previous));
            listener.onTabSelected(fragments.getFragment(index));
        }
    }
}
