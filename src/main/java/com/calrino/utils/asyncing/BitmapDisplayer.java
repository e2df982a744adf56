/*
 * Three fetch threads, one memory LruCache, one folder of files and a view-to-URL map work
 * together. display answers from memory at once; otherwise it records the wanted URL, sets the
 * placeholder and queues load on a worker. load tries the disk file, then the network, and save
 * writes whatever decoded. The result is posted back to the main thread and applied only if the
 * view still wants that URL, which viewUrls decides.
 */
package com.calrino.utils.asyncing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.calrino.network.HttpClient;
import com.calrino.utils.MD5Util;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs in ImageViews (portraits, group and activity logos). Images are fetched
 * on worker threads, kept in a memory cache and in files under Setting.THUMBNAIL_DIR_PATH, and
 * set on the view on the main thread. display must be called on the main thread; clearCache and
 * flushCache may be called from any thread.
 */
public class BitmapDisplayer {

	private static final String CACHE_DIR = "imagecache/";

	/** Bitmaps by URL, up to an eighth of the heap; LruCache is thread-safe. */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes are in bytes, matching the byte limit above.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * The URL each view should show last. A list row that is reused for another URL before its
	 * first image arrives therefore does not get the old image.
	 */
	private final Map<ImageView, String> viewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Guards the cache files, which are written by workers and deleted by clearCache. */
	private final Object diskLock = new Object();

	public void display(ImageView view, String url) {
		display(view, url, null, null);
	}

	/**
	 * Shows url in view. loading is shown while the image is fetched and failed when it cannot
	 * be loaded; either may be null to leave the view as it is.
	 */
	public void display(final ImageView view, final String url, Bitmap loading,
			final Bitmap failed) {
		if (view == null) {
			return;
		}
		if (url == null || url.length() == 0) {
			viewUrls.remove(view);
			if (failed != null) {
				view.setImageBitmap(failed);
			}
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			// A cache hit also drops the view's pending URL, so a slower worker for an earlier URL
			// finds no match and does not overwrite this image.
			viewUrls.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		viewUrls.put(view, url);
		if (loading != null) {
			view.setImageBitmap(loading);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap != null) {
					// Put into memory even if the view has moved on, so a later display of this
					// URL is a hit. Failures are not cached, so the next display retries.
					memoryCache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Worker threads never touch views; this check on the main thread drops
						// results for rows that were reused or cleared.
						if (!url.equals(viewUrls.get(view))) {
							return;
						}
						viewUrls.remove(view);
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						} else if (failed != null) {
							view.setImageBitmap(failed);
						}
					}
				});
			}
		});
	}

	/**
	 * Forgets the image of url, in memory and on disk, so the next display fetches it again.
	 */
	public void clearCache(String url) {
		if (url == null) {
			return;
		}
		memoryCache.remove(url);
		synchronized (diskLock) {
			// Done under the lock, so a worker reading or saving the same file does not interleave
			// with the delete.
			cacheFile(url).delete();
		}
	}

	/**
	 * Empties the memory cache; the files on disk stay and are read again on the next display.
	 */
	public void flushCache() {
		memoryCache.evictAll();
	}

	private File cacheFile(String url) {
		// The file name is the 32-digit MD5 of the URL, so every URL gives a fixed-length name
		// without path characters.
		return new File(Setting.THUMBNAIL_DIR_PATH + CACHE_DIR + MD5Util.encrypt(url));
	}

	/** Reads the image from the cache file, or fetches it and stores it there; null on failure. */
	private Bitmap load(String url) {
		File file = cacheFile(url);
		// A file that fails to decode is deleted and fetched again. The network fetch below runs
		// outside the lock, so a slow download does not block other workers' disk access. Two
		// workers on the same URL may both fetch it.
		synchronized (diskLock) {
			if (file.exists()) {
				Bitmap bitmap = decode(file);
				if (bitmap != null) {
					return bitmap;
				}
				file.delete();
			}
		}
		byte[] data = fetch(url);
		if (data == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			Utils.showMsg("BitmapDisplayer out of memory: " + url);
		}
		if (bitmap != null) {
			// Only bytes that decoded are written, so the disk never holds a response that is not
			// an image.
			save(file, data);
		}
		return bitmap;
	}

	private Bitmap decode(File file) {
		try {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private byte[] fetch(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = HttpClient.open(url);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 is a failure, so error pages are never decoded.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Utils.showMsg("BitmapDisplayer " + conn.getResponseCode() + ": " + url);
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			Utils.showMsg("BitmapDisplayer failed: " + url + " " + e);
			return null;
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
	}

	/** Writes to a temporary file first, so a half-written file is never taken for a cached image. */
	private void save(File file, byte[] data) {
		synchronized (diskLock) {
			File tmp = new File(file.getPath() + ".tmp");
			try {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(tmp);
				try {
					out.write(data);
				} finally {
					out.close();
				}
				// If the rename fails, the temporary file is removed and no cache file is written.
				if (!tmp.renameTo(file)) {
					tmp.delete();
				}
			} catch (Exception e) {
				// the disk cache is optional: the image is still shown from memory
				tmp.delete();
			}
		}
	}
}
