/*
 * Adapts a bookmark list for the reader's drawer, reusing BookChapterNavigationAdapter.row so
 * marks look like chapter rows but are never highlighted. setBookId looks up the chapter titles
 * once from the cached book. Until it runs, or if the book is not cached, every row uses a
 * numbered chapter label.
 */
package com.tormevex.tbook.online;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormevex.tbook.online.data.Book;
import com.tormevex.tbook.online.data.BookChapter;
import com.tormevex.tbook.online.data.BookDataMan;
import com.tormevex.tbook.online.data.BookMark;

import java.util.List;

/**
 * The reader's bookmarks: each row shows the label and the chapter's title (from the cached book
 * of setBookId), or "第N章" when the title is not known.
 */
public class BookMarksAdapter<T extends BookMark> extends BaseAdapter {
    private final Context context;
    private final List<T> items;
    private List<BookChapter> chapters;

    public BookMarksAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setBookId(String bookId) {
        Book book = BookDataMan.getBookDataMan().getCacheBook(bookId);
        chapters = book != null ? book.getChapters() : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookMark mark = items.get(position);
        int index = mark.getChapterIndex();
        // Indexes are 0-based, so a mark at index 4 with no known title shows 第5章. An index past
        // the end of the chapter list takes the same fallback.
        String chapter = chapters != null && index < chapters.size() ? chapters.get(index).getTitle() : "第" + (index + 1) + "章";
        return BookChapterNavigationAdapter.row(context, convertView, parent, mark.getLabel() + "\n" + chapter, false);
    }
}
