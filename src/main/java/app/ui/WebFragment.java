/*
 * Web page fragment built on WebViewFragment. newInstance fills the inherited url, title and
 * showTitle fields. The overrides hide the title bar's right buttons and the progress bar, and
 * send a reload only while a network is connected.
 */
package app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.quatatec.credit.common.BaseTitleBar;

import app.util.AppUtils;

public class WebFragment extends WebViewFragment {

    public static WebFragment newInstance(String url, String title, boolean showTitle) {
        WebFragment fragment = new WebFragment();
        fragment.url = url;
        fragment.title = title;
        fragment.showTitle = showTitle;
        return fragment;
    }

    @Override
    public void applyTitleBar(BaseTitleBar titleBar) {
        super.applyTitleBar(titleBar);
        this.titleBar.hideRightButtons();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.progressBar.setVisibility(View.GONE);
        // A key listener that always returns false replaces any earlier listener on the web view
        // and leaves every key to the view's own handling.
        this.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    @Override
    public void reloadPage() {
        // Without a connection the reload is skipped with no feedback.
        if(AppUtils.isNetworkConnected()) {
            super.reloadPage();
        }
    }
}
