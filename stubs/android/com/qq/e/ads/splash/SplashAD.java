// Plain stand-in for the QQ ad SDK's splash ad, no network: "no ad" unless a test queued a splash for the posId.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.HashSet;
import java.util.Set;

public class SplashAD {
    private static final Set<String> queued = new HashSet<>();
    private static SplashAD last;

    public final String appId;
    public final String posId;
    public final SplashADListener listener;

    public SplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
        last = this;
        final boolean present = queued.remove(posId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (present) {
                    listener.onADPresent();
                } else {
                    listener.onNoAD(new AdError(5004, "no ad"));
                }
            }
        });
    }

    /** Test hook: the next SplashAD made for posId presents an ad. */
    public static void queue(String posId) {
        queued.add(posId);
    }

    /** Test hook: the SplashAD made last; drive it through its listener. */
    public static SplashAD last() {
        return last;
    }
}
