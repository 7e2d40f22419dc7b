/*
 * Passes the page mode chosen in the dialog straight to the page view, without checking the value.
 */
package com.tormevex.tbook.online;

import com.tormevex.tbook.local.PageModeDialog;

class PageModeChangeListener implements PageModeDialog.OnPageModeListener {
    private final TxtBookBrowserActivity activity;

    PageModeChangeListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void changePageMode(int pageMode) {
        activity.bookpage.setPageMode(pageMode);
    }
}
