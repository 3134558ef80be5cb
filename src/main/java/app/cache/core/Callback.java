/*
 * Receives one loaded value; CacheLoadTask passes null when nothing was found.
 */
package app.cache.core;

public interface Callback<T> {
    void onResult(T value);
}
