/*
 * Passes WebViewClient page events to one WebViewCallback, calling the base implementation first
 * where it has one. Navigation decisions belong entirely to the callback.
 */
package com.quatatec.credit.view.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards page events to a WebViewCallback.
 */
public class CustomWebViewClient extends WebViewClient {

    private final WebViewCallback callback;

    public CustomWebViewClient(WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The callback's answer is returned directly; true makes the WebView leave the url
        // unloaded.
        return callback.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinished(view, url);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        callback.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // Exposed on the callback as onHistoryUpdated; isReload is passed through unchanged.
        callback.onHistoryUpdated(view, url, isReload);
    }
}
