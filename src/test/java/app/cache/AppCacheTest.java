/*
 * Exercises the app-level cache reached through App.getAppCache(). Values written to the file
 * cache are stored encrypted on disk and come back decrypted. A read also fills an in-memory entry
 * that outlasts removal of the file. Before each test, CacheRegistry is re-initialised with its
 * own config and the file cache is emptied, so writes from earlier tests do not leak in.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.quatatec.credit.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.cache.core.CacheRegistry;
import app.cache.core.CacheRequest;

@RunWith(RobolectricTestRunner.class)
public class AppCacheTest {

    @Before
    public void clear() {
        CacheRegistry.init(CacheRegistry.getConfig());
        CacheRegistry.getFileCache().clear();
    }

    /**
     * Writes straight to the file cache under the request's key, so the request's own settings,
     * such as encryption, decide how the value is stored.
     */
    private static void save(CacheRequest request, Object value) {
        CacheRegistry.getFileCache().put(request.getKey(), value, request);
    }

    @Test
    public void valueSavedThroughTheFileCacheIsReadBackDecrypted() throws Exception {
        save(App.getAppCache().getAccount(), "138 0013 8000");
        File file = new File(CacheRegistry.getConfig().getDiskCachePath(), "account");
        // The file named after the key must not contain the plain digits, which shows encryption
        // was applied on write.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("138"));
        assertEquals("138 0013 8000", App.getAppCache().getAccount().getValue());

        // An encrypted file that does not parse reads as null and is reported without its text.
        List<String> reported = new ArrayList<>();
        // Records each reported throwable together with its cause, so the test can check that the
        // decrypted text never appears in a report.
        com.vellevex.base.util.Logger.setExceptionHandler(t -> reported.add(t + " " + t.getCause()));
        CacheRequest<Integer> number = new CacheRequest<>("number");
        number.setEncrypt(true);
        save(number, "secret");
        // The stored text cannot parse as an Integer, so the read gives null and produces exactly
        // one report.
        assertNull(CacheRegistry.getFileCache().get("number", Integer.class, number));
        assertEquals(1, reported.size());
        assertFalse(reported.get(0), reported.get(0).contains("secret"));
    }

    @Test
    public void readRegistersInMemoryAndBodyGivesTheDefault() {
        assertNull(App.getAppCache().getToken().getValue());
        // With nothing stored, the value passed to setTipTime serves as the default, here 5.
        assertEquals(Long.valueOf(5), App.getAppCache().setTipTime(5L).getValue());
        save(App.getAppCache().setTipTime(0L), 7L);
        assertEquals(Long.valueOf(7), App.getAppCache().setTipTime(5L).getValue());
        // After the file entry is removed, the read still answers 7, because the earlier read
        // registered the value in memory.
        CacheRegistry.getFileCache().remove("tipTime");
        assertEquals(Long.valueOf(7), App.getAppCache().setTipTime(5L).getValue());
    }
}
