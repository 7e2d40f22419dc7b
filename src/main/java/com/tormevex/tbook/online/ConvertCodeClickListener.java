/*
 * Opens an in-app web page when tapped. The URL carries UserConfig.product as its p query
 * parameter, and a fixed label string is passed with it.
 */
package com.tormevex.tbook.online;

import android.view.View;

import com.tormevex.base.ForwardHelper;
import com.tormevex.base.UserConfig;

class ConvertCodeClickListener implements View.OnClickListener {
    private final TxtBookBrowserActivity activity;

    ConvertCodeClickListener(TxtBookBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ForwardHelper.toWebActivity(activity, "http://reader.example/zhuanma.html?p=" + UserConfig.product, "转码声明");
    }
}
