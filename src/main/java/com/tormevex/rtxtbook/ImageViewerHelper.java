/*
 * Configures the global image loader singleton with memory and disk caching and a blank drawable
 * for empty URIs and while images load. This must run before any ImageLoader display call.
 */
package com.tormevex.rtxtbook;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageViewerHelper {
	public static void initialImageViewConfig(Context ctx){
		// default image Show Option
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.space)
				.showStubImage(R.drawable.space)
				.build();
		
		// Init universal-image config
		ImageLoaderConfiguration imageLoadConfig = new ImageLoaderConfiguration.Builder(ctx)
				.defaultDisplayImageOptions(defaultOptions)
				.writeDebugLogs()
				.build();
		
		// Init/Update image Config
		ImageLoader.getInstance().init(imageLoadConfig);
	}
}
