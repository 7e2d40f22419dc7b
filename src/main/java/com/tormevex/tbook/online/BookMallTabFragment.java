/*
 * Fills the mall tab from pullBookMall with the argument "1". The answer is a BookMall rather than
 * a BooksList, so it uses its own listener instead of booksListener. A failure leaves the list as
 * it was.
 */
package com.tormevex.tbook.online;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.tbook.online.data.BookDataMan;
import com.tormevex.tbook.online.data.BookMall;

/**
 * The mall tab: the books of the server's book mall.
 */
public class BookMallTabFragment extends BookListFragment {
    @Override
    protected void load() {
        BookDataMan.getBookDataMan().pullBookMall("1", new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object requestArgument, Object result) {
                showBooks(((BookMall) result).getDatas());
            }

            @Override
            public void onFail(Object requestArgument, String message) {
            }
        });
    }
}
