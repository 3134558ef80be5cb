/*
 * Static helpers over Android system services: process and activity state, navigation bar size,
 * install and store intents, URL checks and network status. Some read the application context from
 * App.getInstance and the rest use the context passed in. No static field changes after class
 * load. Hidden platform members, a process field and a system property, are reached by reflection
 * inside try blocks, so their absence falls back to a default result.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.vellevex.base.util.ActivityIntentUtil;
import com.quatatec.credit.app.App;
import com.quatatec.location.AppBuildConfig;
import com.quatatec.location.R;

import app.data.PrefItem;
import app.log.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AppUtils {
    /**
     * These values are what getNetworkType returns; NETWORK_NONE also covers an active network
     * that is unavailable and the case where neither wifi nor mobile is connected.
     */
    public static final int NETWORK_NONE = 1;//无网络，包括airplane模式
    public static final int NETWORK_WIFI = 2;//WIFI网络
    public static final int NETWORK_2G = 3;//2G网络
    public static final int NETWORK_3G = 4;//3G网络
    public static final int NETWORK_4G = 5;//4G网络
    public static final int NETWORK_MOBILE_OTHER = 6;//其他移动网

    /**
     * Returns true when the stored version differs from VERSION_NAME (1.1.8) and stores it. Example:
     * stored "1.1.7" gives true; the next call gives false.
     */
    public static boolean updateVersionFlag() {
        PrefItem<String> versionData = App.getDataStore().versionPref("");
        String versionLocal = versionData.get();
        boolean firstOpen = !AppBuildConfig.VERSION_NAME.equals(versionLocal);
        if (firstOpen) {
            versionData.set(AppBuildConfig.VERSION_NAME);
        }
        return firstOpen;
    }

    /**
     * Return whether the process is in background.
     *
     * @param context The context.
     * @return {@code true}: yes<br>{@code false}: no
     */
    private static boolean isBackgroundProcess(Context context) {
        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList =
                am.getRunningAppProcesses();
        // A null process list is treated as foreground.
        if (processInfoList == null) return false;
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.processName.equals(packageName)) {
                // A larger importance number means less important, so anything at or past the
                // foreground-service level counts as background.
                if (processInfo.importance >= ActivityManager.RunningAppProcessInfo
                        .IMPORTANCE_FOREGROUND_SERVICE) {
                    return true;
                }
                try {
                    // Otherwise the hidden processState field is compared with
                    // ActivityManager.PROCESS_STATE_TOP, both read by reflection; a state number
                    // above top means background. If either field is missing, the catch falls
                    // through to false, that is foreground.
                    Field field = processInfo.getClass().getDeclaredField("processState");
                    Field PROCESS_STATE_TOP = ActivityManager.class.getDeclaredField("PROCESS_STATE_TOP");
                    int value = (int) PROCESS_STATE_TOP.get(null);
                    return (int) field.get(processInfo) > value;
                } catch (Throwable ignored) {
                }
                return false;
            }
        }
        // No running process named after the package also counts as foreground.
        return false;
    }

    public  static  boolean isAppInForeground(@NonNull Context context) {
        boolean isForegroundProcess = true;
        // On API levels above 21 the process check is used; on 21 and below, the package of the
        // top activity in the most recent task.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            isForegroundProcess = !isBackgroundProcess(context);
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // An exception from getRunningTasks leaves isForegroundProcess at its initial true.
            try {
                List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
                if (taskInfos == null || taskInfos.isEmpty()) {
                    isForegroundProcess = false;
                } else {
                    ComponentName topActivity = taskInfos.get(0).topActivity;
                    String topPackageName = topActivity.getPackageName();
                    if (!context.getPackageName().equals(topPackageName)) {
                        isForegroundProcess = false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return isForegroundProcess;
    }

    /**
     * Get the launch intent of the given package.
     *
     * @return The package's launch intent.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return launchIntent;
    }

    public static String getProcessNameByPid(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {

            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        // Empty when no running process has this pid, which makes isMainProcess false.
        return "";
    }

    public static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        String mainProcessName = context.getPackageName();
        String processName = getProcessNameByPid(context, pid);
        // A secondary process, named with a suffix after the package name, does not match and
        // gives false.
        return processName.equals(mainProcessName);
    }

    public static final boolean isActivityAlive(Activity act) {
        // Alive means not finishing and either the decor view holds a window token whose binder
        // answers, or the window is not active.
        return (act != null && !act.isFinishing() && (isViewAttached(act.getWindow().getDecorView())
                || !act.getWindow().isActive()));
    }

    private static final boolean isViewAttached(@Nullable View view) {
        if (view == null) {
            return false;
        }
        IBinder windowToken = view.getWindowToken();
        if (windowToken == null) {
            return false;
        }
        try {
            // isBinderAlive and pingBinder check the token's remote side; any throw counts as not
            // attached.
            return windowToken.isBinderAlive() && windowToken.pingBinder();
        } catch (Exception e) {
            return false;
        }
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int result = 0;
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // The height is 0 when the platform has no such dimension or hasNavigationBar returns
        // false.
        if (resourceId > 0) {
            if(hasNavigationBar(context)){
                result = res.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNav = false;
        Resources resources = context.getResources();
        // The platform's config value is the default; the system property read below can override
        // it.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNav = resources.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // A property value of "1" forces false and "0" forces true; any other value, including
            // empty, keeps the config value.
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
        }catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e){
            Logger.error(AppUtils.class.getSimpleName(),e.getMessage(),e);
        }
        return hasNav;
    }

    public static Intent getInstallIntent(File apk) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 a file URI in an intent is rejected, so the APK is shared as a FileProvider
        // content URI with a read grant; the authority string must match a provider declared for
        // the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0及以上
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
            Uri apkUri = FileProvider.getUriForFile(App.getInstance(), "com.quatatec.location.fileprovider", apk);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Older versions take the plain file URI.
            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        return install;
    }

    public static void openAppMarket(Context context) {
        if (context == null) {
            return;
        }
        // The store intent is tried first, then a web page; a toast is shown when no app can
        // handle either.
        String url = "market://details?id=" + context.getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Intent backupIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://epay.163.com/app/index.jsp"));
        if (ActivityIntentUtil.isIntentAvailable(context,marketIntent)) {
            context.startActivity(marketIntent);
        } else if (ActivityIntentUtil.isIntentAvailable(context,backupIntent)) {
            context.startActivity(backupIntent);
        } else {
            ToastUtil.show(context.getString(R.string.phone_no_support_operation));
        }
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static void openUrlInBrowser(String url, Context context){
        // Any failure, including no app able to open the URI, is caught and dropped without
        // notice.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ActivityIntentUtil.prepareIntent(context,intent);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static boolean isNetworkConnected() {
        // Uses the application context so it can be called without an activity at hand.
        Context context = App.getInstance();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    /**
     * 获取网络类型
     *
     * @param context 上下文信息
     * @return 网络类型 1:无网络，包括airplane模式 2:WIFI网络 3:2G网络 4:3G网络 5:4G网络 6:其他移动网
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks run in order. No manager or no usable active network gives NONE. Next, wifi
        // connected or connecting wins, even when the active network is mobile. Mobile is checked
        // last.
        int networkType = NETWORK_NONE;
        if (connectivityManager == null) {
            return networkType;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return networkType;
        }

        NetworkInfo wifiInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State wifiState = wifiInfo.getState();
            if (wifiState != null
                    && (NetworkInfo.State.CONNECTED == wifiState
                    || NetworkInfo.State.CONNECTING == wifiState)) {
                networkType = NETWORK_WIFI;
                return networkType;
            }
        }

        NetworkInfo netInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (netInfo != null) {
            NetworkInfo.State gprsState = netInfo.getState();
            String extra = netInfo.getSubtypeName();
            if (gprsState != null
                    && (NetworkInfo.State.CONNECTED == gprsState
                    || NetworkInfo.State.CONNECTING == gprsState)) {
                // The generation comes from the active network's subtype, while the mobile
                // network's subtype name is used only in the default branch. Example: subtype LTE
                // gives NETWORK_4G, 5; an unlisted subtype named WCDMA gives NETWORK_3G, 4.
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = NETWORK_4G;
                        break;
                    default:
                        if (extra.equalsIgnoreCase("TD-SCDMA")
                                || extra.equalsIgnoreCase("WCDMA")
                                || extra.equalsIgnoreCase("CDMA2000")) {
                            networkType = NETWORK_3G;
                        } else {
                            networkType = NETWORK_MOBILE_OTHER;
                        }
                }
            }
        }
        // Still NETWORK_NONE when neither wifi nor mobile is connected or connecting.
        return networkType;
    }
}
