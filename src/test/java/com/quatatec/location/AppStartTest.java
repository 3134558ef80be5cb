/*
 * Walks the app's launch path. SplashActivity is started as the launcher would start it, and the
 * permission activity it opens is answered with a grant. The ad and its skip countdown must then
 * show, and the splash must finish into MarkerActivity. The map screen's texts are printed and
 * drawn to a PNG so the result can be looked at after the run.
 */
package com.quatatec.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.quatatec.credit.activity.SplashActivity;
import com.quatatec.credit.app.App;
import com.vellevex.base.activityaction.TempActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's way to start the app: App and the launcher activity, the permissions
 * granted as a user answers the system dialog, the splash ad with its countdown, then the map
 * screen, whose texts are printed and whose screenshot is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
    }

    @Test
    public void startsFromLauncherShowsAdThenMap() throws Exception {
        SplashActivity splash = AppDriver.start(SplashActivity.class);
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(App.getInstance());
        assertNotNull(splash.findViewById(R.id.ivAdImg));

        // The splash asks for permissions through a separate TempActivity; next() starts the one
        // it requested.
        TempActivity dialog = AppDriver.next(splash, TempActivity.class);
        AppDriver.answerPermissions(dialog, true);
        final TextView skip = splash.findViewById(R.id.tvSkip);
        assertTrue("ad countdown", AppDriver.waitFor(() -> skip.getVisibility() == View.VISIBLE, 10000));
        // The countdown label must start at 5, formatted through the ad_skip resource.
        assertEquals(splash.getString(R.string.ad_skip, 5), skip.getText().toString());

        // The splash finishes itself when it moves on, so its next started intent is read only
        // after isFinishing turns true.
        assertTrue("map opens", AppDriver.waitFor(splash::isFinishing, 10000));
        MarkerActivity map = AppDriver.next(splash, MarkerActivity.class);
        // A one-second looper run with a never-true condition lets the map screen's asynchronous
        // answers land before its texts are read.
        AppDriver.waitFor(() -> false, 1000);
        String texts = AppDriver.texts(map);
        System.out.println("Screen " + map.getClass().getSimpleName() + ":\n" + texts);
        AppDriver.screenshot(map, "target/screen.png");
        assertTrue(shadowOf(map).getContentView() != null);
    }
}
