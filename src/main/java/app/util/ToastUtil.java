/*
 * Shows one toast at a time for a chosen duration, longer than the platform's own, by re-showing a
 * short toast and cancelling it on a timer. showRunnable, hideRunnable and every show call share
 * the static toast. All of them run on the main-looper handler.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.quatatec.credit.app.App;

public class ToastUtil {

    /**
     * In milliseconds; with 4000 the toast is shown at 0 and again at 2000, then hideRunnable
     * cancels it at 4000.
     */
    private static final int DEFAULT_DURATION = 4000;

    private static Toast toast;

    private static Handler handler = new Handler(Looper.getMainLooper());

    private static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (toast != null) {
                toast.cancel();
            }
            // Clearing toast also stops showRunnable, which reschedules itself only while toast is
            // non-null.
            toast = null;
        }
    };

    // Re-shows the toast every 2 seconds so it stays visible until hideRunnable runs
    private static Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            if (toast != null) {
                toast.show();
                handler.postDelayed(showRunnable, 2000);
            }
        }

    };

    public static void show(final String text, final int duration) {
        // Nothing is shown before the app instance exists, or for null or empty text.
        if (App.getInstance() == null || TextUtils.isEmpty(text)) {
            return;
        }
        // A toast is made on the main thread only, so a worker's call is handed there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Jumps the queue so the toast comes ahead of work already waiting on the main thread.
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    show(text, duration);
                }
            });
            return;
        }
        // The earlier toast's reshow and hide are dropped, so they cannot act on this one.
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);

        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT);
        toast.show();

        handler.postDelayed(showRunnable, 2000);

        handler.postDelayed(hideRunnable, duration);
    }

    public static void cancel() {
        // Posted rather than run directly, so it can be called from any thread.
        handler.post(hideRunnable);
    }

    public static void show(Context context, int resId, int duration) {
        show(context.getResources().getString(resId), duration);
    }

    public static void show(Context context, int rid) {
        show(context.getResources().getString(rid), DEFAULT_DURATION);
    }

    public static void show(int rid) {
        if (App.getInstance() != null) {
            show(App.getInstance().getResources().getString(rid), DEFAULT_DURATION);
        }
    }

    public static void show(String text) {
        show(text, DEFAULT_DURATION);
    }
}
