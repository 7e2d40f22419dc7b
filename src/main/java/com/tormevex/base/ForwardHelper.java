/*
 * Opens WebActivity with the given url and title, passed as the "url" and "title" extras that
 * WebActivity reads back.
 */
package com.tormevex.base;

import android.app.Activity;
import android.content.Intent;

public class ForwardHelper {
    public static void toWebActivity(Activity act, String url, String title) {
        Intent intent = new Intent(act, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        act.startActivity(intent);
    }
}
