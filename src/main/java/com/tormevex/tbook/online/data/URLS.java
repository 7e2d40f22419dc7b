package com.tormevex.tbook.online.data;

public class URLS {
    /**
     * The book API, from the system property book.api.url; by default the book server on this machine.
     */
    public static String getApiUrl() {
        return System.getProperty("book.api.url", "http://127.0.0.1:8787/book?");
    }
}
