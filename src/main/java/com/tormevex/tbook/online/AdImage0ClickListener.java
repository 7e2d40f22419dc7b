/*
 * Handles a tap on the slot-0 ad image by passing the click to the stored response, then hiding
 * the image and its close button.
 */
package com.tormevex.tbook.online;

import android.view.View;

class AdImage0ClickListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    AdImage0ClickListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Until ThirdNativeAdListener has stored a response, ad0 is null and the tap does nothing,
        // leaving the views as they are.
        if (activity.ad0 != null) {
            activity.ad0.handleClick(activity.adImageView0);
            activity.adImageView0.setVisibility(View.GONE);
            activity.adImageViewClose0.setVisibility(View.GONE);
        }
    }
}
