/*
 * Helpers for starting activities from any Context. openUrl builds a VIEW intent and adds the
 * new-task flag when the context is not an activity. It then checks that some activity resolves
 * the intent and only then starts it, so a url that nothing can open returns false instead of
 * throwing.
 */
package com.vellevex.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

public class ActivityIntentUtil {

    public static boolean isMainThread() {
        // True when the calling thread's looper is the main looper; a thread with no looper gets
        // null here and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Opens the url with the activity that handles it. False when none does.
     */
    public static boolean openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        prepareIntent(context, intent);
        if (!isIntentAvailable(context, intent)) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * A context that is not an activity needs a new task to start one.
     */
    public static void prepareIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
