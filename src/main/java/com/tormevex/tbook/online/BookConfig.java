package com.tormevex.tbook.online;

public class BookConfig {
    /** Ask to put a book on the shelf when leaving the reader. */
    public static boolean isSaveTip = true;
}
