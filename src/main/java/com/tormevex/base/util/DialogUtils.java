/*
 * Shows simple confirm dialogs built with AlertDialog.Builder.
 */
package com.tormevex.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {
    /**
     * The ok button runs okListener (with a null view); the cancel button only closes the dialog.
     */
    public static void showConfirmNormalDia(String title, String msg, String ok, String cancel,
                                            Activity act, final View.OnClickListener okListener) {
        // The dialog is shown at once and never returned, so callers cannot dismiss it, and act
        // must still be a live activity.
        new AlertDialog.Builder(act)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // okListener must be non-null or clicking ok throws; AlertDialog closes
                        // itself after either button.
                        okListener.onClick(null);
                    }
                })
                .setNegativeButton(cancel, null)
                .show();
    }
}
