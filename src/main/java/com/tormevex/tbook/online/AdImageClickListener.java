/*
 * Handles a tap on the first-slot ad image by passing the click to the stored response, then
 * hiding the image and its close button.
 */
package com.tormevex.tbook.online;

import android.view.View;

class AdImageClickListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    AdImageClickListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Until FirstNativeAdListener has stored a response, ad is null and the tap does nothing.
        if (activity.ad != null) {
            activity.ad.handleClick(activity.adImageView);
            activity.adImageView.setVisibility(View.GONE);
            activity.adImageViewClose.setVisibility(View.GONE);
        }
    }
}
