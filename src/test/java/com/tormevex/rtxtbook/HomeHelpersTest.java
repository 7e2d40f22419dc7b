/*
 * Robolectric tests for choosing the app store that opens this app's details page, and for the
 * first-run flag. The store test builds up the shadow package manager step by step: no store, then
 * a generic APP_MARKET handler, then known store packages. After each step it checks which package
 * the market intent targets, and at the end it checks the order in which the installed stores are
 * listed. The flag test checks that the flag reads true until saveFirstCome is called.
 */
package com.tormevex.rtxtbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app store chosen for the app's page, and the first-run flag. */
@RunWith(RobolectricTestRunner.class)
public class HomeHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Installs and resolve entries made through this shadow are what the code under test sees.
     */
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
    }

    /** The store the app's page was opened in, or null when nothing was opened. */
    private String openedStore() {
        // getNextStartedActivity removes the intent it returns, so each result reflects only this
        // launch.
        MarketUtils._launchAppDetail(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Every launch must target this app's market details page; only the target package varies.
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
        return intent.getPackage();
    }

    @Test
    public void marketUtilsListsStoresInItsOrderAndPicksTheStoreForTheAppPage() {
        // With no store installed and no market handler, no activity is started.
        assertNull(openedStore());

        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.store";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.APP_MARKET"), other);
        // A resolvable APP_MARKET handler is used when none of the known stores is installed.
        assertEquals("com.example.store", openedStore());

        install("com.tencent.android.qqdownloader");
        install("com.xiaomi.market");
        install("com.lenovo.leos.appstore");
        // Of these three stores, qqdownloader is chosen, although filterInstalledPkgs lists it
        // last below.
        assertEquals("com.tencent.android.qqdownloader", openedStore());
        install("com.bbk.appstore");
        // Once installed, com.bbk.appstore is preferred over qqdownloader, yet it is absent from
        // the filterInstalledPkgs list checked below.
        assertEquals("com.bbk.appstore", openedStore());

        List<String> order = new ArrayList<>();
        for (ApplicationInfo info : MarketUtils.filterInstalledPkgs(app)) {
            order.add(info.packageName);
        }
        assertEquals(Arrays.asList("com.lenovo.leos.appstore", "com.xiaomi.market", "com.tencent.android.qqdownloader"), order);
    }

    @Test
    public void firstRunFlagHoldsUntilSaved() {
        SystemDataMan dataMan = SystemDataMan.getDataMan();
        assertTrue(dataMan.isFirstCome());
        dataMan.saveFirstCome();
        assertFalse(dataMan.isFirstCome());
    }
}
