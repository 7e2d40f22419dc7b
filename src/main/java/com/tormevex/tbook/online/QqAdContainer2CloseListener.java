package com.tormevex.tbook.online;

import android.view.View;

class QqAdContainer2CloseListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    QqAdContainer2CloseListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Hides only the external container; the image view and its close button are left as they
        // are.
        activity.qqAdContainer2.setVisibility(View.GONE);
    }
}
