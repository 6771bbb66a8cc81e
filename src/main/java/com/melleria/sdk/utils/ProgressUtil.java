/*
 * One progress dialog at a time; showing another replaces it. showTip leaves keys and touches to
 * the activity beneath, show blocks it until dismissed or cancelled.
 */
package com.melleria.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

public class ProgressUtil {

    private static ProgressDialog sDialog;

    public static synchronized void showTip(Activity activity, String message) {
        show(activity, message, null, true);
    }

    /**
     * Cancelable with back when a cancel listener is given.
     */
    public static synchronized void show(Activity activity, String message, DialogInterface.OnCancelListener cancelListener) {
        show(activity, message, cancelListener, false);
    }

    private static void show(Activity activity, String message, DialogInterface.OnCancelListener cancelListener, boolean tip) {
        dismiss();
        sDialog = new ProgressDialog(activity);
        sDialog.setMessage(message);
        sDialog.setCancelable(cancelListener != null);
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.setOnCancelListener(cancelListener);
        if (tip) {
            sDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        sDialog.show();
    }

    public static synchronized void dismiss() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    /**
     * The pay tip is the same single dialog.
     */
    public static synchronized void dismissPayTip() {
        dismiss();
    }
}
