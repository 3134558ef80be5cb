package com.vellevex.base.activityaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds pending ActivityAction objects in a static map keyed by each action's key, and routes
 * TempActivity's lifecycle events to them. launch stores the action and starts TempActivity with
 * the key. Every dispatch method is static and synchronized on the class, and the map itself is
 * also synchronized.
 */
public class ActivityActionRegistry {

    private static final Map<String, ActivityAction> pendingActions
            = Collections.synchronizedMap(new HashMap<String, ActivityAction>());

    public static synchronized void launch(Context context, ActivityAction action) {
        // The key is read once here and travels to TempActivity as an Intent extra; an action
        // whose key is already stored replaces the earlier entry.
        String key = action.getKey();
        pendingActions.put(key, action);
        TempActivity.start(context, key);
    }

    protected static synchronized void dispatchStart(Activity activity, String key) {
        ActivityAction action = pendingActions.get(key);
        if (action != null) {
            action.requestPermissions(activity);
        } else {
            // With no action stored for the key, nothing is left to do, so the activity closes at
            // once.
            activity.finish();
        }
    }

    protected static synchronized void dispatchActivityResult(@NonNull String key, @NonNull Activity activity,
                                                              int resultCode, Intent data) {
        ActivityAction action = pendingActions.get(key);
        if (action != null) {
            action.onActivityResult(activity, resultCode, data);
        }
        // Removed whether or not an action was found, so each key gets at most one result
        // dispatch.
        pendingActions.remove(key);
    }

    protected static synchronized void dispatchPermissionResult(@NonNull String key, @NonNull Activity activity,
                                                                @NonNull String[] permissions, @NonNull int[] grantResults) {
        ActivityAction action = pendingActions.get(key);
        if (action != null) {
            action.onPermissionsResult(activity, permissions, grantResults);
        }
        pendingActions.remove(key);
    }

    protected static synchronized void cancel(String key) {
        pendingActions.remove(key);
    }
}
