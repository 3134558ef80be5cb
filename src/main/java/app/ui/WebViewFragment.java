/*
 * Shows a web page in a BaseWebView with an optional CommonTitleBar, a progress bar, and an
 * ErrorView that replaces the page when offline or when a load fails. It acts as the
 * WebViewCallback for its CustomWebViewClient and CustomWebChromeClient, so page events come back
 * through onPageFinished, onProgressComplete, onReceivedTitle and the other overrides. These
 * callbacks share the flags errorShown, pendingError and reloading to decide which of webView and
 * errorView is visible and whether page titles may replace the title text. Setup runs in order:
 * onCreate restores url, title and showTitle, onCreateView supplies the title bar, and
 * onViewCreated builds the views, checks the network and loads the url. The back key and the title
 * bar's back button step back in history or finish the host activity.
 */
package app.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import app.util.AppUtils;
import app.util.ToastUtil;

import com.vellevex.base.util.ActivityIntentUtil;
import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.common.BaseFragment;
import com.quatatec.credit.common.BaseTitleBar;
import com.quatatec.credit.common.CommonTitleBar;
import com.quatatec.credit.view.ErrorView;
import com.quatatec.credit.view.StatusLayoutManager;
import com.quatatec.credit.view.webview.BaseWebView;
import com.quatatec.credit.view.webview.CustomWebChromeClient;
import com.quatatec.credit.view.webview.CustomWebViewClient;
import com.quatatec.credit.view.webview.SmoothProgressBar;
import com.quatatec.credit.view.webview.WebViewCallback;
import com.quatatec.location.R;

public class WebViewFragment extends BaseFragment implements
        DownloadListener, WebViewCallback
{
    private RelativeLayout container;

    protected BaseWebView webView;

    private ErrorView errorView;
    protected SmoothProgressBar progressBar;

    /**
     * Read only in initViews, so setProgressVisible takes effect only if called before the view is
     * created.
     */
    private boolean progressVisible = true;

    private static final String KEY_URL = "theUrl";

    private static final String KEY_TITLE = "title";

    private static final String KEY_SHOW_TITLE = "isShowTitle";

    private static final String KEY_HIDE_CLOSE_PAGE = "hideClosePage";

    protected CommonTitleBar titleBar;

    protected String url;

    protected String title;

    /**
     * Decides whether the title bar is enabled and whether a CommonTitleBar is created; kept in
     * the saved state.
     */
    protected boolean showTitle;

    /**
     * Set by reloadPage and cleared in onPageFinished once the page is shown without an error.
     */
    private boolean reloading;

    /**
     * Step passed to goBackOrForward, meaning one history entry back.
     */
    public static final int BACK_STEP = -1;

    /**
     * True while the error view is shown; while it is true, titles from the page are not applied.
     */
    private boolean errorShown;

    /**
     * Starts true and is set true again on each reload or retry; only onPageFinished clears it. If
     * progress completes or a main-frame HTTP error arrives while it is still true, the error view
     * is shown.
     */
    private boolean pendingError = true;

    /**
     * Values go into fields, not arguments; onSaveInstanceState and onCreate carry them across
     * recreation.
     */
    public static WebViewFragment newInstance(String url, String title,
                                              boolean showTitle)
    {
        WebViewFragment fragment = new WebViewFragment();
        fragment.url = url;
        fragment.title = title;
        fragment.showTitle = showTitle;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, url);
        outState.putString(KEY_TITLE, title);
        outState.putBoolean(KEY_SHOW_TITLE, showTitle);
    }

    public void setTitle(final String title)
    {
        // titleBar is assigned only in applyTitleBar or loadContent, so this must not run before
        // one of them.
        this.titleBar.setTitle(title);
    }

    @Override
    public void applyTitleBar(BaseTitleBar titleBar)
    {
        super.applyTitleBar(titleBar);
        // The cast needs a CommonTitleBar, which onCreateView supplies when showTitle is set.
        this.titleBar = (CommonTitleBar) titleBar;
        if (TextUtils.isEmpty(this.title)) {
            this.titleBar.setTitle(R.string.app_name);
        } else {
            this.titleBar.setTitle(title);
        }
        this.titleBar.setOnCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                closePage();
            }

        });

        this.titleBar.setOnBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // webView is null after onDestroy, so a late click does nothing.
                if (webView != null) {
                    goBackOrClose();
                }
            }
        });
    }

    private void finishHostActivity()
    {
        // Only a BaseActivity context that is not already finishing gets finished; any other
        // context leaves the page open.
        if (webView.getContext() != null && webView.getContext() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) webView.getContext();
            if (!activity.isFinishing())
                activity.finish();
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // A saved url or title replaces the field only when non-empty, while showTitle is
            // always taken from the bundle.
            String url = savedInstanceState.getString(KEY_URL);
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
            }
            String title = savedInstanceState.getString(KEY_TITLE);
            if (!TextUtils.isEmpty(title)) {
                this.title = title;
            }
            this.showTitle = savedInstanceState.getBoolean(KEY_SHOW_TITLE);
        }
        // Runs after the restore, so a recreated fragment uses its saved showTitle.
        viewHelper.setTitleBarEnabled(showTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (isAdded() && getActivity() != null && showTitle) {
            viewHelper.setTitleBar(new CommonTitleBar((getActivity())));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This process-wide WebView switch is set before the layout inflates the WebView, and
            // only on Lollipop or later.
            WebView.enableSlowWholeDocumentDraw();
        }
        return createContentView(R.layout.fragment_webview, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        loadContent();
    }

    private void loadContent()
    {
        if (isAdded()) {
            // Even without a shown title bar, a detached CommonTitleBar is created, so callbacks
            // that call titleBar methods do not hit null.
            if (titleBar == null) {
                titleBar = new CommonTitleBar(getActivity());
            }
            // initViews must run first because it finds webView and errorView, which
            // updateNetworkState then uses; the url is loaded last.
            initViews();
            updateNetworkState();
            webView.loadUrl(url);
        }
    }

    private void initViews()
    {
        container = (RelativeLayout) findViewChild(R.id.rlay_webview_container);
        webView = (BaseWebView) findViewChild(R.id.webview);
        progressBar = (SmoothProgressBar) findViewChild(R.id.pb);
        if (this.progressVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        errorView = (ErrorView) findViewChild(R.id.errorView);
        webView.setWebViewClient(new CustomWebViewClient(this));
        webView.setWebChromeClient(new CustomWebChromeClient(getActivity(), this));
        webView.setDownloadListener(this);
        webView.setup();
        setupWebSettings();
        webView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only ACTION_DOWN is handled, so one press steps back once rather than on both
                // down and up; returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // go back
                    goBackOrClose();
                    return true;
                }
                return false;
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void setupWebSettings()
    {
    }

    private void updateNetworkState()
    {
        // When offline, the page is hidden behind the error view, though loadContent still calls
        // loadUrl afterwards.
        if (AppUtils.isNetworkConnected()) {
            errorShown = false;
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            errorShown = true;
            webView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(url))
            webView.loadData("", "text/html", "UTF-8");
        errorView.setOnRetryBtnClickListener(new StatusLayoutManager.OnRetryListener()
        {
            @Override
            public void onRetry()
            {
                // Retry reloads only when connected; otherwise the error view stays. pendingError
                // is set true in both cases.
                if (AppUtils.isNetworkConnected()) {
                    reloadPage();
                } else {
                    ToastUtil.show(getString(R.string.network_no_connective));
                    webView.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                    errorShown = true;
                }
                pendingError = true;
            }
        });
    }

    public WebView getWebView()
    {
        return webView;
    }

    /**
     * If webView could go back, go back. Close page
     * otherwise.
     */
    private void goBackOrClose()
    {
        if (webView.canGoBack()) {
            webView.goBackOrForward(BACK_STEP);
        } else {
            // close
            closePage();
        }
    }

    private void closePage()
    {
        finishHostActivity();
    }

    @Override
    public void onDestroy()
    {
        if (container != null) {
            container.removeAllViews();
        }

        if (webView != null) {
            webView.release();
            webView = null;
        }
        if (getActivity() != null)
            super.onDestroy();
    }

    public boolean isErrorShown()
    {
        return errorShown;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("https") && !url.startsWith("neteasestar")) {
            return ActivityIntentUtil.openUrl(view.getContext(), url);
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        updateTitle(view.getTitle());
        // After a reload, the page becomes visible again only if no error was raised meanwhile.
        // The close button shows once there is history to go back to.
        if (reloading && !errorShown) {
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            reloading = false;
        }
        titleBar.setCloseVisible(view.canGoBack());
        // Once this is cleared, showErrorIfNeeded does nothing until the next reload or retry.
        pendingError = false;
    }

    @Override
    public void onProgressComplete(WebView view, int progress)
    {
        progressBar.complete();
        showErrorIfNeeded();
    }

    protected void showErrorIfNeeded()
    {
        if (pendingError) {
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            errorShown = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        // Only main-frame errors trigger the check; errors for sub-resources such as images or
        // scripts are ignored.
        if (request.isForMainFrame()) {
            showErrorIfNeeded();
        }
    }

    @Override
    public void onHistoryUpdated(WebView view, String url, boolean isReload)
    {
        updateTitle(view.getTitle());
        titleBar.setCloseVisible(view.canGoBack());
    }

    @Override
    public void onProgressChanged(WebView view, int progress)
    {
        progressBar.setProgress(progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
        // While the error view is shown, the fixed title (or the app name) is put back instead of
        // the page's title.
        if (errorShown) {
            if (TextUtils.isEmpty(this.title)) {
                titleBar.setTitle(R.string.app_name);
            } else {
                titleBar.setTitle(this.title);
            }
        } else {
            updateTitle(title);
        }
    }

    private void updateTitle(String title)
    {
        if (!TextUtils.isEmpty(title)
                && !title.startsWith("http://")
                && !title.startsWith("https://") && !errorShown) {
            titleBar.setTitle(title);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result)
    {
        // Returning false leaves JavaScript prompts to the WebView's default handling.
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void reloadPage()
    {
        if (webView != null) {
            progressBar.start();
            reloading = true;
            errorShown = false;
            // clearCache(false) drops only the in-memory cache, not disk files. The flags are
            // reset around the reload so that onPageFinished can reveal the page.
            webView.clearCache(false);
            webView.reload();
            pendingError = true;
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength)
    {
        if (!isAdded())
            return;
        // Only URLs ending in .apk are opened in the external browser; other downloads are
        // ignored.
        if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
            if (!TextUtils.isEmpty(url)) {
                AppUtils.openUrlInBrowser(url, getActivity());
            }
        }
    }

    public void setProgressVisible(boolean progressVisible)
    {
        this.progressVisible = progressVisible;
    }
}
