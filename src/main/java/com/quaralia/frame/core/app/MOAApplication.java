package com.quaralia.frame.core.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps the application context and sets up the image loader.
 */
public class MOAApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the image loader is set up, so AppUtil's context is available from here on.
		AppUtil.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
