/*
 * Runtime-permission helpers built on the support library. They classify a permission as dangerous
 * against a fixed list, check whether it is granted, decide whether a rationale is due, and open
 * the app's settings page so the user can turn a permission on by hand. isDangerous only reads the
 * list, while isGranted asks the system.
 */
package com.vellevex.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PermissionUtil {

    /**
     * Runtime ("dangerous") permissions; every other permission is granted at install time.
     */
    private static final Set<String> DANGEROUS = new HashSet<>(Arrays.asList(
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));

    public static boolean isDangerous(String permission) {
        // Exact string match against the set; a permission that is not in the list counts as not
        // dangerous.
        return DANGEROUS.contains(permission);
    }

    public static boolean isGranted(Context context, String permission) {
        // ContextCompat asks the system for the app's own grant state of the permission.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the system would show a rationale for any of the permissions.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        // Stops at the first permission that needs a rationale; an empty array gives false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void openSettings(Activity activity) {
        // A package: uri holding the app's package name points the details screen at this app; no
        // new-task flag is added, so the caller must pass an activity.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
