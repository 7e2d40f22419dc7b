/*
 * Converter used by pullBookChapterByNewUrlBackground. The response is a bare BookChapter, which
 * is wrapped into BookChapterData and has its content cleaned. The content is then cached to the
 * chapter file and the download recorded on a background thread. Any exception, such as an empty
 * body leaving no chapter, yields null.
 */
package com.tormevex.tbook.online.data;

import com.tormevex.tbook.online.db.BookHSQLDataMan;

class NewUrlChapterConvert implements com.tormevex.base.http.IHttpJsonConvert {

    private final Long chapterId;

    private final Long bookId;

    NewUrlChapterConvert(Long bookId, Long chapterId) {
        super();
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    public BookChapterData convert(String data) {
        BookChapterData result;
        try {
            result = new BookChapterData();
            result.setDatas(com.tormevex.base.ETMan.getMananger().getGson().fromJson(data, BookChapter.class));
            String content = result.getDatas().getContent();
            // Empty content is returned as is; it is not cleaned or cached and no download is
            // recorded.
            if (!android.text.TextUtils.isEmpty(content)) {

                content = com.tormevex.tbook.online.TxtBookPageParserUtils
                        .cleanBookContent(content);
                result.getDatas().setContent(content);
                final BookChapterData fchapterdata = result;
                // Runs on another thread, so the file may be written after the result is
                // delivered.
                com.tormevex.base.http.ThreadHelper.run(new com.tormevex.base.http.ThreadHelper.BackThreadListener() {
                    public void background() {
                        BookDataMan.getBookDataMan().putCacheChapterContent(String.valueOf(bookId),
                                chapterId, fchapterdata.getDatas().getContent());
                        BookHSQLDataMan.getDbDataManager().insertBookDownload(
                                bookId, chapterId);
                    }
                });

            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

}
