/*
 * Drives the home tab of the main screen under Robolectric. Each test starts the main screen only
 * after the banner view has become visible, then clicks home entries and checks which screen each
 * click started. openedUrl clicks a view, takes the next started intent, requires it to target the
 * web-view screen and returns its url extra, so tests compare whole URLs built from the
 * credit.base.url system property. The credit entry is checked twice, before and after a user id
 * is stored.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quatatec.credit.activity.BaseWebViewActivity;
import com.quatatec.credit.activity.CreditDetectActivity;
import com.quatatec.credit.activity.LoginActivity;
import com.quatatec.credit.activity.MainActivity;
import com.quatatec.credit.app.App;
import com.quatatec.location.AppDriver;
import com.quatatec.location.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.CreditBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
        main = AppDriver.start(MainActivity.class);
        final View banner = main.findViewById(R.id.ivBanner);
        // Polling up to 5000 ms for the banner to show makes the tests click only after the home
        // info has loaded.
        assertTrue("home info loaded", AppDriver.waitFor(banner::isShown, 5000));
    }

    private String openedUrl(int id) {
        main.findViewById(id).performClick();
        // getNextStartedActivity hands out recorded starts oldest first, so each openedUrl call
        // consumes exactly its own click's intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(BaseWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void bannerAndEntriesOpenHomeInfoPages() {
        // An unset property makes base null and every expected URL begin with "null", so these
        // assertions depend on the build setting it.
        String base = System.getProperty("credit.base.url");
        assertEquals(base + "pages/banner.html", openedUrl(R.id.ivBanner));
        assertEquals(base + "pages/loan.html", openedUrl(R.id.tvLoanEntrance));
        assertEquals(base + "pages/card.html", openedUrl(R.id.tvCardEntrance));
        assertEquals(base + "pages/more.html", openedUrl(R.id.tvMoreEntrance));
    }

    @Test
    public void creditEntryOpensLoginWhenLoggedOutElseCreditCheck() {
        main.findViewById(R.id.tvCreditEntrance).performClick();
        AppDriver.next(main, LoginActivity.class);

        // Writing the user id pref straight into the data store switches the credit click from the
        // login screen to the credit check without going through login.
        App.getDataStore().getUserIdPref().set(CreditBackend.userIdFor("13800138000"));
        main.findViewById(R.id.ivCredit).performClick();
        AppDriver.next(main, CreditDetectActivity.class);
    }
}
