/*
 * Dismisses the big image ad by hiding the image and its close button without reporting a click;
 * qqAdContainerBig keeps its visibility.
 */
package com.tormevex.tbook.online;

import android.view.View;

class AdImageBigCloseListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    AdImageBigCloseListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.adImageViewBig.setVisibility(View.GONE);
        activity.adImageViewCloseBig.setVisibility(View.GONE);
    }
}
