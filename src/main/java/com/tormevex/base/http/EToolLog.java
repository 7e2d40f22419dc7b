/*
 * Writes debug messages to logcat under the EToolLog tag.
 */
package com.tormevex.base.http;

import android.util.Log;

public class EToolLog {
    public static void d(String msg) {
        Log.d("EToolLog", msg);
    }
}
