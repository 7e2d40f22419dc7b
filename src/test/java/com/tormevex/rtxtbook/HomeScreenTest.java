/*
 * Drives the Tabhome activity under Robolectric against a BookServer that each test starts,
 * covering the shelf tab, the three server-fed list tabs, the drawer buttons, the update and
 * rating dialogs, and pager locking. setUp starts the server, points the app's book API at it
 * through a system property, and sets the offered update to version 1; the update test checks that
 * a plain start then shows no dialog. The helpers wait for background work by draining the main
 * looper, find each tab's ListFragment by its pager tag, and capture the reader intent that a row
 * tap starts.
 */
package com.tormevex.rtxtbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormevex.base.UserConfig;
import com.tormevex.base.WebActivity;
import com.tormevex.tbook.online.BookListActivity;
import com.tormevex.tbook.online.TxtBookBrowserActivity;
import com.tormevex.tbook.online.data.Book;
import com.tormevex.tbook.online.data.BookDataMan;
import com.tormevex.tbook.online.db.BookHSQLDataMan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/** The home screen's jobs through Tabhome, against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
        // The property is set only after the server is running because the URL comes from the
        // server itself.
        System.setProperty("book.api.url", server.apiUrl());
        server.setAppUpdate(1, "同版");
    }

    @After
    public void tearDown() {
        server.stop();
        // BookDataMan is a process-wide singleton, so cached books would otherwise carry over into
        // the next test.
        BookDataMan.getBookDataMan().deleteCache();
    }

    /**
     * Polls for up to 5 seconds of wall time. Each round drains the main looper so that results
     * posted from worker threads get handled, then sleeps 20 ms so those threads can make
     * progress. A condition that is already true returns without idling. Once the deadline passes,
     * the assertion fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A started Tabhome whose update check has come back. */
    private static Tabhome home(ActivityController<Tabhome> controller) {
        final Tabhome home = controller.setup().get();
        // Without this wait, a later dialog or toast assertion could run before the update answer
        // arrives and see nothing.
        waitFor(() -> home.appUpdate != null);
        return home;
    }

    private static Tabhome home() {
        return home(Robolectric.buildActivity(Tabhome.class));
    }

    /**
     * "android:switcher:<pagerId>:<index>" is the tag FragmentPagerAdapter gives its pages. Index
     * 0 is the shelf and 1 to 3 are the server lists. The fragment must already be attached, or
     * the cast target is null.
     */
    private static ListView tab(Tabhome home, int index) {
        return ((ListFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tabhomepager + ":" + index)).getListView();
    }

    private static String row(ListView list, int position) {
        // The rows are plain strings, so the cast fails if the adapter ever holds other items.
        return (String) list.getAdapter().getItem(position);
    }

    /** The book the reader was opened on after a tap on the row. */
    private static Book openedBook(final Activity from, ListView list, int position) {
        // The click passes no view, which is enough for the list's item listener. The wait covers
        // a reader start that comes only after background work.
        list.performItemClick(null, position, 0);
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity also consumes the intent, so the next check sees only later
        // starts.
        Intent reader = shadowOf(from).getNextStartedActivity();
        assertEquals(TxtBookBrowserActivity.class.getName(), reader.getComponent().getClassName());
        return (Book) reader.getSerializableExtra("book");
    }

    /** Runs the drawer's slide to its end (Robolectric does not draw, which would drive it). */
    private static void settle(DrawerLayout drawer) {
        // 40 rounds of 20 ms give the drawer 800 ms of looper time, while computeScroll steps the
        // scroller that drawing would normally advance.
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static Book book(long id, String name) {
        // The name is pasted into the JSON unescaped, so it must not hold quotes or backslashes.
        // Only id and name are set.
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"" + name + "\"}", Book.class);
    }

    @Test
    public void shelfListsShelfBooksOnEachResumeOpensOneAndItsMenuOpensTheDrawer() {
        // Saved before the activity starts, so the first onResume already lists it.
        BookHSQLDataMan.getDbDataManager().saveFavoriteBook(book(1002L, "架上一"));
        ActivityController<Tabhome> controller = Robolectric.buildActivity(Tabhome.class);
        Tabhome home = home(controller);
        ListView shelf = tab(home, 0);
        assertEquals(1, shelf.getAdapter().getCount());
        assertEquals("架上一", row(shelf, 0));

        BookHSQLDataMan.getDbDataManager().saveFavoriteBook(book(1003L, "架上二"));
        // The second favourite shows up only after a pause and resume, and it lists first. Row 1
        // therefore still opens 1002.
        controller.pause().resume();
        assertEquals(2, shelf.getAdapter().getCount());
        assertEquals("架上二", row(shelf, 0));
        assertEquals(Long.valueOf(1002L), openedBook(home, shelf, 1).getId());

        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // menuBtn opens the start drawer and headBtn closes it. Each click needs settle before the
        // state can be read.
        home.findViewById(R.id.menuBtn).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.findViewById(R.id.headBtn).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void mallTopAndDiscoveryListServerBooksAndATapOpensThatBook() {
        Tabhome home = home();
        for (int index = 1; index <= 3; index++) {
            final ListView list = tab(home, index);
            // These tabs load from the server, so their adapter appears later than the shelf's.
            waitFor(() -> list.getAdapter() != null);
            assertTrue(list.getAdapter().getCount() > 0);
            int last = list.getAdapter().getCount() - 1;
            // Tapping the last row checks that the opened book matches that row's text and not
            // merely the first book.
            assertEquals(row(list, last), openedBook(home, list, last).getName());
        }
    }

    @Test
    public void drawerItemsShowAboutMailAgreementMarketHistoryAndDownloads() {
        Tabhome home = home();
        home.findViewById(R.id.aboutBtn).performClick();
        String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message is passed as the failure text so a mismatch shows what the about dialog
        // actually said.
        assertTrue(about, about.contains(UserConfig.APP_NAME) && about.contains("1.0"));

        home.findViewById(R.id.feedBtn).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(UserConfig.APP_NAME));

        home.findViewById(R.id.xieyiBtn).performClick();
        // The started intent is run through a real WebActivity to check the title it shows and the
        // URL it loads.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.webTitle)).getText().toString());
        assertEquals("http://www.bookapp.example/txtbookright.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        home.findViewById(R.id.marketBtn).performClick();
        assertEquals("market://details?id=com.tormevex.rtxtbook", shadowOf(home).getNextStartedActivity().getDataString());

        BookHSQLDataMan db = BookHSQLDataMan.getDbDataManager();
        for (Book book : new Book[]{book(1001L, "先读"), book(1004L, "后读")}) {
            db.saveToHistoryHead(book);
            // Each book is also cached wrapped under "datas", the same shape the reader test
            // writes.
            BookDataMan.getBookDataMan().putCacheBook(String.valueOf(book.getId()), "{\"datas\":" + new Gson().toJson(book) + "}");
        }
        // The downloads are inserted in the opposite order to the history saves. In both lists the
        // latest entry shows first: 1004 leads history and 1001 leads downloads.
        db.insertBookDownload(1004L, 100401L);
        db.insertBookDownload(1001L, 100101L);
        for (int button : new int[]{R.id.historyBtn, R.id.downloadBtn}) {
            home.findViewById(button).performClick();
            BookListActivity list = Robolectric.buildActivity(BookListActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            ListView rows = list.getListView();
            String newest = button == R.id.historyBtn ? "后读" : "先读";
            assertEquals(2, rows.getAdapter().getCount());
            assertEquals(newest, row(rows, 0));
            assertEquals(newest, openedBook(list, rows, 0).getName());
        }
    }

    @Test
    public void updateDialogOnceADayThenRatingUntilLikedAndDownloadOnce() {
        // With the server still at version 1, no dialog appears and the update button only toasts.
        Tabhome home = home();
        assertNull(ShadowDialog.getLatestDialog());
        home.findViewById(R.id.appUpdateBtn).performClick();
        assertEquals("已经是最新版了", ShadowToast.getTextOfLatestToast());

        // A new start after the server offers version 2 shows the update dialog, whose title
        // carries the version name and number.
        server.setAppUpdate(2, "新版");
        home = home();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本：新版 2", shadowOf(update).getTitle().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Asking again while the first download runs gives the "already downloading" toast. The
        // APK then fills in under the files directory.
        home.findViewById(R.id.appUpdateBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已在下载了，请稍后!", ShadowToast.getTextOfLatestToast());
        final File apk = new File(home.getFilesDir(), UserConfig.APP_NAME + ".apk");
        waitFor(() -> apk.length() > 0);

        // From here on, each start shows a new MarketScoresDialog. Delay dismisses it and the next
        // start still asks. Like dismisses it and opens the market page.
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int button : new int[]{R.id.delayBtn, R.id.likeBtn}) {
            home = home();
            Dialog rating = ShadowDialog.getLatestDialog();
            assertTrue(rating instanceof MarketScoresDialog);
            assertNotSame(shown, rating);
            rating.findViewById(button).performClick();
            assertFalse(rating.isShowing());
            shown = rating;
        }
        assertEquals("market://details?id=com.tormevex.rtxtbook", shadowOf(home).getNextStartedActivity().getDataString());
        // After a like, a start shows nothing new, so the latest dialog is still the one closed by
        // like.
        home();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void homePagerPagesByTouchOnlyOnceUnlocked() {
        HomeViewPager pager = (HomeViewPager) home().findViewById(R.id.tabhomepager);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // Until setResult(true), the pager neither intercepts nor handles the down event.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        pager.setResult(true);
        assertTrue(pager.onTouchEvent(down));
    }
}
