/*
 * Builds the cache configuration, registers it and returns the AppCache implementation. Encryption
 * and decryption go through CryptoUtil via the converter. The cache has max size 20 and a
 * FileCache, and disk files go under a diskcache folder inside the app's disk cache directory.
 */
package app.cache;

import android.content.Context;

import app.cache.core.CacheConfig;
import app.cache.core.CacheConverter;
import app.cache.core.CacheRegistry;
import app.cache.core.FileCache;

import app.net.ServiceFactory;

import app.util.CryptoUtil;

import com.vellevex.base.util.FileUtil;

import java.io.File;

/**
 * 缓存工厂
 *
 */
public class CacheFactory {

  /**创建APP 缓存接口*/
  public static AppCache  create(Context cxt) {
    CacheConfig.Builder builder = new CacheConfig.Builder(cxt);
    builder.setConverter(new CacheConverter() {
      @Override
      public String encrypt(String data) {
        return CryptoUtil.encrypt(data);
      }

      @Override
      public String decrypt(String encryptData) {
        return CryptoUtil.decrypt(encryptData);
      }
    });
    builder.setMaxSize(20).setFileCache(new FileCache())
        .setDiskCachePath(FileUtil.getDiskCacheDir(cxt).getAbsolutePath() + File.separator + "diskcache");

    // Every call to create builds a fresh config and calls CacheRegistry.init again before the
    // AppCache instance is created.
    CacheRegistry.init(builder.build());
    return ServiceFactory.create(AppCache.class);
  }

}
