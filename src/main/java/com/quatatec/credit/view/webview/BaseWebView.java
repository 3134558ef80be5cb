/*
 * A WebView with one call to apply the app's settings and one to tear it down. Neither runs
 * automatically, so owners call setup after creating it and release when done.
 */
package com.quatatec.credit.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with the app's settings (setup) and a full teardown (release).
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup() {
        WebSettings settings = getSettings();
        // JavaScript and DOM storage let loaded pages run scripts and keep local data; the last
        // two settings make pages fit the view width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    /**
     * Stops loading, detaches from the parent and destroys the WebView; it is unusable after.
     */
    public void release() {
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
