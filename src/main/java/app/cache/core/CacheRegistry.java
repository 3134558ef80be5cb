package app.cache.core;

import com.google.gson.Gson;

/**
 * Holds the config set by init and the memory cache in front of the file cache.
 */
public class CacheRegistry {
    private static CacheConfig config;
    private static MemoryCache memoryCache;

    public static synchronized void init(CacheConfig cacheConfig) {
        config = cacheConfig;
        memoryCache = new MemoryCache(cacheConfig.getMaxSize(), new Gson(), cacheConfig.getConverter());
    }

    public static CacheConfig getConfig() {
        return config;
    }

    public static Cache getFileCache() {
        return config.getFileCache();
    }

    /**
     * Registers a loaded value in the memory cache.
     */
    public static void put(String key, CacheRequest request, Object value) {
        memoryCache.put(key, value);
    }

    /**
     * The memory cache first, then the file cache; a value found on disk is registered. Null when
     * neither holds the key.
     */
    public static <T> T get(String key, CacheRequest request) {
        Object value = memoryCache.get(key, request);
        if (value == null && getFileCache() != null) {
            value = getFileCache().get(key, request.getType(), request);
            if (value != null) {
                put(key, request, value);
            }
        }
        return (T) value;
    }
}
