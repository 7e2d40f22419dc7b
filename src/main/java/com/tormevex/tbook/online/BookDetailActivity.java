/*
 * Reads the Book extra and shows its chapter titles in a plain list under a name header that
 * cannot be selected.
 */
package com.tormevex.tbook.online;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.tbook.online.data.Book;
import com.tormevex.tbook.online.data.BookChapter;
import com.tormevex.tbook.online.data.BookDataMan;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the book of extra "book": its name, then its chapter titles. An extra without chapters
 * (the reader sends it so) takes them from the cached book.
 */
public class BookDetailActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Book book = (Book) getIntent().getSerializableExtra("book");
        List<BookChapter> chapters = book.getChapters();
        if (chapters == null || chapters.isEmpty()) {
            Book cached = BookDataMan.getBookDataMan().getCacheBook(String.valueOf(book.getId()));
            // A book that is neither carrying chapters nor cached gives an empty list, so only the
            // header shows.
            chapters = cached != null ? cached.getChapters() : new ArrayList<BookChapter>();
        }
        TextView name = new TextView(this);
        name.setText(book.getName());
        name.setTextSize(20);
        name.setPadding(30, 30, 30, 30);
        // Added before setListAdapter, which older platform versions require for header views. The
        // false flag keeps the name row from being selectable.
        getListView().addHeaderView(name, null, false);
        List<String> titles = new ArrayList<>();
        for (BookChapter chapter : chapters) {
            titles.add(chapter.getTitle());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }
}
