package com.telnoria.squeaks.utility;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** A helper class for displaying AlertDialogs. */
public class AlertDialogHelper {
    /** True when an alert dialog is already showing. Prevents showing multiple at a time. */
    private static boolean IS_SHOWING_DIALOG;

    /**
     * Builds and shows an AlertDialog if one is not already showing.
     *
     * @param context Context to use when building the AlertDialog.
     * @param title Message to show as the title of the AlertDialog.
     * @param message Message to show inside the AlertDialog.
     * @param okButtonText Text to show on the ok button.
     * @param okListener Listener for when the ok button is clicked.
     */
    public static void showAlertDialog(Context context, String title, String message, String okButtonText, final DialogInterface.OnClickListener okListener) {
        // Don't try to show another alert dialog while one is already showing.
        if (IS_SHOWING_DIALOG) {
            // Requests made while a dialog is up are dropped, not queued. The flag is static, so
            // this holds across every Context.
            return;
        }

        new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message)
                .setNeutralButton(okButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (okListener != null) {
                            // The caller's listener runs before the flag is cleared, so an alert
                            // it tries to show from here is dropped.
                            okListener.onClick(dialog, which);
                        }

                        IS_SHOWING_DIALOG = false;
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Dismiss follows both a button click and a cancel, so this path clears the
                    // flag in every case.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        IS_SHOWING_DIALOG = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        IS_SHOWING_DIALOG = false;
                    }
                })
                .show();

        // Keep track of whether or not another alert dialog is showing.
        IS_SHOWING_DIALOG = true;
    }
}
