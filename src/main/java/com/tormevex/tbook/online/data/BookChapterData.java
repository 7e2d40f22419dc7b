/*
 * Wrapper whose datas field holds one chapter; both chapter converters return it, or null on
 * failure.
 */
package com.tormevex.tbook.online.data;

import java.io.Serializable;

public class BookChapterData implements Serializable {
    private BookChapter datas;

    public BookChapter getDatas() {
        return datas;
    }

    public void setDatas(BookChapter datas) {
        this.datas = datas;
    }
}
