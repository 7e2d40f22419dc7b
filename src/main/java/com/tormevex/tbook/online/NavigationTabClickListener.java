/*
 * Switches the drawer to the chapter list by hiding the bookmarks and moving the highlight colour
 * from shuqian to mulu. It mirrors BookmarkTabClickListener.
 */
package com.tormevex.tbook.online;

import android.graphics.Color;
import android.view.View;

class NavigationTabClickListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    NavigationTabClickListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.bookMarksList.setVisibility(View.GONE);
        activity.navigationList.setVisibility(View.VISIBLE);
        activity.mulu.setTextColor(Color.parseColor("#ff757a"));
        activity.shuqian.setTextColor(Color.parseColor("#333333"));
    }
}
