/*
 * Fills ad slot 0 when a native ad response arrives. The response is stored in ad0 for
 * AdImage0ClickListener. The slot shows either a qq container that QQAdMgr fills with a last
 * argument of 85, or the main image with its close button. In both cases the adContainer0 wrapper
 * is shown too. isSpaceOnlyAd0 decides last whether everything stays visible. The failure,
 * impression and click callbacks are empty.
 */
package com.tormevex.tbook.online;

import android.view.View;
import android.view.ViewGroup;

import com.tormevex.base.util.ImageManager;
import com.tormevex.sdk.nativeads.NativeErrorCode;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.rtxtbook.QQAdMgr;

class ThirdNativeAdListener implements TataNative.TataNativeListener {
    private final TxtBookBrowserActivity activity;

    ThirdNativeAdListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNativeLoad(NativeResponse nativeResponse) {
        // ad0 is assigned before the guard, so it holds the response even when no view is updated.
        activity.ad0 = nativeResponse;
        if (activity.adImageView0 == null || activity.qqAdContainer0 == null || activity.isFinishing()) {
            return;
        }
        String extra = (String) activity.ad0.getExtra("redirect");
        // A qq redirect hands posId and appId to populateQQAd, with 85 rather than 190 as the last
        // argument. Both branches also show adContainer0.
        if ("qq".equalsIgnoreCase(extra)) {
            String appId = (String) activity.ad0.getExtra("appId");
            String posId = (String) activity.ad0.getExtra("posId");
            activity.adImageView0.setVisibility(View.GONE);
            activity.adImageViewClose0.setVisibility(View.GONE);
            activity.qqAdContainer0.setVisibility(View.VISIBLE);
            // adContainer0 is made visible in both branches. Among the listeners shown, only
            // AdEventListener.hideAd and the isSpaceOnlyAd0 check below hide it again.
            activity.adContainer0.setVisibility(View.VISIBLE);
            ViewGroup[] vs = new ViewGroup[1];
            vs[0] = activity.qqAdContainer0;
            QQAdMgr.populateQQAd(activity, vs, posId, appId, 340, 85);
        } else {
            // Unlike the other slots, this slot records the impression on qqAdContainer0 rather
            // than on adImageView0.
            activity.ad0.recordImpression(activity.qqAdContainer0);
            ImageManager.bindImage(activity.adImageView0, nativeResponse.getMainImageUrl());
            activity.adImageView0.setVisibility(View.VISIBLE);
            activity.adImageViewClose0.setVisibility(View.VISIBLE);
            activity.qqAdContainer0.setVisibility(View.GONE);
            activity.adContainer0.setVisibility(View.VISIBLE);
        }
        // This check runs last and overrides either branch, hiding the slot and adContainer0 after
        // populateQQAd or recordImpression has already run.
        if (!activity.isSpaceOnlyAd0()) {
            activity.adImageView0.setVisibility(View.GONE);
            activity.adImageViewClose0.setVisibility(View.GONE);
            activity.qqAdContainer0.setVisibility(View.GONE);
            activity.adContainer0.setVisibility(View.GONE);
        }
    }

    /**
     * A failed load leaves all slot-0 views and adContainer0 with their previous visibility.
     */
    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
    }

    @Override
    public void onNativeImpression(View view, NativeResponse nativeResponse) {
    }

    @Override
    public void onNativeClick(View view, NativeResponse nativeResponse) {
    }
}
