/*
 * Starts MainActivity and drives its TabGridView. Clicking a tab moves the view pager to that
 * index and tells the listener which fragment was left and which was chosen. The selected tab's
 * name view is disabled, which is how the test reads the selection. A repeated click, an
 * out-of-range index and a selection made through MainActivity show that only real changes reach
 * the listener.
 */
package com.quatatec.credit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.quatatec.credit.activity.MainActivity;
import com.quatatec.location.AppDriver;
import com.quatatec.location.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The main screen's tab bar switches the home pager and tells its listener. */
@RunWith(RobolectricTestRunner.class)
public class TabGridViewTest {

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
    }

    @Test
    public void tappingTabSwitchesPagerAndTellsListener() {
        MainActivity main = AppDriver.start(MainActivity.class);
        TabGridView bar = main.tabGridView;
        assertEquals(3, bar.getChildCount());
        assertEquals("首页", name(bar, 0).getText().toString());
        // isEnabled == false marks the selected tab; the first tab starts selected.
        assertFalse(name(bar, 0).isEnabled());
        final List<String> calls = new ArrayList<>();
        bar.setListener(new TabGridView.TabListener() {
            @Override
            public void onTabSelected(Fragment fragment) {
                calls.add("+" + fragment.getClass().getSimpleName());
            }

            @Override
            public void onTabUnselected(Fragment fragment) {
                calls.add("-" + fragment.getClass().getSimpleName());
            }
        });

        bar.getChildAt(2).performClick();
        assertEquals(2, main.viewPager.getCurrentItem());
        // The pager's adapter must return the very fragment instance that the tab holds.
        assertSame(main.tabs.get(2).fragment, ((com.vellevex.adapter.TabPagerAdapter) main.viewPager.getAdapter()).getItem(2));
        assertTrue(name(bar, 0).isEnabled());
        assertFalse(name(bar, 2).isEnabled());
        // Clicking the already selected tab, then setSelect(7) past the three tabs, adds nothing
        // to the log, as the final list shows.
        bar.getChildAt(2).performClick();
        bar.setSelect(7);
        // Selecting through the activity fires the listener too, giving the last two log entries:
        // MyFragment left, OrderListFragment chosen.
        main.selectTab(1);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("[-HomeFragment, +MyFragment, -MyFragment, +OrderListFragment]", calls.toString());
    }

    /**
     * The tab's label is its tvName child.
     */
    private static TextView name(TabGridView bar, int index) {
        return bar.getChildAt(index).findViewById(R.id.tvName);
    }
}
