/*
 * JSON wrapper whose datas field holds a single book.
 */
package com.tormevex.tbook.online.data;

import java.io.Serializable;

public class BookData implements Serializable {
    private Book datas;

    public Book getDatas() {
        return datas;
    }
}
