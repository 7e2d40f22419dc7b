package com.tormevex.tbook.online;

import android.view.View;

class QqAdContainer2CloseListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    QqAdContainer2CloseListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Hides the slot: the external container, the image view and its close button.
        activity.qqAdContainer2.setVisibility(View.GONE);
        activity.adImageView2.setVisibility(View.GONE);
        activity.adImageViewClose2.setVisibility(View.GONE);
    }
}
