/*
 * Applies choices from the reading settings dialog. Brightness goes through BrightnessUtil on the
 * activity, while font size and background go to the book controller.
 */
package com.tormevex.tbook.online;

import com.tormevex.tbook.local.a.BrightnessUtil;
import com.tormevex.tbook.local.ReadSettingDialog;

class ReadSettingListener implements ReadSettingDialog.OnSettingListener {
    private final TxtBookBrowserActivity activity;

    ReadSettingListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void changeSystemBright(Boolean isAuto, float brightness) {
        // In auto mode the brightness argument is ignored, and the system brightness is read and
        // applied instead.
        if (!isAuto) {
            BrightnessUtil.setBrightness(activity, brightness);
        } else {
            BrightnessUtil.setBrightness(activity, BrightnessUtil.getSystemBrightness(activity));
        }
    }

    @Override
    public void changeFontSize(int fontSize) {
        activity.txtBookController.changeFontSize(fontSize);
    }

    @Override
    public void changeBookBg(int resourceId) {
        activity.txtBookController.changeBookBg(resourceId);
    }
}
