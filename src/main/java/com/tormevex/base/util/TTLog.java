/*
 * Logs to logcat under the TTLog tag, either a debug message with a throwable or a bare warning.
 */
package com.tormevex.base.util;

import android.util.Log;

public class TTLog {
    public static void d(String msg, Throwable e) {
        Log.d("TTLog", msg, e);
    }

    public static void handleException(Throwable e) {
        Log.w("TTLog", e);
    }
}
