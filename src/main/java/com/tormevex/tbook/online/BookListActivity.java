package com.tormevex.tbook.online;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormevex.tbook.online.data.Book;
import com.tormevex.tbook.online.db.BookHSQLDataMan;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the books read (extra "type" HISTORY) or the books with downloaded chapters (DOWNLOAD),
 * newest first (a download whose book is not cached shows its id); a tap opens the reader on that book.
 */
public class BookListActivity extends ListActivity {
    static final String HISTORY = "history";
    static final String DOWNLOAD = "download";
    private List<Book> books;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (HISTORY.equals(getIntent().getStringExtra("type"))) {
            setTitle("阅读历史");
            books = BookHSQLDataMan.getDbDataManager().listHistoryBooks();
        } else {
            setTitle("下载管理");
            books = BookHSQLDataMan.getDbDataManager().listDownloadBooks();
        }
        List<String> names = new ArrayList<>();
        for (Book book : books) {
            names.add(book.getName() != null ? book.getName() : String.valueOf(book.getId()));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        TxtBookBrowserActivity.openByBookId(books.get(position).getId(), this);
    }
}
