// Stand-in for Android's legacy android.net.http.AndroidHttpClient (absent from android-all 15): hands on to httpclient 4.5.
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

public final class AndroidHttpClient {
    private final DefaultHttpClient client = new DefaultHttpClient();

    /**
     * userAgent is ignored, unlike Android, which sends it with each request.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        client.getConnectionManager().shutdown();
    }
}
