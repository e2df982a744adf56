/*
 * A thin front end for the app-wide loader, so every instance shares one cache and one set of
 * workers; the context passed to the constructor is not kept.
 */
package com.calrino.utils.asyncing;

import android.content.Context;
import android.widget.ImageView;

import com.calrino.android.iKnowingApplication;

/**
 * 异步下载图片 (logos, portraits): download hands the address to the app's image loader
 * (iKnowingApplication.mPhotoBitmap), which fetches it on a worker thread, caches it and sets it on
 * the ImageView on the main thread. A failed download leaves the view as it is. Call download on
 * the main thread.
 */
public class ImageDownloader {

	public ImageDownloader(Context context) {
	}

	public void download(String url, ImageView imageView) {
		iKnowingApplication.mPhotoBitmap.display(imageView, url);
	}
}
