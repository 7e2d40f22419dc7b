/*
 * Checks the book list queries of BookDataMan against a local book server. Most queries are run
 * with two different inputs, and each result is reduced by ids() to a comma-separated string of
 * book ids. The last test puts server results into BookDataMan's local caches and reads them back
 * by key.
 */
package com.tormevex.tbook.online.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.tormevex.base.ETMan;
import com.tormevex.tbook.online.BookCategoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The book lists and words from the server, each for two inputs, and their local caches. */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest extends ServerTestBase {
    @Test
    public void listsFilterAndPageByCategoryTypeAndKeyword() {
        // Category paging gives three books on page 1 and only 1005 on page 2.
        assertEquals("1001,1002,1004", ids(call(c -> dm.queryBooksByCategory("玄幻", 1, c))));
        assertEquals("1005", ids(call(c -> dm.queryBooksByCategory("玄幻", 2, c))));
        assertEquals("1001,1002,1004", ids(call(c -> dm.queryBooksByType("top", 1, c))));
        assertEquals("1003,1005", ids(call(c -> dm.queryBooksByType("new", 1, c))));
        assertEquals("1003", ids(call(c -> dm.queryBooksBySpecialType("都市", 1, c))));
        assertEquals("1005", ids(call(c -> dm.queryBooksBySpecialType("玄幻", 2, c))));
        assertEquals("1003", ids(call(c -> dm.queryIndexBooksByCategory("都市", 1, c))));
        assertEquals("1001,1002,1004", ids(call(c -> dm.queryIndexBooksByCategory("玄幻", 1, c))));
        // The two keywords return different subsets of the same books.
        assertEquals("1001,1002,1004", ids(call(c -> dm.queryBook("剑", 1, c))));
        assertEquals("1001,1004", ids(call(c -> dm.queryBook("林墨", 1, c))));
        assertEquals("1001,1002,1004", ids(call(c -> dm.pullBookMall("1", c))));
        assertEquals("1003,1005", ids(call(c -> dm.pullNovelReaderBookMall("2", c))));
    }

    @Test
    public void indexRelevantAndMultiBookLists() {
        assertEquals("1001,1002,1003", ids(call(c -> dm.pullBookIndex(c))));
        assertEquals("1001,1002,1003", ids(call(c -> dm.pullDefaultIndexBooks(c))));
        // The novel-reader index returns a different set and order than the default index.
        assertEquals("1005,1004,1003", ids(call(c -> dm.pullNovelReaderDefaultIndexBooks(c))));
        assertEquals("1002,1004,1005", ids(call(c -> dm.pullRelevantBookByBookId(1001L, c))));
        // A book without relevant books gives an empty list, which ids() turns into an empty
        // string.
        assertEquals("", ids(call(c -> dm.pullRelevantBookByBookId(1003L, c))));
        assertEquals("1001,1003", ids(call(c -> dm.pullMultiBookByIds("1001,1003", c))));
        assertEquals("1005", ids(call(c -> dm.pullMultiBookByIds("1005", c))));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void hotAndRelativeWords() {
        List<BookCategoryItem> hot = (List<BookCategoryItem>) call(c -> dm.listHotwords(c));
        Gson gson = ETMan.getMananger().getGson();
        // A hot word serialises with only its name field.
        assertEquals("{\"name\":\"剑客\"}", gson.toJson(hot.get(0)));
        assertEquals(3, hot.size());
        assertEquals("{\"datas\":[\"星河剑歌\",\"青云剑录\",\"灵山剑客\"]}", gson.toJson(call(c -> dm.pullQueryRelativeWord("剑", c))));
        assertEquals("{\"datas\":[\"林墨\"]}", gson.toJson(call(c -> dm.pullQueryRelativeWord("林", c))));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void localCachesGiveBackWhatWasPut() {
        BookMall mall = (BookMall) call(c -> dm.pullBookMall("2", c));
        // Only mall page 2 is put into the cache, so page 1 reads back null.
        dm.putCacheBookMall("2", mall);
        assertEquals("1003,1005", ids(dm.getCacheBookMall("2")));
        assertNull(dm.getCacheBookMall("1"));

        BooksList list = (BooksList) call(c -> dm.queryBooksByCategory("玄幻", 1, c));
        dm.saveBooks("玄幻", list.getDatas());
        assertEquals("1001,1002,1004", ids(dm.loadCacheBooks("玄幻")));
        // A category that was never saved reads back as an empty list, not null.
        assertEquals(0, dm.loadCacheBooks("都市").size());
        dm.putCacheLastIndexBook(list);
        assertEquals("1001,1002,1004", ids(dm.getCacheLastIndexBook()));

        Book book = (Book) dm.pullBookByBookIdWithBlock(1001L);
        // Relevant books are cached under the id of the book passed in with them.
        dm.putCacheRelevantBook((List<Book>) call(c -> dm.pullRelevantBookByBookId(1001L, c)), book);
        assertEquals("1002,1004,1005", ids(dm.getCacheRelevantBook("1001")));
    }
}
