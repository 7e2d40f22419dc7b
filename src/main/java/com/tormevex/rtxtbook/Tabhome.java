/*
 * Hosts the app's main screen: a four-page pager of book fragments, a bottom bar of four tabs and
 * a side drawer of settings actions, plus an app update check on start. onCreate builds the pager
 * and tabs, then initDrawer wires the drawer and a static menu hook in MyBookFragment. Page
 * changes repaint the tab bar, and the back key first closes the drawer, then returns to page
 * zero, then needs a second press to exit. The first onResume fetches update info into appUpdate,
 * which the drawer's update button and the download later reuse. A static instance exposes the
 * live activity to other code.
 */
package com.tormevex.rtxtbook;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.appupdate.AppDData;
import com.tormevex.appupdate.AppDownload;
import com.tormevex.appupdate.AppUpdate;
import com.tormevex.appupdate.AppUpdateDataMan;
import com.tormevex.base.ETNoBackFragmentActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.settings.SettingsHelper;
import com.tormevex.tbook.online.BookForwardHelper;
import com.tormevex.tbook.online.BookMallTabFragment;
import com.tormevex.tbook.online.MyBookFragment;
import com.tormevex.tbook.online.rtxtbook.RTxtBookDiscoveryFragment;
import com.tormevex.tbook.online.rtxtbook.RTxtBookTopFragment;

import java.util.ArrayList;
import java.util.List;

public class Tabhome extends ETNoBackFragmentActivity {
    private HomeViewPager mTabPager;
    private ImageView mTab1, mTab2, mTab3, mTab4;
    private View index_tab1, index_tab2, index_tab3, index_tab4;
    private TextView tView1, tView2, tView3, tView4;
    /**
     * Index of the first page; the back key returns here before it allows exit.
     */
    private int zero = 0;
    /**
     * Set in onCreate to a quarter of the screen width, the width of one tab; two is four times
     * that.
     */
    private int one;
    private int two;
    /**
     * Holds the page index last passed to onPageSelected.
     */
    private int currIndex = 0;
    /**
     * Time of the last back press that showed the exit tip; starting at 0 means the first press on
     * page zero always shows the tip.
     */
    private long firstTime = 0;
    /**
     * Lets only the first onResume start the update check, not every return to this screen.
     */
    private boolean isFirstIn = true;
    DrawerLayout drawer_layout;
    /**
     * True once the drawer starts sliding or is opened from the shelf menu, false after it closes;
     * the back key reads it to close the drawer first.
     */
    boolean isDrawLayout = false;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity.
     */
    public static Tabhome instance = null;
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhome);
        // Keeps the soft keyboard hidden when this screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        instance = this;

        mTabPager = (HomeViewPager) findViewById(R.id.tabhomepager);
        mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mTab1 = (ImageView) findViewById(R.id.index_tab1_img);
        mTab2 = (ImageView) findViewById(R.id.index_tab2_img);
        mTab3 = (ImageView) findViewById(R.id.index_tab3_img);
        mTab4 = (ImageView) findViewById(R.id.index_tab4_img);

        index_tab1 = findViewById(R.id.index_tab1);
        index_tab2 = findViewById(R.id.index_tab2);
        index_tab3 = findViewById(R.id.index_tab3);
        index_tab4 = findViewById(R.id.index_tab4);

        // Each tab gets the page index it selects, so the order here must match the fragment order
        // below.
        index_tab1.setOnClickListener(new MyOnClickListener(0));
        index_tab2.setOnClickListener(new MyOnClickListener(1));
        index_tab3.setOnClickListener(new MyOnClickListener(2));
        index_tab4.setOnClickListener(new MyOnClickListener(3));

        tView1 = (TextView) findViewById(R.id.index_tab1_text);
        tView2 = (TextView) findViewById(R.id.index_tab2_text);
        tView3 = (TextView) findViewById(R.id.index_tab3_text);
        tView4 = (TextView) findViewById(R.id.index_tab4_text);

        Display currDisplay = getWindowManager().getDefaultDisplay();// 获取屏幕当前分辨率
        int displayWidth = currDisplay.getWidth();
        // Integer division, e.g. a 1080 px wide screen gives one = 270 and two = 1080; a 1081 px
        // screen also gives 270.
        one = displayWidth / 4; // 每个页卡的宽度
        two = one * 4;

        List<Fragment> fragments = new ArrayList<>(4);

        // List order fixes page indices 0 to 3, which the tab listeners and onPageSelected rely
        // on.
        fragments.add(new MyBookFragment());
        fragments.add(new BookMallTabFragment());
        fragments.add(new RTxtBookTopFragment());
        fragments.add(new RTxtBookDiscoveryFragment());

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        mTabPager.setAdapter(adapter);
        // The limit counts pages on each side of the current one, so with four pages any limit of
        // 3 or more keeps all fragments alive instead of rebuilding them on tab switches.
        mTabPager.setOffscreenPageLimit(fragments.size());
        // false jumps straight to the page without a scroll animation.
        mTabPager.setCurrentItem(0, false);

        // Runs after setContentView because it looks up drawer views by id.
        initDrawer();
    }

    private void initDrawer() {
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A slide of any size marks the drawer as open, so a partly dragged drawer is also closed
        // by the back key.
        drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                isDrawLayout = true;
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isDrawLayout = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        findViewById(R.id.aboutBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsHelper.showAbout(Tabhome.this);
            }
        });

        findViewById(R.id.appUpdateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUpdate();
            }
        });

        findViewById(R.id.historyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookForwardHelper.toHistoryReadActivity(Tabhome.this);
            }
        });

        findViewById(R.id.downloadBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookForwardHelper.toDownloadActivity(Tabhome.this);
            }
        });

        findViewById(R.id.marketBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MarketUtils.launchAppDetail(Tabhome.this);
            }
        });

        findViewById(R.id.feedBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsHelper.sendFeedback(Tabhome.this);
            }
        });

        findViewById(R.id.xieyiBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tormevex.base.ForwardHelper.toWebActivity(Tabhome.this, "http://www.bookapp.example/txtbookright.html", "用户协议");
            }
        });

        findViewById(R.id.headBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the flag at once rather than waiting for onDrawerClosed, which only fires
                // after the close animation.
                isDrawLayout = false;
                drawer_layout.closeDrawers();
            }
        });


        // MyBookFragment calls this static hook to open the drawer; it is set only after
        // drawer_layout is assigned, and onDestroy clears it.
        MyBookFragment.bookHomeListener = new MyBookFragment.BookHomeListener() {

            public void handleMenuClick() {
                isDrawLayout = true;
                drawer_layout.openDrawer(Gravity.START);

                //允许侧滑动栏展开
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            }
        };
    }

    /**
     * Switches pages without animation; the pager's selection change then makes
     * MyOnPageChangeListener repaint the tab bar.
     */
    public class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mTabPager.setCurrentItem(index, false);
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        /**
         * Dims all four icons and labels first, then highlights the one for arg0, so exactly one
         * tab is highlighted for 0 to 3 and none for any other value.
         */
        public void onPageSelected(int arg0) {
            mTab1.setImageDrawable(getResources().getDrawable(R.drawable.shujia_blur));
            mTab2.setImageDrawable(getResources().getDrawable(R.drawable.shucheng_blur));
            mTab3.setImageDrawable(getResources().getDrawable(R.drawable.paihang_blur));
            mTab4.setImageDrawable(getResources().getDrawable(R.drawable.faxian_blur));

            tView1.setTextColor(getResources().getColor(R.color.main_color_disabled));
            tView2.setTextColor(getResources().getColor(R.color.main_color_disabled));
            tView3.setTextColor(getResources().getColor(R.color.main_color_disabled));
            tView4.setTextColor(getResources().getColor(R.color.main_color_disabled));

            switch (arg0) {
                case 0:
                    mTab1.setImageDrawable(getResources().getDrawable(R.drawable.shujia));
                    tView1.setTextColor(getResources().getColor(R.color.main_color));
                    break;
                case 1:
                    mTab2.setImageDrawable(getResources().getDrawable(R.drawable.shucheng));
                    tView2.setTextColor(getResources().getColor(R.color.main_color));
                    break;
                case 2:
                    mTab3.setImageDrawable(getResources().getDrawable(R.drawable.paihang));
                    tView3.setTextColor(getResources().getColor(R.color.main_color));
                    break;
                case 3:
                    mTab4.setImageDrawable(getResources().getDrawable(R.drawable.faxian));
                    tView4.setTextColor(getResources().getColor(R.color.main_color));
                    break;
            }
            currIndex = arg0;
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    }

    public void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();

        // onResume also runs after every return from another screen, so the flag limits the
        // network check to once per activity instance.
        if (isFirstIn) {
            isFirstIn = false;
            updateAppVersion();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each early return skips super.onKeyDown, so the base class's back handling never sees
        // that press.
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDrawLayout) {
                isDrawLayout = false;
                drawer_layout.closeDrawers();
                return b;
            }
            // Back from any page other than zero goes to page zero instead of exiting.
            if (mTabPager.getCurrentItem() != zero) {
                mTabPager.setCurrentItem(zero, false);
                return b;
            } else {
                long secondTime = System.currentTimeMillis();
                // Example: firstTime 0, press at 5000 ms gives 5000 > 2000, so the tip shows and
                // firstTime becomes 5000; a press at 6500 ms gives 1500, falls through to super
                // and exits; a press at 7500 ms would show the tip again.
                if (secondTime - firstTime > 2000) {
                    ToastUtils.showTip(this, "再按一次退出程序");
                    firstTime = secondTime;
                    return b;
                }
            }
        }
        // Reached by all non-back keys and by a second back press on page zero within two seconds.
        b = super.onKeyDown(keyCode, event);

        return b;
    }

    /**
     * The download in progress, if any; a second download is refused only while this one reports
     * isDownloading.
     */
    private AppDData appData;

    public void downloadApp(String versionName) {
        if (appData != null && appData.isDownloading()) {
            ToastUtils.show(this, "已在下载了，请稍后!");
            return;
        }

        // Uses the appUpdate field, which holds the same object the update dialog was shown for,
        // so the URL matches the version offered.
        appData = new AppDData(appUpdate.getUrl(), UserConfig.APP_NAME);

        AppDownload appDownload = new AppDownload(getApplicationContext(), appData);
        appDownload.startDownload();
    }

    public void updateAppVersion() {
        // Asynchronous; the result is kept in the field so checkUpdate can reuse it without a new
        // request.
        AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object id, Object obj) {
                appUpdate = (AppUpdate) obj;
                updateApp(appUpdate);
            }

            @Override
            public void onFail(Object id, String errMsg) {

            }
        });
    }

    /**
     * Null until the first fetch succeeds; until then checkUpdate does nothing and shows no
     * message.
     */
    AppUpdate appUpdate;

    public void checkUpdate() {
        if (appUpdate != null) {
            if (AndroidUtils.isUpdate(appUpdate.getVerCode(), this)) {
                // The manual check shows the dialog whatever the daily flag says, but still sets
                // it, so the automatic check on a later start goes to the scores prompt instead.
                showUpdateNormalDia(appUpdate);
                AppUpdateDataMan.getAppUpdateDataMan().setShowUpdateToday();
            } else {
                ToastUtils.show("已经是最新版了");
            }
        }
    }

    public void updateApp(AppUpdate appUpdate) {
        if (appUpdate != null) {
            if (AndroidUtils.isUpdate(appUpdate.getVerCode(), this)) {
                // The automatic path shows the dialog only while the daily flag is unset;
                // otherwise it calls checkToScores, and when isUpdate is false it does nothing.
                if (!AppUpdateDataMan.getAppUpdateDataMan().isShowUpdateToday()) {
                    showUpdateNormalDia(appUpdate);
                    AppUpdateDataMan.getAppUpdateDataMan().setShowUpdateToday();
                } else {
                    MarketUtils.checkToScores(this);
                }
            }
        }

    }

    private void showUpdateNormalDia(final AppUpdate appUpdate) {
        // The title joins the update's title and version code; only the confirm button gets a
        // listener, which starts the download.
        DialogUtils.showConfirmNormalDia("发现新版本：" + appUpdate.getTitle() + " " + appUpdate.getVerCode(), //
                appUpdate.getRemark(), //
                "升级", "取消", this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        downloadApp(appUpdate.getTitle() + " " + appUpdate.getVerCode());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer Tabhome has already put itself and its shelf menu listener in these statics;
        // only this one's own references go.
        if (instance == this) {
            instance = null;
            MyBookFragment.bookHomeListener = null;
        }
    }

    /**
     * Returns null before any Tabhome's onCreate and after the current one is destroyed, so
     * callers must check it.
     */
    public static Tabhome getInstance() {
        return instance;
    }
}
