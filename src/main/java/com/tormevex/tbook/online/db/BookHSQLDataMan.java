package com.tormevex.tbook.online.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.tbook.online.data.Book;
import com.tormevex.tbook.online.data.BookDataMan;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf (favorite), the reading history (history) and the downloaded chapters (download) in
 * SQLite. A book is kept as gson JSON beside its id; _id grows with each write, so "newest first"
 * is _id descending.
 */
public class BookHSQLDataMan extends SQLiteOpenHelper {
    private static BookHSQLDataMan dataMan;
    private final Context context;

    private BookHSQLDataMan(Context context) {
        super(context, "tbook.db", null, 1);
        this.context = context;
    }

    /**
     * One instance per application object (a new one when the application changes).
     */
    public static synchronized BookHSQLDataMan getDbDataManager() {
        if (dataMan == null || dataMan.context != ETApplication.getInstance())
            dataMan = new BookHSQLDataMan(ETApplication.getInstance());
        return dataMan;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{"favorite", "history"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " bookid INTEGER UNIQUE, json TEXT, time INTEGER)");
        }
        db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER,"
                + " chapterid INTEGER, time INTEGER, UNIQUE (bookid, chapterid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void replace(String table, Book book) {
        ContentValues values = new ContentValues();
        values.put("bookid", book.getId());
        values.put("json", ETMan.getMananger().getGson().toJson(book));
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().replace(table, null, values);
    }

    private void update(String table, Book book) {
        ContentValues values = new ContentValues();
        values.put("json", ETMan.getMananger().getGson().toJson(book));
        getWritableDatabase().update(table, values, "bookid = ?", new String[]{String.valueOf(book.getId())});
    }

    private List<Book> list(String table) {
        List<Book> books = new ArrayList<Book>();
        Cursor c = getReadableDatabase().query(table, new String[]{"json"}, null, null, null, null, "_id DESC");
        while (c.moveToNext()) {
            books.add(ETMan.getMananger().getGson().fromJson(c.getString(0), Book.class));
        }
        c.close();
        return books;
    }

    /**
     * Puts the book at the head of the history (newest first).
     */
    public synchronized void saveToHistoryHead(Book book) {
        replace("history", book);
    }

    public synchronized void updateHistoryBook(Book book) {
        update("history", book);
    }

    public synchronized List<Book> listHistoryBooks() {
        return list("history");
    }

    public synchronized void saveFavoriteBook(Book book) {
        replace("favorite", book);
    }

    /**
     * Rewrites a book that is on the shelf; other books are left alone.
     */
    public synchronized void updateBookContent(Book book) {
        update("favorite", book);
    }

    public synchronized boolean isExistBook(Long id) {
        Cursor c = getReadableDatabase().query("favorite", new String[]{"_id"}, "bookid = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        boolean exist = c.moveToFirst();
        c.close();
        return exist;
    }

    /**
     * The shelf, newest first, without chapter lists; newMsgType is 0 where none was stored.
     */
    public synchronized List<Book> listFavoriteSimpleBook() {
        List<Book> books = list("favorite");
        for (Book book : books) {
            book.setChapters(null);
            if (book.getNewMsgType() == null)
                book.setNewMsgType(0);
        }
        return books;
    }

    public synchronized void insertBookDownload(Long bookId, Long chapterId) {
        ContentValues values = new ContentValues();
        values.put("bookid", bookId);
        values.put("chapterid", chapterId);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().replace("download", null, values);
    }

    /**
     * Books with downloaded chapters, the latest download first: the cached book, or a book
     * holding only its id when none is cached.
     */
    public synchronized List<Book> listDownloadBooks() {
        List<Book> books = new ArrayList<Book>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT bookid FROM download GROUP BY bookid ORDER BY MAX(_id) DESC", null);
        while (c.moveToNext()) {
            Book book = BookDataMan.getBookDataMan().getCacheBook(String.valueOf(c.getLong(0)));
            if (book == null) {
                book = new Book();
                book.setId(c.getLong(0));
            }
            books.add(book);
        }
        c.close();
        return books;
    }
}
