/*
 * Checks the third tab of the main screen, which shows the account, entries to other screens and a
 * logout button. One test logs in through OrderListActivityTest.logIn, opens the main screen
 * through its route, switches to tab index 2 and reads views from that tab's fragment. The other
 * test opens the main screen without logging in. setUp prepares the device before each test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quatatec.credit.activity.AboutActivity;
import com.quatatec.credit.activity.FeedBackActivity;
import com.quatatec.credit.activity.MainActivity;
import com.quatatec.credit.activity.OrderListActivity;
import com.quatatec.credit.activity.OrderListActivityTest;
import com.quatatec.credit.app.App;
import com.quatatec.location.AppDriver;
import com.quatatec.location.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
    }

    @Test
    public void mineTabShowsMaskedAccountEntriesAndLogoutSelectsHome() {
        OrderListActivityTest.logIn("13812345678");
        MainActivity main = OrderListFragmentTest.openMain();
        // Clicking the third cell of the tab grid must move the pager to page 2, whose fragment
        // view is read next.
        main.tabGridView.getChildAt(2).performClick();
        assertEquals(2, main.viewPager.getCurrentItem());
        View mine = main.tabs.get(2).fragment.getView();
        // An 11-digit number shows its first three and last two digits with six stars between
        // them.
        assertEquals("138******78", ((android.widget.TextView) mine.findViewById(R.id.tvAccount)).getText().toString());

        assertOpens(main, mine.findViewById(R.id.tvOrder), OrderListActivity.class);
        assertOpens(main, mine.findViewById(R.id.tivFeedback), FeedBackActivity.class);
        assertOpens(main, mine.findViewById(R.id.tivAbout), AboutActivity.class);

        // Logout clears the logged-in state but keeps the stored phone number, and sends the pager
        // back to page 0.
        mine.findViewById(R.id.btnLogout).performClick();
        assertFalse(App.isLoggedIn());
        assertEquals("13812345678", App.getDataStore().getPhonePref().get());
        assertEquals(0, main.viewPager.getCurrentItem());
    }

    @Test
    public void loggedOutShowsNotLoggedIn() {
        MainActivity main = OrderListFragmentTest.openMain();
        View mine = main.tabs.get(2).fragment.getView();
        // With no login the account line shows the not-logged-in text instead of a masked number.
        assertEquals("未登录", ((android.widget.TextView) mine.findViewById(R.id.tvAccount)).getText().toString());
    }

    private static void assertOpens(MainActivity main, View entry, Class<?> screen) {
        entry.performClick();
        // Starts are read oldest first, so the three assertOpens calls must run in the same order
        // as their clicks.
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
