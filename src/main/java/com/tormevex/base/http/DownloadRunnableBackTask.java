/*
 * Pairs a prepared HttpPost with a callback; start executes the post with a fresh client, and that
 * client is closed before the callback runs.
 */
package com.tormevex.base.http;

import android.net.http.AndroidHttpClient;

import com.tormevex.base.util.TTLog;

import org.apache.http.client.methods.HttpPost;

/**
 * Sends one POST on a background thread; the listener gets the response there, or null on failure.
 */
public class DownloadRunnableBackTask {
    public interface DownloadTaskListener {
        void onComplete(String url, DownloadResponse response);
    }

    private final DownloadTaskListener listener;
    private final HttpPost post;

    public DownloadRunnableBackTask(DownloadTaskListener listener, HttpPost post) {
        this.listener = listener;
        this.post = post;
    }

    public void start() {
        ThreadHelper.run(new Runnable() {
            @Override
            public void run() {
                // Stays null when execute or reading the body throws, which is how the listener
                // learns of a failure.
                DownloadResponse response = null;
                AndroidHttpClient client = HttpClient.getHttpClient();
                try {
                    response = new DownloadResponse(client.execute(post));
                } catch (Exception e) {
                    TTLog.d("Download task threw an exception", e);
                } finally {
                    // Closing before the callback loses nothing, because DownloadResponse has
                    // already read the whole body.
                    client.close();
                }
                // Called on the worker thread after close, with the post's URI as the url.
                listener.onComplete(post.getURI().toString(), response);
            }
        });
    }
}
