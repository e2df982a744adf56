/*
 * shoot writes the file at Setting.HANDWRITE_IMG_PATH, and saveImgToLocal reads whatever that file
 * holds, so saving should follow a successful shoot. Failures in either method are reported
 * through Utils.showMsg and never thrown.
 */
package com.calrino.android.handwrite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 手写截图: shoot() draws the activity's content, as it is now, into Setting.HANDWRITE_IMG_PATH
 * as a JPEG on white; HandWriteAct hides its buttons and pad first, so the picture holds the
 * written characters. saveImgToLocal also puts that picture into the gallery.
 */
public class TestUtils {

	private Activity activity;

	public TestUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 截图并保存到 Setting.HANDWRITE_IMG_PATH
	 */
	public void shoot() {
		// This is the activity's content root. It must already be laid out, since a bitmap cannot
		// have zero size.
		View view = activity.findViewById(android.R.id.content);
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			Utils.showMsg("shoot: view not laid out");
			return;
		}
		FileOutputStream out = null;
		try {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// White is painted first so the saved image has a white background wherever the views
			// are transparent.
			canvas.drawColor(Color.WHITE);
			view.draw(canvas);
			File file = new File(Setting.HANDWRITE_IMG_PATH);
			// A missing parent directory is created before the file is opened.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			bitmap.recycle();
		} catch (Exception e) {
			Utils.showMsg("shoot failed: " + e);
		} catch (OutOfMemoryError e) {
			Utils.showMsg("shoot out of memory");
		} finally {
			// The stream is closed on every path, and an error while closing is ignored.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 保存到相册: inserts the picture made by shoot() into the media store.
	 */
	public static void saveImgToLocal(Activity activity) {
		try {
			// The title is made unique per call with the current time in milliseconds, so saving
			// the same file twice adds two gallery entries.
			MediaStore.Images.Media.insertImage(activity.getContentResolver(),
					Setting.HANDWRITE_IMG_PATH, "handwrite_" + System.currentTimeMillis(), null);
		} catch (Exception e) {
			Utils.showMsg("saveImgToLocal failed: " + e);
		}
	}
}
