/*
 * Fills the second ad slot when a native ad response arrives. The response is stored in ad2, where
 * AdImage2ClickListener reads it to report clicks. The slot then shows either a qq container
 * filled by QQAdMgr or the response's main image with its close button. isSpaceAd2 decides last
 * whether the slot stays visible. The failure, impression and click callbacks are empty.
 */
package com.tormevex.tbook.online;

import android.view.View;
import android.view.ViewGroup;

import com.tormevex.base.util.ImageManager;
import com.tormevex.sdk.nativeads.NativeErrorCode;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.rtxtbook.QQAdMgr;

class SecondNativeAdListener implements TataNative.TataNativeListener {

    private final TxtBookBrowserActivity activity;

    SecondNativeAdListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNativeLoad(NativeResponse nativeResponse) {
        // ad2 is assigned before the guard, so it holds the response even when the method returns
        // early.
        activity.ad2 = nativeResponse;
        // Returns without changing any view if either view is missing or the activity is
        // finishing.
        if (activity.adImageView2 == null || null == activity.qqAdContainer2 || activity.isFinishing()) {
            return;
        }
        String extra = (String) activity.ad2.getExtra("redirect");
        // A qq redirect hands posId and appId to populateQQAd together with the container. Otherwise the
        // main image is bound and the impression is recorded on adImageView2.
        if ("qq".equalsIgnoreCase(extra)) {
            String appId = (String) activity.ad2.getExtra("appId");
            String posId = (String) activity.ad2.getExtra("posId");
            activity.adImageView2.setVisibility(View.GONE);
            activity.adImageViewClose2.setVisibility(View.GONE);
            activity.qqAdContainer2.setVisibility(View.VISIBLE);
            ViewGroup[] vs = new ViewGroup[1];
            vs[0] = activity.qqAdContainer2;
            // FirstNativeAdListener passes the same 340 and 190, while slot 0 passes 85 and the
            // big slot a computed value.
            QQAdMgr.populateQQAd(activity, vs, posId, appId, 340, 190);
        } else {
            // The impression is recorded on adImageView2, the same view that AdImage2ClickListener
            // passes to handleClick.
            activity.ad2.recordImpression(activity.adImageView2);
            ImageManager.bindImage(activity.adImageView2, nativeResponse.getMainImageUrl());
            activity.adImageView2.setVisibility(View.VISIBLE);
            activity.adImageViewClose2.setVisibility(View.VISIBLE);
            activity.qqAdContainer2.setVisibility(View.GONE);
        }
        // This check runs last and overrides either branch, hiding the slot after populateQQAd or
        // recordImpression has already run.
        if (!activity.isSpaceAd2()) {
            activity.adImageView2.setVisibility(View.GONE);
            activity.adImageViewClose2.setVisibility(View.GONE);
            activity.qqAdContainer2.setVisibility(View.GONE);
        }
    }

    /**
     * A failed load leaves the slot's views as they were, and ad2 keeps any earlier response.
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
