package com.quatatec.credit.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatatec.credit.view.PageLayout;
import com.vellevex.base.activityaction.PermissionRequester;

import java.util.Set;

import app.util.ToastUtil;

/**
 * Base screen: builds the page through viewHelper, shows dialogs and toasts, asks permissions and
 * keeps ActivityStack up to date.
 */
public class BaseActivity extends FragmentActivity implements PermissionRequester.PermissionCallback {
    /**
     * Its flags must be set before setContentView.
     */
    public PageLayout viewHelper = new PageLayout();
    public Handler handler = new Handler(Looper.getMainLooper());
    public Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityStack.onStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStack.onResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStack.onPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityStack.onStopped(this);
    }

    @Override
    protected void onDestroy() {
        dismissPopupDialog();
        handler.removeCallbacksAndMessages(null);
        ActivityStack.popActivity(this);
        super.onDestroy();
    }

    /**
     * The page is built by viewHelper around the given layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        viewHelper.attachToActivity(layoutResID, this);
    }

    /**
     * With direct set, the layout becomes the window content as it is; otherwise it goes through
     * viewHelper.
     */
    public void setLayout(int layoutResID, boolean direct) {
        if (direct) {
            super.setContentView(layoutResID);
        } else {
            setContentView(layoutResID);
        }
    }

    /**
     * Called with the page's title bar once the page is built; screens set title and buttons here.
     */
    public void applyTitleBar(BaseTitleBar titleBar) {
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public void showToast(String text) {
        ToastUtil.show(text);
    }

    public void showNonCancelableLoadingDialog() {
        dismissPopupDialog();
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        progressDialog = dialog;
        progressDialog.show();
    }

    public void dismissPopupDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Two buttons, or one when negativeText is empty. A null title shows none. With
     * dismissOnClick false the buttons leave the dialog up.
     */
    public AlertDialog buildAndShowDialog(String negativeText, String positiveText, String title, CharSequence message,
                                          boolean cancelable, View.OnClickListener negativeListener,
                                          View.OnClickListener positiveListener, boolean linksClickable,
                                          boolean dismissOnClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        bindDialogButton(dialog, DialogInterface.BUTTON_POSITIVE, positiveListener, dismissOnClick);
        bindDialogButton(dialog, DialogInterface.BUTTON_NEGATIVE, negativeListener, dismissOnClick);
        if (linksClickable) {
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        return dialog;
    }

    /**
     * A cancelable two-button dialog without title.
     */
    public AlertDialog showDialogWithButtons(String negativeText, String positiveText, CharSequence message,
                                             View.OnClickListener negativeListener, View.OnClickListener positiveListener) {
        return buildAndShowDialog(negativeText, positiveText, null, message, true,
                negativeListener, positiveListener, false, true);
    }

    private void bindDialogButton(final AlertDialog dialog, int which, final View.OnClickListener listener,
                                  final boolean dismissOnClick) {
        Button button = dialog.getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnClick) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * The result arrives in onGranted or onDenied.
     */
    public void askPermissions(String[] permissions) {
        new PermissionRequester(permissions, this).checkPermissions(this);
    }

    @Override
    public void onGranted(Set<String> grantedPermissions) {
    }

    @Override
    public void onDenied(Set<String> deniedPermissions) {
    }
}
