/*
 * Exercises the splash screen's two ad paths. One is a native ad queued on TataNative under the
 * splash slot and shown as an image with skip text. The other is an ad whose extras redirect to
 * SplashAD, driven through the listener that SplashAD records. start queues the ad before setup
 * and idles once so posted work runs. ad builds a NativeResponse from key/value pairs, and
 * leftToHome checks that the activity is finishing and has started Tabhome.
 */
package com.tormevex.rtxtbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.tbook.online.SlotConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Queues a splash native ad with the given extras and starts the splash screen on it. */
    private static ActivityController<MainActivity> start(NativeResponse ad) {
        TataNative.queueAd(SlotConfig.SPLASH_SLOT_KEY, ad);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        return c;
    }

    private static NativeResponse ad(String url, String... kv) {
        Map<String, Object> extras = new HashMap<>();
        // The pairs must come in even numbers, or kv[i + 1] runs past the array.
        for (int i = 0; i < kv.length; i += 2) {
            extras.put(kv[i], kv[i + 1]);
        }
        return new NativeResponse(extras, url);
    }

    private static boolean leftToHome(MainActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return a.isFinishing() && next != null && next.getComponent().getClassName().equals(Tabhome.class.getName());
    }

    @Test
    public void nativeAdShowsImageAndSkipTextAndLeavesOnTaps() throws Exception {
        File png = File.createTempFile("splash", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        NativeResponse ad = ad("file://" + png.getPath(), "jumpbtn", "跳过");
        MainActivity a = start(ad).get();
        ImageView image = (ImageView) a.findViewById(R.id.mainimage);
        TextView jump = (TextView) a.findViewById(R.id.jumpBtn);
        assertTrue(ad.isImpressed());
        assertEquals(View.VISIBLE, jump.getVisibility());
        // The label is the "jumpbtn" extra followed by a space and the seconds left.
        assertTrue(jump.getText().toString().startsWith("跳过 "));
        // Pushing startTime 2000 ms back on a 5-second count leaves 5 - 2 = 3 seconds.
        a.startTime = System.currentTimeMillis() - 2000; // the countdown runs on the real clock
        a.refreshTimes();
        assertEquals("跳过 3", jump.getText().toString().trim());
        // Waits up to 250 rounds of 20 ms (5 s) for the decoded 30-pixel-wide bitmap to land.
        for (int i = 0; i < 250 && !(image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 30); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        // The skip button leaves without counting a click, whereas a tap on the image (ad2 below)
        // leaves and counts one.
        jump.performClick();
        assertTrue(leftToHome(a));
        assertFalse(ad.isClicked());

        NativeResponse ad2 = ad("file://" + png.getPath());
        MainActivity b = start(ad2).get();
        b.findViewById(R.id.mainimage).performClick();
        assertTrue(leftToHome(b));
        assertTrue(ad2.isClicked());
    }

    @Test
    public void qqRedirectMakesSplashAdWhoseCallbacksLeave() throws Exception {
        // queue("pos1") gives SplashAD an ad to serve for that position. last() is the SplashAD
        // built most recently, carrying the appId and posId taken from the extras.
        SplashAD.queue("pos1");
        NativeResponse ad = ad(null, "redirect", "qq", "appId", "app1", "posId", "pos1");
        ActivityController<MainActivity> c = start(ad);
        MainActivity a = c.get();
        TextView jump = (TextView) a.findViewById(R.id.jumpBtn);
        SplashADListener l = SplashAD.last().listener;
        assertEquals("app1", SplashAD.last().appId);
        assertEquals("pos1", SplashAD.last().posId);
        assertEquals(View.VISIBLE, jump.getVisibility());
        // Ticks set the label from the milliseconds left, rounded to whole seconds: 2500 shows 3
        // and 1499 shows 1. A tick of 499, which rounds to 0, leaves for home.
        l.onADTick(2500);
        assertEquals("跳过广告3", jump.getText().toString());
        l.onADTick(1499);
        assertEquals("跳过广告1", jump.getText().toString());
        a.startTime -= 6000; // the ticks, not the countdown, end this splash
        a.refreshTimes();
        assertFalse(a.isFinishing());
        l.onADTick(499);
        assertTrue(leftToHome(a));

        SplashAD.queue("pos1");
        a = start(ad).get();
        // A dismissal with no click leaves at once.
        SplashAD.last().listener.onADDismissed();
        assertTrue(leftToHome(a));

        SplashAD.queue("pos1");
        a = start(ad).get();
        l = SplashAD.last().listener;
        // After a click, neither the dismissal nor a 4000 ms tick leaves. A later tick, after 300
        // ms of wall time, does.
        l.onADClicked();
        assertTrue(ad.isClicked());
        l.onADDismissed();
        l.onADTick(4000);
        assertFalse(a.isFinishing());
        Thread.sleep(300);
        l.onADTick(3700);
        assertTrue(leftToHome(a));

        SplashAD.queue("pos1");
        c = start(ad);
        // A click followed by a pause and resume (a return from the ad's target) sends the splash
        // home.
        c.get().onADClicked();
        c.pause().resume();
        assertTrue(leftToHome(c.get()));

        // With nothing queued, the splash leaves only once a full 1000 ms of looper time has
        // passed: 999 is not enough, one more is.
        a = start(ad).get(); // nothing queued for pos1: onNoAD
        idle(999);
        assertFalse(a.isFinishing());
        idle(1);
        assertTrue(leftToHome(a));
    }
}
