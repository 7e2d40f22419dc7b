/*
 * Same shape as BookMall: a datas list of books, or null when absent.
 */
package com.tormevex.tbook.online.data;

import java.io.Serializable;
import java.util.List;

public class BooksList implements Serializable {
    private List<Book> datas;

    public List<Book> getDatas() {
        return datas;
    }
}
