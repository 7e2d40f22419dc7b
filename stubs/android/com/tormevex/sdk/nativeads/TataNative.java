// Plain stand-in for the native ad SDK's loader, no network: "no ad" unless a test queued an ad for the slot.
package com.tormevex.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TataNative {
    private static final Map<String, List<NativeResponse>> queued = new HashMap<>();
    private static final List<String> requests = new ArrayList<>();

    private final String slotKey;
    private final TataNativeListener listener;

    public TataNative(Context context, String slotKey, TataNativeListener listener) {
        this.slotKey = slotKey;
        this.listener = listener;
    }

    /** Test hook: the next request for slotKey loads this ad. */
    public static void queueAd(String slotKey, NativeResponse ad) {
        List<NativeResponse> list = queued.get(slotKey);
        if (list == null) {
            list = new ArrayList<>();
            queued.put(slotKey, list);
        }
        list.add(ad);
    }

    /** Test hook: the slot keys requested so far, in order (a test may clear it). */
    public static List<String> requests() {
        return requests;
    }

    public void makeRequest() {
        requests.add(slotKey);
        List<NativeResponse> list = queued.get(slotKey);
        final NativeResponse ad = list == null || list.isEmpty() ? null : list.remove(0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                } else {
                    ad.listener = listener;
                    listener.onNativeLoad(ad);
                }
            }
        });
    }

    public interface TataNativeListener {
        void onNativeLoad(NativeResponse response);

        void onNativeFail(NativeErrorCode reason);

        void onNativeImpression(View view, NativeResponse response);

        void onNativeClick(View view, NativeResponse response);
    }
}
