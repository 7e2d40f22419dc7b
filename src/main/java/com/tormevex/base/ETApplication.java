/*
 * Application subclass that publishes itself through a static getter in onCreate and then
 * configures image loading; getInstance returns null before that.
 */
package com.tormevex.base;

import android.app.Application;

import com.tormevex.rtxtbook.ImageViewerHelper;

public class ETApplication extends Application {
    private static ETApplication instance;

    public static ETApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageViewerHelper.initialImageViewConfig(this);
    }
}
