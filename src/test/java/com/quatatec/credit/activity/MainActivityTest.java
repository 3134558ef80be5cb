/*
 * Opens MainActivity the way a tab route does and checks its tab strip, the update dialog that
 * follows, and the rule that a second back press exits. openMainRoute asserts each hop: UrlRouter
 * starts an intent with UrlRouter.ACTION and the main route data, and the manifest resolves that
 * intent to MainActivity. Only then does AppDriver start it. The update test follows the dialog
 * into a download that posts one notification, writes the APK under the app dir, and fires an
 * install intent.
 */
package com.quatatec.credit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.quatatec.location.AppDriver;
import com.quatatec.location.R;
import com.vellevex.base.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.util.UrlRouter;
import stubs.backend.CreditBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
    }

    /**
     * Opens the home tab route as the app does (TabPopInterceptor turns tabTo into the
     * approute://approute.example/main intent) and starts the activity the manifest resolves it to.
     */
    private MainActivity openMainRoute() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(UrlRouter.getInstance().openUrl(app, "approute://approute.example/tab?tabTo=home"));
        // getNextStartedActivity takes the intent the router just started, so it is checked
        // without being run.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UrlRouter.ACTION, intent.getAction());
        assertEquals("approute://approute.example/main", intent.getDataString());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("manifest resolves the route", resolved);
        assertEquals(MainActivity.class.getName(), resolved.activityInfo.name);
        // Setting the resolved component makes the intent explicit for MainActivity before
        // starting it.
        intent.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        return AppDriver.start(MainActivity.class, intent);
    }

    /**
     * Waits up to 5 s for any dialog, then requires the latest one to be a showing AlertDialog;
     * any other dialog shown later fails this check.
     */
    private AlertDialog updateDialog() {
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void routeOpensTabsAndUpdateDownloadsCheckedApk() {
        MainActivity main = openMainRoute();
        // Tapping the tab at index i selects pager page i, including the tap back to 0.
        assertEquals(3, main.tabGridView.getChildCount());
        String tabs = AppDriver.texts(main.tabGridView);
        assertTrue(tabs, tabs.contains("首页") && tabs.contains("订单") && tabs.contains("我的"));
        assertEquals(0, main.viewPager.getCurrentItem());
        main.tabGridView.getChildAt(1).performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        main.tabGridView.getChildAt(2).performClick();
        assertEquals(2, main.viewPager.getCurrentItem());
        main.tabGridView.getChildAt(0).performClick();
        assertEquals(0, main.viewPager.getCurrentItem());

        AlertDialog dialog = updateDialog();
        assertTrue(AppDriver.texts(main).contains("发现新版本 1.1.9"));
        // The positive button starts the download, shown by the start toast and a single
        // notification.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.app_start_download), ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(main.getString(R.string.app_verison_update),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

        // A one-slot array lets the lambda store the intent it finds, since a lambda cannot assign
        // a local variable.
        final Intent[] install = new Intent[1];
        assertTrue("install intent", AppDriver.waitFor(() -> {
            install[0] = shadowOf(main).getNextStartedActivity();
            return install[0] != null;
        }, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(FileUtil.getAppDir(main), "apk_dir/credit_1.1.9.apk");
        // Matching MD5 shows the file on disk is exactly what the backend served.
        assertEquals(CreditBackend.apkMd5(), FileUtil.getFileMd5(apk));
        assertTrue(install[0].getData().toString().endsWith("credit_1.1.9.apk"));
    }

    @Test
    public void secondBackPressExits() {
        MainActivity main = openMainRoute();
        // The first press only shows the toast; the second finishes.
        main.onBackPressed();
        assertEquals("再按一次退出定位助手", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
