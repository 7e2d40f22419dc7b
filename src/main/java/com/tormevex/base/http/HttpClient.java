/*
 * Makes a new AndroidHttpClient on every call, and the caller must close each one.
 */
package com.tormevex.base.http;

import android.net.http.AndroidHttpClient;

public class HttpClient {
    public static AndroidHttpClient getHttpClient() {
        return AndroidHttpClient.newInstance("rtxtbook");
    }
}
