package com.tormevex.base.http;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * The body of a response, read in full when made so the client can be closed afterwards.
 */
public class DownloadResponse {
    private final String body;

    public DownloadResponse(HttpResponse response) throws IOException {
        body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    public String getBody() {
        return body;
    }
}
