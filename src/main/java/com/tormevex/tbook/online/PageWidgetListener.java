/*
 * Routes touch gestures from the page widget to the activity. A centre tap toggles the reading
 * settings according to isShow. Page turns return the results of _prePage and _nextPage, and
 * cancel calls cancelPage on the controller.
 */
package com.tormevex.tbook.online;

import com.tormevex.tbook.local.PageWidget;

class PageWidgetListener implements PageWidget.TouchListener {
    private final TxtBookBrowserActivity activity;

    PageWidgetListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void center() {
        if (activity.isShow) {
            activity.hideReadSetting();
        } else {
            activity.showReadSetting();
        }
    }

    @Override
    public Boolean prePage() {
        return activity._prePage();
    }

    @Override
    public Boolean nextPage() {
        return activity._nextPage();
    }

    @Override
    public void cancel() {
        activity.txtBookController.cancelPage();
    }
}
