/*
 * Writes debug messages with a throwable to logcat under the XiaoYouLog tag.
 */
package com.tormevex.base.util;

import android.util.Log;

public class XiaoYouLog {
    public static void d(String msg, Throwable e) {
        Log.d("XiaoYouLog", msg, e);
    }
}
