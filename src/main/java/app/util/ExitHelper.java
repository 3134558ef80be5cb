/*
 * Implements press-back-twice-to-exit. The first press shows a toast and records the time. A
 * second press within 3000 ms cancels the toast and finishes the activity. The time and toast are
 * static, so they are shared by every activity that calls in.
 */
package app.util;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.quatatec.credit.app.App;
import com.quatatec.location.R;

public class ExitHelper {
    private static long lastBackPressTime = 0;
    private static Toast toast;

    public static void handleBackPress(final Activity activity) {
        if (activity instanceof FragmentActivity) {
            exitWithConfirm(activity, new Runnable() {
                @Override
                public void run() {
                    ((FragmentActivity) activity).supportFinishAfterTransition();
                }
            });
        } else {
            exitWithConfirm(activity, new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * 带用户确认退出操作的退出
     */
    public static void exitWithConfirm(final Activity activity, Runnable confirmed) {
        // Example: presses at t and t+2000 ms finish the activity, while a press at t+3500 ms only
        // shows the toast again and restarts the window. The very first press always toasts, since
        // the stored time starts at 0.
        long curTime = System.currentTimeMillis();
        if (curTime - lastBackPressTime > 3000) {
            lastBackPressTime = curTime;
            toast = Toast.makeText(App.getInstance(),
                    String.format(App.getInstance().getString(R.string.exit_toast),
                            App.getInstance().getString(R.string.app_name)), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            lastBackPressTime = 0;
            if(confirmed != null) {
                if(toast != null) {
                    toast.cancel();
                }
                confirmed.run();
            }
        }
    }
}
