/*
 * Checks Tabhome's bottom tab bar and its back key. Parallel arrays indexed by tab position hold
 * each tab's button, icon and label ids and its selected and unselected drawables, so all five
 * must keep the same order and length. back sends a down and an up event, as a real key press
 * would.
 */
package com.tormevex.rtxtbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class TabhomeTest {

    private static final int[] TABS = {R.id.index_tab1, R.id.index_tab2, R.id.index_tab3, R.id.index_tab4};
    private static final int[] IMGS = {R.id.index_tab1_img, R.id.index_tab2_img, R.id.index_tab3_img, R.id.index_tab4_img};
    private static final int[] TEXTS = {R.id.index_tab1_text, R.id.index_tab2_text, R.id.index_tab3_text, R.id.index_tab4_text};
    private static final int[] ON = {R.drawable.shujia, R.drawable.shucheng, R.drawable.paihang, R.drawable.faxian};
    private static final int[] OFF = {R.drawable.shujia_blur, R.drawable.shucheng_blur, R.drawable.paihang_blur, R.drawable.faxian_blur};

    private Tabhome start() {
        Tabhome home = Robolectric.buildActivity(Tabhome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static void back(Tabhome home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabButtonsSwitchPagesAndHighlightTheTappedTab() {
        Tabhome home = start();
        ViewPager pager = (ViewPager) home.findViewById(R.id.tabhomepager);
        int on = home.getResources().getColor(R.color.main_color);
        int off = home.getResources().getColor(R.color.main_color_disabled);
        // The taps come out of order, so each check follows a move from a different tab.
        for (int tapped : new int[]{2, 1, 3, 0}) {
            home.findViewById(TABS[tapped]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tapped, pager.getCurrentItem());
            for (int i = 0; i < 4; i++) {
                ImageView img = (ImageView) home.findViewById(IMGS[i]);
                TextView text = (TextView) home.findViewById(TEXTS[i]);
                // getCreatedFromResId names the drawable resource the icon was loaded from, which
                // tells the selected image from the blurred one.
                assertEquals(i == tapped ? ON[i] : OFF[i], shadowOf(img.getDrawable()).getCreatedFromResId());
                assertEquals(i == tapped ? on : off, text.getCurrentTextColor());
            }
        }
    }

    @Test
    public void backGoesToFirstTabThenAsksAgainBeforeLeaving() {
        Tabhome home = start();
        ViewPager pager = (ViewPager) home.findViewById(R.id.tabhomepager);
        home.findViewById(R.id.index_tab3).performClick();
        // From tab 3, the first Back only returns to tab 0 and shows no warning.
        back(home);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());

        // On the first tab, one press only warns.
        back(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // After 2.1 s of real time the warning window is over, so the next press warns again and
        // only a press right after it finishes.
        MainActivityTest.sleep(2100);
        back(home);
        assertFalse("a press after 2 s only warns again", home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }
}
