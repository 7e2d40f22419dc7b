/*
 * Returns a response's body text, which DownloadResponse's constructor has already read.
 */
package com.tormevex.base.http;

public class HttpResponses {
    public static String asResponseString(DownloadResponse response) {
        return response.getBody();
    }
}
