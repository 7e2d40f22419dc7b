// Plain stand-in for the analytics SDK's start call (no network): it only logs.
package com.tormevex.stat.a;

import android.util.Log;

public class d {
    public static void a() {
        Log.d("stat", "start");
    }
}
