/*
 * Callback for a raw request: the response with its body text, or a url and a failure message.
 */
package com.tormevex.base.http;

public interface HttpHandleListener {
    void onComplete(String url, DownloadResponse result, String dataStr);

    void onFail(String url, String message);
}
