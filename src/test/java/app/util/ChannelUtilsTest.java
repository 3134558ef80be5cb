/*
 * Checks that getChannelName returns a fallback name while the app has no CHANNEL meta-data, and
 * returns the meta-data value once it is set. packageWith wraps the changed ApplicationInfo in a
 * PackageInfo, so the shadow package manager can reinstall the package with the new meta-data
 * before the second read.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {

    @Test
    public void channelMetaDataElseTheFallback() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertEquals("andfixtest", ChannelUtils.getChannelName(app));
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        // A fresh Bundle replaces any meta-data the info had, leaving CHANNEL as its only key.
        info.metaData = new Bundle();
        info.metaData.putString("CHANNEL", "huawei");
        shadowOf(app.getPackageManager()).installPackage(packageWith(info));
        assertEquals("huawei", ChannelUtils.getChannelName(app));
    }

    private static android.content.pm.PackageInfo packageWith(ApplicationInfo info) {
        android.content.pm.PackageInfo packageInfo = new android.content.pm.PackageInfo();
        packageInfo.packageName = info.packageName;
        packageInfo.applicationInfo = info;
        return packageInfo;
    }
}
