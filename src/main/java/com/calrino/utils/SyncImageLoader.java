/*
 * Loads list-item images on a new thread per request and reports each result to a listener through
 * a Handler on the thread that created the loader. Images are cached in memory by URL as soft
 * references, which the garbage collector may clear, and on external storage as files, so later
 * requests can decode from disk instead of the network. Callers gate loading with lock(),
 * unlock(), restore() and setLoadLimit(): while loading is paused, worker threads wait on a shared
 * monitor until unlock() wakes them. After lock() has been called, only positions inside the load
 * range are fetched until restore() is called.
 */
package com.calrino.utils;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class SyncImageLoader {
	/**
	 * Monitor that paused worker threads wait on and that unlock() notifies.
	 */
	private Object lock = new Object();
	private boolean mAllowLoad = true;
	/**
	 * While set, requests load whatever their position; lock() clears it and restore() sets it
	 * again.
	 */
	private boolean firstLoad = true;
	private int mStartLoadLimit = 0;
	/**
	 * Together with mStartLoadLimit, an inclusive position range; both start at 0.
	 */
	private int mStopLoadLimit = 0;
	/**
	 * Created with no Looper argument, so it posts to the constructing thread, which must have a
	 * Looper.
	 */
	final Handler handler = new Handler();


	/**
	 * A plain HashMap shared by many loader threads; every access synchronizes on the map.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public interface OnImageLoadListener {
		public void onImageLoad(Integer position, Drawable drawable,ImageView imageView);

		public void onError(Integer position, ImageView imageView);
	}

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// A reversed range is ignored and the previous one kept; equal bounds allow a single
		// position.
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void restore() {
		// Unlike unlock(), this does not wake threads already waiting on the monitor.
		mAllowLoad = true;
		firstLoad = true;
	}

	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		mAllowLoad = true;
		// The flag is set before notifyAll, so woken threads see loading allowed.
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void loadImage(final Integer position, final String imageUrl,
			final OnImageLoadListener listener, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					if (!mAllowLoad) {
						try {
							// An interrupt also ends the wait, after which the checks below decide
							// whether to load.
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (mAllowLoad && firstLoad) {
					loadImage(imageUrl, position, listener, imageView);
				}
				// With a range of 5 to 12, position 7 loads and 13 does not; skipped positions get
				// no callback at all.
				if (mAllowLoad && position <= mStopLoadLimit && position >= mStartLoadLimit) {
					loadImage(imageUrl, position, listener, imageView);
				}

			}
		}).start();
	}

	private void loadImage(final String mImageUrl, final Integer mt,
			final OnImageLoadListener mListener,final ImageView img) {
		SoftReference<Drawable> softReference;
		// A soft reference the garbage collector has cleared returns null from get(), so the code
		// falls through to a fresh load.
		synchronized (imageCache) {
			softReference = imageCache.get(mImageUrl);
		}
		if (softReference != null) {
			final Drawable d = softReference.get();
			if (d != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The callback is dropped if loading was paused before the post ran,
						// although the image stays cached.
						if (mAllowLoad) {
							mListener.onImageLoad(mt, d,img);
						}
					}
				});

				return;
			}
		}
		try {
			final Drawable d = loadImageFromUrl(mt, mImageUrl);
			// A null drawable from a failed decode is not cached but is still passed to
			// onImageLoad, so listeners receive null.
			if (d != null) {
				synchronized (imageCache) {
					imageCache.put(mImageUrl, new SoftReference<Drawable>(d));
				}
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAllowLoad) {
						mListener.onImageLoad(mt, d,img);
					}
				}
			});
		} catch (IOException e) {
			// Only an IOException reaches onError, and it is posted even while loading is paused.
			handler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onError(mt,img);
				}
			});
			e.printStackTrace();
		}
	}

	public static Drawable loadImageFromUrl(int imageId, String url)
			throws IOException {
		Drawable drawable = null;
		// IOExceptions while opening the connection, creating the cache file or copying bytes
		// propagate to the caller; decode failures and OutOfMemoryError return null.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// keyed by the image's address: a list position may show another image later
			File cacheFile = new File(Environment.getExternalStorageDirectory()
					+ "/calrino/attachment/ImageCache/" + MD5Util.encrypt(url));
			if(!cacheFile.exists()) {
				URL connUrl = new URL(url);
				InputStream stream = (InputStream) connUrl.getContent();
				DataInputStream in = new DataInputStream(stream);
				FileOutputStream out = new FileOutputStream(cacheFile);
				byte[] buffer = new byte[1024]; 
				int byteread = 0; 
				// A failure during copying removes the partial file so later calls fetch it again.
				try {
					while ((byteread = in.read(buffer)) != -1) { 
						out.write(buffer, 0, byteread); 
					} 
				} catch (IOException e) {
					try {
						out.close();
					} finally {
						cacheFile.delete();
					}
					throw e;
				}
				// The streams are closed only after a complete copy.
				in.close();
				out.close();
				try {
					// the network stream is consumed, so decode from the cached file
					FileInputStream fis = new FileInputStream(cacheFile);
					try {
						return Drawable.createFromStream(fis, "src");
					} finally {
						ImageTools.closeQuietly(fis);
					}
				} catch (Exception e) {
					return drawable;
				} catch (OutOfMemoryError e) {
					return drawable;
				}
			}else {
				try {
					// An existing cache file is decoded as is; if decoding fails, null is returned
					// and the file is kept.
					FileInputStream fis = new FileInputStream(cacheFile);
					try {
						drawable = Drawable.createFromStream(fis, "src");
					} finally {
						ImageTools.closeQuietly(fis);
					}
				} catch (Exception e) {
				} catch (OutOfMemoryError e) {
				}
			}
		} else {
			// Without mounted storage, the image is decoded straight from the network with no disk
			// cache, and any failure gives null.
			try {
				URL connUrl = new URL(url);
				drawable = Drawable.createFromStream(
						(InputStream) connUrl.getContent(), "src");
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {

			}
		}

		return drawable;
	}
}
