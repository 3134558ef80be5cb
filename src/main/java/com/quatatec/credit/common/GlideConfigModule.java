/*
 * Sets Glide's global options when Glide reads this module. Images decode as ARGB_8888, and the
 * disk cache sits in a named folder under the app cache directory. The memory cache and bitmap
 * pool are sized 20 percent above Glide's own estimates, and no components are registered.
 */
package com.quatatec.credit.common;

import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.GlideBuilder;
import com.vellevex.base.util.FileUtil;
import com.quatatec.credit.app.App;

import java.io.File;

public class GlideConfigModule implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // ARGB_8888 uses 4 bytes per pixel, trading memory for full colour and alpha.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        // The limit is 100 * 1024 * 1024 = 104,857,600 bytes. The cache is built once here, and
        // the factory below returns that same object.
        final com.bumptech.glide.load.engine.cache.DiskCache diskCache = com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.get(new File(FileUtil.getCacheDir(App.getInstance()), "picasso-cache"), 100 * 1024 * 1024);
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskCache.Factory() {
            @Override
            public com.bumptech.glide.load.engine.cache.DiskCache build() {
                return diskCache;
            }
        });
        // Glide derives both base sizes from the device's memory and screen.
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int memoryCacheSize = calculator.getMemoryCacheSize();
        int bitmapPoolSize = calculator.getBitmapPoolSize();
        // Sizes are 1.2 times the calculated ones, truncated; 1080 bytes give 1296.
        builder.setMemoryCache(new LruResourceCache((int) (1.2 * memoryCacheSize)));
        builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool((int) (bitmapPoolSize * 1.2)));
    }


    @Override
    public void registerComponents(Context context, Glide registry) {

    }
}
