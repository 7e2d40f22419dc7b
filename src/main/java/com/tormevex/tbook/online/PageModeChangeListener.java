package com.tormevex.tbook.online;

import com.tormevex.tbook.local.at;

class PageModeChangeListener implements at.a {
    private final TxtBookBrowserActivity activity;

    PageModeChangeListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void changePageMode(int pageMode) {
        // The mode is passed to bookpage without any check.
        activity.bookpage.setPageMode(pageMode);
    }
}
