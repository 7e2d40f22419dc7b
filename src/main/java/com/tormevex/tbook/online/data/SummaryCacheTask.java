/*
 * Background task, run by pullSummaryBookByBookId, that writes a fetched summary's raw response
 * text to <id>_book_summary in that book's cache directory.
 */
package com.tormevex.tbook.online.data;

class SummaryCacheTask implements com.tormevex.base.http.ThreadHelper.BackThreadListener {

    private final Long id;


    SummaryCacheTask(Long id, String dataStr) {
        super();
        this.id = id;
        this.dataStr = dataStr;
    }

    private final String dataStr;


    public void background() {
        BookDataMan.getBookDataMan().putCacheBookSummary(String.valueOf(id), dataStr);
    }
}
