/*
 * Helpers for views: visibility, dp and pixel conversion, the soft keyboard, device features,
 * status bar height, circular bitmaps and ViewPager scroll speed. toCircleBitmap is built from
 * cropSquare and createCircleMask. setScrollDuration swaps the pager's scroller for
 * ViewPagerScroller by reflection. Both reflective helpers swallow failures and leave the defaults
 * in place.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ViewUtil {
    /**
     * GONE also frees the view's layout space, unlike INVISIBLE.
     */
    public static void setViewHidden(View view, boolean isHidden) {
        if (isHidden) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: at density 2.75, 10 dp is 27.5 and
        // becomes 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding: at density 2.75, 30 px is about 10.9 dp and becomes 11.
        return (int) (px / scale + 0.5f);
    }

    /**
     * context must be an Activity, and nothing happens when no view has focus.
     */
    public static void hideKeyboard(Context context) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (context != null && ((Activity) context).getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboard(final View view) {
        // Waits 300 ms on the view's own queue before asking the input method to show.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, 300);
    }

    public static boolean hasCameraFlash(Context context) {
        boolean hasCameraFlash = false;

        // Scans every system feature for the camera flash and stops at the first match.
        FeatureInfo[] featureInfos = context.getPackageManager().getSystemAvailableFeatures();
        for (FeatureInfo info : featureInfos) {
            if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name)) {
                hasCameraFlash = true;
                break;
            }
        }

        return hasCameraFlash;
    }

    public static int getStatusBarHeight(Context context) {
        // Stays 0 when the reflective lookup fails.
        int result = 0;
        try {
            // Reads the status bar height resource id from the platform's internal R class by
            // reflection, then resolves it against this app's resources.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a 2r by 2r bitmap, or null when bitmap is null or radius is not positive. The source
     * is scaled so its shorter side is 2r and centred, the square crop is drawn over it, and a
     * DST_IN pass with the circle mask keeps only the pixels inside the circle.
     */
    public static Bitmap toCircleBitmap(int radius, Bitmap bitmap) {
        if (bitmap == null || radius <= 0)
            return null;

        Canvas canvas = new Canvas();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();

        paint.setAntiAlias(true);

        Bitmap circleBitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);

        canvas.setBitmap(circleBitmap);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        Bitmap squareBitmap = cropSquare(radius, bitmap);

        if (bitmap.getWidth() > bitmap.getHeight()) {
            // Integer scaling keeps the aspect ratio: 300x200 with radius 50 becomes 150x100 and
            // is drawn at x -25, so the middle 100 columns fill the canvas.
            bitmap = Bitmap.createScaledBitmap(bitmap, radius * 2 * bitmap.getWidth() / bitmap.getHeight(), radius * 2, true);
            canvas.drawBitmap(bitmap, -(bitmap.getWidth() - bitmap.getHeight()) / 2, 0, paint);
        } else {
            bitmap = Bitmap.createScaledBitmap(bitmap, radius * 2, radius * 2 * bitmap.getHeight() / bitmap.getWidth(), true);
            canvas.drawBitmap(bitmap, 0, -(bitmap.getHeight() - bitmap.getWidth()) / 2, paint);
        }

        canvas.drawBitmap(squareBitmap, 0, 0, paint);

        // DST_IN keeps canvas pixels where the mask is opaque and clears them elsewhere, which
        // cuts out the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(createCircleMask(radius), 0, 0, paint);

        paint.setXfermode(null);

        return circleBitmap;
    }

    /**
     * Centre-crops into a 2r square with the same scaling as toCircleBitmap; e.g. 200x300 with
     * radius 50 becomes 100x150 drawn at y -25.
     */
    private static Bitmap cropSquare(int radius, Bitmap bitmap) {
        if (bitmap == null || radius <= 0)
            return null;

        Canvas canvas = new Canvas();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();

        paint.setAntiAlias(true);

        Bitmap squareBitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);

        canvas.setBitmap(squareBitmap);

        if (bitmap.getWidth() > bitmap.getHeight()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, radius * 2 * bitmap.getWidth() / bitmap.getHeight(), radius * 2, true);
            canvas.drawBitmap(bitmap, -(bitmap.getWidth() - bitmap.getHeight()) / 2, 0, paint);
        } else {
            bitmap = Bitmap.createScaledBitmap(bitmap, radius * 2, radius * 2 * bitmap.getHeight() / bitmap.getWidth(), true);
            canvas.drawBitmap(bitmap, 0, -(bitmap.getHeight() - bitmap.getWidth()) / 2, paint);
        }

        return squareBitmap;
    }

    private static Bitmap createCircleMask(int radius) {
        // An opaque white circle of radius r centred in a 2r square; only its alpha matters to
        // DST_IN.
        Bitmap mask = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius, paint);
        return mask;
    }

    public static void setScrollDuration(ViewPager viewPager, int duration) {
        try {
            // Replaces ViewPager's private mScroller field; any failure is printed and the pager
            // keeps its own scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext(), new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    // Quintic ease-out (t-1)^5+1: f(0)=0, f(0.5)=0.96875, f(1)=1, so most of the
                    // distance is covered early.
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            });

            scroller.setDuration(duration);
            scrollerField.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores any duration the pager passes and always uses its own, 1500 ms unless setDuration
     * changes it.
     */
    private static class ViewPagerScroller extends Scroller {
        private int duration = 1500;

        public ViewPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
