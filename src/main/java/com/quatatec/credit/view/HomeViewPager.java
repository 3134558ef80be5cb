/*
 * A ViewPager subclass that adds no behaviour; both constructors pass straight to ViewPager, so it
 * acts exactly like its parent.
 */
package com.quatatec.credit.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home pager that TabGridView switches.
 */
public class HomeViewPager extends ViewPager {

    public HomeViewPager(Context context) {
        super(context);
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
