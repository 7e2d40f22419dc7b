/*
 * Downloads an app file over HTTP into the app's private files directory on a new thread, using
 * the shared AppDData flag to mark the download as running. startDownload sets the flag on the
 * caller's thread. The worker then copies the response body into <name>.apk, and a post to the
 * main thread clears the flag once the worker finishes, whether the copy succeeded or threw.
 */
package com.tormevex.appupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tormevex.base.http.ThreadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the app file into files/<name>.apk on a background thread. The data counts as
 * downloading from startDownload until the main thread hears the fetch has ended.
 */
public class AppDownload {
    private final Context context;
    private final AppDData data;

    public AppDownload(Context context, AppDData data) {
        this.context = context;
        this.data = data;
    }

    public void startDownload() {
        data.setDownloading(true);
        // Bound to the main looper here, before the worker starts, so the later flag reset runs on
        // the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ThreadHelper.run(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(data.getUrl()).openConnection();
                    InputStream in = conn.getInputStream();
                    // An existing file with the same name is overwritten.
                    OutputStream out = new FileOutputStream(new File(context.getFilesDir(), data.getName() + ".apk"));
                    byte[] buf = new byte[8192];
                    int n;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        data.setDownloading(false);
                    }
                });
            }
        });
    }
}
