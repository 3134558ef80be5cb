/*
 * A short-lived activity that hosts one pending ActivityAction, found by the key passed in its
 * Intent. On start it hands itself to ActivityActionRegistry.dispatchStart so the action can
 * request permissions. It forwards the permission or activity result that carries its request
 * code, then always finishes. On destroy it asks the registry to drop its key.
 */
package com.vellevex.base.activityaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.vellevex.base.util.ActivityIntentUtil;

public class TempActivity extends FragmentActivity {
    /**
     * Only results carrying this code are forwarded to the registry.
     */
    public static final int REQUEST_CODE = 1;
    private static final String EXTRA_ACTION = "action";
    private String action;

    public static void start(Context context, String action) {
        Intent intent = new Intent(context, TempActivity.class);
        ActivityIntentUtil.prepareIntent(context, intent);
        intent.putExtra(EXTRA_ACTION, action);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an Intent there is no key, so the activity closes.
        if (getIntent() == null) {
            finish();
        } else {
            // Removes the window background drawable, so this activity paints no background of its
            // own.
            getWindow().setBackgroundDrawable(null);
            action = getIntent().getStringExtra(EXTRA_ACTION);
            ActivityActionRegistry.dispatchStart(this, action);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A newly delivered key replaces the stored one, so later results are dispatched under the
        // new key.
        action = intent.getStringExtra(EXTRA_ACTION);
        ActivityActionRegistry.dispatchStart(this, action);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            ActivityActionRegistry.dispatchPermissionResult(action, this, permissions, grantResults);
        }
        // Finishes whatever the request code, so the activity never outlives one result.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            ActivityActionRegistry.dispatchActivityResult(action, this, resultCode, data);
        }
        // Finishes whatever the request code, so the activity never outlives one result.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the action if the activity ends before any result arrives; after a normal dispatch
        // the key is already gone, so this removes nothing.
        ActivityActionRegistry.cancel(action);
    }
}
