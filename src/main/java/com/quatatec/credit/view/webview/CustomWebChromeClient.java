/*
 * Adapts WebChromeClient events to a WebViewCallback: progress and title go straight through, and
 * a prompt is offered to the callback before the default handling.
 */
package com.quatatec.credit.view.webview;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Forwards progress, title and prompts to a WebViewCallback; progress 100 is also reported as
 * onProgressComplete.
 */
public class CustomWebChromeClient extends WebChromeClient {

    private final WebViewCallback callback;

    /**
     * The activity argument is not stored; only the callback is kept.
     */
    public CustomWebChromeClient(Activity activity, WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        super.onProgressChanged(view, newProgress);
        callback.onProgressChanged(view, newProgress);
        // Posting to the view's queue runs the completion callback on a later pass of the UI
        // thread, after this event has returned.
        if (newProgress >= 100) {
            // Progress 100 comes just before onPageFinished; completion is reported after it.
            view.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgressComplete(view, newProgress);
                }
            });
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        callback.onReceivedTitle(view, title);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The default handler runs only if the callback returns false. Returning true means the
        // callback has answered result itself.
        return callback.onJsPrompt(view, url, message, defaultValue, result)
                || super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
