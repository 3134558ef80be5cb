package com.quatatec.credit.common;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatatec.credit.view.PageLayout;

import app.util.ToastUtil;

/**
 * Base fragment: builds its view through viewHelper and looks views up inside it.
 */
public class BaseFragment extends Fragment {
    /**
     * Its flags must be set before createContentView.
     */
    public PageLayout viewHelper = new PageLayout();
    protected View contentView;

    public View createContentView(int layoutResId, LayoutInflater inflater, ViewGroup container) {
        contentView = viewHelper.createView(this, layoutResId, inflater, container);
        return contentView;
    }

    /**
     * Called with the page's title bar once the view is built; fragments set title and buttons here.
     */
    public void applyTitleBar(BaseTitleBar titleBar) {
    }

    public <T extends View> T findView(int id) {
        return contentView.findViewById(id);
    }

    public View findViewChild(int id) {
        return contentView.findViewById(id);
    }

    public void showToast(String text) {
        ToastUtil.show(text);
    }
}
