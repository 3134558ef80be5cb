/*
 * Loads images from the backend named by credit.base.url. The manifest must register
 * GlideConfigModule. An ad image shown in a laid-out 200x100 view with CENTER_CROP must arrive at
 * exactly the view's size. Callback loads must hand over a decoded bitmap on success and call
 * onFailure for a missing file. Native graphics mode makes Robolectric decode and scale the
 * bitmaps with the real graphics code.
 */
package com.quatatec.credit.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.quatatec.credit.app.App;
import com.quatatec.location.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The backend's ad image through Glide 3 into a laid-out ImageView and into a target. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /**
     * A system property can point the test at another server; the default is the local port that
     * AppDriver.setUpDevice starts the backend on.
     */
    private final String base = System.getProperty("credit.base.url", "http://127.0.0.1:18099/");

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
    }

    @Test
    public void loadsAdImageIntoViewAndTarget() {
        List<Class<?>> modules = new ArrayList<>();
        // ManifestParser reads the GlideModule entries declared in the app's manifest meta-data,
        // so the check fails when the config module is not declared there.
        for (GlideModule module : new ManifestParser(App.getInstance()).parse()) {
            modules.add(module.getClass());
        }
        assertTrue(modules.contains(GlideConfigModule.class));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView view = new ImageView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(200, 100));
        // The explicit layout gives the view its 200x100 size at once, so Glide finds a measured
        // target and need not wait for a layout pass.
        view.layout(0, 0, 200, 100);
        ImageLoader.create().scaleType(ImageView.ScaleType.CENTER_CROP).display(base + "files/ad.png", view);
        // waitFor turns the main looper so that the result Glide produces off the main thread
        // reaches the view.
        assertTrue("image shown", AppDriver.waitFor(() -> view.getDrawable() instanceof BitmapDrawable, 10000));
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());

        final Bitmap[] loaded = new Bitmap[1];
        final boolean[] failed = new boolean[1];
        ImageLoader.create().displayWithCallback(base + "files/ad.png", new ImageLoader.LoadCallback() {
            @Override
            public void onSuccess(Bitmap resource) {
                loaded[0] = resource;
            }
        });
        // Only the failure path matters for the missing file; the 30x15 size is never asserted.
        ImageLoader.create().size(30, 15).displayWithCallback(base + "files/missing.png", new ImageLoader.LoadCallback() {
            @Override
            public void onSuccess(Bitmap resource) {
            }

            @Override
            public void onFailure() {
                failed[0] = true;
            }
        });
        // Both loads are in flight together, and one wait covers both so the test does not depend
        // on which ends first.
        assertTrue("target loaded", AppDriver.waitFor(() -> loaded[0] != null && failed[0], 10000));
        // Without size() the callback load yields 120x60, not the 200x100 of the view load, so no
        // size carries over between loaders.
        assertEquals(120, loaded[0].getWidth());
        assertEquals(60, loaded[0].getHeight());
    }
}
