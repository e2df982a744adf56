/*
 * Stateless helpers, apart from lastId and the Setting fields that setBaseInfo and setHolidayState
 * write. Those writes must happen before any code that reads Setting.disW, disH, disD or
 * isShowHolidayIcon. Dates use one text pattern in both directions, and the file helpers report
 * failure only through the log and the files they leave behind.
 */
package com.calrino.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具类
 * 
 */
public class Utils {

	private static final String TAG = "Utils";

	/**
	 * Text form of every date, from the server and in the database. It sorts as text, so
	 * "order by create_time" works on the stored strings.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** Last id handed out by generateID, so two calls in the same millisecond still differ. */
	private static long lastId = 0;

	/**
	 * 调试日志, only written when Setting.DEBUG is on. Callers run on any thread, so this only
	 * logs and never touches the UI.
	 */
	public static void showMsg(Object msg) {
		if (Setting.DEBUG) {
			// String.valueOf turns null into "null" instead of throwing.
			Log.d(TAG, String.valueOf(msg));
		}
	}

	/**
	 * Parses text in the "yyyy-MM-dd HH:mm:ss" form. Null or unparsable text gives null.
	 */
	public static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		// SimpleDateFormat is not thread-safe, so each call takes its own instance.
		try {
			// Trimmed first, so spaces around the server's text do not fail the parse.
			return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date.trim());
		} catch (ParseException e) {
			showMsg("parseDate failed: " + date);
			return null;
		}
	}

	/**
	 * Formats a date as "yyyy-MM-dd HH:mm:ss", the form parseDate reads back. Null gives null.
	 */
	public static String formatter(Date date) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
	}

	/**
	 * 附件的本地路径: the note's folder under Setting.ATTACHMENT_DIR_PATH, which is created here
	 * because the camera and the recorder write straight into the returned path. Only the last
	 * name segment of fileName is used, so a name cannot leave the note's folder.
	 */
	public static String generateAttachmentPath(long noteId, String fileName) {
		File dir = new File(Setting.ATTACHMENT_DIR_PATH + noteId);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// E.g. noteId 42 and "x/y/a.jpg" give ATTACHMENT_DIR_PATH + "42/a.jpg". The path is joined
		// directly, so ATTACHMENT_DIR_PATH must end with a separator.
		return Setting.ATTACHMENT_DIR_PATH + noteId + "/" + new File(fileName).getName();
	}

	/**
	 * 复制文件. Failures are only logged; a partly written target is removed, so callers can
	 * test the target's existence to know whether the copy worked.
	 */
	public static void copyFile(String oldPath, String newPath) {
		File target = new File(newPath);
		InputStream in = null;
		OutputStream out = null;
		try {
			if (target.getParentFile() != null && !target.getParentFile().exists()) {
				target.getParentFile().mkdirs();
			}
			in = new FileInputStream(oldPath);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closed and nulled inside the try, so a failure on close lands in the catch, and the
			// catch does not close the stream a second time.
			out.close();
			out = null;
		} catch (Exception e) {
			showMsg("copyFile failed: " + oldPath + " -> " + newPath + " " + e);
			if (out != null) {
				try {
					out.close();
				} catch (Exception e1) {
				}
				out = null;
			}
			// Runs for any failure, including a missing source, so whatever was at newPath
			// beforehand is deleted too.
			target.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 删除文件, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// Children go first because File.delete fails on a non-empty folder. listFiles gives
			// null on an I/O error, and the folder then stays.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * Escapes <, > and " in user text. Note.outXml escapes once more, and the parsers decode
	 * both levels, so & is left alone here.
	 */
	public static String getXmlSafeStr(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Time based id for new notes and attachments: milliseconds * 1000 plus the last three digits
	 * of the user id. Ids only grow within a process, and callers may count up from the result.
	 */
	public static synchronized long generateID(int userId) {
		// E.g. at 5000 ms for user 12345: 5000*1000 + 345 = 5000345. A second call in the same
		// millisecond gets 5001345, which keeps the user's digits. A negative user id uses its
		// absolute remainder, so -12345 also ends in 345.
		long id = System.currentTimeMillis() * 1000 + Math.abs(userId % 1000);
		if (id <= lastId) {
			id = lastId + 1000;
		}
		lastId = id;
		return id;
	}

	/**
	 * 邮箱格式检查
	 */
	public static boolean checkMail(String mail) {
		return StringUtil.isValidEmail(mail);
	}

	/**
	 * 是否安装微信
	 */
	public static boolean checkwx(Context context) {
		try {
			// Throws NameNotFoundException when that package is not installed; flags 0 asks for no
			// extra data.
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 设置屏幕的宽、高和缩放比例
	 */
	public static void setBaseInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// The values are stored in static Setting fields, so this must run before layout code
		// reads them, and again if the screen size changes on rotation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Setting.disW = dm.widthPixels;
		Setting.disH = dm.heightPixels;
		Setting.disD = dm.density;
	}

	/**
	 * 设置节日秀标志: on for fixed-date public holidays (元旦 1-1, 劳动节 5-1, 国庆 10-1 to
	 * 10-7), off otherwise.
	 */
	public static void setHolidayState() {
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the +1; the device's default time zone decides the
		// day.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		Setting.isShowHolidayIcon = (month == 1 && day == 1)
				|| (month == 5 && day == 1)
				|| (month == 10 && day <= 7);
	}

	/**
	 * dp转px
	 */
	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 1 dp at density 2.625 gives
		// 3.125, so 3 px.
		return (int) (dp * scale + 0.5f);
	}
}
