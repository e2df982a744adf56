package com.calrino.utils.asyncing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.calrino.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步下载图片 (logos, portraits): download fetches the image on a worker thread and sets it on
 * the ImageView on the main thread. Images are kept in a memory cache shared by all instances. A
 * failed download leaves the view as it is. Call download on the main thread.
 */
public class ImageDownloader {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** 每个ImageView最后请求的地址, so a reused list row does not get an older image. */
	private static final Map<ImageView, String> pending = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageDownloader(Context context) {
		this.context = context;
	}

	public void download(final String url, final ImageView imageView) {
		if (url == null || url.length() == 0 || imageView == null) {
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			pending.remove(imageView);
			show(imageView, cached);
			return;
		}
		pending.put(imageView, url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = downloadBitmap(url);
				if (bitmap != null) {
					cache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(pending.get(imageView))) {
							return;
						}
						pending.remove(imageView);
						if (bitmap != null) {
							show(imageView, bitmap);
						}
					}
				});
			}
		});
	}

	private void show(ImageView imageView, Bitmap bitmap) {
		imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
	}

	private static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Utils.showMsg("ImageDownloader " + conn.getResponseCode() + ": " + url);
				return null;
			}
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Utils.showMsg("ImageDownloader failed: " + url + " " + e);
		} catch (OutOfMemoryError e) {
			Utils.showMsg("ImageDownloader out of memory: " + url);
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
}
