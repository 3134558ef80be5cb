/*
 * Reads the CHANNEL meta-data value from the app's manifest and substitutes a fixed default name
 * when it is missing or empty; only if the package lookup itself fails does it return null.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ChannelUtils {
    public static String getChannelName(Context context) {
        String channelName = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                channelName = appInfo.metaData.getString("CHANNEL");
            }

            if (TextUtils.isEmpty(channelName)) {
                channelName = "andfixtest";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelName;
    }
}
