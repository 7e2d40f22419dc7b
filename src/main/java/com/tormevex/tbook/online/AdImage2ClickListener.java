/*
 * Handles a tap on the slot-2 ad image by passing the click to the stored response, then hiding
 * the image and its close button.
 */
package com.tormevex.tbook.online;

import android.view.View;

class AdImage2ClickListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    AdImage2ClickListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Until SecondNativeAdListener has stored a response, ad2 is null and the tap does
        // nothing, leaving the views as they are.
        if (activity.ad2 != null) {
            activity.ad2.handleClick(activity.adImageView2);
            activity.adImageView2.setVisibility(View.GONE);
            activity.adImageViewClose2.setVisibility(View.GONE);
        }
    }
}
