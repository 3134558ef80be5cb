/*
 * Shared driver for the Robolectric tests. setUpDevice prepares the backend, the device id and the
 * FileProvider cache before each test. start and next launch activities with their intents.
 * waitFor and pass advance the main looper so that work posted from network threads runs.
 * answerPermissions completes a pending permission request, and texts and screenshot capture what
 * a screen shows. The class keeps no state of its own; all state sits in Robolectric's shadows and
 * the backend.
 */
package com.quatatec.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.backend.CreditBackend;

/**
 * Runs the app as its user would under Robolectric: the backend stand-in on the port that
 * credit.base.url names, a device id, activities started as the app starts them, and the main
 * looper turned while the network threads answer.
 */
public final class AppDriver {

    /**
     * Static helpers only; never instantiated.
     */
    private AppDriver() {
    }

    /** Starts the backend stand-in (unless one started by hand serves the port) and sets the device id. */
    public static void setUpDevice() {
        try {
            CreditBackend.startShared();
        } catch (BindException e) {
            // A stand-in started by hand already serves credit.base.url.
        } catch (IOException e) {
            // Any other I/O failure while starting the backend aborts the test.
            throw new RuntimeException(e);
        }
        // A fixed ANDROID_ID gives every test the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // FileProvider keeps each authority's folders in a static cache, and every test has new ones.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    public static <T extends Activity> T start(Class<T> type) {
        // The default intent names the activity's own class, as a launcher start would.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so the returned
        // screen is showing.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that {@code from} asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Looks at the activity's own started intents first, then the application's, where starts
        // made through the application context are recorded.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // getNextStartedActivity consumes the intent it returns, so successive calls read the
        // starts in order. A start of a different class fails just like no start at all.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return start(expected, intent);
    }

    /** Turns the main looper until the condition holds, for up to the given milliseconds of real time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The deadline is in real time. Each round idles the looper, checks the condition, then
        // sleeps 20 ms so worker threads get a chance to post.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the deadline, so waitFor(() -> false, 0) idles the
            // looper exactly once and returns false. The tests use that form as a single looper
            // turn.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the condition as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets the main looper's clock run on, as when a user waits. */
    public static void pass(long millis) {
        // idleFor advances the looper's own clock and runs the delayed messages due in that span,
        // with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Answers the permission dialog that the given activity shows, granting or denying all. */
    public static void answerPermissions(Activity asking, boolean grant) {
        // Answers the most recent request only, with the permissions and request code it asked
        // with.
        String[] permissions = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        int requestCode = shadowOf(asking).getLastRequestedPermission().requestCode;
        int[] results = new int[permissions.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the shadow application as well makes later permission checks agree with
            // the result delivered below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        // Delivers the answer straight to the activity, as the system does once its dialog closes.
        asking.onRequestPermissionsResult(requestCode, permissions, results);
    }

    /** The texts of the visible TextViews under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The activity's texts, then those of the dialog shown over it, if any. */
    public static String texts(Activity activity) {
        String texts = texts(activity.getWindow().getDecorView());
        // Only Robolectric's latest dialog is read, and only while it is still showing.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts += "[dialog]\n" + texts(dialog.getWindow().getDecorView());
        }
        return texts;
    }

    /** Writes what the activity shows to a PNG file. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size from setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the parent folders so that a relative path such as target/screen.png works in a
        // fresh working directory.
        new java.io.File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
