/*
 * Fills the inherited book list with top-ranked books by asking BookDataMan for type "top" with 1,
 * reporting through the inherited booksListener.
 */
package com.tormevex.tbook.online.rtxtbook;

import com.tormevex.tbook.online.BookListFragment;
import com.tormevex.tbook.online.data.BookDataMan;

/**
 * The top tab: the server's top-ranked books.
 */
public class RTxtBookTopFragment extends BookListFragment {
    @Override
    protected void load() {
        BookDataMan.getBookDataMan().queryBooksByType("top", 1, booksListener);
    }
}
