/*
 * Base for home tabs that list books. The layout is book_list_fragment, load() runs once the
 * activity exists, and each subclass feeds showBooks from its own source, directly or from an HTTP
 * answer. showBooks replaces the books list and the adapter together, so a tapped row's position
 * indexes the same list the names came from.
 */
package com.tormevex.tbook.online;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.tbook.R;
import com.tormevex.tbook.online.data.Book;
import com.tormevex.tbook.online.data.BooksList;

import java.util.ArrayList;
import java.util.List;

/**
 * A home tab listing book names; load() fetches them, a tap opens the reader on that book.
 */
public abstract class BookListFragment extends ListFragment {
    private List<Book> books = new ArrayList<>();

    /** Shows the books of a BooksList answer. */
    protected final HttpModuleHandleListener booksListener = new HttpModuleHandleListener() {
        @Override
        public void onComplete(Object requestArgument, Object result) {
            // Expects a BooksList result. A subclass whose request returns another type needs its
            // own listener.
            showBooks(((BooksList) result).getDatas());
        }

        @Override
        public void onFail(Object requestArgument, String message) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.book_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        load();
    }

    protected abstract void load();

    protected void showBooks(List<Book> list) {
        // Drops answers that arrive after the fragment has left its activity, and null lists, so
        // the books already shown stay.
        if (getActivity() == null || list == null) {
            return;
        }
        books = list;
        List<String> names = new ArrayList<>();
        for (Book book : books) {
            names.add(book.getName());
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        TxtBookBrowserActivity.openByBookId(books.get(position).getId(), getActivity());
    }
}
