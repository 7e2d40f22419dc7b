/*
 * Shows the shelf books from the local database and reloads them in onResume, so changes made
 * elsewhere appear on return. The menu button hands off to the static BookHomeListener.
 */
package com.tormevex.tbook.online;

import android.os.Bundle;
import android.view.View;

import com.tormevex.tbook.R;
import com.tormevex.tbook.online.db.BookHSQLDataMan;

/**
 * The shelf tab: the books on the shelf, reloaded on each resume; its menu button opens the home drawer.
 */
public class MyBookFragment extends BookListFragment {
    /**
     * Static and set by outside code. The menu button calls it without a check, so it must be set
     * before the button is tapped.
     */
    public static BookHomeListener bookHomeListener;

    public interface BookHomeListener {
        void handleMenuClick();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View menuBtn = view.findViewById(R.id.menuBtn);
        menuBtn.setVisibility(View.VISIBLE);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookHomeListener.handleMenuClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    protected void load() {
        showBooks(BookHSQLDataMan.getDbDataManager().listFavoriteSimpleBook());
    }
}
