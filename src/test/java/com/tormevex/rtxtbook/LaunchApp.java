/*
 * Starts the app from a launcher intent and steps the splash until it either starts another
 * activity or finishes. It then builds Tabhome from that intent and prints the visible text of its
 * whole window. It asserts nothing. Each wait both sleeps on the wall clock and advances the main
 * looper, because the splash mixes timers on both.
 */
package com.tormevex.rtxtbook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's run example, not a test: starts the app from its launcher under Robolectric (host's part
 * only), lets the splash run its course and prints what the home screen shows. Run with
 * mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false, the book server running.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void run() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent next = null;
        // The loop also stops if the splash finishes without starting anything, in which case next
        // stays null.
        while (next == null && !splash.isFinishing()) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("splash: " + ((TextView) splash.findViewById(R.id.jumpBtn)).getText());

        Tabhome home = Robolectric.buildActivity(Tabhome.class, next).setup().get();
        // Thirty rounds of a 100 ms sleep plus idle give the home screen's background loads about
        // 3 seconds to post their results.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(home.getWindow().getDecorView(), "");
    }

    /**
     * Recurses through the view tree, adding two spaces of indent per level. An invisible view is
     * skipped together with all its children. An AdapterView's rows are built fresh from its
     * adapter with no convertView, so every item prints, not only the attached children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                print(adapter.getView(i, null, (ViewGroup) view), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
