/*
 * Builds the page view tree for an activity or a fragment: it can put the caller's layout under a
 * title bar inside a shared RelativeLayout, and it can add a status layout that switches between
 * loading, content, empty and error. When the status layout is on, the base loading layout is
 * inflated in place of the caller's layout, and StatusLayoutManager later inflates the caller's
 * layout into its content container. The flags must be set before attachToActivity or createView,
 * because both read them while building. The show methods and the retry listener are passed to the
 * manager and do nothing until it exists.
 */
package com.quatatec.credit.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.common.BaseFragment;
import com.quatatec.credit.common.BaseTitleBar;
import com.quatatec.credit.common.NormalTitleBar;
import com.quatatec.location.R;

public class PageLayout {

    private static final int titleBarLayoutId = R.layout.layout_base_titlebar;
    private static final int loadingLayoutId = R.layout.layout_load_base;
    /**
     * Both flags are read only while building, so changing them afterwards does not rebuild the
     * page; titleBarOverlay alone can be re-applied later through setTitleBarOverlay.
     */
    public boolean statusLayoutEnabled;
    public boolean titleBarEnabled = true;
    public boolean titleBarOverlay = false;
    private StatusLayoutManager statusLayout;
    private StatusLayoutManager.OnRetryListener retryListener;
    private View contentView;
    public BaseTitleBar titleBar;

    public PageLayout setStatusLayoutEnabled(boolean statusLayoutEnabled) {
        this.statusLayoutEnabled = statusLayoutEnabled;
        return this;
    }

    public PageLayout setTitleBarEnabled(boolean titleBarEnabled) {
        this.titleBarEnabled = titleBarEnabled;
        return this;
    }

    /**
     * Before the first build this only stores the flag for initLayout. After it, new
     * parent-filling params are set on the content, so it either sits below the title bar or lies
     * under it.
     */
    public void setTitleBarOverlay(boolean titleBarOverlay) {
        this.titleBarOverlay = titleBarOverlay;
        if (titleBarEnabled && contentView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if (!this.titleBarOverlay) {
                params.addRule(RelativeLayout.BELOW, R.id.titlebar);
            }
            contentView.setLayoutParams(params);
        }
    }

    /**
     * Stored so that initStatusLayout can attach it if the status layout is built later; if the
     * layout already exists it is applied at once.
     */
    public PageLayout setOnRetryListener(StatusLayoutManager.OnRetryListener retryListener) {
        this.retryListener = retryListener;
        if (statusLayout != null)
            statusLayout.setOnRetryListener(retryListener);
        return this;
    }

    public void setTitleBar(BaseTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    /**
     * Needs a non-zero layout id. With the title bar on, the window content becomes the title bar
     * layout and the page layout is added into it; otherwise the page layout, or the base loading
     * layout, is set directly.
     */
    public void attachToActivity(int layoutResId, BaseActivity baseActivity) {
        if (layoutResId == 0) {
            throw new RuntimeException("Layout is empty. Must call setContentView before return onCreateViewLayoutId.");
        }
        int finalLayoutId = statusLayoutEnabled ? loadingLayoutId : layoutResId;
        if (titleBarEnabled) {
            baseActivity.setLayout(titleBarLayoutId, true);
            initLayout(baseActivity, baseActivity.findViewById(android.R.id.content), finalLayoutId);
            baseActivity.applyTitleBar(titleBar);
            // Views were added to the content after setLayout, so the window callback is told
            // again that the content changed.
            Window.Callback callback = baseActivity.getWindow().getCallback();
            if (callback != null)
                callback.onContentChanged();
        } else {
            baseActivity.setLayout(finalLayoutId, true);
        }
        // Runs last because it looks up the base containers under the content view, which exist
        // only once the layout is in place.
        if (statusLayoutEnabled)
            initStatusLayout(layoutResId, baseActivity.findViewById(android.R.id.content));
    }

    /**
     * Works like attachToActivity, but it inflates against container without attaching to it and
     * returns the root for the caller to place.
     */
    public View createView(BaseFragment baseFragment, int layoutResId, LayoutInflater layoutInflater, ViewGroup container) {
        if (layoutResId == 0) {
            throw new RuntimeException("Layout is empty. Must call setContentView before return onCreateViewLayoutId.");
        }
        int finalLayoutId = statusLayoutEnabled ? loadingLayoutId : layoutResId;
        View viewResult;
        if (titleBarEnabled) {
            viewResult = layoutInflater.inflate(titleBarLayoutId, container, false);
            initLayout(layoutInflater.getContext(), viewResult, finalLayoutId);
            baseFragment.applyTitleBar(titleBar);
        } else {
            viewResult = layoutInflater.inflate(finalLayoutId, container, false);
        }

        if (statusLayoutEnabled)
            initStatusLayout(layoutResId, viewResult);

        return viewResult;
    }

    /**
     * Creates a default NormalTitleBar if none was set. It adds the content first and the title
     * bar second, so when overlaying, the title bar is drawn on top of the content.
     */
    public void initLayout(Context context, View root, int layoutResId) {
        if (titleBar == null) {
            titleBar = new NormalTitleBar(context);
        }
        RelativeLayout parent = root.findViewById(R.id.rlParent);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (!titleBarOverlay) {
            // The BELOW rule refers to R.id.titlebar, which the title bar gets before the parent
            // lays out, so the rule resolves even though the title bar is added after.
            params.addRule(RelativeLayout.BELOW, R.id.titlebar);
        }
        // Inflated with no parent, so only the params built above decide its size and position.
        contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        parent.addView(contentView, params);
        titleBar.setId(R.id.titlebar);
        // The title bar's height is its minimum height, and it spans the full width.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleBar.getMinimumHeight());
        parent.addView(titleBar, params);

    }

    /**
     * The manager finds the base containers under root and inflates layoutResId into the content
     * container; a listener stored earlier is attached here.
     */
    public void initStatusLayout(int layoutResId, View root) {
        StatusLayoutManager.Builder builder = StatusLayoutManager.wrap(root).setLayoutId(layoutResId);
        statusLayout = builder.build();
        if (retryListener != null)
            statusLayout.setOnRetryListener(retryListener);
    }

    public void showContent(boolean animate) {
        if (statusLayout != null)
            statusLayout.showContent(animate);
    }

    public void showLoading(boolean animate) {
        if (statusLayout != null)
            statusLayout.showLoading(animate);
    }

    public void showEmpty(boolean animate) {
        if (statusLayout != null)
            statusLayout.showEmpty(animate);
    }

    /**
     * Writes the text, icon and button text into the builder's empty view, then switches to it; it
     * does nothing if the status layout was never built.
     */
    public void showEmptyDetail(boolean animate, String emptyText, int iconResId, String buttonText) {
        if (statusLayout != null) {
            EmptyView emptyView = statusLayout.getBuilder().emptyView;
            emptyView.setEmptyInfo(emptyText, iconResId, buttonText);
            statusLayout.showEmpty(animate);
        }
    }

    public void showError(boolean animate) {
        if (statusLayout != null)
            statusLayout.showError(animate);
    }

    /**
     * Same pattern as showEmptyDetail, but for the error view with two button labels.
     */
    public void showErrorDetail(boolean animate, String errorText, String buttonText, String buttonTextSub, int iconResId) {
        if (statusLayout != null) {
            ErrorView errorView = statusLayout.getBuilder().errorView;
            errorView.setErrorInfo(errorText, buttonText, buttonTextSub, iconResId);
            statusLayout.showError(animate);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space in the error view.
     */
    public void setErrorButtonVisible(boolean visible) {
        if (statusLayout != null) {
            if (visible) {
                statusLayout.getBuilder().errorView.getErrorBtn().setVisibility(View.VISIBLE);
            } else {
                statusLayout.getBuilder().errorView.getErrorBtn().setVisibility(View.GONE);
            }
        }
    }

}
