/*
 * Lazily created singleton that fetches the latest app version from the API. It also records in
 * preferences the local day on which the update prompt was marked shown.
 */
package com.tormevex.appupdate;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.tbook.online.data.URLS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppUpdateDataMan extends SuperDataMan {
    private static AppUpdateDataMan dataMan = null;

    public synchronized static AppUpdateDataMan getAppUpdateDataMan() {
        if (dataMan == null)
            dataMan = new AppUpdateDataMan();
        return dataMan;
    }

    /**
     * Asks the server for the newest version; the listener gets an AppUpdate.
     */
    public void listAppUpdate(HttpModuleHandleListener listener) {
        // Sends an empty parameter list, so only the common product, pkg and vc pairs are posted.
        handle(URLS.getApiUrl() + "h=AppUpdateHandler", new ArrayList(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String data) {
                try {
                    return ETMan.getMananger().getGson().fromJson(data, AppUpdate.class);
                } catch (Exception e) {
                    // A parse failure returns null, which handleBackground turns into onFail with
                    // "result is null".
                    return null;
                }
            }
        });
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public boolean isShowUpdateToday() {
        // True only if setShowUpdateToday ran on the same local calendar day.
        return today().equals(getPref("app_update_show_day", ""));
    }

    public void setShowUpdateToday() {
        savePref("app_update_show_day", today());
    }
}
