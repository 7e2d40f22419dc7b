// Plain stand-in for the analytics SDK's event call (no network): it only logs.
package com.tormevex.stat;

import android.util.Log;

import java.util.Map;

public class k {
    public static void a(String event, String label, Map map) {
        Log.d("stat", event + " " + label + " " + map);
    }
}
