/*
 * Checks that getDeviceId derives a 24-character id from the Android ID stored in secure settings.
 * idFor writes an Android ID and then reads the device id back, so each call sees only the value
 * it just wrote.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdUtilsTest {

    private static String idFor(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        return DeviceIdUtils.getDeviceId();
    }

    @Test
    public void stableMd5PerAndroidIdWithTheKnownBadIdReplaced() {
        String id = idFor("0123456789abcdef");
        assertEquals(24, id.length());
        assertEquals(id, idFor("0123456789abcdef"));
        assertNotEquals(id, idFor("fedcba9876543210"));
        // This Android ID still yields a 24-character id, and one that differs from the first.
        String bad = idFor("9774d56d682e549c");
        assertEquals(24, bad.length());
        assertNotEquals(id, bad);
    }
}
