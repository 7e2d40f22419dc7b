/*
 * Opens BookListActivity in history or download mode from any activity, passing the mode as the
 * "type" extra that the list reads.
 */
package com.tormevex.tbook.online;

import android.app.Activity;
import android.content.Intent;

public class BookForwardHelper {
    public static void toHistoryReadActivity(Activity act) {
        toBookList(act, BookListActivity.HISTORY);
    }

    public static void toDownloadActivity(Activity act) {
        toBookList(act, BookListActivity.DOWNLOAD);
    }

    private static void toBookList(Activity act, String type) {
        Intent intent = new Intent(act, BookListActivity.class);
        intent.putExtra("type", type);
        act.startActivity(intent);
    }
}
