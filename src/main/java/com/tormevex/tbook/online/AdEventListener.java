/*
 * Connects the book controller's ad callbacks to the reader activity. Showing an ad is delegated
 * to the activity. Hiding sets every view of all four ad slots to GONE: the unsuffixed, 2, Big and
 * 0 slots, including their close buttons and qq containers.
 */
package com.tormevex.tbook.online;

import android.view.View;

class AdEventListener implements TxtBookController.AdEvent {

    private final TxtBookBrowserActivity activity;

    AdEventListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showAd(int type, float position) {
        // The type argument is ignored, so only the position reaches the activity.
        activity.showAd(position);
    }

    @Override
    public void hideAd() {
        activity.adImageView.setVisibility(View.GONE);
        activity.qqAdContainer.setVisibility(View.GONE);
        activity.adImageView2.setVisibility(View.GONE);
        activity.qqAdContainer2.setVisibility(View.GONE);
        activity.adImageViewClose2.setVisibility(View.GONE);
        activity.adImageViewClose.setVisibility(View.GONE);
        activity.adImageViewCloseBig.setVisibility(View.GONE);
        activity.qqAdContainerBig.setVisibility(View.GONE);
        activity.adImageViewBig.setVisibility(View.GONE);

        // Slot 0 also has adContainer0, which ThirdNativeAdListener makes visible, so it has to be
        // hidden here as well.
        activity.adImageView0.setVisibility(View.GONE);
        activity.qqAdContainer0.setVisibility(View.GONE);
        activity.adImageViewClose0.setVisibility(View.GONE);
        activity.adContainer0.setVisibility(View.GONE);
    }
}
