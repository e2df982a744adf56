/*
 * Lists a note's attachments in one of two modes, chosen once in onCreate. In server mode a worker
 * thread fetches the list and passes it to the main thread through handler; in local mode it edits
 * a list handed in by the caller. The shared attachments field backs both the adapter and the
 * click listeners, and it is replaced whole when the server answer arrives. A tap goes to
 * AttachmentUtil for a server entry, or to openatt, which picks a viewer intent from the file
 * extension. back() and the hardware back key share one exit path.
 */
package com.calrino.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calrino.data.NoteInfo;
import com.calrino.model.Attachment;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IQueryNote;
import com.calrino.network.api.impl.QueryNote;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.adpter.AttachmentListAdapter;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.utils.AttachmentUtil;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Attachment list of a note. With the extra "nid" it loads the note's attachments from the
 * server and opens one on tap, downloading it first. With "local" true it shows the attachments
 * of the note being written (Serializable "atta_data"); a long press removes one, and leaving
 * returns the list as "atta_data".
 * The static get*FileIntent methods build the ACTION_VIEW intents that open a local file in
 * another app.
 */
public class AttachmentListAct extends Activity {

	private ListView listView = null;
	private AttachmentListAdapter adapter = null;
	/**
	 * Starts empty so that setContent and the click listeners work before any data arrives. In
	 * local mode the caller's list replaces it in onCreate; in server mode the list from message 1
	 * replaces it.
	 */
	private ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	private boolean local = false;
	private String nidString = null;

	private CheckNetwork online = null;
	private IProgressDialog progressDialog = null;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		iKnowingApplication.getInstance().addActivity(this);
		setContentView(R.layout.attachment_list);

		// Both extras are read in either mode. In local mode nid is never parsed, because the tap
		// listener returns before reaching it.
		local = getIntent().getBooleanExtra("local", false);
		nidString = getIntent().getStringExtra("nid");
		if (local && getIntent().getSerializableExtra("atta_data") != null) {
			attachments = (ArrayList<Attachment>) getIntent().getSerializableExtra("atta_data");
		}

		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");

		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		listView = (ListView) findViewById(R.id.attlist);
		// The adapter is built on the initial list, but setContent hands it the current one
		// through refresh, so a list replaced later is still shown.
		adapter = new AttachmentListAdapter(this, attachments, handler);
		registerOnClickListener();

		// Local mode already has its data and draws it at once. Server mode shows the progress
		// dialog first, and every message from getData dismisses it.
		if (local) {
			setContent();
		} else {
			progressDialog.show();
			new Thread(new Runnable() {
				public void run() {
					getData();
				}
			}).start();
		}
	}

	/**
	 * Runs on a worker thread. Messages: 1 loaded, 2 server error, 0 offline.
	 */
	private void getData() {
		if (online.online()) {
			// The session key is checked before the query so that Setting.SKEY is current. Any
			// exception from the query leaves noteInfo null, which is reported as message 2, the
			// same as a result code other than 1.
			CheckSkey.checkSkey();
			NoteInfo noteInfo = null;
			try {
				IQueryNote queryNote = new QueryNote();
				noteInfo = queryNote.queryNote(nidString, Setting.SKEY);
			} catch (Exception e) {
			}
			if (noteInfo != null && noteInfo.getResult().getCode() == 1 && noteInfo.getRichNote() != null) {
				ArrayList<Attachment> list = noteInfo.getRichNote().getNote().getAttachmentList();
				// A note without attachments yields an empty list rather than null, so setContent
				// can call size() on it and show the placeholder.
				Message msg = handler.obtainMessage(1, list == null ? new ArrayList<Attachment>() : list);
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(2);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	private void setContent() {
		// With no entries the list gets a one-row placeholder adapter. That is why both click
		// listeners check size() before indexing: the placeholder row has no attachment behind it.
		if (attachments.size() == 0) {
			listView.setAdapter(new NoitemAdapter(this, "当前无附件"));
		} else {
			listView.setAdapter(adapter);
			adapter.refresh(attachments);
		}
	}

	private void registerOnClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (attachments.size() == 0) {
					return;
				}
				final Attachment attachment = attachments.get(position);
				if (local) {
					openatt(attachment.getClientPath());
					return;
				}
				// A downloaded copy is opened at once; otherwise it is fetched by its md5 first.
				String name = attachment.getName();
				try {
					// The requested file name is the md5 plus the name's last extension. For
					// example, the name report.final.pdf with md5 ab12 asks for ab12.pdf, and a
					// name without a dot gives the bare md5. An IOException is shown as a toast
					// instead.
					new AttachmentUtil(AttachmentListAct.this).showAttachment(Long.parseLong(nidString),
							attachment.getMd5() + (name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'))));
				} catch (IOException e) {
					displayToast("私密附件，无法查看");
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Returning false in server mode leaves the long press unhandled, so only a local
				// list can be edited.
				if (!local || attachments.size() == 0) {
					return false;
				}
				new AlertDialog.Builder(AttachmentListAct.this).setTitle("删除附件")
						.setMessage(attachments.get(position).getName())
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// position is captured when the dialog opens. The removed entry's
								// local file is deleted as well, and setContent redraws the list,
								// switching to the placeholder once the last entry is gone.
								Attachment removed = attachments.remove(position);
								if (removed.getClientPath() != null) {
									Utils.deleteFile(new File(removed.getClientPath()));
								}
								setContent();
							}
						}).setNegativeButton("取消", null).create().show();
				return true;
			}
		});
	}

	/**
	 * The handler is created on the main thread, so handleMessage runs there and may touch views.
	 * getData posts to it from the worker thread.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				CustomDialog.showSetNetWorksDialog(AttachmentListAct.this);
				break;
			case 1:
				progressDialog.dismiss();
				// The worker's list becomes the activity's list, so later taps index into what is
				// on screen.
				attachments = (ArrayList<Attachment>) msg.obj;
				setContent();
				break;
			case 2:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens a local file with the app registered for its extension.
	 */
	private void openatt(String path) {
		if (path == null) {
			return;
		}
		Intent intent = null;
		// Extensions are matched case-sensitively against the end of the path. For example,
		// photo.JPG matches no branch and ends at the toast.
		if (path.endsWith(".png") || path.endsWith(".bmp") || path.endsWith(".jpg")
				|| path.endsWith(".jpeg") || path.endsWith(".gif")) {
			intent = getimageFileIntent(path);
		} else if (path.endsWith(".doc") || path.endsWith(".docx")) {
			intent = getWordFileIntent(path);
		} else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
			intent = getExcelFileIntent(path);
		} else if (path.endsWith(".ppt") || path.endsWith(".pptx")) {
			intent = getPptFileIntent(path);
		} else if (path.endsWith(".pdf")) {
			intent = getPdfFileIntent(path);
		} else if (path.endsWith(".txt")) {
			intent = getTextFileIntent(path, true);
		} else if (path.endsWith(".amr") || path.endsWith(".mp3") || path.endsWith(".wav")
				|| path.endsWith(".ilbc") || path.endsWith(".m4a")) {
			intent = getraidoFileIntent(path);
		} else if (path.endsWith(".html") || path.endsWith(".xml") || path.endsWith(".htm")) {
			// HTML and XML files are shown inside the app by AttachmentDetialAct rather than in
			// another app.
			intent = new Intent(this, AttachmentDetialAct.class).putExtra("path", path);
		} else if (path.endsWith(".apk")) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		}
		if (intent == null) {
			displayToast("您的手机没有软件可以打开此类型文件");
			return;
		}
		// startActivity throws when no app handles the intent. The exception is caught and
		// reported with the same toast as an unknown extension.
		try {
			startActivity(intent);
		} catch (Exception e) {
			displayToast("您的手机没有软件可以打开此类型文件");
		}
	}

	/**
	 * Shared builder for the typed viewer intents. FLAG_ACTIVITY_NEW_TASK lets the intent be
	 * started from a context that is not an activity, which these static methods allow.
	 */
	private static Intent getFileIntent(String path, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		return intent;
	}

	public static Intent getimageFileIntent(String path) {
		return getFileIntent(path, "image/*");
	}

	public static Intent getWordFileIntent(String path) {
		return getFileIntent(path, "application/msword");
	}

	public static Intent getExcelFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-excel");
	}

	public static Intent getPptFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-powerpoint");
	}

	public static Intent getPdfFileIntent(String path) {
		return getFileIntent(path, "application/pdf");
	}

	/**
	 * localFile true: path is a file on the device; false: path is already a URI.
	 */
	public static Intent getTextFileIntent(String path, boolean localFile) {
		if (localFile) {
			return getFileIntent(path, "text/plain");
		}
		// A non-local path is parsed as a URI as it stands, so it must already carry its scheme.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse(path), "text/plain");
		return intent;
	}

	public static Intent getraidoFileIntent(String path) {
		// Audio intents are built separately: they have no default category, use CLEAR_TOP instead
		// of NEW_TASK, and set the oneshot and configchange extras to 0.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
		return intent;
	}

	/**
	 * In local mode the (possibly shortened) list always goes back to the note editor, which reads
	 * it from the result.
	 */
	private void back() {
		// Server mode sets no result, so the caller receives RESULT_CANCELED.
		if (local) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("atta_data", attachments);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also goes through back(); otherwise leaving by the hardware key would drop
		// the edited list in local mode.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void displayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}
