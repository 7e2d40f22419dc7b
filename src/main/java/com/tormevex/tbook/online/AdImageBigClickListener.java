/*
 * Handles a tap on the big ad image by passing the click to the stored response, then hiding the
 * image and its close button.
 */
package com.tormevex.tbook.online;

import android.view.View;

class AdImageBigClickListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    AdImageBigClickListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // adBig stays null until a native response has loaded; before that the tap is ignored and
        // the views keep their visibility.
        if (activity.adBig != null) {
            activity.adBig.handleClick(activity.adImageViewBig);
            activity.adImageViewBig.setVisibility(View.GONE);
            activity.adImageViewCloseBig.setVisibility(View.GONE);
        }
    }
}
