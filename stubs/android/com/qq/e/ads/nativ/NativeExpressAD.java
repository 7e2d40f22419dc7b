// Plain stand-in for the QQ ad SDK's express ad loader, no network: "no ad" unless a test queued views for the posId.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeExpressAD {
    private static final Map<String, List<NativeExpressADView>> queued = new HashMap<>();

    private final String posId;
    private final NativeExpressADListener listener;

    /**
     * Context, size and appId are ignored, unlike the SDK, which uses them to request and lay out
     * ads.
     */
    public NativeExpressAD(Context context, ADSize adSize, String appId, String posId,
                           NativeExpressADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Test hook: the views that later loads for posId hand out, in order; a test adds to it. */
    public static List<NativeExpressADView> queued(String posId) {
        List<NativeExpressADView> list = queued.get(posId);
        if (list == null) {
            list = new ArrayList<>();
            queued.put(posId, list);
        }
        return list;
    }

    /**
     * Takes up to count queued views without any request, and always answers later on the main
     * looper.
     */
    public void loadAD(int count) {
        List<NativeExpressADView> list = queued(posId);
        final List<NativeExpressADView> ads = new ArrayList<>();
        while (!list.isEmpty() && ads.size() < count) {
            ads.add(list.remove(0));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onNoAD(new AdError(5004, "no ad"));
                } else {
                    listener.onADLoaded(ads);
                }
            }
        });
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError adError);

        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);
    }
}
