/*
 * Shows short toasts. The overload without a Context uses the application instance, so it works
 * only after ETApplication.onCreate has run.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.widget.Toast;

import com.tormevex.base.ETApplication;

public class ToastUtils {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(String msg) {
        show(ETApplication.getInstance(), msg);
    }

    public static void showTip(Context context, String msg) {
        show(context, msg);
    }
}
