/*
 * Network check that uses the same active-and-connected rule as AndroidUtils.isNetworkConnected.
 */
package com.tormevex.base.util;

import android.content.Context;

public class DeviceUtils {
    public static boolean isNetworkAvailable(Context context) {
        return AndroidUtils.isNetworkConnected(context);
    }
}
