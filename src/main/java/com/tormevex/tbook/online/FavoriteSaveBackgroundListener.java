package com.tormevex.tbook.online;

import com.tormevex.base.http.ThreadHelper;
import com.tormevex.tbook.online.db.BookHSQLDataMan;

class FavoriteSaveBackgroundListener implements ThreadHelper.BackThreadListener {
    private final TxtBookBrowserActivity$37 owner;

    FavoriteSaveBackgroundListener(TxtBookBrowserActivity$37 owner) {
        this.owner = owner;
    }

    @Override
    public void background() {
        // book is read from owner.this$0 when background() runs, not when this listener is built.
        BookHSQLDataMan.getDbDataManager().saveFavoriteBook(owner.this$0.book);
    }
}
