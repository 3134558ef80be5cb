/*
 * Drives BaseWebViewActivity, started with a url extra and an optional title, and checks the
 * WebViewFragment in R.id.container together with the title bar and error view around it.
 * Robolectric's WebView loads nothing, so pageLoads plays a page's life through the clients the
 * fragment set. setOnline swaps the shadow ConnectivityManager's active network to steer the error
 * view. A test must call open before web(), titleBar() or pageShown(), because those read the
 * fields open fills. It must call setOnline before open when the first load should see that state.
 */
package com.quatatec.credit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatatec.credit.common.CommonTitleBar;
import com.quatatec.credit.view.ErrorView;
import com.quatatec.location.AppDriver;
import com.quatatec.location.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.ui.WebViewFragment;

/**
 * A web page in BaseWebViewActivity and WebViewFragment. Robolectric's WebView loads
 * nothing, so the test plays the page's events through the clients the fragment set on it, in
 * the order Robolectric's own WebView gives for a page that loads.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

    /**
     * The base comes from the credit.base.url system property, so the test run has to set it; the
     * history test builds its second page from the same prefix.
     */
    private static final String URL = System.getProperty("credit.base.url") + "pages/banner.html";

    /**
     * All three stay null until open runs, and each open replaces them with the new activity's
     * views.
     */
    private BaseWebViewActivity page;
    private WebViewFragment fragment;
    private WebView webView;

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
    }

    /**
     * Online installs a connected Wi-Fi NetworkInfo. Offline installs null, so code asking for the
     * active network gets no network at all rather than a disconnected one.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * The title extra is put only when non-null, so open(null) shows the title the activity falls
     * back to. The fragment cast fails if the container holds any other fragment type.
     */
    private void open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class)
                .putExtra("url", URL);
        if (title != null) {
            intent.putExtra("title", title);
        }
        page = AppDriver.start(BaseWebViewActivity.class, intent);
        fragment = (WebViewFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        webView = fragment.getWebView();
    }

    /**
     * Read fresh on each call, so the clients it returns are the ones set on the WebView at that
     * moment.
     */
    private ShadowWebView web() {
        return shadowOf(webView);
    }

    /** A page that loads, its events in the order Robolectric's WebView sends them. */
    private void pageLoads(String url, String title) {
        // Both clients are taken from the WebView rather than kept, so they are whatever the
        // fragment installed when it loaded.
        WebViewClient client = web().getWebViewClient();
        WebChromeClient chrome = web().getWebChromeClient();
        chrome.onProgressChanged(webView, 10);
        client.onPageStarted(webView, url, null);
        chrome.onProgressChanged(webView, 40);
        chrome.onProgressChanged(webView, 80);
        // The title arrives before progress reaches 100 and before onPageFinished, so the title
        // bar already holds it when the page counts as finished.
        chrome.onReceivedTitle(webView, title);
        chrome.onProgressChanged(webView, 100);
        client.onPageFinished(webView, url);
        AppDriver.waitFor(() -> true, 0);
    }

    private CommonTitleBar titleBar() {
        return (CommonTitleBar) page.findViewById(R.id.titlebar);
    }

    private View errorView() {
        return page.findViewById(R.id.errorView);
    }

    /**
     * Both must hold: a visible WebView with the error view still showing, or a gone error view
     * over a hidden WebView, counts as not shown.
     */
    private boolean pageShown() {
        return webView.getVisibility() == View.VISIBLE && errorView().getVisibility() == View.GONE;
    }

    @Test
    public void recreatedPageKeepsOneWebFragment() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class).putExtra("url", URL);
        page = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().recreate().get();
        assertEquals(1, page.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void loadsUrlShowsPageTitleAndBackCloses() {
        open(null);
        assertEquals(URL, web().getLastLoadedUrl());
        // Before the page reports a title, the bar shows the default title, because no title extra
        // was given.
        assertEquals("定位助手", titleBar().titleView.getText().toString());

        pageLoads(URL, "征信服务介绍");
        assertTrue(pageShown());
        assertEquals("征信服务介绍", titleBar().titleView.getText().toString());
        // With no history to return to, the close button stays hidden.
        assertEquals(View.GONE, titleBar().closeView.getVisibility());

        // Back with nothing to go back to finishes the activity.
        titleBar().leftIcon.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backGoesBackThroughHistoryAndCloseCloses() {
        open("征信服务");
        pageLoads(URL, "征信服务介绍");
        String next = System.getProperty("credit.base.url") + "pages/more.html";
        // The shadow's history is filled by hand. doUpdateVisitedHistory then tells the client it
        // changed, which is what makes the close button appear.
        web().pushEntryToHistory(URL);
        web().pushEntryToHistory(next);
        web().getWebViewClient().doUpdateVisitedHistory(webView, next, false);
        pageLoads(next, "更多服务");
        assertEquals("更多服务", titleBar().titleView.getText().toString());
        assertEquals(View.VISIBLE, titleBar().closeView.getVisibility());

        // With history, back goes to the previous URL instead of finishing.
        titleBar().leftIcon.performClick();
        assertFalse(page.isFinishing());
        assertEquals(URL, webView.getUrl());

        // Close finishes even though there is still history to go back to.
        titleBar().closeView.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void offlineShowsErrorRetryWaitsForNetworkThenReloads() {
        // Set before open so the very first load already finds no network.
        setOnline(false);
        open("征信服务");
        assertFalse(pageShown());
        assertEquals(View.VISIBLE, errorView().getVisibility());
        assertEquals("征信服务", titleBar().titleView.getText().toString());

        ((ErrorView) errorView()).getErrorBtn().performClick();
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(0, web().getReloadInvocations());
        assertFalse(pageShown());

        // Once online, the same button calls reload exactly once. The page is then shown only
        // after its load events are played.
        setOnline(true);
        ((ErrorView) errorView()).getErrorBtn().performClick();
        assertEquals(1, web().getReloadInvocations());
        pageLoads(URL, "征信服务介绍");
        assertTrue(pageShown());
        assertEquals("征信服务介绍", titleBar().titleView.getText().toString());
    }
}
