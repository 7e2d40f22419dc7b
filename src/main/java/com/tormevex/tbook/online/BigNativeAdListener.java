package com.tormevex.tbook.online;

import android.view.View;
import android.view.ViewGroup;

import com.tormevex.base.util.ImageManager;
import com.tormevex.sdk.nativeads.NativeErrorCode;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.rtxtbook.QQAdMgr;

class BigNativeAdListener implements TataNative.TataNativeListener {
    private final TxtBookBrowserActivity activity;

    BigNativeAdListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNativeLoad(NativeResponse nativeResponse) {
        // Stored before the guard, so the field holds the newest response even when the views are
        // missing or the activity is finishing.
        activity.adBig = nativeResponse;
        if (activity.adImageViewBig == null || activity.qqAdContainerBig == null || activity.isFinishing()) {
            return;
        }
        String extra = (String) activity.adBig.getExtra("redirect");
        // A qq redirect hands posId and appId to populateQQAd together with the container. Otherwise the
        // main image is bound and the impression is recorded on adImageViewBig.
        if ("qq".equalsIgnoreCase(extra)) {
            String appId = (String) activity.adBig.getExtra("appId");
            String posId = (String) activity.adBig.getExtra("posId");
            activity.adImageViewBig.setVisibility(View.GONE);
            activity.adImageViewCloseBig.setVisibility(View.GONE);
            activity.qqAdContainerBig.setVisibility(View.VISIBLE);

            // The last argument to populateQQAd is the controller's visible height passed through px2dip,
            // not the fixed value the other slots use.
            int dp = com.tormevex.base.util.DensityUtil.px2dip(activity, activity.txtBookController.getVisibleHeight());
            ViewGroup[] vs = new ViewGroup[1];
            vs[0] = activity.qqAdContainerBig;
            QQAdMgr.populateQQAd(activity, vs, posId, appId, 340, dp);
        } else {
            activity.adBig.recordImpression(activity.adImageViewBig);
            ImageManager.bindImage(activity.adImageViewBig, nativeResponse.getMainImageUrl());
            activity.adImageViewBig.setVisibility(View.VISIBLE);
            activity.adImageViewCloseBig.setVisibility(View.VISIBLE);
            activity.qqAdContainerBig.setVisibility(View.GONE);
        }
        // This check runs last and overrides either branch, hiding the slot after populateQQAd or
        // recordImpression has already run.
        if (!activity.isBigSpaceAd()) {
            activity.adImageViewBig.setVisibility(View.GONE);
            activity.adImageViewCloseBig.setVisibility(View.GONE);
            activity.qqAdContainerBig.setVisibility(View.GONE);
        }
    }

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
