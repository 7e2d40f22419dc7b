package com.tormevex.tbook.online;

import android.view.View;

class QqAdContainerCloseListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    QqAdContainerCloseListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Hides the slot: the external container, the image view and its close button.
        activity.qqAdContainer.setVisibility(View.GONE);
        activity.adImageView.setVisibility(View.GONE);
        activity.adImageViewClose.setVisibility(View.GONE);
    }
}
