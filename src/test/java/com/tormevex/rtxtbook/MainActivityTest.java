/*
 * Covers the splash MainActivity's start paths. With no ad it counts down and opens Tabhome. With
 * startType 1 it finishes without opening anything. Offline, it opens home at once. start runs the
 * full setup lifecycle, and nextStarted consumes the next started intent and returns its class
 * name, or null when nothing started.
 */
package com.tormevex.rtxtbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String nextStarted(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void coldStartCountsDownThenOpensHomeWhenNoAd() {
        MainActivity activity = start(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        TextView jump = (TextView) activity.findViewById(R.id.jumpBtn);
        // With no ad, the count starts at 5 while the skip button stays hidden.
        assertEquals("跳过广告 5", jump.getText().toString().trim());
        assertEquals(View.GONE, jump.getVisibility());

        // Back and Home are both consumed (true is returned) and neither ends the splash.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertFalse(activity.isFinishing());

        // 900 ms of looper time is not yet enough to leave. After 1050 ms of real sleep the label
        // reads 4, and 100 ms more of looper time (1000 in all) starts Tabhome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(nextStarted(activity));
        // the countdown runs on the wall clock, the exit on the looper's clock
        sleep(1050);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("跳过广告 4", jump.getText().toString().trim());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Tabhome.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * An interruption becomes an AssertionError so the test fails instead of running on with a
     * short wait. TabhomeTest calls this too.
     */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fromHomeWithoutSplashFinishesWithoutOpeningHome() {
        MainActivity activity = start(new Intent().putExtra("startType", 1));
        assertTrue(activity.isFinishing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void offlineOpensHomeAtOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test puts the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start(new Intent());
        assertEquals(Tabhome.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }
}
