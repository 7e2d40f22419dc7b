package com.tormevex.tbook.online;

import com.tormevex.tbook.local.a.d;
import com.tormevex.tbook.local.be;

class ReadSettingListener implements be.a {
    private final TxtBookBrowserActivity activity;

    ReadSettingListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void changeSystemBright(Boolean isAuto, float brightness) {
        if (!isAuto) {
            d.a(activity, brightness);
        } else {
            int birghtness = d.a(activity);
            d.a(activity, birghtness);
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
