/*
 * Switches the drawer to the bookmark list by hiding the chapter list and moving the highlight
 * colour from mulu to shuqian.
 */
package com.tormevex.tbook.online;

import android.graphics.Color;
import android.view.View;

class BookmarkTabClickListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    BookmarkTabClickListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.bookMarksList.setVisibility(View.VISIBLE);
        activity.navigationList.setVisibility(View.GONE);
        // NavigationTabClickListener uses the same two colours the other way round, so both
        // listeners must be changed together.
        activity.mulu.setTextColor(Color.parseColor("#333333"));
        activity.shuqian.setTextColor(Color.parseColor("#ff757a"));
    }
}
