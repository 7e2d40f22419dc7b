/*
 * Exercises BookDataMan against a local book server for single books, chapters, shelf refresh,
 * bookmarks and a device with no network. Callback calls go through run() and call() from the base
 * class, which wait for the listener and idle the main looper. Cache writes that finish after the
 * callback are polled with waitFor. The base class clears the cache before and after each test.
 */
package com.tormevex.tbook.online.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.tbook.online.db.BookHSQLDataMan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Books, chapters, shelf updates, bookmarks and the offline case through BookDataMan. */
@RunWith(RobolectricTestRunner.class)
public class BookDataManTest extends ServerTestBase {
    /** Chapter 100303 as the server sends it is "  A\n\nB"; cleaned it is indented lines. */
    static final String CLEAN = "\u3000\u3000沈清决定替写信的人把这封信送出去。\n\u3000\u3000地址上的那条街，如今已经改了名字。";

    @Test
    public void pullsABookWithItsCatalogCachesItAndDeletesTheCache() {
        // The callback runs on the main looper with the book and its chapter list. The cache is
        // written later, hence the wait.
        Result r = run(c -> dm.pullBookByBookId(1002L, c));
        Book book = (Book) r.value;
        assertTrue(r.onMain);
        assertEquals("青云剑录", book.getName());
        assertEquals(Long.valueOf(100201L), book.getChapters().get(0).getChapter());
        waitFor(() -> dm.existCacheBook("1002"));
        assertEquals(3, dm.getCacheBook("1002").getChapters().size());

        // The background form has already cached the book when its callback fires. The block form
        // returns the book directly and caches it as well.
        assertEquals("城南旧梦", ((Book) call(c -> dm.pullBookByBookIdWithBackground(1003L, c))).getName());
        assertTrue(dm.existCacheBook("1003"));
        assertEquals(3, ((Book) dm.pullBookByBookIdWithBlock(1004L)).getChapters().size());
        assertEquals("灵山剑客", dm.getCacheBook("1004").getName());
        // A summary pull caches only the summary and never the full book.
        assertEquals("云海仙途", ((Book) call(c -> dm.pullSummaryBookByBookId(1005L, c))).getName());
        waitFor(() -> dm.getCacheBookSummary("1005") != null);
        assertFalse(dm.existCacheBook("1005"));

        // Deleting one id leaves the other cached books in place; the form without arguments
        // clears them all.
        dm.deleteCache("1002");
        assertFalse(dm.existCacheBook("1002"));
        assertTrue(dm.existCacheBook("1003"));
        dm.deleteCache();
        assertFalse(dm.existCacheBook("1003") || dm.existCacheBook("1004"));
    }

    @Test
    public void anUnknownBookFails() {
        Result r = run(c -> dm.pullBookByBookId(9999L, c));
        assertNull(r.value);
        assertTrue(r.fail != null);
        final Message[] got = new Message[1];
        // The Handler form reports failure as what 0 with the message text as obj. The message is
        // copied because Android recycles it after handleMessage returns.
        dm.pullBookByBookId(9999L, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        });
        waitFor(() -> got[0] != null);
        assertEquals(0, got[0].what);
        assertEquals("书籍加载失败", got[0].obj);
        assertFalse(dm.existCacheBook("9999"));
    }

    @Test
    public void everyChapterFormGivesTheCleanPlainTextAndCachesIt() {
        // Only the chapter id is set, because that id is the key used to look up the chapter
        // cache.
        BookChapter chapter = ETMan.getMananger().getGson().fromJson("{\"chapter\":100303}", BookChapter.class);
        List<Consumer<Result>> forms = Arrays.asList(
                c -> dm.pullBookChapterByNewUrl(1003L, 100303L, c),
                c -> dm.pullBookChapterByNewUrlBackground(1003L, 100303L, c),
                c -> dm.pullBookChapterByBlock(1003L, 100303L, c),
                c -> dm._pullBookChapterByUrl(1003L, 100303L, c),
                c -> dm._pullBookChapterByUrlBackground(1003L, 100303L, c));
        // Clearing the cache before each form makes every form fetch and clean the server text
        // itself. The wait for exactly one download record checks that the book is recorded once,
        // not once per form.
        for (Consumer<Result> form : forms) {
            dm.deleteCache();
            assertEquals(CLEAN, ((BookChapterData) call(form)).getDatas().getContent());
            waitFor(() -> CLEAN.equals(dm.getCacheChapterContent("1003", chapter)));
            waitFor(() -> BookHSQLDataMan.getDbDataManager().listDownloadBooks().size() == 1);
        }
        assertEquals(Long.valueOf(1003L), BookHSQLDataMan.getDbDataManager().listDownloadBooks().get(0).getId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aShelfBookUpdatedOnTheServerIsMarkedAndReloaded() {
        BookHSQLDataMan db = BookHSQLDataMan.getDbDataManager();
        // Shelving 1001, moving its server update time forward and clearing the cache leaves a
        // shelf entry older than the server's copy.
        db.saveFavoriteBook((Book) dm.pullBookByBookIdWithBlock(1001L));
        server.setUpdateTime(1001L, 1800000000000L);
        dm.deleteCache();

        // Books come back in the order requested, and only the updated one is flagged 1 and cached
        // again. Its shelf row takes the new update time, and books that are not on the shelf are
        // not added to the database.
        List<Book> books = (List<Book>) call(c -> dm.pullMultiBookByIds2("1001,1002,1003,1004,1005", c));
        assertEquals("1001,1002,1003,1004,1005", ids(books));
        assertEquals(Integer.valueOf(1), books.get(0).getNewMsgType());
        assertEquals(Integer.valueOf(0), books.get(1).getNewMsgType());
        waitFor(() -> dm.existCacheBook("1001"));
        Book shelf = db.listFavoriteSimpleBook().get(0);
        assertEquals(Integer.valueOf(1), shelf.getNewMsgType());
        assertEquals(Long.valueOf(1800000000000L), shelf.getUpdateTime());
        assertFalse(db.isExistBook(1002L));
    }

    @Test
    public void bookmarksAndThePositionAreKeptPerBook() {
        dm.addBookMarks("1001", "甲", 2, 120);
        // A second mark at the same chapter and position is ignored, so the first label stays.
        dm.addBookMarks("1001", "乙", 2, 120);
        dm.addBookMarks("1001", "丙", 3, 0);
        assertEquals(2, dm.getBookMarks("1001").size());
        assertEquals("甲", dm.getBookMarks("1001").get(0).getLabel());
        assertTrue(dm.containBookMarks("1001", 3, 0));
        assertFalse(dm.containBookMarks("1002", 3, 0));
        dm.removeBookMarks("1001", 2, 120);
        assertFalse(dm.containBookMarks("1001", 2, 120));
        assertEquals(1, dm.getBookMarks("1001").size());

        // The position is saved asynchronously, so the test polls until it appears.
        dm.markBookPosition("1001", 3, 120);
        waitFor(() -> dm.getlocalBookInfo("1001").getChapterIndex() == 3);
        assertEquals(120, dm.getlocalBookInfo("1001").getBegin());
    }

    @Test
    public void offlineCallsFailWithoutARequest() {
        ConnectivityManager cm = (ConnectivityManager) ETApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, each call fails without making a request: the callback form with
        // an empty message, the block form with null and the chapter form with "no result".
        shadowOf(cm).setActiveNetworkInfo(null);
        Result r = run(c -> dm.pullBookByBookId(1001L, c));
        assertNull(r.value);
        assertEquals("", r.fail);
        assertNull(run(c -> dm.queryBook("剑", 1, c)).value);
        assertNull(dm.pullBookByBookIdWithBlock(1001L));
        assertEquals("no result", run(c -> dm.pullBookChapterByBlock(1001L, 100101L, c)).fail);
        assertFalse(dm.existCacheBook("1001"));
    }
}
