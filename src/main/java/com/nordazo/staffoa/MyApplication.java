/*
 * Keeps the state that every screen shares: one AsyncHttpClient and the application Context, which
 * is captured in onCreate. Each request of that client gets a fresh BasicHttpContext layered over
 * the client's own HttpContext. onCreate also initialises the ImageLoader singleton. Until the
 * Application's onCreate has run, getContext returns null.
 */
package com.nordazo.staffoa;

import android.app.Application;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The application: one shared http client for every screen, and the image loader set up once.
 */
public class MyApplication extends Application {

	/**
	 * Written once in onCreate and read through getContext; it is null before that.
	 */
	private static Context context;
	private static AsyncHttpClient client = new AsyncHttpClient() {
		// Each request gets its own context over the shared one (cookies stay shared): with one
		// context for all, a request could read another's connection from it while screens load
		// in parallel, and fail with "Connection has been shut down".
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface handler, Context context) {
			// A BasicHttpContext built with a parent stores new attributes in itself and reads
			// missing ones from the parent. Per-request connection data therefore stays in the
			// child, while everything kept in the shared context is still seen by every request.
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
					handler, context);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// every displayImage/loadImage call needs the loader initialised first
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Every caller gets this same instance, so a header or timeout set on it applies to all
	 * requests from every screen.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}

	public static Context getContext() {
		return context;
	}
}
