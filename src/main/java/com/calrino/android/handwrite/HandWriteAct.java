/*
 * Runs a handwriting input screen: a PaperView for drawing sits above a grid whose adapter shares
 * the imagesPath list, and curPosition acts as a cursor into that list. The left, right, delete
 * and enter buttons move the cursor or insert and remove null blanks at it. setDisplaySize fills
 * InfoConstants by screen size before the drawing view takes its brush size. Saving goes from
 * saveImg to the adapter, and the Handler passed to the adapter ends the activity, either
 * cancelling or clearing the list after TestUtils.shoot. Back asks before discarding everything.
 */
package com.calrino.android.handwrite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.calrino.android.CreateNoteAct;
import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class HandWriteAct extends Activity {
	/**
	 * Static, so it outlives the activity; saveImg raises it and every finishing path in the
	 * handler and the back dialog lowers it again.
	 */
	public static boolean saveFlag = false;
	/**
	 * Static cursor index into imagesPath, so a value left by one instance carries into the next;
	 * clearHw is the only place that resets it to 0.
	 */
	public static int curPosition = 0;
	/**
	 * Static, so it holds the view found by the most recent onCreate, which is the one onDestroy
	 * calls sysGc on.
	 */
	private static PaperView tuyaView = null;
	public HandImageAdapter adapter;
	int btnWidth;
	public GridView gridview;
	IProgressDialog pd = null;

	/**
	 * Guards the toLeft click so saveImg is not reentered while the click is still running.
	 */
	private boolean lock = false;
	/**
	 * Null entries are blanks; initGridView and clearHw leave exactly one null placeholder, and
	 * delete only removes when at least two entries exist, so the size never drops below 1.
	 */
	public ArrayList<String> imagesPath = new ArrayList<String>();
	public int baseCount = 0;
	private Button toLeftBtn = null;
	private Button miBtn = null;
	private Button leftBtn = null;
	private Button rightBtn = null;
	private Button delBtn = null;
	private Button enterBtn = null;

	/**
	 * Only exact width and height pairs match, and widthPixels and heightPixels follow the current
	 * orientation, so a portrait match fails in landscape and takes the default branch.
	 */
	@SuppressWarnings("deprecation")
	private void setDisplaySize() {
		// mkdirs also creates missing parent folders; nothing happens if the folder already
		// exists.
		File file = new File(Setting.TEMP_IMG_PATH_FOLDER);
		if (!file.exists()) {
			file.mkdirs();
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Setting.disW = dm.widthPixels;
		Setting.disH = dm.heightPixels;
		Utils.showMsg("Setting.disW ->" + Setting.disW);
		if(Setting.disW == 800 && Setting.disH == 1280){
			InfoConstants.scaleFactor = 150;
			InfoConstants.brushSize = "150pt";
			InfoConstants.minBrushSize = 45;
			InfoConstants.baseW = 20;
		}else if(Setting.disW== 720 && Setting.disH == 1280){
			InfoConstants.scaleFactor = 150;
			InfoConstants.brushSize = "150pt";
			InfoConstants.minBrushSize = 45;
			InfoConstants.baseW = 20;
		}else if (Setting.disW == 480 && Setting.disH == 854) {
			InfoConstants.scaleFactor = 75;
			InfoConstants.brushSize = "88pt";
			InfoConstants.minBrushSize = 10;
			Utils.showMsg("480*854");
			InfoConstants.baseW = 10;
		} else if (Setting.disW == 480 && Setting.disH == 800) {
			InfoConstants.scaleFactor = 75;
			InfoConstants.brushSize = "88pt";
			InfoConstants.minBrushSize = 10;
			Utils.showMsg("480*800");
			InfoConstants.baseW = 10;
		} else if (Setting.disW == 320 && Setting.disH == 480) {
			InfoConstants.scaleFactor = 40;
			InfoConstants.brushSize = "55pt";
			InfoConstants.minBrushSize = 5;
			Utils.showMsg("320*480");
			InfoConstants.baseW = 5;
		} else {
			// The fallback leaves baseW at whatever value it already had.
			InfoConstants.scaleFactor = 95;
			InfoConstants.brushSize = "80pt";
			InfoConstants.minBrushSize = 10;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);

		setContentView(R.layout.handwrite_main);
		// Must run before setFudeSize below, which reads the brushSize that this call sets.
		setDisplaySize();
		pd = new IProgressDialog(HandWriteAct.this);
		leftBtn = (Button) findViewById(R.id.wn_btn2);
		miBtn = (Button) findViewById(R.id.mi_btn);
		rightBtn = (Button) findViewById(R.id.wn_btn3);
		delBtn = (Button) findViewById(R.id.wn_btn5);
		enterBtn = (Button) findViewById(R.id.wn_btn4);
		initGridView();
		tuyaView = (PaperView) findViewById(R.id.tuya);
		tuyaView.setFudeSize(InfoConstants.brushSize);
		toLeftBtn = (Button) findViewById(R.id.toleft);
		toLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lock == false) {
					lock = true;
					// Result code 40 is set before saving; if the handler then finds only the
					// placeholder, it replaces the result with TYPE_CANCLE.
					HandWriteAct.this.setResult(40);
					tuyaView.stopTimerNow();
					HandWriteAct.this.saveImg(0);
					lock = false;
				}

			}
		});
		regisiterListener();
	}

	private void initGridView() {
		// The adapter receives the same list object and this handler, so list edits show after
		// notifyDataSetChanged, and the handler below is presumably where the adapter reports
		// back.
		adapter = new HandImageAdapter(HandWriteAct.this, imagesPath, handler);
		gridview = (GridView) findViewById(R.id.gridview);
		imagesPath.add(null);
		gridview.setAdapter(adapter);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the placeholder is left. The activity finishes with TYPE_CANCLE and nothing is
			// captured.
			if (HandWriteAct.this.imagesPath.size() == 1) {
				saveFlag = false;
				HandWriteAct.this
						.setResult(CreateNoteAct.TYPE_CANCLE);
				HandWriteAct.this.finish();
			} else {
				// Every button and the drawing view are hidden before shoot() and the buttons are
				// shown again afterwards; the drawing view stays GONE because the activity
				// finishes anyway.
				HandWriteAct.this.toLeftBtn.setVisibility(View.INVISIBLE);
				HandWriteAct.this.leftBtn.setVisibility(View.INVISIBLE);
				HandWriteAct.this.miBtn.setVisibility(View.INVISIBLE);
				HandWriteAct.this.rightBtn.setVisibility(View.INVISIBLE);
				HandWriteAct.this.delBtn.setVisibility(View.INVISIBLE);
				HandWriteAct.this.enterBtn.setVisibility(View.INVISIBLE);
				HandWriteAct.tuyaView.setVisibility(View.GONE);
				TestUtils test = new TestUtils(HandWriteAct.this);
				test.shoot();
				HandWriteAct.this.toLeftBtn.setVisibility(View.VISIBLE);
				HandWriteAct.this.leftBtn.setVisibility(View.VISIBLE);
				HandWriteAct.this.miBtn.setVisibility(View.VISIBLE);
				HandWriteAct.this.rightBtn.setVisibility(View.VISIBLE);
				HandWriteAct.this.delBtn.setVisibility(View.VISIBLE);
				HandWriteAct.this.enterBtn.setVisibility(View.VISIBLE);
				// A message with what == 1 also saves the image locally and broadcasts a
				// media intent so the gallery rescans storage.
				if (msg.what == 1) {
					TestUtils.saveImgToLocal(HandWriteAct.this);
					updateablum();
				}
				// Clearing resets the static curPosition to 0 before finish, so the next instance
				// starts at the list head.
				HandWriteAct.this.clearHw();
				saveFlag = false;
				HandWriteAct.this.finish();
			}
		}
	};

	private void regisiterListener() {
		miBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(HandWriteAct.this)
						.setTitle("温馨提示")
						.setMessage("是否清空手写内容？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										clearHw();
									}

								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}

								}).create().show();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Inside the list the arrow only moves the cursor, stopping at 64; at the last
				// slot it inserts a blank instead, and that path refuses only past 64.
				if (curPosition < HandWriteAct.this.imagesPath.size() - 1) {
					if (curPosition >= 64) {
						showToast("超出最大输入！");
					} else {
						curPosition++;
						adapter.notifyDataSetChanged();
					}
				} else if (curPosition == HandWriteAct.this.imagesPath.size() - 1) {
					int tempCur = curPosition;
					if (tempCur > 64) {
						showToast("超出最大输入！");
					} else {
						// Both branches give 1: cursor 0 gives 1 - 0, and any larger cursor counts
						// down to 0 and then gives 1 - 0. So one null is inserted, e.g. size 3 and
						// cursor 2 become size 4 and cursor 3.
						if (tempCur >= 0 && tempCur < 1) {
							tempCur = 1 - tempCur;
						} else {
							while (tempCur - 1 >= 0) {
								tempCur = tempCur - 1;
							}
							tempCur = 1 - tempCur;
						}
						for (int i = 0; i < tempCur; i++) {
							imagesPath.add(curPosition, null);
							curPosition++;
						}
						adapter.notifyDataSetChanged();
					}

				}
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (curPosition > 0) {
					curPosition--;
					adapter.notifyDataSetChanged();
				}
			}
		});

		delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Removes the entry just before the cursor, like a backspace: [a, b, null] with
				// cursor 2 becomes [a, null] with cursor 1.
				if (curPosition <= HandWriteAct.this.imagesPath.size() - 1
						&& curPosition > 0) {
					HandWriteAct.this.imagesPath.remove(curPosition - 1);
					curPosition--;
					adapter.notifyDataSetChanged();
				}
			}
		});

		enterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int tempCur = curPosition;
				// Each branch reads index k only when the size is at least k+1, so get cannot go
				// out of range. Enter is refused once the cursor reaches 57 or any existing entry
				// from index 56 to 63 is non-null.
				if (HandWriteAct.this.imagesPath.size() >= 57
						&& (tempCur >= 57 || HandWriteAct.this.imagesPath
								.get(56) != null)) {
					showToast("超出最大输入！不允许使用回车");
				} else if (HandWriteAct.this.imagesPath.size() >= 58
						&& (tempCur >= 57 || HandWriteAct.this.imagesPath
								.get(57) != null)) {
					showToast("超出最大输入！不允许使用回车");
				} else if (HandWriteAct.this.imagesPath.size() >= 59
						&& (tempCur >= 57 || HandWriteAct.this.imagesPath
								.get(58) != null)) {
					showToast("超出最大输入！不允许使用回车");
				} else if (HandWriteAct.this.imagesPath.size() >= 60
						&& (tempCur >= 57 || HandWriteAct.this.imagesPath
								.get(59) != null)) {
					showToast("超出最大输入！不允许使用回车");
				} else if (HandWriteAct.this.imagesPath.size() >= 61
						&& (tempCur >= 57 || HandWriteAct.this.imagesPath
								.get(60) != null)) {
					showToast("超出最大输入！不允许使用回车");
				} else if (HandWriteAct.this.imagesPath.size() >= 62
						&& (tempCur >= 57 || HandWriteAct.this.imagesPath
								.get(61) != null)) {
					showToast("超出最大输入！不允许使用回车");
				} else if (HandWriteAct.this.imagesPath.size() >= 63
						&& (tempCur >= 57 || HandWriteAct.this.imagesPath
								.get(62) != null)) {
					showToast("超出最大输入！不允许使用回车");
				} else if (HandWriteAct.this.imagesPath.size() >= 64
						&& (tempCur >= 57 || HandWriteAct.this.imagesPath
								.get(63) != null)) {
					showToast("超出最大输入！不允许使用回车");
				} else {
					// pad with blanks up to the start of the next row of 8
					if (tempCur >= 0 && tempCur < 8) {
						tempCur = 8 - tempCur;
					} else {
						// Subtracting 8 until below 8 leaves curPosition % 8, so 8 - cur%8 blanks
						// are added, from 1 to 8: cursor 3 adds 5 and lands on 8, and cursor 16
						// adds a full row of 8 and lands on 24.
						while (tempCur - 8 >= 0) {
							tempCur = tempCur - 8;
						}
						tempCur = 8 - tempCur;
					}
					for (int i = 0; i < tempCur; i++) {
						// Each blank goes in at the cursor, so the entries from the cursor onward
						// shift right while the cursor follows them.
						imagesPath.add(curPosition, null);
						curPosition++;
					}
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	public void showToast(String message) {
		Toast.makeText(this, message, 1000).show();
	}

	/**
	 * Restores the same one-placeholder state that initGridView builds, which is the state the
	 * handler treats as nothing written.
	 */
	public void clearHw() {
		curPosition = 0;
		imagesPath.clear();
		imagesPath.add(null);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the first back press of a hold shows the dialog; repeats and other keys go to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(HandWriteAct.this)
					.setTitle("温馨提示")
					.setMessage("是否放弃手写？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Discarding clears the grid and deletes the whole temp image
									// folder before finishing with TYPE_CANCLE.
									clearHw();
									Utils.deleteFile(new File(
											Setting.TEMP_IMG_PATH_FOLDER));
									saveFlag = false;
									HandWriteAct.this
											.setResult(CreateNoteAct.TYPE_CANCLE);
									HandWriteAct.this.finish();
								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}

							}).create().show();

			// Returning true consumes the back press, so the activity stays open unless the dialog
			// is confirmed.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The flag is raised before the adapter is notified, and which is passed through unchanged;
	 * toLeft passes 0.
	 */
	public void saveImg(int which) {
		saveFlag = true;
		adapter.notifyData(which);
	}

	public void updateablum() {
		// A media broadcast for the external storage root makes media scanners pick up
		// the saved image. From Android 4.4 the media-mounted broadcast is protected, so a scan
		// request is sent instead.
		String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				? Intent.ACTION_MEDIA_SCANNER_SCAN_FILE : Intent.ACTION_MEDIA_MOUNTED;
		// The URI is the storage root, not the saved file's path.
		sendBroadcast(new Intent(action, Uri
				.parse("file://" + Environment.getExternalStorageDirectory())));
	}

	protected void onDestroy() {
		super.onDestroy();
		// Acts on the static view, which is the one from the latest onCreate.
		tuyaView.sysGc();
	}
}
