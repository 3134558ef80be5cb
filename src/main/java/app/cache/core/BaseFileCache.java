package app.cache.core;

import app.async.AsyncExecutor;

import java.io.File;
import java.lang.reflect.Type;

/**
 * One file per key, named by the key, under the disk cache path of the registered config.
 * Subclasses choose how a value is written to and read from its file.
 */
public abstract class BaseFileCache implements Cache {

    public abstract void writeFile(Object value, File file, boolean encrypt);

    public abstract <T> T readFile(File file, Type type, boolean encrypt);

    public CacheConverter getConverter() {
        return CacheRegistry.getConfig().getConverter();
    }

    protected File getDir() {
        return new File(CacheRegistry.getConfig().getDiskCachePath());
    }

    protected File getFile(String key) {
        return new File(getDir(), key);
    }

    @Override
    public <T> T get(String key, Type type, CacheRequest request) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        return readFile(file, type, request.isEncrypt());
    }

    @Override
    public void put(String key, Object value, CacheRequest request) {
        getDir().mkdirs();
        writeFile(value, getFile(key), request.isEncrypt());
    }

    @Override
    public void remove(String key) {
        getFile(key).delete();
    }

    @Override
    public void clear() {
        File[] files = getDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    public void postTask(Runnable task) {
        AsyncExecutor.executeIo(task);
    }
}
