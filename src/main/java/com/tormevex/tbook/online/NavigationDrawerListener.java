/*
 * Tracks whether the chapter drawer is open through activity.isDrawLayout. The chapter list is
 * filled lazily on the first open.
 */
package com.tormevex.tbook.online;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class NavigationDrawerListener implements DrawerLayout.DrawerListener {
    private final TxtBookBrowserActivity activity;

    NavigationDrawerListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerStateChanged(int arg0) {
    }

    @Override
    public void onDrawerSlide(View arg0, float arg1) {

    }

    @Override
    public void onDrawerOpened(View arg0) {
        activity.isDrawLayout = true;
        // Chapters are copied from the book only while the list is empty. Later opens call
        // refreshTop instead, and so does a null navigationItems.
        if (activity.navigationItems != null && activity.navigationItems.size() < 1) {
            activity.navigationItems.addAll(activity.book.getChapters());
            activity.navigationAdapter.notifyDataSetChanged();
        } else {
            activity.navigationAdapter.refreshTop();
        }
    }

    @Override
    public void onDrawerClosed(View arg0) {
        activity.isDrawLayout = false;
    }
}
