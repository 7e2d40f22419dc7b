/*
 * Hides only qqAdContainer0 on close. The slot-0 image, its close button and adContainer0 are left
 * as they are.
 */
package com.tormevex.tbook.online;

import android.view.View;

class QqAdContainer0CloseListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    QqAdContainer0CloseListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.qqAdContainer0.setVisibility(View.GONE);
    }
}
