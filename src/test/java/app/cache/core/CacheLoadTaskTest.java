/*
 * Checks that CacheLoadTask reads a key from the file cache and hands the value to its callback on
 * the thread where the task was constructed. When the task is built on the main test thread and
 * run on a worker, the result waits in the main looper until it is idled. The loaded value is also
 * registered, so CacheRegistry.get still returns it after the file entry is gone. When the task is
 * built and run on a worker, the callback fires directly on that worker.
 */
package app.cache.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quatatec.credit.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheLoadTaskTest {

    @Test
    public void builtOnMainPostsTheResultThereAndRegistersIt() throws Exception {
        App.getAppCache();
        CacheRegistry.init(CacheRegistry.getConfig());
        CacheRequest request = new CacheRequest("load");
        request.setType(String.class);
        CacheRegistry.getFileCache().put("load", "a b", request);
        final List<Object> results = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        Callback callback = new Callback() {
            @Override
            public void onResult(Object value) {
                results.add(value);
                threads.add(Thread.currentThread());
            }
        };
        Thread worker = new Thread(new CacheLoadTask("load", request, CacheRegistry.getFileCache(), callback));
        worker.start();
        worker.join();
        // The worker has already finished, yet nothing has been delivered: the result was posted
        // to the main looper.
        assertEquals(0, results.size());
        // Running the pending main-looper tasks delivers the posted result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a b", results.get(0));
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
        CacheRegistry.getFileCache().remove("load");
        // The file entry has been removed, so this value can only come from the registration done
        // during the load.
        assertEquals("a b", CacheRegistry.get("load", request));

        final CacheLoadTask[] offMain = new CacheLoadTask[1];
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Constructing the task inside the worker ties delivery to that worker. The key
                // was never stored, so the callback receives null.
                offMain[0] = new CacheLoadTask("missing", new CacheRequest("missing"), CacheRegistry.getFileCache(), callback);
                offMain[0].run();
            }
        });
        worker.start();
        worker.join();
        assertNull(results.get(1));
        assertEquals(worker, threads.get(1));
    }
}
