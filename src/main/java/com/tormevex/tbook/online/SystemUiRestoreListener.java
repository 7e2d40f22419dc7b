/*
 * Calls hideSystemUI on the activity when a dialog this listener is attached to is cancelled. A
 * plain dismiss does not trigger onCancel.
 */
package com.tormevex.tbook.online;

import android.content.DialogInterface;

// 对话框取消后重新隐藏系统栏
class SystemUiRestoreListener implements DialogInterface.OnCancelListener {
    private final TxtBookBrowserActivity activity;

    SystemUiRestoreListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.hideSystemUI();
    }
}
