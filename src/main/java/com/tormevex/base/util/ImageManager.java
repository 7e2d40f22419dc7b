package com.tormevex.base.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows an image from a url in an ImageView; ImageViewerHelper.initialImageViewConfig must have run.
 */
public class ImageManager {
    public static void bindImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
