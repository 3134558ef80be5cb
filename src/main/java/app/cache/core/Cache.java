/*
 * Storage contract whose reads and writes take a CacheRequest carrying type, default and
 * encryption settings.
 */
package app.cache.core;

import java.lang.reflect.Type;

public interface Cache {
    <T> T get(String key, Type type,CacheRequest request );
    void remove(String key);
    void clear();
    void put(String key,Object value,CacheRequest request);
    void postTask(Runnable task);
}
