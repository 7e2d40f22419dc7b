/*
 * Collects the identity pairs sent with each request. generateParams must run before
 * getValuePairs, which returns the list itself.
 */
package com.tormevex.base.http;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The device parameters sent with every request: the package and its version code.
 */
public class SwUrlGenerator {
    private final Context context;
    private final List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

    public SwUrlGenerator(Context context) {
        this.context = context;
    }

    /**
     * Appends on each call, so calling it twice sends pkg and vc twice.
     */
    public void generateParams() {
        valuePairs.add(new BasicNameValuePair("pkg", context.getPackageName()));
        try {
            int vc = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            valuePairs.add(new BasicNameValuePair("vc", String.valueOf(vc)));
        } catch (Exception e) {
            // If the package lookup fails, the failure is logged and only pkg is sent.
            EToolLog.d("no version code: " + e);
        }
    }

    public List<NameValuePair> getValuePairs() {
        return valuePairs;
    }
}
