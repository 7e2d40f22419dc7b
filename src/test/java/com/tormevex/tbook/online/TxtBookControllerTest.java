/*
 * Drives the paged text reader controller over a one-book cache. open() caches a two-chapter book,
 * wires a fresh PageWidget and an ad listener into the singleton controller, opens chapter 0 and
 * then sizes the widget so the text is cut into pages. Each test turns pages or changes colours,
 * then checks the widget's content description, the last recorded ad event or the colour last
 * drawn into the page bitmap. The cache is wiped after every test, so each open() starts from the
 * same text.
 */
package com.tormevex.tbook.online;

import static com.tormevex.tbook.online.TxtBookBrowserActivityTest.ID;
import static com.tormevex.tbook.online.TxtBookBrowserActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.tormevex.tbook.local.PageWidget;
import com.tormevex.tbook.local.data.Config;
import com.tormevex.tbook.online.data.Book;
import com.tormevex.tbook.online.data.BookDataMan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The controller's own rules on a page of 200 one-px characters a line and 4 lines. */
@RunWith(RobolectricTestRunner.class)
public class TxtBookControllerTest {
    /**
     * Every showAd and hideAd call is recorded here in order, so lastAd() sees the most recent
     * one.
     */
    private final List<String> ads = new ArrayList<>();
    private TxtBookController controller;
    private PageWidget widget;

    @After
    public void tearDown() {
        // Removes the cached book and the chapter text that open() wrote, so later tests cannot
        // read them.
        BookDataMan.getBookDataMan().deleteCache();
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /** Book ID: chapter 0 holds A*200, B*201, C*10, D*10; chapter 1 one short line. */
    private void open() {
        Context app = RuntimeEnvironment.getApplication();
        Config.createConfig(app);
        Book book = TxtBookBrowserActivityTest.cacheBook(1, 1);
        // Chapter 0's text is cached under key ID*100; the failure test deletes file ID*100+1 so
        // that chapter 1 has to come from the network.
        BookDataMan.getBookDataMan().putCacheChapterContent(String.valueOf(ID), ID * 100,
                repeat('A', 200) + "\n" + repeat('B', 201) + "\n" + repeat('C', 10) + "\n" + repeat('D', 10) + "\n");
        TxtBookController.createPageController(app, book);
        controller = TxtBookController.getInstance();
        widget = new PageWidget(app, null);
        controller.setPageWidget(widget);
        controller.setAdEvent(new TxtBookController.AdEvent() {
            @Override
            public void showAd(int type, float position) {
                // The position is cut to whole pixels so it can be compared as a plain string.
                ads.add("show " + (int) position);
            }

            @Override
            public void hideAd() {
                ads.add("hide");
            }
        });
        // The widget is sized only after the book is opened; at 232x140 the class comment's 200
        // characters a line and 4 lines apply.
        controller.openBook(0, 0);
        widget.layout(0, 0, 232, 140);
    }

    private String page() {
        // The tests read the text of the shown page from the widget's content description.
        return widget.getContentDescription().toString();
    }

    private String lastAd() {
        return ads.get(ads.size() - 1);
    }

    @Test
    public void linesBreakAtTheWidthAndPagesAtTheHeight() {
        open();
        // B*201 wraps into 200 Bs plus a lone B, so the A, B, B and C lines fill all four lines
        // and the D line moves to page 2.
        assertEquals(repeat('A', 200) + "\n" + repeat('B', 200) + "\nB\n" + repeat('C', 10) + "\n", page());
        assertEquals("hide", lastAd());
        assertTrue(controller.isfirstPage());

        controller.nextPage();
        assertEquals(repeat('D', 10) + "\n", page());
        assertEquals("show 81", lastAd());
        assertEquals(0.5f, controller.getProgress(), 0.0001f);
    }

    @Test
    public void cancelPageTakesBackATurn() {
        open();
        // Undoing one turn returns to page 1. Two turns then reach page 2 and chapter 1, and
        // undoing the last turn lands back on the D page of chapter 0.
        controller.nextPage();
        controller.cancelPage();
        assertTrue(controller.isfirstPage());
        controller.nextPage();
        controller.nextPage();
        assertEquals(1, controller.getCurrentChapterIndex());
        controller.cancelPage();
        assertEquals(repeat('D', 10) + "\n", page());
    }

    @Test
    public void failedChapterShowsErrorAndRetriesOnTurn() throws Exception {
        // Port 1 on the loopback address, where no server is expected to listen, makes the fetch
        // of chapter 1 fail.
        System.setProperty("book.api.url", "http://127.0.0.1:1/book?");
        open();
        // With chapter 1's cached file removed, the second turn has to load that chapter.
        new File(BookDataMan.getBookPath(String.valueOf(ID)), String.valueOf(ID * 100 + 1)).delete();
        controller.nextPage();
        controller.nextPage();
        assertTrue(controller.isNoCachePage());
        assertEquals("正在加载...", page());
        assertEquals("hide", lastAd());
        // The loading text is replaced asynchronously once the request fails, and the next turn
        // starts another attempt, which shows the loading text again.
        waitFor(() -> page().equals("加载失败，翻页重试"));
        controller.nextPage();
        assertEquals("正在加载...", page());
    }

    @Test
    public void backgroundAndNightRepaintThePage() {
        open();
        controller.changeBookBg(0xFFCCE8CF);
        assertEquals(0xFFCCE8CF, lastBackground());
        controller.setDayOrNight(true);
        assertEquals(0xFF1C1C1C, lastBackground());
    }

    /** The colour the page was last filled with, from the drawing Robolectric records. */
    private int lastBackground() {
        String drawn = shadowOf(widget.getPageBitmap()).getDescription();
        // Colours are printed as signed ints, so values such as 0xFF1C1C1C appear as negative
        // numbers. The last match is the latest fill, and 0 means no fill was found.
        Matcher m = Pattern.compile("draw color (-?\\d+)").matcher(drawn);
        int color = 0;
        while (m.find()) {
            color = Integer.parseInt(m.group(1));
        }
        return color;
    }
}
