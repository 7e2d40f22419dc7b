package com.tormevex.tbook.online;

import com.tormevex.base.http.ThreadHelper;
import com.tormevex.tbook.online.db.BookHSQLDataMan;

class FavoriteSaveBackgroundListener implements ThreadHelper.BackThreadListener {
    private final AddToShelfOkListener owner;

    FavoriteSaveBackgroundListener(AddToShelfOkListener owner) {
        this.owner = owner;
    }

    @Override
    public void background() {
        // book is read from owner.activity when background() runs, not when this listener is built.
        BookHSQLDataMan.getDbDataManager().saveFavoriteBook(owner.activity.book);
    }
}
