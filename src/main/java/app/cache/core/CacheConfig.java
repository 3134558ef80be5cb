package app.cache.core;

import android.content.Context;

/**
 * Settings of the app cache: converter, memory size, file cache and the folder it writes to.
 */
public class CacheConfig {
    private final CacheConverter converter;
    private final int maxSize;
    private final BaseFileCache fileCache;
    private final String diskCachePath;

    private CacheConfig(Builder builder) {
        this.converter = builder.converter;
        this.maxSize = builder.maxSize;
        this.fileCache = builder.fileCache;
        this.diskCachePath = builder.diskCachePath;
    }

    public CacheConverter getConverter() {
        return converter;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public BaseFileCache getFileCache() {
        return fileCache;
    }

    public String getDiskCachePath() {
        return diskCachePath;
    }

    public static class Builder {
        private CacheConverter converter;
        private int maxSize = 20;
        private BaseFileCache fileCache;
        private String diskCachePath;

        public Builder(Context context) {
        }

        public Builder setConverter(CacheConverter converter) {
            this.converter = converter;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setFileCache(BaseFileCache fileCache) {
            this.fileCache = fileCache;
            return this;
        }

        public Builder setDiskCachePath(String diskCachePath) {
            this.diskCachePath = diskCachePath;
            return this;
        }

        public CacheConfig build() {
            return new CacheConfig(this);
        }
    }
}
