/*
 * recordChat sets up a fresh MediaRecorder and starts timeRunnable, which redraws the time once a
 * second until stopRecord removes it. cancelRecord stops and then releases the recorder.
 * isRecording is static, so every instance shares it, and other code can read it to know whether
 * any recording is running.
 */
package com.calrino.utils.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.utils.Utils;

import java.io.File;
import java.util.Locale;

/**
 * 录音: records AMR (narrow band) from the microphone with MediaRecorder straight into the given
 * file and shows the elapsed time as mm:ss in the given TextView. Use on the UI thread.
 */
public class AmrUtils {

	/** 是否正在录音, true from recordChat until stopRecord/cancelRecord */
	public static boolean isRecording = false;

	private TextView timeTv;
	private Context context;
	private MediaRecorder recorder = null;
	private long startTime;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// Elapsed whole seconds since startTime; e.g. 125 s shows "02:05". Minutes are not
			// capped at 59.
			long seconds = (System.currentTimeMillis() - startTime) / 1000;
			if (timeTv != null) {
				timeTv.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
			}
			// Reposts itself, so it keeps ticking until removeCallbacks stops it.
			handler.postDelayed(this, 1000);
		}
	};

	public AmrUtils(TextView timeTv, Context context) {
		this.timeTv = timeTv;
		this.context = context;
	}

	/**
	 * 开始录音 into path. Returns the file that is being written; if the recorder cannot start,
	 * the file stays empty and isRecording stays false.
	 */
	public File recordChat(String path) {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		recorder = new MediaRecorder();
		try {
			file.createNewFile();
			// MediaRecorder needs this order: source, then format, then encoder, then output file,
			// then prepare and start. Calling them out of order throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Utils.showMsg("record failed: " + e);
			recorder.release();
			recorder = null;
			Toast.makeText(context, "无法录音，请检查麦克风", Toast.LENGTH_SHORT).show();
			return file;
		}
		isRecording = true;
		startTime = System.currentTimeMillis();
		// Removed before posting, so a second start does not leave two tickers running.
		handler.removeCallbacks(timeRunnable);
		handler.post(timeRunnable);
		return file;
	}

	/**
	 * 停止录音; the file keeps what was recorded.
	 */
	public void stopRecord() {
		handler.removeCallbacks(timeRunnable);
		// Only a started recorder may be stopped. The recorder is not released here; cancelRecord
		// does that.
		if (recorder != null && isRecording) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop right after start has no data to finish.
				Utils.showMsg("stop record failed: " + e);
			}
		}
		isRecording = false;
	}

	/**
	 * 释放录音机. The recorded file is kept.
	 */
	public void cancelRecord() {
		stopRecord();
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
