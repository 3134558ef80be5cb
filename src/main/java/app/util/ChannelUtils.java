package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ChannelUtils {
    /**
     * Reads the string meta-data CHANNEL; missing, empty or non-string values give "andfixtest".
     * Null is returned only when the package lookup fails.
     */
    public static String getChannelName(Context mContext) {
        String channelName = null;
        try {
            ApplicationInfo appliInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appliInfo.metaData != null) {
                channelName = appliInfo.metaData.getString("CHANNEL");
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
