/*
 * Converter used by _pullBookChapterByUrlBackground. It parses the BookChapterData wrapper,
 * Base64-decodes and decrypts the chapter content, cleans it, and returns the wrapper with plain
 * text. Writing the chapter file and recording the download then run on a background thread
 * through the BookDataMan instance. Any exception yields null.
 */
package com.tormevex.tbook.online.data;

import com.tormevex.tbook.online.db.BookHSQLDataMan;

class EncryptChapterConvert implements com.tormevex.base.http.IHttpJsonConvert {

    private final Long chapterId;

    private final Long bookId;

    EncryptChapterConvert(Long bookId, Long chapterId) {
        super();
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    public BookChapterData convert(String data) {
        BookChapterData result;
        try {

            result = com.tormevex.base.ETMan.getMananger().getGson().fromJson(data,
                    BookChapterData.class);
            String content = result.getDatas().getContent();
            // Empty content is returned unchanged, and nothing is cached or recorded; Base64
            // decoding must come before decryption.
            if (!android.text.TextUtils.isEmpty(content)) {
                content = com.tormevex.base.util.EncryptUtil.decrypt(com.tormevex.base.util.EncryptUtil
                        .decodeBase64(content));
                content = com.tormevex.tbook.online.TxtBookPageParserUtils
                        .cleanBookContent(content);
                result.getDatas().setContent(content);
                final BookChapterData fresult = result;
                com.tormevex.base.http.ThreadHelper.run(new com.tormevex.base.http.ThreadHelper.BackThreadListener() {

                    public void background() {
                        BookDataMan.getBookDataMan().putCacheChapterContent(String.valueOf(bookId),
                                chapterId, fresult.getDatas().getContent());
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
