/*
 * Checks a set of Android permissions and requests the missing ones through TempActivity,
 * reporting the outcome to a PermissionCallback. checkPermissions sorts each permission into the
 * granted or the denied set. If any are denied, it launches itself through ActivityActionRegistry;
 * TempActivity then calls requestPermissions and, after the system reply, onPermissionsResult,
 * which re-sorts them and calls onGranted or onDenied. The static helpers show a toast naming the
 * categories of denied permissions and a dialog that offers to open the app settings.
 */
package com.vellevex.base.activityaction;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import app.log.CrashLogger;
import app.res.AppResources;
import com.vellevex.base.util.PermissionUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PermissionRequester implements ActivityAction {
    public static final String TAG = PermissionRequester.class.getSimpleName();
    /**
     * The full list asked for; it is re-checked against the system after the request.
     */
    public String[] permissions;
    public PermissionCallback callback;

    /**
     * Filled by classifyPermissions and never cleared, so each instance serves one check.
     */
    public Set<String> grantedPermissions;
    public Set<String> deniedPermissions;

    public PermissionRequester(String[] permissions, PermissionCallback callback) {
        this.grantedPermissions = new HashSet<>();
        this.deniedPermissions = new HashSet<>();

        this.permissions = permissions;
        this.callback = callback;
    }

    @Override
    public void checkPermissions(Context context) {
        // Below API 23 (Marshmallow) permissions are granted at install time, so every requested
        // permission counts as granted without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // With a null callback this branch does nothing, and the granted set stays empty.
            if (callback != null) {
                grantedPermissions.addAll(Arrays.asList(permissions));
                callback.onGranted(grantedPermissions);
            }
        } else {
            classifyPermissions(context, permissions);

            // 如果缺少权限则申请
            if (deniedPermissions.size() > 0) {
                // Hands this object to the registry, which starts TempActivity to ask the user for
                // the denied permissions.
                ActivityActionRegistry.launch(context, this);
            } else {
                if (callback != null) {
                    callback.onGranted(grantedPermissions);
                }
            }
        }
    }

    @Override
    public void requestPermissions(Activity activity) {
        if (activity != null) {
            // Only the permissions still denied are requested; non-dangerous and already granted
            // ones are skipped.
            String[] permissionArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            try {
                // 直接向系统发起权限请求
                ActivityCompat.requestPermissions(activity, permissionArray, TempActivity.REQUEST_CODE);
            } catch (Exception e) {
                // An exception is reported to the crash logger and not rethrown, so no callback
                // runs for this request.
                CrashLogger.report(e);
            }
        }
    }

    /**
     * Permission requests come back through onPermissionsResult, so an activity result needs no
     * handling here.
     */
    @Override
    public void onActivityResult(@NonNull Context context, int resultCode, Intent data) {

    }

    @Override
    public void onPermissionsResult(@NonNull Context context, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Re-checks each permission against the system rather than reading grantResults, adding
        // newly granted ones to the granted set.
        classifyPermissions(context, this.permissions);
        // The denied set still holds the names from the first check, so any that were granted
        // since are removed here. Example: CAMERA denied before, allowed now, ends up only in the
        // granted set.
        deniedPermissions.removeAll(grantedPermissions);
        if (deniedPermissions.size() > 0) {
            if (callback != null) {
                callback.onDenied(deniedPermissions);
            }
        } else {
            if (callback != null) {
                callback.onGranted(grantedPermissions);
            }
        }
    }

    @Override
    public String getKey() {
        // A new key is built on each call from the current time in milliseconds; the registry
        // reads it once per launch.
        return "permissions" + System.currentTimeMillis();
    }

    @NonNull
    private void classifyPermissions(@NonNull Context context, @NonNull String[] permissions) {
        // 按权限是否为危险权限以及是否已被允许进行区分
        for (String permission : permissions) {
            // 非危险权限可直接允许
            if (!PermissionUtil.isDangerous(permission)) {
                grantedPermissions.add(permission);
            } else {
                // 危险权限则检测是否被允许
                if (!PermissionUtil.isGranted(context, permission)) {
                    deniedPermissions.add(permission);
                } else {
                    grantedPermissions.add(permission);
                }
            }
        }
    }

    /**
     * Maps each denied permission to a user-facing category label and shows one long toast listing
     * them.
     */
    public static void toastMissingPermissions(Context context, Set<String> deniedPermissions) {
        // 展示被拒绝权限的信息
        Set<String> tipsSet = new HashSet<>();
        for (String permission: deniedPermissions) {
            // Permissions not listed here add no label.
            switch (permission) {
                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR: tipsSet.add("日历"); break;
                case Manifest.permission.CAMERA: tipsSet.add("相机"); break;
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                case Manifest.permission.GET_ACCOUNTS: tipsSet.add("通讯录"); break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION: tipsSet.add("位置信息"); break;
                case Manifest.permission.RECORD_AUDIO: tipsSet.add("麦克风"); break;
                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.CALL_PHONE:
                case Manifest.permission.READ_CALL_LOG:
                case Manifest.permission.WRITE_CALL_LOG:
                case Manifest.permission.ADD_VOICEMAIL:
                case Manifest.permission.USE_SIP:
                case Manifest.permission.PROCESS_OUTGOING_CALLS: tipsSet.add("电话"); break;
                case Manifest.permission.BODY_SENSORS: tipsSet.add("传感器"); break;
                case Manifest.permission.SEND_SMS:
                case Manifest.permission.RECEIVE_SMS:
                case Manifest.permission.READ_SMS:
                case Manifest.permission.RECEIVE_WAP_PUSH:
                case Manifest.permission.RECEIVE_MMS: tipsSet.add("短信"); break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.READ_EXTERNAL_STORAGE: tipsSet.add("存储空间"); break;
            }
        }

        StringBuilder toastText = new StringBuilder();
        // Labels are joined with a separator placed before each one after the first; HashSet order
        // is not fixed, so the label order may vary.
        Iterator<String> iterator = tipsSet.iterator();
        if (iterator.hasNext()) {
            toastText.append(iterator.next());
        }
        while (iterator.hasNext()) {
            toastText.append("、" + iterator.next());
        }
        // When no denied permission maps to a label, no toast is shown.
        if (!TextUtils.isEmpty(toastText)) {
            Toast.makeText(context, "未授予" + toastText + "相关权限，请授予后再继续操作", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, whose buttons either open the app settings or close
     * it. finishOnCancel decides whether the cancel button also finishes the activity.
     */
    public static void showSettingsDialog(String title, String msg, final Activity activity, final boolean finishOnCancel) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(activity.getString(AppResources.StringResources.appbase_go_to_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PermissionUtil.openSettings(activity);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(AppResources.StringResources.appbase_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (finishOnCancel) activity.finish();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // Consumes the first back-key press so it does not reach the dialog's
                        // default handling; since the dialog is not cancelable, back never closes
                        // it, and only the buttons do.
                        return keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0;
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Same dialog, but cancelling leaves the activity open.
     */
    public static void showSettingsDialog(String title, String msg, final Activity activity) {
        showSettingsDialog(title, msg, activity, false);
    }

    public interface PermissionCallback {
        void onGranted(Set<String> grantedPermissions);
        void onDenied(Set<String> deniedPermissions);
    }

}
