/*
 * A unit of work that runs inside TempActivity: it is looked up by its key, asked to request
 * permissions, and receives the activity or permission result.
 */
package com.vellevex.base.activityaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public interface ActivityAction {
    String getKey();
    void requestPermissions(Activity activity);
    public void checkPermissions(Context context);
    void onActivityResult(@NonNull Context context, int resultCode, Intent data);
    void onPermissionsResult(@NonNull Context context, @NonNull String[] permissions, @NonNull int[] grantResults);
}
