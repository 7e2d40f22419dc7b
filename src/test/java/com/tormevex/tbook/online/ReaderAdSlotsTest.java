/*
 * Opens the reader on a fixed 360 by 640 dp screen, using a cached book of nine one-line chapters,
 * with the banner key B registered in AdMgr. show writes a chapter of n lines into the cache,
 * clears TataNative's recorded requests, opens that chapter and returns the slots it asked for as
 * a set. The tests walk the blank space left under the text across thresholds of 85, 190 and 384
 * dp. tearDown empties the banner list and the cache, since both live in singletons.
 */
package com.tormevex.tbook.online;

import static com.tormevex.tbook.online.TxtBookBrowserActivityTest.ID;
import static com.tormevex.tbook.online.TxtBookBrowserActivityTest.cacheBook;
import static com.tormevex.tbook.online.TxtBookBrowserActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.tormevex.base.AdMgr;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.tbook.online.data.BookDataMan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The reader's ad slots: which slots a page's blank space requests, and what a loaded ad does. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class ReaderAdSlotsTest {
    private static final String B = SlotConfig.BANNER_SLOT_KEY;
    private TxtBookBrowserActivity a;
    private int lineH;

    @Before
    public void open() {
        AdMgr.getAdMgr().getBanner().add(B);
        TataNative.requests().clear();
        a = Robolectric.buildActivity(TxtBookBrowserActivity.class,
                new Intent().putExtra("book", cacheBook(1, 1, 1, 1, 1, 1, 1, 1, 1))).setup().get();
        idle(500);
        // Chapter 0 holds a single line, so the height in use, visible height minus bottom blank,
        // is one line's height.
        lineH = a.txtBookController.getVisibleHeight() - a.txtBookController.getBottomEmpty();
    }

    @After
    public void tearDown() {
        AdMgr.getAdMgr().getBanner().clear();
        BookDataMan.getBookDataMan().deleteCache();
    }

    /** Lines that leave at least dp (and less than one line more) blank under the text. */
    private int linesLeaving(int dp) {
        // For example, with a visible height of 900 px, 85 dp taken as 85 px and lines of 40 px,
        // (900 - 85) / 40 = 20 lines. That leaves 100 px blank, which is at least 85 and under 85
        // + 40.
        return (a.txtBookController.getVisibleHeight() - DensityUtil.dip2px(a, dp)) / lineH;
    }

    /** Shows chapter c holding n lines; returns the slots it requested. */
    private Set<String> show(int c, int n) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < n; i++) {
            text.append("一行\n");
        }
        // Chapter ids follow cacheBook's ID * 100 + index numbering, so this overwrites chapter
        // c's text.
        BookDataMan.getBookDataMan().putCacheChapterContent(String.valueOf(ID), ID * 100 + c, text.toString());
        TataNative.requests().clear();
        a.txtBookController.openBookByChapterIndex(c, 0);
        idle(0);
        return new HashSet<>(TataNative.requests());
    }

    private static NativeResponse ad(String... kv) {
        Map<String, Object> extras = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            extras.put(kv[i], kv[i + 1]);
        }
        return new NativeResponse(extras, null);
    }

    private static Set<String> set(String... slots) {
        return new HashSet<>(Arrays.asList(slots));
    }

    @Test
    public void blankSpaceChoosesSlotsAndImageAdsShowAndClick() {
        // A one-line page asks for the big banner. At least 85 dp blank asks for B + "0", and a
        // single extra line makes it too small for any slot. Between 85 and 190 dp it still asks
        // for B + "0".
        assertEquals(set(SlotConfig.BANNER_BIG_SLOT_KEY), show(1, 1));
        assertEquals(set(B + "0"), show(2, linesLeaving(85)));
        assertEquals(set(), show(3, linesLeaving(85) + 1));
        assertEquals(set(B + "0"), show(4, linesLeaving(190) + 1));

        // An ad with no extras and no URL queued on B appears as an image with a close button and
        // counts an impression. A tap counts a click and hides the image.
        NativeResponse ad = ad();
        TataNative.queueAd(B, ad);
        assertEquals(set(B), show(5, linesLeaving(190)));
        assertEquals(View.VISIBLE, a.adImageView.getVisibility());
        assertEquals(View.VISIBLE, a.adImageViewClose.getVisibility());
        assertTrue(ad.isImpressed());
        a.adImageView.performClick();
        assertTrue(ad.isClicked());
        assertEquals(View.GONE, a.adImageView.getVisibility());

        // From 190 dp up the page asks for B. At 384 dp it also asks for B + "2", which fills the
        // second image.
        assertEquals(set(B), show(6, linesLeaving(384) + 1));
        TataNative.queueAd(B, ad());
        TataNative.queueAd(B + "2", ad());
        assertEquals(set(B, B + "2"), show(7, linesLeaving(384)));
        assertEquals(View.VISIBLE, a.adImageView2.getVisibility());
        // Closing the first image hides it and its close button. A later page with only 85 dp to
        // spare hides the second pair as well.
        a.adImageViewClose.performClick();
        assertEquals(View.GONE, a.adImageView.getVisibility());
        assertEquals(View.GONE, a.adImageViewClose.getVisibility());
        assertEquals(set(B + "0"), show(8, linesLeaving(85)));
        assertEquals(View.GONE, a.adImageView2.getVisibility());
        assertEquals(View.GONE, a.adImageViewClose2.getVisibility());

        // With no banner keys registered, even a nearly empty page asks for nothing.
        AdMgr.getAdMgr().getBanner().clear();
        assertEquals(set(), show(1, 1));
    }

    @Test
    public void qqRedirectFillsSlotThroughTheCache() {
        // Five express views wait under posId "q9". Each chapter queues a redirect ad on B that
        // points at them.
        NativeExpressADView[] views = new NativeExpressADView[5];
        for (int i = 0; i < 5; i++) {
            views[i] = new NativeExpressADView(a);
            NativeExpressAD.queued("q9").add(views[i]);
        }
        for (int c = 1; c <= 6; c++) {
            TataNative.queueAd(B, ad("redirect", "qq", "appId", "qa", "posId", "q9"));
            show(c, linesLeaving(190));
            if (c == 1) {
                // loaded straight into the slot, then a cache refill of three
                assertEquals(1, NativeExpressAD.queued("q9").size());
            }
            // Chapters 1 to 5 each show the next view, views[c - 1], as the container's last
            // child. By chapter 6 all five are used and the container hides.
            if (c < 6) {
                assertEquals(View.VISIBLE, a.qqAdContainer.getVisibility());
                assertEquals(views[c - 1], a.qqAdContainer.getChildAt(a.qqAdContainer.getChildCount() - 1));
            }
        }
        assertEquals(View.GONE, a.qqAdContainer.getVisibility());

        // the next straight load replaces the slot's earlier ad instead of adding beside it
        NativeExpressADView last = new NativeExpressADView(a);
        NativeExpressAD.queued("q9").add(last);
        TataNative.queueAd(B, ad("redirect", "qq", "appId", "qa", "posId", "q9"));
        show(7, linesLeaving(190));
        assertEquals(1, a.qqAdContainer.getChildCount());
        assertEquals(last, a.qqAdContainer.getChildAt(0));
    }
}
