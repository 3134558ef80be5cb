/*
 * Holds one ad's image, target link, tracking links and caption. It opens the link in-app or in a
 * browser depending on jumpType.
 */
package com.quatatec.credit.info;

import android.content.Context;
import android.text.TextUtils;

import app.util.AppUtils;
import app.util.UrlRouter;

public class AdInfo {
    public String imgUrl;
    public String jumpUrl;
    public String[] monitorShowUrls;
    public String[] monitorClickUrls;
    public String showText;
    public int jumpType;//0-app;  1-浏览器

    /**
     * Both image and link must be non-empty for the ad to be used.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(jumpUrl);
    }

    public void openUrl(Context context){
        // Only 0 routes in-app, and any other value opens a browser.
        if(jumpType==0) {
            UrlRouter.getInstance().openUrl(context,jumpUrl);
        } else {
            AppUtils.openUrlInBrowser(jumpUrl, context);
        }
    }
}
