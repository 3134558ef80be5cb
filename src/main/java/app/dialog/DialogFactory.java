package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Builds dialogs from a layout. The returned dialog is not shown yet.
 */
public class DialogFactory {

    /**
     * The dialog fills the screen width at the given height in pixels; the view with buttonId gets
     * the listener.
     */
    public static Dialog createDialog(Activity activity, boolean cancelable, int layoutResId, int height,
                                      int buttonId, View.OnClickListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutResId);
        dialog.setCancelable(cancelable);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
        dialog.findViewById(buttonId).setOnClickListener(listener);
        return dialog;
    }
}
