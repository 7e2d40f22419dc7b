/*
 * Dismisses the slot-0 image ad by hiding the image and its close button without reporting a
 * click; qqAdContainer0 and adContainer0 keep their visibility.
 */
package com.tormevex.tbook.online;

import android.view.View;

class AdImage0CloseListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    AdImage0CloseListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.adImageView0.setVisibility(View.GONE);
        activity.adImageViewClose0.setVisibility(View.GONE);
    }
}
