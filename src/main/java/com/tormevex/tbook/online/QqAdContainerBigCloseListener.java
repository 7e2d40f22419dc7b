/*
 * Hides only qqAdContainerBig on close. adImageViewBig and its close button keep their current
 * visibility.
 */
package com.tormevex.tbook.online;

import android.view.View;

class QqAdContainerBigCloseListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    QqAdContainerBigCloseListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.qqAdContainerBig.setVisibility(View.GONE);
    }
}
