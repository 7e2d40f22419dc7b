/*
 * Receives the result of a book data request. It opens the reader with the returned data list, or
 * shows a toast when the request fails.
 */
package com.tormevex.tbook.online;

import android.app.Activity;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.tbook.online.data.BookData;

class BookDataLoadListener implements HttpModuleHandleListener {
    private final Activity activity;

    BookDataLoadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(Object paramObject, String paramString) {
        // The failure details in paramString are dropped; the user sees only this fixed message.
        ToastUtils.show("加载错误");
    }

    @Override
    public void onComplete(Object paramObject1, Object paramObject2) {
        BookData bookData = (BookData) paramObject2;
        // A null result or a null data list ends quietly, with neither a toast nor navigation.
        if (bookData != null && bookData.getDatas() != null) {
            TxtBookBrowserActivity.openBookActivity(bookData.getDatas(), activity);
        }
    }
}
