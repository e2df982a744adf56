/*
 * Opens attachment files with viewers chosen by file extension, and first downloads a note's
 * attachment when it is missing. showAttachment checks the name and tries the note's local
 * attachment path. If the file is not there, it downloads on a new thread and goes back to the
 * main looper to open the file or show a message. Both paths end in openatt, which starts the
 * viewer or shows a toast when it cannot.
 */
package com.calrino.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calrino.android.AttachmentDetialAct;
import com.calrino.android.AttachmentListAct;
import com.calrino.network.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 打开附件: picks a viewer for a local attachment file by its extension, and fetches a note's
 * attachment first when it is not on the device yet.
 */
public class AttachmentUtil {

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AttachmentUtil(Context context) {
		this.context = context;
	}

	/**
	 * 打开本地附件 (absolute path). Images, Office files, pdf, txt, audio and apk go to the
	 * matching app, html/xml to AttachmentDetialAct; anything else, or no app for it, gives a
	 * message.
	 */
	public void openatt(String path) {
		// Lower-casing with Locale.US keeps the extension checks independent of the device
		// language, so "Report.PDF" counts as pdf.
		String name = path.toLowerCase(Locale.US);
		Intent intent = null;
		try {
			if (name.endsWith(".png") || name.endsWith(".bmp") || name.endsWith(".jpg")
					|| name.endsWith(".jpeg") || name.endsWith(".gif")) {
				intent = AttachmentListAct.getimageFileIntent(path);
			} else if (name.endsWith(".doc") || name.endsWith(".docx")) {
				intent = AttachmentListAct.getWordFileIntent(path);
			} else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
				intent = AttachmentListAct.getExcelFileIntent(path);
			} else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
				intent = AttachmentListAct.getPptFileIntent(path);
			} else if (name.endsWith(".pdf")) {
				intent = AttachmentListAct.getPdfFileIntent(path);
			} else if (name.endsWith(".txt")) {
				intent = AttachmentListAct.getTextFileIntent(path, true);
			} else if (name.endsWith(".html") || name.endsWith(".xml") || name.endsWith(".htm")) {
				intent = new Intent(context, AttachmentDetialAct.class).putExtra("path", path);
			} else if (name.endsWith(".amr") || name.endsWith(".mp3") || name.endsWith(".wav")
					|| name.endsWith(".ilbc") || name.endsWith(".m4a")) {
				intent = AttachmentListAct.getraidoFileIntent(path);
			} else if (name.endsWith(".apk")) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path)),
						"application/vnd.android.package-archive");
			}
			if (intent != null) {
				// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return;
			}
		} catch (Exception e) {
			// Any exception here, including no activity able to handle the intent, falls through
			// to the toast below.
			Utils.showMsg("openatt failed: " + path + " " + e);
		}
		// Reached when no extension matched or starting the viewer failed.
		toast("您的手机没有软件可以打开此类文件");
	}

	/**
	 * 显示笔记的附件 fileName (a name from a hzrp://res/ link, "md5.ext"). A file already in the
	 * note's attachment folder is opened at once; otherwise it is downloaded by its md5 on a
	 * worker thread and opened when it arrives.
	 *
	 * @throws IOException when fileName is not a plain file name
	 */
	public void showAttachment(long noteId, String fileName) throws IOException {
		// Rejects empty names, names starting with a dot and any path separator, so the name
		// cannot point outside the note's attachment folder.
		if (fileName == null || fileName.length() == 0 || fileName.startsWith(".")
				|| fileName.contains("/") || fileName.contains("\\")) {
			throw new IOException("Invalid attachment name: " + fileName);
		}
		String path = Utils.generateAttachmentPath(noteId, fileName);
		if (new File(path).exists()) {
			openatt(path);
			return;
		}
		// The md5 is the part before the first dot: "abc123.pdf" gives "abc123", and a name with
		// no dot is used whole.
		int dot = fileName.indexOf('.');
		final String md5 = dot > 0 ? fileName.substring(0, dot) : fileName;
		// The download adds the extension the server sends to this path.
		final String basePath = Utils.generateAttachmentPath(noteId, md5);
		// The prompt is shown before the download thread starts.
		toast(InfoConstants.ATTACHMENT_PROMPT);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					result = HttpUtil.downloadAttachmentByMd5(md5, basePath);
					// Any result other than "404" is replaced with Setting.endName, which is then
					// taken as the saved file's path.
					if (!"404".equals(result)) {
						result = Setting.endName;
					}
				} catch (IOException e) {
					// An IOException leaves null, which is shown as a server error.
					result = null;
				}
				final String savedPath = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (savedPath == null) {
							toast(InfoConstants.SERVER_ERROR_PROMPT);
						} else if ("404".equals(savedPath) || !new File(savedPath).exists()) {
							toast("私密附件，无法查看");
						} else {
							openatt(savedPath);
						}
					}
				});
			}
		}).start();
	}

	private void toast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
