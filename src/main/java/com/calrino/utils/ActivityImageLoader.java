/*
 * Loads images by URL and keeps them in an in-memory cache of soft references, so cached drawables
 * can be reclaimed under memory pressure and are then fetched again. The cache, the in-flight set
 * and the waiting callbacks are shared between callers and worker threads, and are only touched
 * while holding the imageCache lock. The first caller for a URL starts the download on a pool of
 * three threads shared by all loaders, and later callers for that URL are queued. Every callback
 * runs on the main looper once the fetch ends.
 */
package com.calrino.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片: loadDrawable returns the drawable at once when this loader already holds it;
 * otherwise it returns null, fetches the image on a worker thread and calls
 * {@link ImageCallback#imageLoaded} on the main thread (with null when the fetch failed). A URL
 * already being fetched is not fetched twice.
 */
public class ActivityImageLoader {

	/**
	 * Static, so at most three downloads run at once across all loader instances.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Set<String> loading = new HashSet<String>();
	private HashMap<String, List<ImageCallback>> waiting = new HashMap<String, List<ImageCallback>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public Drawable loadDrawable(final Context context, final String imageUrl,
			final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference != null && softReference.get() != null) {
				return softReference.get();
			}
			// add returns false when the URL is already being fetched. This caller's callback is
			// then queued and answered by that fetch.
			if (!loading.add(imageUrl)) {
				List<ImageCallback> callbacks = waiting.get(imageUrl);
				if (callbacks == null) {
					callbacks = new ArrayList<ImageCallback>();
					waiting.put(imageUrl, callbacks);
				}
				callbacks.add(imageCallback);
				return null;
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The network fetch and decoding run outside the lock, so other callers are not
				// blocked.
				final Drawable drawable = loadImageFromUrl(context, imageUrl);
				final List<ImageCallback> callbacks;
				synchronized (imageCache) {
					// Failed loads are not cached, so the next call for the URL tries again.
					if (drawable != null) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					// Clearing loading and taking the waiting list in one locked step means a
					// later caller either finds the cached drawable or starts a new fetch, and
					// never joins a list that nobody will answer.
					loading.remove(imageUrl);
					callbacks = waiting.remove(imageUrl);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The starting caller's callback runs first, then the queued ones, all
						// with the same drawable or null.
						imageCallback.imageLoaded(drawable, imageUrl);
						if (callbacks != null) {
							for (ImageCallback callback : callbacks) {
								callback.imageLoaded(drawable, imageUrl);
							}
						}
					}
				});
			}
		});
		return null;
	}

	private static Drawable loadImageFromUrl(Context context, String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			Utils.showMsg("ActivityImageLoader failed: " + url + " " + e);
		} catch (OutOfMemoryError e) {
			// Out-of-memory on a large image is caught, so a failed decode gives null instead of
			// ending the worker thread.
			Utils.showMsg("ActivityImageLoader out of memory: " + url);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * 图片加载完成回调, called on the main thread.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
