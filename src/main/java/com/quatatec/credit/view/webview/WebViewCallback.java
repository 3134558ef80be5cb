/*
 * The single listener both custom clients report to, so one owner receives navigation, errors,
 * history, progress, titles and JavaScript prompts.
 */
package com.quatatec.credit.view.webview;

import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * What CustomWebViewClient and CustomWebChromeClient see, handed to the page's owner.
 */
public interface WebViewCallback {

    /**
     * Returning true stops the WebView from loading url.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    void onHistoryUpdated(WebView view, String url, boolean isReload);

    void onProgressChanged(WebView view, int progress);

    /**
     * Progress reached 100.
     */
    void onProgressComplete(WebView view, int progress);

    void onReceivedTitle(WebView view, String title);

    /**
     * Returning true means the prompt was handled and result answered here; false falls back to
     * the default handling.
     */
    boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);
}
