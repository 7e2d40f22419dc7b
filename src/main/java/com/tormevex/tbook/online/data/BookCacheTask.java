/*
 * Background task, run by pullBookByBookId, that writes a fetched book's raw response text to
 * <id>_book in that book's cache directory.
 */
package com.tormevex.tbook.online.data;

class BookCacheTask implements com.tormevex.base.http.ThreadHelper.BackThreadListener {
    private final Long id;


    BookCacheTask(Long id, String dataStr) {
        super();
        this.id = id;
        this.dataStr = dataStr;
    }

    private final String dataStr;

    public void background() {
        BookDataMan.getBookDataMan().putCacheBook(String.valueOf(id), dataStr);
    }

}
