/*
 * Drives TxtBookBrowserActivity on a fixed 360 by 640 dp screen, with books written into
 * BookDataMan's cache by cacheBook and opened through openByBookId from a plain Activity. Every
 * line's text names its chapter and line, so reading the page widget's content description tells
 * exactly which page shows. The static helpers are shared with ReaderAdSlotsTest: idle advances
 * looper time, waitFor polls, touch sends a tap or swipe, key sends a key-down, and click clicks
 * and then idles. tearDown clears the cache singleton between tests.
 */
package com.tormevex.tbook.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormevex.base.ETMan;
import com.tormevex.base.WebActivity;
import com.tormevex.tbook.R;
import com.tormevex.tbook.local.PageWidget;
import com.tormevex.tbook.local.data.Config;
import com.tormevex.tbook.online.data.Book;
import com.tormevex.tbook.online.data.BookChapter;
import com.tormevex.tbook.online.data.BookDataMan;
import com.tormevex.tbook.online.data.BookMark;
import com.tormevex.tbook.online.data.SystemDataMan;
import com.tormevex.tbook.online.db.BookHSQLDataMan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/** The reader's jobs as the app opens it, on a cached book of three chapters. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class TxtBookBrowserActivityTest {
    /**
     * Chapter ids are ID * 100 + index, so chapter 0 is 910000.
     */
    static final long ID = 9100;
    /**
     * Kept so a test can call openBookActivity again from the same launcher.
     */
    private Activity launcher;

    @After
    public void tearDown() {
        BookDataMan.getBookDataMan().deleteCache();
    }

    static String line(int c, int l) {
        return "第" + c + "章第" + l + "行";
    }

    /** Caches book ID with chapters of these line counts; one line per paragraph. */
    static Book cacheBook(int... lineCounts) {
        // For cacheBook(50, 30, 5), this builds chapters 910000 to 910002 titled by index and
        // caches 50, 30 and 5 lines. The book goes in under "datas", and the returned Book is
        // parsed from the same JSON with the app's Gson.
        StringBuilder json = new StringBuilder("{\"id\":" + ID + ",\"name\":\"测试书\",\"chapters\":[");
        for (int c = 0; c < lineCounts.length; c++) {
            json.append(c == 0 ? "" : ",").append("{\"chapter\":").append(ID * 100 + c).append(",\"title\":\"第").append(c).append("章\"}");
            StringBuilder text = new StringBuilder();
            for (int l = 0; l < lineCounts[c]; l++) {
                text.append(line(c, l)).append('\n');
            }
            BookDataMan.getBookDataMan().putCacheChapterContent(String.valueOf(ID), ID * 100 + c, text.toString());
        }
        json.append("]}");
        BookDataMan.getBookDataMan().putCacheBook(String.valueOf(ID), "{\"datas\":" + json + "}");
        return ETMan.getMananger().getGson().fromJson(json.toString(), Book.class);
    }

    /**
     * Works like HomeScreenTest's waitFor but passes interruptions through: drain the looper,
     * sleep 20 ms, and fail after 5 s.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens book id through openByBookId from a plain activity, then starts the reader. */
    private TxtBookBrowserActivity open(long id) throws InterruptedException {
        launcher = Robolectric.setupActivity(Activity.class);
        TxtBookBrowserActivity.openByBookId(id, launcher);
        // openByBookId may load the book off the main thread, so the reader intent can arrive
        // late.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        TxtBookBrowserActivity a = Robolectric.buildActivity(TxtBookBrowserActivity.class, intent).setup().get();
        // 500 ms of looper time lets the first page lay out before any assertion.
        idle(500);
        return a;
    }

    static String page(TxtBookBrowserActivity a) {
        return a.bookpage.getContentDescription().toString();
    }

    /** A touch from x0 to x1 (fractions of the page's width) at mid height. */
    static void touch(View v, float x0, float x1) {
        // All three events share one timestamp and arrive back to back. Equal x0 and x1 make a
        // tap, different ones a swipe. The 400 ms idle lets the page turn finish.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * v.getWidth(), y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1 * v.getWidth(), y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1 * v.getWidth(), y, 0));
        idle(400);
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here. */
    static void settle(TxtBookBrowserActivity a) {
        // Ten steps of 100 ms give the drawer a full second of looper time.
        for (int i = 0; i < 10; i++) {
            idle(100);
            a.drawer_layout.computeScroll();
        }
    }

    static void key(TxtBookBrowserActivity a, int code) {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle(400);
    }

    static void click(Object owner, int id) {
        // The owner must be an Activity or a Dialog; anything else fails the cast.
        View v = owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id);
        v.performClick();
        idle(500);
    }

    @Test
    public void opensCachedBookWithHistoryAndItsButtons() throws Exception {
        cacheBook(50, 30, 5);
        TxtBookBrowserActivity a = open(ID);
        assertEquals(0, a.txtBookController.getCurrentChapterIndex());
        assertTrue(page(a).startsWith(line(0, 0) + "\n" + line(0, 1) + "\n"));
        // The history row is written in the background, hence the wait.
        waitFor(() -> BookHSQLDataMan.getDbDataManager().listHistoryBooks().stream().anyMatch(b -> b.getId() == ID));

        click(a, R.id.bookDetailBtn);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ID, (long) ((Book) detail.getSerializableExtra("book")).getId());
        click(a, R.id.zhuanmaBtn);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("转码声明", web.getStringExtra("title"));

        // A null book gives the error toast instead of starting the reader.
        TxtBookBrowserActivity.openBookActivity(null, launcher);
        assertEquals("书籍打开错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadsUncachedBookAndChapterFromServer() throws Exception {
        // Book 1001 is not cached, so it and its chapters come from the server.
        BookServer server = BookServer.start(0);
        System.setProperty("book.api.url", server.apiUrl());
        try {
            TxtBookBrowserActivity a = open(1001);
            for (int i = 0; i < 2; i++) {
                // For each of the first two chapters, the test waits for real text to replace the
                // placeholder page, checks that the cached chapter file starts with the shown
                // first line, and moves on. A chapter not yet cached opens on the placeholder at
                // once.
                waitFor(() -> !a.txtBookController.isNoCachePage());
                BookChapter chapter = a.book.getChapters().get(i);
                waitFor(() -> BookDataMan.getBookDataMan().existCacheChapterContentFile("1001", chapter));
                String cached = BookDataMan.getBookDataMan().getCacheChapterContent("1001", chapter);
                assertTrue(cached.startsWith(page(a).split("\n")[0]));
                a.findViewById(R.id.tv_next).performClick();
                assertEquals(i + 1, a.txtBookController.getCurrentChapterIndex());
                assertTrue(a.txtBookController.isNoCachePage());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void turnsPagesByTapSwipeAndKeysAcrossChapters() throws Exception {
        cacheBook(50, 30, 5);
        TxtBookBrowserActivity a = open(ID);
        PageWidget p = a.bookpage;
        // n is the number of lines on the first page, so the second page starts at line n.
        int n = page(a).split("\n").length;
        String first = line(0, 0) + "\n", second = line(0, n) + "\n";
        // A tap on the left of the first page stays put. A tap on the right goes forward, and a
        // left tap returns. A right-to-left swipe goes forward, a left-to-right swipe goes back,
        // and the volume keys do the same.
        touch(p, 0.1f, 0.1f);
        assertTrue("first page stops", page(a).startsWith(first));
        touch(p, 0.9f, 0.9f);
        assertTrue(page(a).startsWith(second));
        touch(p, 0.1f, 0.1f);
        assertTrue(page(a).startsWith(first));
        touch(p, 0.8f, 0.2f);
        assertTrue(page(a).startsWith(second));
        touch(p, 0.2f, 0.8f);
        assertTrue(page(a).startsWith(first));
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(page(a).startsWith(second));
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(page(a).startsWith(first));

        // Rounded-up page count, so for n = 20, 50 lines make 3 pages and three presses land at
        // chapter 1's start.
        int pages = (50 + n - 1) / n;
        for (int i = 0; i < pages; i++) {
            key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        assertEquals(1, a.txtBookController.getCurrentChapterIndex());
        assertTrue(page(a).startsWith(line(1, 0) + "\n"));
        // The progress is (chapter index + page fraction) / chapter count, padded by %05.2f. With
        // n = 20, chapter 1 has 2 pages, so (1 + 1/2) / 3 gives "50.00%".
        assertEquals(String.format("%05.2f%%", 100 * (1 + 1f / ((30 + n - 1) / n)) / 3), a.tv_progress.getText().toString());
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        // Going back from chapter 1's start lands on chapter 0's last page, which starts at line
        // (pages - 1) * n.
        assertTrue(page(a).startsWith(line(0, (pages - 1) * n) + "\n"));

        // Chapter 2's five lines fit one page, so a further press stays on it and the progress
        // reads 100%.
        a.txtBookController.openBookByChapterIndex(2, 0);
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue("last page stops", page(a).startsWith(line(2, 0)));
        assertEquals("100.00%", a.tv_progress.getText().toString());
    }

    @Test
    public void menuToggleChapterButtonsAndSeekBar() throws Exception {
        cacheBook(50, 30, 5);
        TxtBookBrowserActivity a = open(ID);
        int n = page(a).split("\n").length;
        // A tap in the middle shows the top and bottom bars, and a second tap hides them.
        touch(a.bookpage, 0.5f, 0.5f);
        assertEquals(View.VISIBLE, a.rl_bottom.getVisibility());
        assertEquals(View.VISIBLE, a.rl_read_top.getVisibility());
        touch(a.bookpage, 0.5f, 0.5f);
        assertEquals(View.GONE, a.rl_bottom.getVisibility());

        click(a, R.id.tv_next);
        assertTrue(page(a).startsWith(line(1, 0)));
        // The seek bar holds the progress fraction scaled to 0 to 10000.
        assertEquals((int) (a.txtBookController.getProgress() * 10000), a.sb_progress.getProgress());
        click(a, R.id.tv_pre);
        assertTrue(page(a).startsWith(line(0, 0)));

        SeekBar bar = a.sb_progress;
        // setProgress only updates the label. The jump waits for onStopTrackingTouch. Half of
        // three chapters is 1.5, so it lands halfway through chapter 1, which is its second page
        // starting at line n.
        bar.setProgress(5000);
        assertEquals("50.00%", a.tv_progress.getText().toString());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(100);
        assertEquals(1, a.txtBookController.getCurrentChapterIndex());
        assertTrue(page(a).startsWith(line(1, n) + "\n"));
    }

    @Test
    public void drawerChaptersAndBookmarks() throws Exception {
        cacheBook(50, 30, 5);
        TxtBookBrowserActivity a = open(ID);
        click(a, R.id.tv_directory);
        settle(a);
        assertTrue(a.drawer_layout.isDrawerOpen(Gravity.LEFT));
        // Row 3 of the chapter list opens chapter index 2. Choosing it also closes the drawer.
        a.navigationList.performItemClick(null, 3, 0);
        settle(a);
        assertFalse(a.drawer_layout.isDrawerOpen(Gravity.LEFT));
        assertTrue(page(a).startsWith(line(2, 0)));

        a.txtBookController.openBook(0, 0);
        View mark = a.findViewById(R.id.addBookMarkBtn);
        click(a, R.id.addBookMarkBtn);
        assertTrue(mark.isSelected());
        // The bookmark list has one row beyond the marks, hence the minus one.
        assertEquals(1, a.bookMarksList.getCount() - 1);
        click(a, R.id.addBookMarkBtn);
        assertFalse(mark.isSelected());
        assertEquals(0, a.bookMarksList.getCount() - 1);

        click(a, R.id.addBookMarkBtn);
        // Moving to the next page drops the selected state, because that page has no mark. The
        // mark then added there has begin > 0 and takes row 1, which puts the first page's mark at
        // row 2.
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertFalse(mark.isSelected());
        click(a, R.id.addBookMarkBtn);
        assertTrue(((BookMark) a.bookMarksList.getItemAtPosition(1)).getBegin() > 0);
        a.bookMarksList.performItemClick(null, 2, 0);
        idle(1000);
        assertTrue(page(a).startsWith(line(0, 0)));
        // The row for the current chapter 0 takes this text color.
        assertEquals(0xFFFF757A, ((TextView) a.navigationAdapter.getView(0, null, a.navigationList)).getCurrentTextColor());
        assertTrue(mark.isSelected());
    }

    @Test
    public void dayNightPageModeAndSettings() throws Exception {
        cacheBook(50, 30, 5);
        TxtBookBrowserActivity a = open(ID);
        // Night mode is saved as 1 in SystemDataMan, so a reader opened afterwards shows the same
        // label.
        click(a, R.id.tv_dayornight);
        assertEquals("日间", a.tv_dayornight.getText().toString());
        assertEquals(0XFF2B2B2B, ((ColorDrawable) a.findViewById(R.id.pageSettings).getBackground()).getColor());
        assertEquals(1, SystemDataMan.getSystemDataMan().getDayNight());
        assertEquals("日间", open(ID).tv_dayornight.getText().toString());

        click(a, R.id.tv_pagemode);
        Dialog mode = ShadowDialog.getLatestDialog();
        assertTrue(mode.isShowing());
        click(mode, R.id.tv_mode_none);
        assertFalse(mode.isShowing());
        assertEquals(PageWidget.MODE_NONE, Config.getInstance().getPageMode());

        click(a, R.id.tv_setting);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((CheckBox) settings.findViewById(R.id.cb_system_light)).setChecked(false);
        ((SeekBar) settings.findViewById(R.id.sb_light)).setProgress(51);
        assertEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        ((CheckBox) settings.findViewById(R.id.cb_system_light)).setChecked(true);
        float system = a.getWindow().getAttributes().screenBrightness;
        ((SeekBar) settings.findViewById(R.id.sb_light)).setProgress(200);
        assertEquals(system, a.getWindow().getAttributes().screenBrightness, 0.001f);

        int lines = page(a).split("\n").length;
        click(settings, R.id.tv_font_big);
        click(settings, R.id.tv_font_big);
        assertTrue(page(a).split("\n").length < lines);
        assertTrue(page(a).startsWith(line(0, 0)));
    }

    @Test
    public void resumesAtSavedPageOrLastChapter() throws Exception {
        cacheBook(50, 30, 5);
        TxtBookBrowserActivity a = open(ID);
        click(a, R.id.tv_next);
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        String shown = page(a);
        // The saved position is written in the background, so the test waits for it before
        // reopening.
        waitFor(() -> BookDataMan.getBookDataMan().getlocalBookInfo(String.valueOf(ID)).getBegin() > 0);
        a.finish();
        assertEquals(shown, page(open(ID)));

        // Chapter 9 does not exist in a three-chapter book, so the reader opens the last chapter,
        // index 2, at its start.
        BookDataMan.getBookDataMan().markBookPosition(String.valueOf(ID), 9, 40);
        waitFor(() -> BookDataMan.getBookDataMan().getlocalBookInfo(String.valueOf(ID)).getChapterIndex() == 9);
        TxtBookBrowserActivity b = open(ID);
        assertEquals(2, b.txtBookController.getCurrentChapterIndex());
        assertTrue(page(b).startsWith(line(2, 0)));

        // a reader restored from its intent after the process died (no parked chapters) reads on
        b.finish();
        ActivityController<TxtBookBrowserActivity> r = Robolectric.buildActivity(TxtBookBrowserActivity.class, new Intent()
                .putExtra("book", ETMan.getMananger().getGson().fromJson("{\"id\":" + ID + ",\"chapters\":[]}", Book.class))).setup();
        assertTrue(page(r.get()).startsWith(line(2, 0)));
        // a rotation recreates the reader, and the old one's receiver goes with it
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        r.recreate();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void backKeyClosesLayersThenAsksToShelve() throws Exception {
        cacheBook(50, 30, 5);
        TxtBookBrowserActivity a = open(ID);
        // Each Back closes one layer in turn: the bars, then the settings dialog, then the drawer.
        // Only then does it reach the shelve prompt.
        touch(a.bookpage, 0.5f, 0.5f);
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isShow);
        click(a, R.id.tv_setting);
        Dialog settings = ShadowDialog.getLatestDialog();
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(settings.isShowing());
        click(a, R.id.tv_directory);
        settle(a);
        key(a, KeyEvent.KEYCODE_BACK);
        settle(a);
        assertFalse(a.drawer_layout.isDrawerOpen(Gravity.LEFT));
        assertFalse(a.isFinishing());

        key(a, KeyEvent.KEYCODE_BACK);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("需要加入到书架吗？", ((TextView) ask.findViewById(com.tormevex.rtxtbook.R.id.swMessage)).getText().toString());
        // Cancel finishes the reader without adding the book to the shelf.
        click(ask, com.tormevex.rtxtbook.R.id.swCancelBtn);
        assertTrue(a.isFinishing());
        assertFalse(BookHSQLDataMan.getDbDataManager().isExistBook(ID));

        TxtBookBrowserActivity b = open(ID);
        key(b, KeyEvent.KEYCODE_BACK);
        // OK finishes too, and the shelf row is written in the background.
        click(ShadowDialog.getLatestDialog(), com.tormevex.rtxtbook.R.id.swOkBtn);
        assertTrue(b.isFinishing());
        waitFor(() -> BookHSQLDataMan.getDbDataManager().isExistBook(ID));

        TxtBookBrowserActivity c = open(ID);
        Dialog last = ShadowDialog.getLatestDialog();
        // Once the book is on the shelf, Back finishes at once and no new dialog appears.
        key(c, KeyEvent.KEYCODE_BACK);
        assertTrue(c.isFinishing());
        assertEquals(last, ShadowDialog.getLatestDialog());
    }
}
