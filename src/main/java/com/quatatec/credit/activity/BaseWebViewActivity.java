/*
 * Hosts a single web-view fragment for the url and title passed as intent extras, and closes
 * immediately when no url is given. The fragment is looked up by tag first, so a recreated
 * activity reuses the restored fragment instead of stacking a second one.
 */
package com.quatatec.credit.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import app.ui.WebViewFragment;

import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.view.PageLayout;
import com.quatatec.location.R;

/**
 * html页面浏览
 */

public class BaseWebViewActivity extends BaseActivity {

    public static final String FRAGMENT_TAG = "CommonWebViewActivity";

    private WebViewFragment webFragment;
    private String url;
    private String title;

    public PageLayout getTitleBar() {
        return viewHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // With an empty or missing url the activity finishes before any layout is set, so
        // webFragment stays null and updateTitle must not be called.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            // The activity's own title bar is turned off, and the fragment receives the title
            // instead.
            viewHelper.setTitleBarEnabled(false);
            setContentView(R.layout.activity_webview);
            webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if(webFragment == null)
                webFragment = WebViewFragment.newInstance(url, title, true);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!webFragment.isAdded())
                transaction.add(R.id.container, webFragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    public void updateTitle(String title) {
        webFragment.setTitle(title);
    }
}
