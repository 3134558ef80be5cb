/*
 * Exercises the splash screen's permission flow and its ad. Permission requests run through a
 * TempActivity that AppDriver answers. After a denial, a dialog's buttons either request again,
 * open the app details settings or finish the splash. Once the permissions are granted, the ad
 * shows a skip label that counts down before the map opens. denyAll, click and showAd each drive
 * one stage and then wait. startedScreens drains the application's queue of started intents, so
 * tests call it to discard earlier starts before checking new ones.
 */
package com.quatatec.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.quatatec.credit.activity.BaseWebViewActivity;

import com.quatatec.credit.activity.SplashActivity;
import com.vellevex.base.activityaction.TempActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The start with denied permissions (the granted path is AppStartTest): the rationale dialog asks again,
 * else the settings dialog leads to the app's settings page. Granted: the shown ad runs its whole
 * countdown as the clock runs, and a tap on it opens the map and the ad's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
    }

    /**
     * Takes the TempActivity that the splash started to ask for permissions and denies everything
     * in it. It then returns the latest dialog after checking that it shows the opening text,
     * which the rationale and settings dialogs share.
     */
    private static Dialog denyAll(SplashActivity splash) {
        TempActivity asking = AppDriver.next(splash, TempActivity.class);
        AppDriver.answerPermissions(asking, false);
        AppDriver.waitFor(() -> false, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("应用需要您授予相关权限"));
        return dialog;
    }

    /** The app's activities started since the last call (the system permission dialogs left out). */
    private static java.util.List<String> startedScreens() {
        java.util.List<String> started = new java.util.ArrayList<>();
        // getNextStartedActivity removes each intent as it is read, and the loop stops at null, so
        // the queue is empty afterwards. Intents without an explicit component are skipped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                started.add(i.getComponent().getClassName());
            }
        }
        return started;
    }

    private static void click(Dialog dialog, int which) {
        // getButton exists on both AlertDialog classes but not on Dialog, so the cast follows the
        // dialog's actual type.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        AppDriver.waitFor(() -> false, 0);
    }

    @Test
    public void deniedWithRationaleAsksAgainOrCloses() {
        // With the rationale flag set for fine location, the denial leads to the dialog that asks
        // again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        SplashActivity splash = AppDriver.start(SplashActivity.class);
        // Granting storage before the denial is answered leaves only the two location permissions
        // denied, and the second request must list exactly those.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(denyAll(splash), DialogInterface.BUTTON_POSITIVE);

        // Only the still denied permissions are asked again; granting them goes on to the map.
        TempActivity again = AppDriver.next(splash, TempActivity.class);
        String[] asked = shadowOf(again).getLastRequestedPermission().requestedPermissions;
        // Sorting makes the check independent of request order: COARSE sorts before FINE.
        Arrays.sort(asked);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(asked));
        AppDriver.answerPermissions(again, true);
        // Lets 3000 ms of the clock pass before the map is expected.
        AppDriver.pass(3000);
        MarkerActivity map = AppDriver.next(splash, MarkerActivity.class);
        // The map's update check answers from another thread: its prompt is awaited here, so that
        // it can't come up over the next start's dialog.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(map).contains("发现新版本"), 10000));
        // Drains the starts made so far, so the later check sees only the second splash's starts.
        startedScreens();

        // Clears the recorded dialogs, so denyAll cannot pick up the first run's dialog.
        ShadowDialog.reset();
        // Location is denied again while the rationale flag is still set. The rationale dialog
        // therefore returns, and its negative button finishes the splash without opening the map.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        splash = AppDriver.start(SplashActivity.class);
        click(denyAll(splash), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertFalse(startedScreens().contains(MarkerActivity.class.getName()));
    }

    @Test
    public void deniedForGoodShowsSettingsDialog() {
        // No rationale flag is set here, so the denial brings up the dialog pointing to the
        // settings page.
        SplashActivity splash = AppDriver.start(SplashActivity.class);
        Dialog dialog = denyAll(splash);
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("设置->应用->"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        // The positive button opens the app details settings for this package, given as a package:
        // URI, and leaves the splash running.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());
        assertFalse(splash.isFinishing());

        ShadowDialog.reset();
        splash = AppDriver.start(SplashActivity.class);
        click(denyAll(splash), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    /** Grants the permissions and waits, with the clock held, until the ad and its countdown show. */
    private static TextView showAd(SplashActivity splash) {
        // Grants everything in the TempActivity the splash started, then waits up to 10 s for
        // tvSkip to become visible.
        AppDriver.answerPermissions(AppDriver.next(splash, TempActivity.class), true);
        TextView skip = splash.findViewById(R.id.tvSkip);
        assertTrue("ad shows", AppDriver.waitFor(() -> skip.getVisibility() == View.VISIBLE, 10000));
        return skip;
    }

    @Test
    public void shownAdRunsItsWholeCountdownAsTheClockRuns() throws InterruptedException {
        SplashActivity splash = AppDriver.start(SplashActivity.class);
        TextView skip = showAd(splash);
        Set<String> shown = new HashSet<>();
        // The loop is bounded by 15 s of real time. Each turn sleeps 100 ms and lets 100 ms of the
        // clock pass, collecting every label shown until the splash finishes.
        long end = System.currentTimeMillis() + 15000;
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            AppDriver.pass(100);
            shown.add(skip.getText().toString());
        }
        // The one-second label must appear, so the countdown reached its last step rather than
        // being cut short.
        assertTrue(shown.toString(), shown.contains(splash.getString(R.string.ad_skip, 1)));
        // The only screen started is the map.
        assertEquals(Arrays.asList(MarkerActivity.class.getName()), startedScreens());
    }

    @Test
    public void tapOnShownAdOpensMapAndTheAdPage() {
        SplashActivity splash = AppDriver.start(SplashActivity.class);
        showAd(splash);
        // Discards the starts made before the tap.
        startedScreens();
        splash.findViewById(R.id.ivAdImg).performClick();
        assertTrue(splash.isFinishing());
        // The most recent start comes first: the map opens, then the ad's page over it.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Arrays.asList(MarkerActivity.class.getName()), startedScreens());
        // The url extra must end with the ad page's path.
        assertTrue(page.getStringExtra("url").endsWith("/pages/ad.html"));
    }
}
