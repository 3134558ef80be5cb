/*
 * Tests MemoryCache, a size-bounded store that evicts its least recently used entry, and its
 * handling of raw entries stored under "pre" plus the key. On a read, such a raw string is
 * decrypted when the request asks for it, parsed with Gson into the request's type, and moved to
 * the plain key. A raw entry that does not parse is left in place, and the read returns null.
 * CIPHER connects CryptoUtil to the CacheConverter interface.
 */
package app.cache.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.util.CryptoUtil;

@RunWith(RobolectricTestRunner.class)
public class MemoryCacheTest {
    private static final CacheConverter CIPHER = new CacheConverter() {
        @Override
        public String encrypt(String data) {
            return CryptoUtil.encrypt(data);
        }

        @Override
        public String decrypt(String encryptData) {
            return CryptoUtil.decrypt(encryptData);
        }
    };

    private static CacheRequest request(String key, Class<?> type, boolean encrypt) {
        CacheRequest request = new CacheRequest(key);
        request.setType(type);
        request.setEncrypt(encrypt);
        return request;
    }

    @Test
    public void evictsTheLeastRecentBeyondMaxSize() {
        // The maximum size is 2. Reading "a" makes it more recent than "b", so putting "c" evicts
        // "b".
        MemoryCache cache = new MemoryCache(2, new Gson(), CIPHER);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.get("a", request("a", Integer.class, false));
        cache.put("c", 3);
        assertNull(cache.get("b", request("b", Integer.class, false)));
        assertEquals(1, (int) cache.get("a", request("a", Integer.class, false)));
        // Neither an empty key nor a null value is stored, so the size stays at 2.
        cache.put("", 4);
        cache.put("d", null);
        assertEquals(2, cache.cache.size());
    }

    @Test
    public void serializedPreEntryIsDecryptedParsedAndMoved() {
        MemoryCache cache = new MemoryCache(20, new Gson(), CIPHER);
        // Stores the encrypted text "12" under the prefixed key, as a serialized entry.
        cache.cache.put("pren", CryptoUtil.encrypt("12"));
        assertEquals(12, (int) cache.get("n", request("n", Integer.class, true)));
        assertNull(cache.cache.get("pren"));
        assertEquals(12, cache.cache.get("n"));
        // This entry is not encrypted and not valid JSON. Parsing fails, the read returns null,
        // and the raw entry stays under its prefixed key.
        cache.cache.put("prem", "{not json");
        assertNull(cache.get("m", request("m", Integer.class, false)));
        assertEquals("{not json", cache.cache.get("prem"));
        // An encrypted entry that does not parse is reported without its decrypted text.
        List<String> reported = new ArrayList<>();
        com.vellevex.base.util.Logger.setExceptionHandler(t -> reported.add(t + " " + t.getCause()));
        // The text decrypts, but "secret" is not an Integer. The failure is reported once, and the
        // report must not quote the decrypted text.
        cache.cache.put("prek", CryptoUtil.encrypt("secret"));
        assertNull(cache.get("k", request("k", Integer.class, true)));
        assertEquals(1, reported.size());
        assertFalse(reported.get(0), reported.get(0).contains("secret"));
    }
}
