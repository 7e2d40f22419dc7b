/*
 * Posts each progress change from the controller to the activity's handler as a
 * MESSAGE_CHANGEPROGRESS message. It is then handled on the handler's thread rather than the
 * caller's.
 */
package com.tormevex.tbook.online;

import android.os.Message;

class ProgressPageEventListener implements TxtBookController.PageEvent {
    private final TxtBookBrowserActivity activity;

    ProgressPageEventListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void changeProgress(float progress) {
        Message message = new Message();
        message.what = TxtBookBrowserActivity.MESSAGE_CHANGEPROGRESS;
        // The float is autoboxed to a Float here, so the handler must cast obj back to Float.
        message.obj = progress;
        activity.mHandler.sendMessage(message);
    }
}
