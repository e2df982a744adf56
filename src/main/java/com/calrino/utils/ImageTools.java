/*
 * Decodes image files into bitmaps, turns them upright when the EXIF orientation tag reads 6, and
 * scales them for previews, list items and thumbnails. Most paths read the orientation with
 * ExifInterface, build one Matrix holding a 90° rotation followed by a uniform scale, and pass it
 * to Bitmap.createBitmap. Two methods write results back to disk as JPEG: one overwrites the
 * source file, the other stores a small thumbnail in a per-note directory. Target widths come from
 * the static fields of Setting and InfoConstants, read at call time.
 */
package com.calrino.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageTools {
	/**
	 * Set only by the two-argument getFinalImage, which drops the previous reference before each
	 * decode, so it points at the latest decoded source image.
	 */
	public static Bitmap bitmap = null;

	/**
	 * 获取正确旋转方向的图片
	 */
	public static Bitmap getFinalImage(String path) {
		// 取得图片
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		Bitmap finalImg =  null;
		
		// decodeFile gives null for a missing or undecodable file, and the method then returns
		// null too.
		if (bitmap != null) {
			
			// 取得图片旋转角度
			String initModel = "";
			try {
				ExifInterface e = new ExifInterface(path);
				initModel = e.getAttribute(ExifInterface.TAG_ORIENTATION);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// 新建旋转矩阵
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix m = new Matrix(); 
			
			// EXIF orientation 6 means the pixels must turn 90° clockwise to show upright; other
			// values, a missing tag (getAttribute returns null) or unreadable EXIF leave the
			// matrix as identity, and calling equals on the literal avoids a null dereference.
			if("6".equals(initModel)) {
				m.postRotate(90); 
				Utils.showMsg(90);
			}
			
			finalImg = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
		}
        
		return finalImg;
	}
	
	
	
	// 获取加载及界面 预览最终图片
	public static Bitmap getFinalImage(String path, BitmapFactory.Options opts) {
		Bitmap finalImg =  null;
		File file = new File(path); 
		
		// 取得图片
		if (bitmap != null) {
			bitmap = null;
		}
		
		// Files over 300 KB (307200 bytes) are decoded with the caller's options; smaller ones
		// with fresh default options.
		if (file.length() > 300 * 1024) {
			bitmap = BitmapFactory.decodeFile(path, opts);
		} else {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(path, newOpts);
		}
		
		
		if (bitmap != null) {
			
			// 取得图片旋转角度
			String initModel = "";
			try {
				ExifInterface e = new ExifInterface(path);
				initModel = e.getAttribute(ExifInterface.TAG_ORIENTATION);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// 新建旋转矩阵
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix m = new Matrix(); 
			Utils.showMsg(initModel + "<-model");
			
			if("6".equals(initModel)) {
				m.postRotate(90); 
			}
			
			//屏幕高度为 1280 时按屏幕宽度缩放
			if (Setting.disH == 1280) {
				// The scale uses the pre-rotation width: disW 720 on a 1440×1080 source gives 0.5,
				// so after rotation the result is 540×720.
				float scale = (float) Setting.disW / width;
				m.postScale(scale, scale);
			}
						
			 
			finalImg = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
			
			
		}
        
		return finalImg;
	}
	
	
	/**
	 * Rewrites the file in place: decodes, rotates per EXIF, scales so the pre-rotation width
	 * equals Setting.disW, and saves as quality-100 JPEG. A narrower image is enlarged (360 wide
	 * on disW 720 gives scale 2.0); a missing file is ignored.
	 */
	public static void corvert2LocalImg(String filepath) {
		//找到文件
		Bitmap bmp = null;
		File file = new File(filepath); 
		if (file.exists()) {
			bmp = BitmapFactory.decodeFile(filepath); 
			if (bmp != null) {
				// 取得图片旋转角度
				String initModel = "";
				try {
					ExifInterface e = new ExifInterface(filepath);
					initModel = e.getAttribute(ExifInterface.TAG_ORIENTATION);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// 新建旋转矩阵
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				Matrix m = new Matrix(); 
				
				if("6".equals(initModel)) {
					m.postRotate(90); 
					Utils.showMsg(90);
				}
				
				float newWidth = (float) Setting.disW;
				float scale =  (float) newWidth / width;
				Utils.showMsg("newWidth->" + newWidth);
				Utils.showMsg("scale->" + scale);
				m.postScale(scale, scale);
				bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
			}
			
			
			// When the file exists but fails to decode, bmp stays null and the file is left
			// untouched.
			if (bmp == null) {
				return;
			}
			FileOutputStream fOut = null; 
			 		 
			try { 
				// Opening the stream truncates the source file, so from here the decoded bmp holds
				// the only copy of the image until compress completes.
				fOut = new FileOutputStream(file); 
			} catch (FileNotFoundException e) { 
				e.printStackTrace(); 
			} 
			try { 
				// If the stream could not be opened, fOut is null and compress throws, which this
				// catch absorbs.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
			} catch (Exception e) {
				Utils.showMsg("文件不存在");
			}
			try { 
				if (fOut != null) fOut.flush(); 
			} catch (IOException e) { 
				e.printStackTrace(); 
			} 
			try { 
				if (fOut != null) fOut.close(); 
			} catch (IOException e) { 
				e.printStackTrace(); 
			} 
			
			if (bmp != null) {
				try {
					bmp.recycle();
					System.gc();
				} catch (Exception e) {
					
				}
				
			}
		} 
		
	}
	
	 /**
	  * Builds a note thumbnail: subsamples via decodeFile, rotates and caps width at 100 px via
	  * setSize, then writes a quality-30 JPEG named bitmapName. mkdir creates only the last level,
	  * so if THUMBNAIL_DIR_PATH is absent, createNewFile throws IOException to the caller.
	  */
	 public static void saveMyBitmap(String note_id, String bitmapName, String filepath) throws IOException { 
		 //先检查笔记 id 对应的目录是否存在
		File id_file = new File(Setting.THUMBNAIL_DIR_PATH + note_id);
		 if (!id_file.exists()) {
			id_file.mkdir();
		 }
		 
		 File opensr = new File(filepath);
		 Bitmap bmp = decodeFile(opensr);
		 bmp = setSize(bmp, filepath);
		 
		File f = new File(Setting.THUMBNAIL_DIR_PATH + note_id + "/" + bitmapName); 
		f.createNewFile(); 
		FileOutputStream fOut = null; 
		 		 
		try { 
			fOut = new FileOutputStream(f); 
		} catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		} catch (Exception e) {
			
		}
		try { 
			// A null bmp from an undecodable source makes compress throw; the catch leaves the
			// empty file created above in place.
			bmp.compress(Bitmap.CompressFormat.JPEG, 30, fOut); 
		} catch (Exception e) {
			Utils.showMsg("文件不存在");
		}
		try { 
			fOut.flush(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} catch (Exception e) {
			
		}
		try { 
			fOut.close(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} catch (Exception e) {
			
		}
		
		if (bmp != null) {
			try {
				bmp.recycle();
				System.gc();
			} catch (Exception e) {
				
			}
			
		}
		
	 }
	 
	  //解析文件按照指定的大小
	 
	 public static Bitmap decodeFile(File f) {
		  Bitmap b = null;
		  try {
		   BitmapFactory.Options o = new BitmapFactory.Options();
		   o.inJustDecodeBounds = true;
		   
		   FileInputStream in = new FileInputStream(f);
		   BitmapFactory.decodeStream(in, null, o);
		   closeQuietly(in);
		   
		   int width_tmp = o.outWidth, height_tmp = o.outHeight;
		   int size_wh = 90;
		   
		   Utils.showMsg(width_tmp + "  " + height_tmp);
		   Log.w("===", width_tmp + "  "+ height_tmp);
		   
		   int scale = 1;
		   // Halves both sides and adds one to scale per pass until the halved width is at most 90
		   // and the halved height at most 120 (90*4/3). For 800×600: 400×300, 200×150, 100×75,
		   // stopping with scale 4.
		   while (width_tmp / 2 > size_wh || height_tmp / 2 > size_wh * 4 / 3) {
		    width_tmp /= 2;
		    height_tmp /= 2;
		    
		    scale ++;
		    Log.w("===", scale + "''"+ width_tmp + "  "+ height_tmp);
		   }
		   
		   BitmapFactory.Options o2 = new BitmapFactory.Options();
		   o2.inSampleSize = scale;
		   // A second stream is opened because the bounds pass has consumed the first.
		   in = new FileInputStream(f);
		   b = BitmapFactory.decodeStream(in, null, o2);
		   closeQuietly(in);
		  } catch (FileNotFoundException e) {

		  }
		  
		  return b;			 
	 }
	 
	 
	 /**
	  * Rotates per EXIF and caps the pre-rotation width at 100 px: a 400-wide bitmap gets scale
	  * 0.25, one 100 px or narrower keeps its size. A null bmp yields null.
	  */
	 public static Bitmap setSize(Bitmap bmp, String filepath) {
		 Bitmap finalImg =  null;
		 
		 
		 if (bmp != null) {
			// 取得图片旋转角度
				String initModel = "";
				try {
					ExifInterface e = new ExifInterface(filepath);
					initModel = e.getAttribute(ExifInterface.TAG_ORIENTATION);
				} catch (IOException e) {
					e.printStackTrace();
				}
		
				// 新建旋转矩阵
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				Matrix m = new Matrix(); 
				
				if("6".equals(initModel)) {
					m.postRotate(90); 
					Utils.showMsg(90);
				}
				
				float newWidth = 100;
				if (width > newWidth) {
					float scale =  (float) newWidth / width;
					Utils.showMsg("scale->" + scale);
					m.postScale(scale, scale);
				} else {
					m.postScale(1, 1);
				}
				 
				finalImg = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
		 }

		 
		  
		 return finalImg;
	 }
	 
	 /**
	  * 按 scaleFactor 等比缩放图片
	  */
		public static Bitmap saveTempBitmap(Bitmap bitmap) {
			
			float width = (float)bitmap.getWidth();
			float height = (float)bitmap.getHeight();
			Utils.showMsg("原始:width->" + width + "\n原始:height->" + height);
			
			Matrix m = new Matrix(); 
			// Both factors divide by the width, so the scale is uniform and the output width
			// equals InfoConstants.scaleFactor: scaleFactor 300 on a 600×800 bitmap gives 300×400.
			// Nothing is written to disk.
			float scaleWidth = (float) InfoConstants.scaleFactor / width;
			float scaleHeight = (float) InfoConstants.scaleFactor / width;
			Utils.showMsg("宽系数->" + scaleWidth);
			Utils.showMsg("高系数->" + scaleHeight);
			m.postScale(scaleWidth, scaleHeight);
			Bitmap tempBitmap= Bitmap.createBitmap(bitmap, 0, 0, (int)width, (int)height, m, true);
			
			Utils.showMsg("生成:width->" + tempBitmap.getWidth());
			Utils.showMsg("生成:height->" + tempBitmap.getHeight());
			
			return tempBitmap;
		}
		
		/**
		 * Rotates per EXIF and scales uniformly so the pre-rotation width becomes curWidth.
		 */
		public static Bitmap getWidthBmp(Bitmap bitmap, int curWidth, String filepath) {
			Bitmap pressedBitmap = null;
			if (null == bitmap) {
				pressedBitmap = null;
			} else {
				float width = (float)bitmap.getWidth();
				float height = (float)bitmap.getHeight();
				Utils.showMsg("原始:width->" + width + "\n原始:height->" + height);
				
				Matrix m = new Matrix(); 
				
				// 取得图片旋转角度
				String initModel = "";
				try {
					ExifInterface e = new ExifInterface(filepath);
					initModel = e.getAttribute(ExifInterface.TAG_ORIENTATION);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if("6".equals(initModel)) {
					m.postRotate(90); 
				}
				
				float scaleWidth = (float) curWidth / width;
				float scaleHeight = (float) curWidth / width;
				Utils.showMsg("宽系数->" + scaleWidth);
				Utils.showMsg("高系数->" + scaleHeight);
				m.postScale(scaleWidth, scaleHeight);
				pressedBitmap= Bitmap.createBitmap(bitmap, 0, 0, (int)width, (int)height, m, true);
				
				Utils.showMsg("生成:width->" + pressedBitmap.getWidth());
				Utils.showMsg("生成:height->" + pressedBitmap.getHeight());
			}
			
			
			return pressedBitmap;
		}
		
		// 获取宽度 Adapter，View展示
		public static Bitmap getWidthBmp(String fileName) {
			
			Bitmap b = null;
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;

				FileInputStream in = new FileInputStream(fileName);
				BitmapFactory.decodeStream(in, null, o);
				closeQuietly(in);

				int width_tmp = o.outWidth, height_tmp = o.outHeight;

				Utils.showMsg(width_tmp + "  " + height_tmp);
				// Twice the file-to-screen width ratio, integer-divided: a 1440-wide file on a 720
				// screen gives 4 and decodes 360 wide, which the call below then scales to disW/2
				// = 360. Results of 0 or 1 decode at full size.
				int scale = o.outWidth * 2 / Setting.disW;
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;

				Utils.showMsg("width_tmp->" + width_tmp);
				in = new FileInputStream(fileName);
				Bitmap decoded = BitmapFactory.decodeStream(in, null, o2);
				closeQuietly(in);
				b = getWidthBmp(decoded, 
						Setting.disW / 2, fileName);
			} catch (FileNotFoundException e) {

			} 

			return b;
		}

		/**
		 * Close failures are only logged, so the decode methods carry on after one.
		 */
		static void closeQuietly(InputStream in) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
}
