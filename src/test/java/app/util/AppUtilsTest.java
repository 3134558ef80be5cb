/*
 * Checks AppUtils' network classification, install intent and URL test against Robolectric's
 * shadow services. typeWith builds a disconnected Wi-Fi info and a connected mobile info with a
 * given subtype and subtype name. It registers both with the shadow ConnectivityManager, marks one
 * as active and returns what getNetworkType reports. The network test steps through Wi-Fi, several
 * mobile subtypes and no active network. The install test writes an empty file in the disk cache
 * dir and inspects the intent built for it.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.vellevex.base.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private static int typeWith(int type, int subtype, String subtypeName) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED);
        // The subtype name is written by reflection into the mSubtypeName field; it decides the
        // result when the subtype number is not one the method recognizes.
        org.robolectric.util.ReflectionHelpers.setField(mobile, "mSubtypeName", subtypeName);
        // For a Wi-Fi run a fresh connected Wi-Fi info becomes active and also fills the Wi-Fi
        // slot in place of the disconnected one; otherwise the mobile info is active.
        NetworkInfo active = type == ConnectivityManager.TYPE_WIFI
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
                : mobile;
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? active : wifi);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(manager).setActiveNetworkInfo(active);
        return AppUtils.getNetworkType(context);
    }

    @Test
    public void networkTypeFromWifiAndMobileSubtype() {
        assertEquals(AppUtils.NETWORK_WIFI, typeWith(ConnectivityManager.TYPE_WIFI, 0, ""));
        assertEquals(AppUtils.NETWORK_2G, typeWith(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, ""));
        assertEquals(AppUtils.NETWORK_3G, typeWith(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, ""));
        assertEquals(AppUtils.NETWORK_4G, typeWith(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, ""));
        // Subtype 99 matches no TelephonyManager network type, so the name decides: wcdma gives
        // 3G, while NR falls to the other-mobile value.
        assertEquals(AppUtils.NETWORK_3G, typeWith(ConnectivityManager.TYPE_MOBILE, 99, "wcdma"));
        assertEquals(AppUtils.NETWORK_MOBILE_OTHER, typeWith(ConnectivityManager.TYPE_MOBILE, 99, "NR"));
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the type is NONE, and isNetworkConnected, which takes no context,
        // reports false as well.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(AppUtils.NETWORK_NONE, AppUtils.getNetworkType(RuntimeEnvironment.getApplication()));
        assertFalse(AppUtils.isNetworkConnected());
    }

    @Test
    public void installIntentSharesTheApkThroughTheFileProvider() throws Exception {
        // The class has no @Before, so this test runs AppDriver's device setup itself before
        // touching the disk cache dir.
        com.quatatec.location.AppDriver.setUpDevice();
        File apk = new File(FileUtil.getDiskCacheDir(RuntimeEnvironment.getApplication()), "app.apk");
        apk.createNewFile();
        Intent install = AppUtils.getInstallIntent(apk);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The data is a content URI under the app's file provider authority, and the
        // read-permission flag lets the receiving app open it.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.quatatec.location.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void onlyHttpAndHttpsUrlsCount() {
        assertTrue(AppUtils.isHttpUrl("https://a"));
        assertTrue(AppUtils.isHttpUrl("http://a"));
        assertFalse(AppUtils.isHttpUrl("approute://main"));
        // A null URL counts as not HTTP rather than throwing.
        assertFalse(AppUtils.isHttpUrl(null));
    }
}
