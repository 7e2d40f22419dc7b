package com.tormevex.tbook.online;

import android.view.View;

import com.tormevex.base.http.ThreadHelper;

/**
 * OK of the reader's "加入书架" prompt: puts the book on the shelf off the main thread and leaves.
 */
class AddToShelfOkListener implements View.OnClickListener {
    final TxtBookBrowserActivity activity;

    AddToShelfOkListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ThreadHelper.run(new FavoriteSaveBackgroundListener(this));
        activity.finish();
    }
}
