/*
 * Tests PreferenceCache, which keeps values in the default SharedPreferences. Strings are stored
 * encrypted when the request asks for it. Numbers are stored natively, so the int reads back
 * through getInt even with encrypt set. Other objects are written as JSON and rebuilt into the
 * requested class. A missing key, a value that does not parse, or a cleared store all give the
 * request's default value.
 */
package app.cache.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import com.quatatec.credit.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.util.CryptoUtil;

@RunWith(RobolectricTestRunner.class)
public class PreferenceCacheTest {

    /**
     * A plain two-field type used to check that objects round-trip through JSON.
     */
    static class Point {
        int x;
        int y;
    }

    private final PreferenceCache cache = new PreferenceCache(App.getInstance(), new CacheConverter() {
        @Override
        public String encrypt(String data) {
            return CryptoUtil.encrypt(data);
        }

        @Override
        public String decrypt(String encryptData) {
            return CryptoUtil.decrypt(encryptData);
        }
    });

    /**
     * Every request uses the key "k". The preference name comes from the key passed to put and
     * get, so the request only contributes the encrypt flag and the default.
     */
    private static CacheRequest request(boolean encrypt, Object defaultValue) {
        CacheRequest request = new CacheRequest("k");
        request.setEncrypt(encrypt);
        request.setDefaultValue(defaultValue);
        return request;
    }

    @Test
    public void stringsEncryptedNumbersNativeObjectsAsJson() {
        cache.put("s", "a b", request(true, null));
        // Reading the raw preference shows that the stored string differs from the plain text.
        assertNotEquals("a b", PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("s", null));
        assertEquals("a b", cache.get("s", String.class, request(true, null)));
        cache.put("i", 3, request(true, 0));
        // Even with encrypt set, the int is stored as an int preference and is readable with
        // getInt.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getInt("i", 0));
        assertEquals(Integer.valueOf(3), cache.get("i", Integer.class, request(true, 0)));
        Point point = new Point();
        point.x = 4;
        point.y = 5;
        cache.put("p", point, request(true, null));
        // The default Point would only be returned if reading failed; here the stored JSON yields
        // 4 and 5.
        Point read = cache.get("p", Point.class, request(true, new Point()));
        assertEquals(4, read.x);
        assertEquals(5, read.y);
    }

    @Test
    public void missingOrUnreadableKeysGiveTheDefault() {
        // A missing key gives the request's default: null here, and "plain" on the next line.
        assertNull(cache.get("none", String.class, request(true, null)));
        assertEquals("plain", cache.get("none", String.class, request(true, "plain")));
        assertEquals(Boolean.TRUE, cache.get("none", Boolean.class, request(false, true)));
        cache.put("p", "not json", request(false, null));
        Point fallback = new Point();
        // "not json" cannot become a Point, so the fallback instance itself comes back. Point has
        // no equals, so assertEquals compares identity.
        assertEquals(fallback, cache.get("p", Point.class, request(false, fallback)));
        cache.remove("p");
        // An encrypted value that does not parse is reported without its decrypted text.
        List<String> reported = new ArrayList<>();
        com.vellevex.base.util.Logger.setExceptionHandler(t -> reported.add(t + " " + t.getCause()));
        // The string is stored encrypted. Reading it as a Point decrypts it, fails to parse,
        // reports once without the text, and returns the fallback.
        cache.put("q", "secret", request(true, null));
        assertEquals(fallback, cache.get("q", Point.class, request(true, fallback)));
        assertEquals(1, reported.size());
        assertFalse(reported.get(0), reported.get(0).contains("secret"));
        cache.put("l", 9L, request(false, 0L));
        // clear drops every preference, so the long falls back to its default of 1.
        cache.clear();
        assertEquals(Long.valueOf(1), cache.get("l", Long.class, request(false, 1L)));
    }
}
