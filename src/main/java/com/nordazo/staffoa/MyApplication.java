package com.nordazo.staffoa;

import android.app.Application;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: one shared http client for every screen, and the image loader set up once.
 */
public class MyApplication extends Application {

	private static Context context;
	private static AsyncHttpClient client = new AsyncHttpClient();

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// every displayImage/loadImage call needs the loader initialised first
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static AsyncHttpClient getClient() {
		return client;
	}

	public static Context getContext() {
		return context;
	}
}
