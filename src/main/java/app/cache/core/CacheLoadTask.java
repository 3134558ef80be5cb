/*
 * Runnable that reads one key from a Cache, records any non-null result in CacheRegistry, then
 * passes the value to a Callback. The thread that constructs the task decides where the callback
 * runs. If it was built on the main thread, the result is posted through a main-looper Handler
 * even when run() executes elsewhere. Otherwise the callback runs on the executing thread.
 */
package app.cache.core;

import android.os.Handler;
import android.os.Looper;
import com.vellevex.base.util.ActivityIntentUtil;

public class CacheLoadTask implements Runnable {

    private String key;
    private CacheRequest options;
    private Callback callback;
    private Cache cache;
    private boolean onMainThread = false;

    public CacheLoadTask(String key, CacheRequest options, Cache cache, Callback callback) {
        this.key = key;
        this.onMainThread = ActivityIntentUtil.isMainThread();
        this.options = options;
        this.callback = callback;
        this.cache = cache;
    }


    @Override
    public void run() {
        final Object value = cache.get(key, options.getType(),options);
        // A null result skips the registry but still reaches the callback.
        if (value != null) {
            CacheRegistry.put(key, options, value);
        }
        if (onMainThread) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(value);
                }
            });
        } else {
            callback.onResult(value);
        }
    }

}
