package com.tormevex.tbook.online;

import android.view.View;

import com.tormevex.base.http.ThreadHelper;

/**
 * OK of the reader's "加入书架" prompt: puts the book on the shelf off the main thread and leaves.
 */
class TxtBookBrowserActivity$37 implements View.OnClickListener {
    final TxtBookBrowserActivity this$0;

    TxtBookBrowserActivity$37(TxtBookBrowserActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        ThreadHelper.run(new FavoriteSaveBackgroundListener(this));
        this$0.finish();
    }
}
