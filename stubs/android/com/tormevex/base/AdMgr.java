// Plain stand-in for the ad service's slot config (no network): the lists stay empty unless a test fills them.
package com.tormevex.base;

import com.tormevex.base.http.HttpModuleHandleListener;

import java.util.ArrayList;
import java.util.List;

public class AdMgr {
    private static final AdMgr adMgr = new AdMgr();

    private final List<String> splash = new ArrayList<>();
    private final List<String> banner = new ArrayList<>();

    public static AdMgr getAdMgr() {
        return adMgr;
    }

    public List<String> getSplash() {
        return splash;
    }

    public List<String> getBanner() {
        return banner;
    }

    public void loadAdConfigsFromServer(HttpModuleHandleListener listener) {
        listener.onFail(null, "no ad service");
    }
}
