/*
 * Gives each server-backed test a fresh book server and a way to wait for BookDataMan's
 * asynchronous callbacks. The server starts before each test, its URL goes into the book.api.url
 * property and the cache is cleared. Everything is stopped and cleared again afterwards. run()
 * hands a Result listener to a call and polls waitFor until the listener reports, and call() and
 * ids() reduce that result for assertions.
 */
package com.tormevex.tbook.online.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormevex.base.http.HttpModuleHandleListener;

import org.junit.After;
import org.junit.Before;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import bookserver.BookServer;

/** Starts the book server stand-in for each test and waits for BookDataMan's callbacks. */
abstract class ServerTestBase {
    BookServer server;
    final BookDataMan dm = BookDataMan.getBookDataMan();

    static class Result implements HttpModuleHandleListener {
        /**
         * The fields are volatile because callbacks may arrive on a worker thread while the test
         * thread polls. done is written last, so value, onMain and fail are visible once done
         * reads true.
         */
        volatile boolean done, onMain;
        volatile Object value;
        volatile String fail;

        @Override
        public void onComplete(Object requestArgument, Object result) {
            value = result;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        @Override
        public void onFail(Object requestArgument, String message) {
            fail = message;
            done = true;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick any free port, and its URL is set before any request is
        // made.
        server = BookServer.start(0);
        System.setProperty("book.api.url", server.apiUrl());
        dm.deleteCache();
    }

    @After
    public void stopServer() {
        server.stop();
        dm.deleteCache();
    }

    static void waitFor(BooleanSupplier condition) {
        // There is a five-second limit. Each pass idles the main looper so callbacks posted there
        // can run, then sleeps so worker threads can progress.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Result run(Consumer<Result> call) {
        Result r = new Result();
        call.accept(r);
        waitFor(() -> r.done);
        return r;
    }

    static Object call(Consumer<Result> call) {
        // Null when the call failed.
        return run(call).value;
    }

    /** The ids of a BooksList, a BookMall or a List of books, as "1001,1002". */
    @SuppressWarnings("unchecked")
    static String ids(Object books) {
        List<Book> list = books instanceof BooksList ? ((BooksList) books).getDatas()
                : books instanceof BookMall ? ((BookMall) books).getDatas() : (List<Book>) books;
        StringBuilder sb = new StringBuilder();
        // A comma goes only between ids, so an empty list gives an empty string.
        for (Book b : list)
            sb.append(sb.length() > 0 ? "," : "").append(b.getId());
        return sb.toString();
    }
}
