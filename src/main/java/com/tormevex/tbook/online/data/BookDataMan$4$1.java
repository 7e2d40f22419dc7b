package com.tormevex.tbook.online.data;

/**
 * Task run through ThreadHelper that writes a fetched book's raw JSON to its <id>_book cache file.
 */
class BookDataMan$4$1 implements com.tormevex.base.http.ThreadHelper.BackThreadListener {
    private final Long id;


    BookDataMan$4$1(Long id, String dataStr) {
        super();
        this.id = id;
        this.dataStr = dataStr;
    }

    private final String dataStr;

    public void background() {
        BookDataMan.getBookDataMan().putCacheBook(String.valueOf(id), dataStr);
    }

}
