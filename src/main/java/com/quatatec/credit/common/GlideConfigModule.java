package com.quatatec.credit.common;

import ab.h_2;
import ab.k_2;

import android.content.Context;

import com.bumptech.glide.l_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.m_2;
import com.vellevex.base.util.FileUtils;
import com.quatatec.credit.app.App;

import java.io.File;

/**
 * Disk cache is 100 * 1024 * 1024 = 104,857,600 bytes under "picasso-cache" in the app cache
 * directory.
 */
public class GlideConfigModule implements ao.a_2 {
    @Override
    public void a(Context context, m_2 builder) {
        builder.a(DecodeFormat.PREFER_ARGB_8888);
        final ab.a_2 diskCache = ab.e_2.a(new File(FileUtils.getCacheDir(App.getInstance()), "picasso-cache"), 100 * 1024 * 1024);
        // Returns the same cache instance on every call.
        builder.a(new ab.a_2.a_3() {
            @Override
            public ab.a_2 a() {
                return diskCache;
            }
        });
        k_2 screen = new k_2(context);
        int screenWidth = screen.a();
        int screenHeight = screen.b();
        // Sizes are 1.2 times the screen dimension, truncated; a width of 1080 gives 1296.
        builder.a(new h_2((int) (1.2 * screenWidth)));
        builder.a(new com.bumptech.glide.load.engine.bitmap_recycle.f_2((int) (screenHeight * 1.2)));
    }


    @Override
    public void a(Context context, l_2 registry) {

    }
}
