/*
 * Turns remote debugging of web contents on or off for every WebView in the process.
 */
package com.quatatec.credit.view.webview;

import android.webkit.WebView;

/**
 * Process-wide WebView settings, applied before the first WebView is made.
 */
public class WebViewConfig {

    public static void configure(boolean debuggable) {
        WebView.setWebContentsDebuggingEnabled(debuggable);
    }
}
