/*
 * Starts a new unpooled thread for each call, with no limit on how many run at once.
 * BackThreadListener work goes through the same Runnable path.
 */
package com.tormevex.base.http;

/**
 * Runs work on a new background thread.
 */
public class ThreadHelper {
    public interface BackThreadListener {
        void background();
    }

    public static void run(Runnable runnable) {
        new Thread(runnable).start();
    }

    public static void run(final BackThreadListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                listener.background();
            }
        });
    }
}
