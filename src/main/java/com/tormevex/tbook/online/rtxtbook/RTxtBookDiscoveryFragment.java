package com.tormevex.tbook.online.rtxtbook;

import com.tormevex.tbook.online.BookListFragment;
import com.tormevex.tbook.online.data.BookDataMan;

/**
 * The discovery tab: books the server picks at random.
 */
public class RTxtBookDiscoveryFragment extends BookListFragment {
    @Override
    protected void load() {
        BookDataMan.getBookDataMan().queryRandomBooks(booksListener);
    }
}
