/*
 * Fills the first ad slot when a native ad response arrives. The response is stored in the
 * activity's ad field, where AdImageClickListener reads it to report clicks. The slot is then
 * shown in one of two forms: a qq container that QQAdMgr fills, or the response's main image with
 * its close button. isSpaceAd1 has the final say on whether the slot stays visible. The failure,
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

class FirstNativeAdListener implements TataNative.TataNativeListener {
    private final TxtBookBrowserActivity activity;

    FirstNativeAdListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNativeLoad(NativeResponse nativeResponse) {
        // This assignment comes before the guard, so ad is set even when the method returns early.
        activity.ad = nativeResponse;
        // Returns without touching any view when either view is missing or the activity is
        // finishing.
        if (activity.adImageView == null || activity.qqAdContainer == null || activity.isFinishing()) {
            return;
        }
        String extra = (String) activity.ad.getExtra("redirect");
        // A qq redirect hands posId and appId to populateQQAd together with the container. Otherwise the
        // main image is bound and the impression is recorded on adImageView.
        if ("qq".equalsIgnoreCase(extra)) {
            String appId = (String) activity.ad.getExtra("appId");
            String posId = (String) activity.ad.getExtra("posId");
            activity.adImageView.setVisibility(View.GONE);
            activity.adImageViewClose.setVisibility(View.GONE);
            activity.qqAdContainer.setVisibility(View.VISIBLE);
            ViewGroup[] vs = new ViewGroup[1];
            vs[0] = activity.qqAdContainer;
            // SecondNativeAdListener passes the same 340 and 190, while the third slot passes 85
            // and the big slot passes a computed value.
            QQAdMgr.populateQQAd(activity, vs, posId, appId, 340, 190);
        } else {
            // The impression is recorded against adImageView, the same view that
            // AdImageClickListener passes to handleClick.
            activity.ad.recordImpression(activity.adImageView);
            ImageManager.bindImage(activity.adImageView, nativeResponse.getMainImageUrl());
            activity.adImageView.setVisibility(View.VISIBLE);
            activity.adImageViewClose.setVisibility(View.VISIBLE);
            activity.qqAdContainer.setVisibility(View.GONE);
        }
        // This check runs last and overrides either branch, hiding the slot after populateQQAd or
        // recordImpression has already run.
        if (!activity.isSpaceAd1()) {
            activity.adImageView.setVisibility(View.GONE);
            activity.adImageViewClose.setVisibility(View.GONE);
            activity.qqAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A failed load leaves the slot with whatever visibility it already had, and ad keeps any
     * earlier response.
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
