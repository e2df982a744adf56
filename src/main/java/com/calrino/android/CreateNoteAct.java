/*
 * Screen for writing a new note or editing an existing one and publishing it to the server. It
 * checks the stored login first. Views are wired in init, files sent from other apps are copied
 * into the note's attachment folder, and a note passed in the intent is loaded for editing.
 * Photos, handwriting and recordings come back through onActivityResult and addAttachment2List:
 * images go into resList and are shown inline, while audio and shared files go into attaPathList.
 * The send button runs sendnote or sendUpdateNote on a worker thread; these upload attachments,
 * then resources, then the note XML, optionally share it, and report each stage to the UI thread
 * as handler message codes.
 */
package com.calrino.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.android.handwrite.HandWriteAct;
import com.calrino.data.ApiResult;
import com.calrino.data.Result;
import com.calrino.model.Attachment;
import com.calrino.model.Contact;
import com.calrino.model.ContactAndGroup;
import com.calrino.model.Group;
import com.calrino.model.GroupAndUser;
import com.calrino.model.Note;
import com.calrino.model.NoteDetail;
import com.calrino.model.RichNote;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpUtil;
import com.calrino.network.api.IShareNote;
import com.calrino.network.api.impl.ShareNote;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.AttachmentUtil;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.ImageTools;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.JsoupUtil;
import com.calrino.utils.MD5Util;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;
import com.calrino.utils.audio.AmrUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 笔记创建界面
 */
public class CreateNoteAct extends Activity {

	/** 状态变量，无网络 */
	public static final int NETWORK_STATE_NO = 0;
	/** 状态变量，有网络 */
	public static final int NETWORK_STATE_YES = 1;
	/** name to change of state */
	public static final String NETWORK_STATE = "NETWORK_STATE";

	/**
	 * Only the connectivity receiver below sets and reads these two fields, each time the network
	 * state changes.
	 */
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	/**
	 * init sets this from a generated id before anything else uses it, and initIsEditing replaces
	 * it with the existing note's id when editing. Every attachment path, thumbnail path and the
	 * new note's id are derived from the current value.
	 */
	private long noteId = 0;
	/**
	 * Zero means no id has been handed out yet. The first attachment seeds it from
	 * Utils.generateID and each attachment takes the value and then increments it, so a seed of N
	 * gives ids N, N+1, N+2 in the order attachments are added.
	 */
	private long lastAttachmentId = 0;
	/**
	 * Set from the id attribute of the note elements in the server's upload response; share()
	 * sends it as the note to share, and it stays null if the response has no note element.
	 */
	private String noteidString = null;
	private Button sendButton = null;
	private EditText titleEditText = null;
	private EditText countentEditText = null;
	private CheckNetwork online = null;
	/**
	 * Created on the first press of the send button. The handler codes that dismiss it without a
	 * null check are only sent from the upload methods, which run after that press.
	 */
	private IProgressDialog progressDialog = null;
	/**
	 * Each entry holds either a real contact paired with a blank Group or a real group paired with
	 * a blank Contact; share() tells the two kinds apart by whether the group id is null.
	 */
	private ArrayList<GroupAndUser> groupAndUsers = new ArrayList<GroupAndUser>();// @用户集

	private HorizontalScrollView bottomLayout = null;
	private Button createTypeBtn1 = null;
	private Button createTypeBtn2 = null;
	private Button createTypeBtn3 = null;
	private Button createTypeBtn4 = null;
	private Button createTypeBtn5 = null;
	private Button createTypeBtn6 = null;
	private Button createTypeBtn8 = null;
	private Button createTypeBtn9 = null;
	/**
	 * Privacy value sent with the note as a string. onResume shows the publish label for 2 and the
	 * save label for 0; PrivacyAct's result replaces it, falling back to 2 when the extra is
	 * missing.
	 */
	private int permission = 2;

	private RelativeLayout normalBar = null;
	private RelativeLayout recordBar = null;
	private Button recordStopBtn = null;

	private TextView countTv = null;
	private RelativeLayout countLayout = null;

	/**
	 * Attachments uploaded with uploadAttachment and listed by AttachmentListAct. Recordings and
	 * files shared from other apps are added here, while camera, album and handwriting images go
	 * to resList instead.
	 */
	private ArrayList<Attachment> attaPathList = new ArrayList<Attachment>();
	/**
	 * Scratch file name shared between launching the camera or picker and the later handling in
	 * onActivityResult and addAttachment2List. Each step overwrites it, so only one capture can be
	 * pending at a time.
	 */
	private String tempAttachmentName = "";
	private String tempAudioName = "";

	/**
	 * Used both as request codes for startActivityForResult and as values of the create_type extra
	 * read in onCreate. TYPE_CANCLE is the result code that marks a cancelled handwriting session.
	 */
	public static final int TYPE_CAMERE = 10;
	public static final int TYPE_PHOTOS = 20;
	public static final int TYPE_AUDIO = 30;
	public static final int TYPE_HANDWRITE = 40;
	public static final int TYPE_CANCLE = 50;

	private TextView startTimeTv;
	/**
	 * Values for richNoteState, which decides whether an edited note's text replaces or is
	 * appended to the stored HTML.
	 */
	private final int ADD_TEXT = 1;
	private final int CHANGE_TEXT = 2;
	private ContactAndGroup contactAndGroup;
	RelativeLayout img3;
	private RichNote firstNote;
	private boolean isEditing = false; // 是否是编辑状态
	private String noteContent;
	private Button addBtn, changeBtn;
	private LinearLayout chooseLl;

	/**
	 * Zero until the user picks a mode or the note turns out to be plain text. sendUpdateNote
	 * treats every value except CHANGE_TEXT, including 0, as append.
	 */
	private int richNoteState = 0;

	/**
	 * Registered in onResume and unregistered in onPause, so it is only active while the screen is
	 * in the foreground. When no network is available it shuts down the shared HttpClient.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d("mark", "网络状态已经改变");
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info == null || !info.isAvailable()) {
					HttpClient.shutdown();
				}
			}
		}
	};

	/**
	 * Android calls onActivityResult before onResume when returning from another screen, so the
	 * privacy value picked in PrivacyAct is reflected in the button icon and send label here.
	 * Values other than 0 or 2 leave both unchanged.
	 */
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (permission == 2) {
			createTypeBtn9.setBackgroundResource(R.drawable.create_note_type8_action);
			sendButton.setText("发布");
		} else if (permission == 0) {
			createTypeBtn9.setBackgroundResource(R.drawable.create_note_type9_action);
			sendButton.setText("保存");
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(mReceiver);
	}

	/**
	 * Login preferences; only the stored password is read, to decide whether a user is signed in.
	 */
	SharedPreferences sharedPreferences = null;

	/**
	 * Startup order matters: login check, then init, then import of shared files, then edit setup,
	 * then the create_type action.
	 */
	@SuppressWarnings({ "deprecation" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		MobclickAgent.onError(this);
		setContentView(R.layout.create_noteact);
		sharedPreferences = getSharedPreferences(InfoConstants.LOGIN, MODE_PRIVATE);
		String password = sharedPreferences.getString("password", "");
		// An empty stored password counts as not signed in; the method returns before init, so
		// none of the views or handlers are set up.
		if (password.equals("")) {
			startActivity(new Intent(this, LoginAct.class));
			finish();
			return;
		}
		// Must run before the shared-file import and initIsEditing, because it creates noteId and
		// resList and looks up the views those steps use.
		init();
		/**
		 * 其他应用启动
		 */
		Intent intent = getIntent();
		String action = intent.getAction();
		// Any exception during the import, such as missing extras or a failed MediaStore lookup,
		// is swallowed and setup carries on without the file.
		try {
			if (Intent.ACTION_SEND.equals(action)) {
				intent.getExtras();
				Uri uri = (Uri) intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
				String pathString = uri.toString();
				String relapathString = Uri.decode(pathString);
				String nameString = relapathString.substring(relapathString.lastIndexOf("/") + 1, relapathString.length());
				String oldpathString = Uri.decode(pathString);
				// Three URI forms are mapped to a file path; any other form keeps the decoded URI
				// string as the path.
				if (pathString.contains("file:///storage/sdcard0")) {
					// The sdcard0 prefix is replaced with the device's external storage directory.
					oldpathString = Uri.decode(Environment.getExternalStorageDirectory() + pathString.replace("file:///storage/sdcard0", ""));
				} else if (pathString.contains("file:///mnt/sdcard")) {
					oldpathString = Uri.decode(pathString.replace("file://", ""));
				} else if (pathString.contains("content:/")) {
					Uri uri1 = Uri.parse(oldpathString);
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(uri1, proj, null, null, null);
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					oldpathString = actualimagecursor.getString(actual_image_column_index);
					nameString = oldpathString.substring(oldpathString.lastIndexOf("/") + 1, oldpathString.length());
				}
				File file = new File(oldpathString);
				// A shared file is rejected when it is missing, when its name could leave the
				// attachment folder, or when its path has parent-directory segments. These checks
				// run before anything is copied.
				if (!file.exists() || !isPlainFileName(nameString) || ("/" + oldpathString + "/").contains("/../")) {
					return;
				}
				// The byte count comes from the stream's available(); if opening or reading fails
				// it stays 0, and the size check below then passes.
				int fileLen = 0;
				try {
					FileInputStream fis = new FileInputStream(file);
					fileLen = fis.available();
					fis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The limit is 20,000,000 bytes; larger files only show a toast and are not
				// copied.
				if (fileLen > 20000000) {
					displayToast("超过附件最大限制20M");
				} else {
					// The file is copied into this note's attachment folder under its own name,
					// and the copy is then registered as an attachment.
					Utils.copyFile(oldpathString, Utils.generateAttachmentPath(noteId, nameString));
					addAttachment2ListFromOutSide(nameString);
				}
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
				// Each shared file is checked on its own: oversized or rejected names are skipped
				// with continue, but a missing file returns from onCreate, so later files and the
				// rest of startup are not processed.
				for (Parcelable pa : intent.getExtras().getParcelableArrayList(Intent.EXTRA_STREAM)) {
					Uri uri = (Uri) pa;
					String pathString = uri.toString();
					String relapathString = Uri.decode(pathString);
					String nameString = relapathString.substring(relapathString.lastIndexOf("/") + 1, relapathString.length());
					String oldpathString = Uri.decode(pathString);
					if (pathString.contains("file:///storage/sdcard0")) {
						oldpathString = Uri.decode(Environment.getExternalStorageDirectory() + pathString.replace("file:///storage/sdcard0", ""));
					} else if (pathString.contains("file:///mnt/sdcard")) {
						oldpathString = Uri.decode(pathString.replace("file://", ""));
					} else if (pathString.contains("content:/")) {
						Uri uri1 = Uri.parse(oldpathString);
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = managedQuery(uri1, proj, null, null, null);
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						oldpathString = actualimagecursor.getString(actual_image_column_index);
						nameString = oldpathString.substring(oldpathString.lastIndexOf("/") + 1, oldpathString.length());
					}
					File file = new File(oldpathString);
					if (file.exists()) {
						int fileLen = 0;
						try {
							FileInputStream fis = new FileInputStream(file);
							fileLen = fis.available();
							fis.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (fileLen > 20000000) {
							displayToast("不支持大小大于20M的附件");
							continue;
						}
						if (!isPlainFileName(nameString) || ("/" + oldpathString + "/").contains("/../")) {
							continue;
						}
						Utils.copyFile(oldpathString, Utils.generateAttachmentPath(noteId, nameString));
						addAttachment2ListFromOutSide(nameString);
					} else {
						return;
					}
				}
			}
		} catch (Exception e) {
		}
		/**
		 * 其他应用启动
		 */
		Setting.SELECT_CATEGORY_ID = Setting.DEFAULT_CATEGORY_ID;

		// The category was just reset to the default; initIsEditing may replace it with the edited
		// note's category.
		initIsEditing(); // 是否是编辑状态

		// Brings the attachment badge in line with any files imported above.
		setAttachmentBtnState();
		// The create_type extra picks an action to start with. The camera type does nothing here;
		// the photo type asks for camera or album, and cancelling that dialog closes the screen.
		switch (getIntent().getIntExtra("create_type", 0)) {

		case TYPE_CAMERE:

			break;
		case TYPE_PHOTOS:
			new AlertDialog.Builder(this).setTitle("拍照笔记")
					.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes its picture to this millisecond-based name under
							// noteId; onActivityResult later hands the name to addAttachment2List.
							tempAttachmentName = System.currentTimeMillis() + ".jpg";
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Utils.generateAttachmentPath(noteId, CreateNoteAct.this.tempAttachmentName))));
							startActivityForResult(intent, TYPE_CAMERE);

						}
					}).setNeutralButton("相册", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, TYPE_PHOTOS);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							finish();
						}
					}).create().show();

			break;
		// Same start/stop toggle as the record button: the first call starts recording, and a call
		// while recording stops it and adds the file.
		case TYPE_AUDIO:
			if (!AmrUtils.isRecording) {
				createTypeBtn3.setBackgroundResource(R.drawable.create_note_type3_action2);
				startRecord();
			} else {
				saveRecord();
				addAttachment2List(TYPE_AUDIO);
				createTypeBtn3.setBackgroundResource(R.drawable.create_note_type3_action);
			}
			break;
		case TYPE_HANDWRITE:
			startActivityForResult(new Intent(this, HandWriteAct.class), TYPE_HANDWRITE);

			break;
		default:
			break;
		}
	}

	/**
	 * Shows the first-run overlay on the first send. Its button marks the guide as done and opens
	 * AtAct with request code 2, the same as the @ button, so the chosen list comes back through
	 * the same branch of onActivityResult.
	 */
	private void setGuide() {
		Button new3 = (Button) findViewById(R.id.new3);
		img3.setVisibility(View.VISIBLE);
		img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide3_editnote));

		new3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SpUtils.setGuide("complate3", true);
				img3.setVisibility(View.GONE);
				img3.setBackgroundDrawable(null);
				MobclickAgent.onEvent(CreateNoteAct.this, "New_privacy");
				startActivityForResult(new Intent(CreateNoteAct.this, AtAct.class).putExtra("privacy", permission).putExtra("sharelist", groupAndUsers),
						2);
			}
		});

		// A click listener makes the overlay clickable, so it takes taps that would otherwise
		// reach the views underneath.
		img3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	/**
	 * Does nothing unless the intent carries a richnote extra; when it does, a sharelist extra is
	 * expected too, because its contact and group lists are read without a null check.
	 */
	private void initIsEditing() {

		firstNote = (RichNote) getIntent().getSerializableExtra("richnote");

		if (firstNote != null) {
			contactAndGroup = (ContactAndGroup) getIntent().getSerializableExtra("sharelist");

			// 转换分享人列表
			int i;
			// Contacts get a blank Group and groups a blank Contact, the shape share() expects
			// when it builds its id lists.
			for (i = 0; i < contactAndGroup.getContact().size(); i++) {
				GroupAndUser groupAndUser = new GroupAndUser();
				groupAndUser.setContact(contactAndGroup.getContact().get(i));
				groupAndUser.setGroup(new Group());

				groupAndUsers.add(groupAndUser);
			}
			for (i = 0; i < contactAndGroup.getGroup().size(); i++) {
				GroupAndUser groupAndUser = new GroupAndUser();
				groupAndUser.setGroup(contactAndGroup.getGroup().get(i));
				groupAndUser.setContact(new Contact());

				groupAndUsers.add(groupAndUser);
			}

			if (firstNote != null) {

				try {
					// If the category or privacy cannot be read, the exception is ignored: the
					// category stays at the default and permission at its current value.
					if (firstNote.getNote().getCategoryId() != null)
						Setting.SELECT_CATEGORY_ID = firstNote.getNote().getCategoryId();
					permission = Integer.parseInt(firstNote.getNote().getPrivacy());
				} catch (Exception e) {
				}
				noteContent = firstNote.getNote().getContent().toString();
				// Content containing body, html or img tags counts as rich. The user then chooses
				// between adding text (addBtn) and replacing the note (changeBtn); plain content
				// goes straight into the editor in replace mode.
				if (noteContent.contains("<body") || noteContent.contains("</body>") || noteContent.contains("<html") || noteContent.contains("</html>")
						|| noteContent.contains("<img") || noteContent.contains("</img>")) {

					chooseLl.setVisibility(View.VISIBLE);
					// An empty listener lets the choice panel take taps, so the editor beneath
					// cannot be used until a button is picked.
					chooseLl.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});

					addBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							chooseLl.setVisibility(View.GONE);
							// In add mode the editor starts empty, and sendUpdateNote later
							// inserts what is typed into the stored HTML.
							richNoteState = ADD_TEXT;
							countentEditText.requestFocus();

							final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
							}

						}
					});

					changeBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							chooseLl.setVisibility(View.GONE);
							richNoteState = CHANGE_TEXT;
							try {
								// The HTML is shown as styled text; sendUpdateNote later sends
								// only the editor's plain text, with line breaks turned into
								// <br/>.
								countentEditText.setText(Html.fromHtml(noteContent));
							} catch (Exception e) {
							}
							countentEditText.requestFocus();
							final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					});
				} else {
					richNoteState = CHANGE_TEXT;
					try {
						countentEditText.setText(Html.fromHtml(noteContent));
					} catch (Exception e) {
					}

				}

				// From here on, attachments are stored under the edited note's own id instead of
				// the one generated in init.
				noteId = Long.parseLong(firstNote.getNote().getNoteId());

				titleEditText.setText(firstNote.getNote().getTitle());

				// Makes the send button call sendUpdateNote instead of sendnote.
				isEditing = true;
			} else {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}
	}

	/**
	 * Runs on the worker thread started by the send button and reports only through handler codes:
	 * 7 for empty content, 0 for offline, 4, 6 and 5 for upload stages, 3 for failure and 2 for
	 * success. Content that is only whitespace stops it before any network call.
	 */
	private void sendUpdateNote(RichNote firstRichNote) {
		if (!countentEditText.getText().toString().trim().equals("")) {
			if (online.online()) {
				CheckSkey.checkSkey();

				NoteDetail noteDetail = new NoteDetail();
				noteDetail.setNoteId(Long.parseLong(firstRichNote.getNote().getNoteId()));

				String content = null;
				try {
					// CHANGE_TEXT means the user chose to replace the note, or the note had no HTML,
					// so the edited text is the whole content. In any other state the new text is
					// wrapped in a div and inserted before the closing body or html tag. If
					// neither tag exists, it is appended to the end.
					if (richNoteState == CHANGE_TEXT) {
						content = countentEditText.getText().toString();
						content = content.replace("\n", "<br/>");
					} else {
						// Example of append mode: stored "<html><body><p>a</p></body></html>" with
						// typed "x\ny" becomes
						// "<html><body><p>a</p><div>x<br/>y</div><br/></body></html>".
						String tempStr = firstRichNote.getNote().getContent().toString();
						String tempStr2 = "<div>" + countentEditText.getText().toString().replace("\n", "<br/>") + "</div><br/>";
						if (tempStr.contains("</body>")) {
							content = tempStr.replace("</body>", tempStr2 + "</body>");
						} else if (tempStr.contains("</html>")) {
							content = tempStr.replace("</html>", tempStr2 + "</html>");
						} else {
							content = tempStr + tempStr2;
						}
					}
				} catch (Exception e) {
					// If building the merged content fails, the plain edited text is used instead,
					// as in replace mode.
					content = countentEditText.getText().toString();
					content = content.replace("\n", "<br/>");
				}

				// The content is sent as Base64 of its bytes in the platform default charset.
				noteDetail.setContentBase64(Base64.encodeToString(content.getBytes(), Base64.DEFAULT));
				// The original creation time is kept and only the update time is set to now.
				noteDetail.setCreateTime(firstRichNote.getNote().getCreateTime());
				noteDetail.setUpdateTime(new Date());

				Note note = new Note();
				note.setNoteDetail(noteDetail);
				note.setNoteId(firstRichNote.getNote().getNoteId());
				// An empty title is sent as a fixed default title; any other title is passed
				// through getXmlSafeStr because it ends up inside the XML.
				note.setTitle(titleEditText.getText().toString().equals("") ? "未命名笔记" : Utils.getXmlSafeStr(titleEditText.getText().toString()));
				// Content longer than 200 characters gets a summary capped by the 199 argument;
				// shorter content uses the default summary call.
				if (content.length() > 200) {
					note.setDescription(Utils.getXmlSafeStr(JsoupUtil.parseSummary(content, 199)));
				} else {
					note.setDescription(Utils.getXmlSafeStr(JsoupUtil.parseSummary(content)));
				}
				note.setPrivacy(String.valueOf(permission));
				note.setUserId(Setting.USER_ID);
				note.setCreateTime(firstRichNote.getNote().getCreateTime());
				note.setCategoryId(Setting.SELECT_CATEGORY_ID);
				note.setDeleted("0");
				note.setAttachmentList(attaPathList);
				note.setType(firstRichNote.getNote().getType());

				RichNote richNote = new RichNote();
				richNote.setNote(note);

				// The order is attachments, then resources, then the note XML. Any failed upload
				// sends code 3 and returns, so the note itself is never uploaded.
				handler.sendEmptyMessage(4);
				for (Attachment att : attaPathList) {
					if (!HttpUtil.uploadAttachment(Integer.parseInt(Setting.USER_ID), att)) {
						handler.sendEmptyMessage(3);
						return;
					}
				}

				handler.sendEmptyMessage(6);
				for (String path : resList) {
					// Each inline image path in resList is uploaded under the current noteId,
					// which for an edited note is its existing id.
					if (!HttpUtil.uploadResource(Integer.parseInt(Setting.USER_ID), String.valueOf(noteId), path)) {
						handler.sendEmptyMessage(3);
						return;
					}
				}

				handler.sendEmptyMessage(5);
				String xml = null;
				xml = RichNote.outXml(richNote);
				Utils.showMsg("xml->" + xml);
				String res = null;
				// A null response makes the StringReader constructor throw, and the outer catch
				// turns that into failure code 3.
				res = HttpUtil.uploadRichNote(xml);

				try {
					if (res == null) {
						Utils.showMsg("res is null");
					} else {
						Utils.showMsg(res);
					}
					StringReader sr = new StringReader(res);
					InputSource is = new InputSource(sr);

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// 服务器返回的 XML 不允许带 DTD，防止外部实体
					try {
						// If the parser does not know this feature, the fallback at least turns
						// off entity expansion.
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						factory.setExpandEntityReferences(false);
					}
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(is);
					try {
						// A result element with code 0 counts as a failure. A missing element or a
						// parse error only logs a message, and processing goes on as success.
						Result result = Result.create((Element) doc.getElementsByTagName("aPIResult").item(0));
						if (result != null) {
							if (result.getCode() == 0) {
								handler.sendEmptyMessage(3);
								return;
							}
						}
					} catch (Exception e) {
						Utils.showMsg("解析result失败");
					}
					Element root = doc.getDocumentElement();
					NodeList items = root.getElementsByTagName("note");
					// With several note elements, the id of the last one is kept.
					for (int i = 0; i < items.getLength(); i++) {
						Element personNode = (Element) items.item(i);
						noteidString = new String(personNode.getAttribute("id"));
					}
					// With no share targets the upload is done; otherwise the outcome of share()
					// decides the final code.
					if (groupAndUsers.size() == 0) {
						handler.sendEmptyMessage(2);
					} else {
						share();
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(3);
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		} else {
			handler.sendEmptyMessage(7);
		}

	}

	/**
	 * Creates resList and the generated noteId before wiring any handler, because the capture
	 * handlers build paths from noteId.
	 */
	private void init() {

		resList = new ArrayList<String>();
		// Setting.USER_ID must parse as an int here, in the upload calls and when attachment ids
		// are seeded.
		noteId = Utils.generateID(Integer.parseInt(Setting.USER_ID));

		online = new CheckNetwork(this);

		/** 返回 */
		findViewById(R.id.backButton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The on-screen back button checks only the title and content; unlike the hardware
				// back key, it neither looks at attachments nor deletes their files.
				if (titleEditText.getText().toString().equals("") && countentEditText.getText().toString().equals("")) {
					finish();
				} else {
					new AlertDialog.Builder(CreateNoteAct.this).setTitle("温馨提示")
							.setMessage("您的文章还没有发布，取消会丢失文章，您确定要返回吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									finish();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create().show();
				}

			}

		});

		sendButton = (Button) this.findViewById(R.id.send_Button);
		normalBar = (RelativeLayout) this.findViewById(R.id.titlebar);
		recordBar = (RelativeLayout) this.findViewById(R.id.record_bar);
		recordStopBtn = (Button) this.findViewById(R.id.stop_button);
		countTv = (TextView) this.findViewById(R.id.count_tv);
		countLayout = (RelativeLayout) this.findViewById(R.id.count_layout);
		bottomLayout = (HorizontalScrollView) this.findViewById(R.id.bottom_layout);
		bottomLayout.setSmoothScrollingEnabled(true);
		createTypeBtn1 = (Button) this.findViewById(R.id.create_note_type_btn_1);
		createTypeBtn2 = (Button) this.findViewById(R.id.create_note_type_btn_2);
		createTypeBtn3 = (Button) this.findViewById(R.id.create_note_type_btn_3);
		createTypeBtn4 = (Button) this.findViewById(R.id.create_note_type_btn_4);
		createTypeBtn5 = (Button) this.findViewById(R.id.create_note_type_btn_5);
		createTypeBtn6 = (Button) this.findViewById(R.id.selectcat);
		createTypeBtn8 = (Button) this.findViewById(R.id.create_note_type_btn_8);
		createTypeBtn9 = (Button) this.findViewById(R.id.permission);
		titleEditText = (EditText) this.findViewById(R.id.title_et);
		countentEditText = (EditText) this.findViewById(R.id.content_et);
		startTimeTv = (TextView) this.findViewById(R.id.start_record_tv);

		addBtn = (Button) this.findViewById(R.id.rich_btn1);
		changeBtn = (Button) this.findViewById(R.id.rich_btn2);
		chooseLl = (LinearLayout) this.findViewById(R.id.editing_choose_ll);

		img3 = (RelativeLayout) this.findViewById(R.id.guide3);
		img3.setBackgroundDrawable(null);

		// 隐私设置
		createTypeBtn9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(CreateNoteAct.this, "New_privacy");
				startActivityForResult(new Intent(CreateNoteAct.this, PrivacyAct.class).putExtra("privacy", permission)
						.putExtra("sharelist", groupAndUsers), 1);

			}
		});

		/** 选择笔记本 */
		createTypeBtn6.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(CreateNoteAct.this, CategoryListAct.class);
				intent.putExtra("cid", Setting.SELECT_CATEGORY_ID);
				intent.putExtra("type", "select");
				startActivity(intent);
				MobclickAgent.onEvent(CreateNoteAct.this, "New_foler");

			}
		});

		/** @ */
		createTypeBtn8.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				MobclickAgent.onEvent(CreateNoteAct.this, "New_privacy");
				startActivityForResult(new Intent(CreateNoteAct.this, AtAct.class).putExtra("privacy", permission).putExtra("sharelist", groupAndUsers),
						2);

			}
		});

		/** 照相 */
		createTypeBtn1.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				tempAttachmentName = System.currentTimeMillis() + ".jpg";
				// The camera writes straight into the attachment folder; onActivityResult has
				// nothing to copy for this request and only calls addAttachment2List.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Utils.generateAttachmentPath(noteId, tempAttachmentName))));
				startActivityForResult(intent, TYPE_CAMERE);

				MobclickAgent.onEvent(CreateNoteAct.this, "New_camera");

			}
		});

		/** 图片 */
		createTypeBtn2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, TYPE_PHOTOS);

				MobclickAgent.onEvent(CreateNoteAct.this, "New_photo");
			}
		});

		/** 音频 */
		createTypeBtn3.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The first tap starts recording and swaps the icon; a tap while recording stops
				// it and adds the file as an attachment. The stop button on the record bar uses
				// the same toggle.
				if (!AmrUtils.isRecording) {
					createTypeBtn3.setBackgroundResource(R.drawable.create_note_type3_action2);
					startRecord();
					MobclickAgent.onEvent(CreateNoteAct.this, "New_record");
				} else {
					saveRecord();
					addAttachment2List(TYPE_AUDIO);
					createTypeBtn3.setBackgroundResource(R.drawable.create_note_type3_action);
				}
			}
		});
		recordStopBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (!AmrUtils.isRecording) {
					createTypeBtn3.setBackgroundResource(R.drawable.create_note_type3_action2);
					startRecord();
				} else {
					saveRecord();
					addAttachment2List(TYPE_AUDIO);
					createTypeBtn3.setBackgroundResource(R.drawable.create_note_type3_action);

				}
			}
		});

		/** 手写 */
		createTypeBtn4.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(CreateNoteAct.this, HandWriteAct.class);
				startActivityForResult(intent, TYPE_HANDWRITE);

				MobclickAgent.onEvent(CreateNoteAct.this, "New_handwrite");
			}
		});

		/** 附件列表 */
		createTypeBtn5.setOnClickListener(new OnClickListener() {
			// Request code 99: the list is passed as a Serializable, and a returned atta_data list
			// replaces attaPathList.
			public void onClick(View arg0) {
				Intent intent = new Intent(CreateNoteAct.this, AttachmentListAct.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("atta_data", attaPathList);
				intent.putExtra("local", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, 99);
			}
		});

		titleEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A title longer than 50 characters is cut to its first 49. The setText call
				// triggers this watcher again, but 49 is under the limit, so it stops there.
				if (CreateNoteAct.this.titleEditText.getText().toString().length() > 50) {
					displayToast("超过标题最大限制50字");
					titleEditText.setText(titleEditText.getText().toString().substring(0, 49));
				}
			}
		});
		countentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Content longer than 10000 characters is cut to its first 9999, with the same
				// single re-entry as the title watcher.
				if (CreateNoteAct.this.countentEditText.getText().toString().length() > 10000) {
					displayToast("超过内容最大限制10000字");
					countentEditText.setText(countentEditText.getText().toString().substring(0, 9999));
				}
			}
		});
		// 发送按钮
		sendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Until the complate3 guide is marked done, a press only hides the keyboard and
				// shows the overlay; nothing is sent.
				if (!SpUtils.getGuide("complate3")) {
					final InputMethodManager imm = (InputMethodManager) CreateNoteAct.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(CreateNoteAct.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					setGuide();

					return;
				}
				MobclickAgent.onEvent(CreateNoteAct.this, "New_publish");
				if (progressDialog == null) {
					progressDialog = new IProgressDialog(CreateNoteAct.this);
				}
				// This message is replaced at once by the next one; only the second is shown.
				progressDialog.setMessage("努力加载中…");

				progressDialog.setMessage("连接服务中...");

				progressDialog.show();
				SpUtils.setGuide("note", true);
				// The uploads run off the main thread, and every UI change they cause goes through
				// the handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (isEditing) {
							sendUpdateNote(firstNote);
						} else {
							sendnote();
						}
					}
				}).start();
			}
		});
	}

	private String newRecorderFilePath = "";
	private ArrayList<String> resList = null;
	private AmrUtils amrUtils = null;

	/**
	 * Same upload sequence and handler codes as sendUpdateNote, but for a new note: the generated
	 * noteId, both times set to now, type "1", and the editor's text as the whole content.
	 */
	private void sendnote() {
		if (!countentEditText.getText().toString().trim().equals("")) {
			if (online.online()) {
				CheckSkey.checkSkey();

				NoteDetail noteDetail = new NoteDetail();
				noteDetail.setNoteId(noteId);

				String content = countentEditText.getText().toString();
				// Line breaks become HTML breaks, so "a\nb" is sent as "a<br/>b".
				content = content.replace("\n", "<br/>");
				noteDetail.setContentBase64(Base64.encodeToString(content.getBytes(), Base64.DEFAULT));
				noteDetail.setCreateTime(new Date());
				noteDetail.setUpdateTime(new Date());

				Note note = new Note();
				note.setNoteDetail(noteDetail);
				note.setNoteId(String.valueOf(noteId));
				note.setTitle(titleEditText.getText().toString().equals("") ? "未命名笔记" : Utils.getXmlSafeStr(titleEditText.getText().toString()));
				if (content.length() > 200) {
					note.setDescription(Utils.getXmlSafeStr(JsoupUtil.parseSummary(content, 199)));
				} else {
					note.setDescription(Utils.getXmlSafeStr(JsoupUtil.parseSummary(content)));
				}
				note.setPrivacy(String.valueOf(permission));
				note.setUserId(Setting.USER_ID);
				note.setCreateTime(new Date());
				note.setCategoryId(Setting.SELECT_CATEGORY_ID);
				note.setDeleted("0");
				note.setAttachmentList(attaPathList);
				note.setType("1");

				RichNote richNote = new RichNote();
				richNote.setNote(note);

				handler.sendEmptyMessage(4);
				for (Attachment att : attaPathList) {
					if (!HttpUtil.uploadAttachment(Integer.parseInt(Setting.USER_ID), att)) {
						handler.sendEmptyMessage(3);
						return;
					}
				}
				handler.sendEmptyMessage(6);
				for (String path : resList) {
					if (!HttpUtil.uploadResource(Integer.parseInt(Setting.USER_ID), String.valueOf(noteId), path)) {
						handler.sendEmptyMessage(3);
						return;
					}
				}
				handler.sendEmptyMessage(5);

				String xml = null;
				xml = RichNote.outXml(richNote);
				Utils.showMsg("xml->" + xml);
				String res = null;
				res = HttpUtil.uploadRichNote(xml);

				try {
					if (res == null) {
						Utils.showMsg("res is null");
					} else {
						Utils.showMsg(res);
					}
					StringReader sr = new StringReader(res);
					InputSource is = new InputSource(sr);

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// 服务器返回的 XML 不允许带 DTD，防止外部实体
					try {
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						factory.setExpandEntityReferences(false);
					}
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(is);
					try {
						Result result = Result.create((Element) doc.getElementsByTagName("aPIResult").item(0));
						if (result != null) {
							if (result.getCode() == 0) {
								handler.sendEmptyMessage(3);
								return;
							}
						}
					} catch (Exception e) {
						Utils.showMsg("解析result失败");
					}
					Element root = doc.getDocumentElement();
					NodeList items = root.getElementsByTagName("note");
					for (int i = 0; i < items.getLength(); i++) {
						Element personNode = (Element) items.item(i);
						noteidString = new String(personNode.getAttribute("id"));
					}
					if (groupAndUsers.size() == 0) {
						handler.sendEmptyMessage(2);
					} else {
						share();
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(3);
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		} else {
			handler.sendEmptyMessage(7);
		}
	}

	/**
	 * Builds comma-separated id lists with a trailing comma; for users 5 and 7 and group 3 it
	 * sends uid "5," then "5,7," and gid "3,". An API code of 1 counts as success, and anything
	 * else as failure.
	 */
	private void share() {
		IShareNote shareNote = new ShareNote();
		String uid = "", gid = "";
		int i = 0;
		for (i = 0; i < groupAndUsers.size(); i++) {
			if (groupAndUsers.get(i).getGroup().getGroupId() == null) {
				uid += groupAndUsers.get(i).getContact().getUserId() + ",";
			} else {
				gid += groupAndUsers.get(i).getGroup().getGroupId() + ",";
			}
		}
		// Shares the id parsed from the upload response, using the session key in Setting.SKEY.
		ApiResult apiResult = shareNote.shareNote(Setting.SKEY, noteidString, uid, gid, "");
		if (apiResult.getCode() == 1) {
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(3);
		}
	}

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(CreateNoteAct.this);
	}

	/** 附件名只能是附件目录下的单个文件名 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..") && name.indexOf('/') < 0;
	}

	public void displayToast(String message) {
		Toast toast = Toast.makeText(CreateNoteAct.this, message, 1000);
		toast.show();
	}

	public void displayToast2(String message) {
		Toast toast = Toast.makeText(CreateNoteAct.this, message, 1000);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Returns the content unchanged.
	 */
	public String checkHttpStr(String content) {
		return content;
	}

	/**
	 * Shows the record bar and starts recording into a millisecond-based .amr file under noteId.
	 * The name is kept in tempAudioName so addAttachment2List can find the file later.
	 */
	private void startRecord() {
		recordBar.setVisibility(View.VISIBLE);
		normalBar.setVisibility(View.INVISIBLE);
		amrUtils = new AmrUtils(startTimeTv, this);
		tempAudioName = System.currentTimeMillis() + ".amr";
		newRecorderFilePath = Utils.generateAttachmentPath(noteId, tempAudioName);
		Utils.showMsg(newRecorderFilePath);
		File recordFile = amrUtils.recordChat(newRecorderFilePath);
		Utils.showMsg(recordFile);
		Utils.showMsg(recordFile.length());
	}

	/**
	 * Stops the recorder and restores the normal bar. The returned path is always empty; callers
	 * locate the file through tempAudioName.
	 */
	private String saveRecord() {
		String path = "";
		recordBar.setVisibility(View.INVISIBLE);
		normalBar.setVisibility(View.VISIBLE);
		amrUtils.stopRecord();
		amrUtils.cancelRecord();
		return path;

	}

	/**
	 * Each branch sets the source and target image paths where needed; the shared tail then copies
	 * the file and turns it into an attachment.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String newImagePath = "";
		String oldImagePath = "";
		switch (requestCode) {
		case TYPE_CAMERE:
			break;
		case TYPE_AUDIO:
			break;
		case TYPE_HANDWRITE:
			// Clears the handwriting screen's flag before the result is handled.
			HandWriteAct.saveFlag = false;
			if (resultCode != TYPE_CANCLE) {
				// The handwriting image at Setting.HANDWRITE_IMG_PATH is copied to a new
				// millisecond-based name under noteId.
				tempAttachmentName = System.currentTimeMillis() + ".jpg";
				newImagePath = Utils.generateAttachmentPath(noteId, tempAttachmentName);
				oldImagePath = Setting.HANDWRITE_IMG_PATH;
			} else {
				return;
			}
			break;
		case TYPE_PHOTOS:
			// The picked image's path comes from the MediaStore DATA column, or from the URI path
			// when no cursor is returned. With no data the method returns before the tail runs.
			tempAttachmentName = System.currentTimeMillis() + ".jpg";
			newImagePath = Utils.generateAttachmentPath(noteId, tempAttachmentName);
			if (data != null)
				try {
					Uri uri = data.getData();
					String[] date = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, date, null, null, null);
					if (cursor != null) {
						int cIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						oldImagePath = cursor.getString(cIndex);
					} else {
						oldImagePath = uri.getPath();
					}
				} catch (IllegalArgumentException e) {
					Utils.showMsg("error");
					e.printStackTrace();
				}
			else {
				return;
			}
			break;
		case 1:
			if (data != null) {
				// Default of 2 when the privacy extra is missing; a null intent leaves permission
				// unchanged.
				permission = data.getIntExtra("privacy", 2);
			}
			break;
		case 2:
			try {
				// A null intent throws here and is ignored, leaving the share list as it was.
				groupAndUsers = (ArrayList<GroupAndUser>) data.getSerializableExtra("sharelist");
			} catch (Exception e) {

			}

			break;
		case 99:
			if (data != null && data.getSerializableExtra("atta_data") != null) {
				attaPathList.clear();
				attaPathList = (ArrayList<Attachment>) data.getSerializableExtra("atta_data");
			}
			setAttachmentBtnState();
			break;
		default:
			break;
		}

		// Privacy and share results skip the tail. For the others an image is copied when a source
		// was found, and every code except 99 is passed on as the attachment type.
		if (requestCode != 1 && requestCode != 2) {
			if (!oldImagePath.equals("")) {
				Utils.copyFile(oldImagePath, newImagePath);
			}
			if (requestCode != 99) {
				addAttachment2List(requestCode);
			}

			if (requestCode == TYPE_HANDWRITE) {
				// After handwriting, the temporary image folder is cleared.
				Utils.deleteFile(new File(Setting.TEMP_IMG_PATH_FOLDER));
			}
		}
	}

	/** 其他应用启动 */
	private void addAttachment2ListFromOutSide(String attName) {

		// Unlike addAttachment2List, the shared file keeps its original name and always goes into
		// attaPathList, with a thumbnail only for image extensions.
		Attachment attachment = new Attachment();
		attachment.setNoteId(String.valueOf(noteId));
		tempAttachmentName = attName;
		attachment.setName(tempAttachmentName);
		attachment.setClientPath(Utils.generateAttachmentPath(noteId, tempAttachmentName));
		File dF = new File(Utils.generateAttachmentPath(noteId, tempAttachmentName));
		if (dF.exists()) {
			int fileLen = 0;
			try {
				FileInputStream fis = new FileInputStream(dF);
				fileLen = fis.available();
				// The size is given in KB with three decimals in the default locale; 2048 bytes
				// gives "2.000".
				attachment.setSize(String.format("%.3f", (double) (fileLen / 1024.0)));
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A shared counter with addAttachment2List, so ids stay unique across both kinds of
			// attachment.
			if (lastAttachmentId == 0) {
				lastAttachmentId = Utils.generateID(Integer.parseInt(Setting.USER_ID));
			}
			attachment.setAttachmentId(String.valueOf(lastAttachmentId));
			lastAttachmentId++;

			attachment.setCreateTime(new Date());

			// The extension test is case-sensitive, so "A.JPG" gets no thumbnail.
			if (attName.endsWith(".png") || attName.endsWith(".bmp") || attName.endsWith(".jpg") || attName.endsWith(".jpeg") || attName.endsWith(".gif")) {

				try {
					ImageTools.saveMyBitmap(String.valueOf(noteId), tempAttachmentName, Utils.generateAttachmentPath(noteId, tempAttachmentName));
				} catch (IOException e) {
					e.printStackTrace();
				}
				attachment.setThumbnail(Setting.THUMBNAIL_DIR_PATH + noteId + "/" + tempAttachmentName);

			}
			attaPathList.add(attachment);
			setAttachmentBtnState();
		}

	}

	/**
	 * Renames the pending file to the MD5 of its full path plus its extension, copies it there and
	 * deletes the original once the copy exists. Images then get a thumbnail, an inline marker in
	 * the editor and an entry in resList; recordings go into attaPathList.
	 */
	private void addAttachment2List(int type) {
		Attachment attachment = new Attachment();
		attachment.setNoteId(String.valueOf(noteId));
		if (type == TYPE_AUDIO) {
			tempAttachmentName = tempAudioName;
		}
		String oldImagePath = Utils.generateAttachmentPath(noteId, tempAttachmentName);
		// The attachment name and the new file name use the same MD5 string, so the thumbnail and
		// inline tag match the stored file.
		tempAttachmentName = MD5Util.md5sum(oldImagePath) + "." + MD5Util.getExtensionName(tempAttachmentName);
		attachment.setName(tempAttachmentName);
		String newImagePath = Utils.generateAttachmentPath(noteId, MD5Util.md5sum(oldImagePath) + "." + MD5Util.getExtensionName(oldImagePath));
		attachment.setClientPath(newImagePath);
		Utils.copyFile(oldImagePath, newImagePath);
		File dF = new File(newImagePath);
		if (dF.exists()) {
			try {
				// The original is removed only after the copy is confirmed to exist; a failed
				// delete is ignored.
				Utils.deleteFile(new File(oldImagePath));
			} catch (Exception e) {
			}
			int fileLen = 0;
			try {
				FileInputStream fis = new FileInputStream(dF);
				fileLen = fis.available();
				attachment.setSize(String.format("%.3f", (double) (fileLen / 1024.0)));
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (lastAttachmentId == 0) {
				lastAttachmentId = Utils.generateID(Integer.parseInt(Setting.USER_ID));
			}
			attachment.setAttachmentId(String.valueOf(lastAttachmentId));
			lastAttachmentId++;

			attachment.setCreateTime(new Date());

			if (type == TYPE_CAMERE || type == TYPE_PHOTOS || type == TYPE_HANDWRITE) {
				try {
					ImageTools.saveMyBitmap(String.valueOf(noteId), tempAttachmentName, newImagePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				attachment.setThumbnail(Setting.THUMBNAIL_DIR_PATH + noteId + "/" + tempAttachmentName);
				// The inline marker is getSrc's img tag text, so the tag becomes part of the
				// note's content when it is sent.
				add2View(newImagePath, getSrc(tempAttachmentName));
				resList.add(attachment.getClientPath());

			} else if (type == TYPE_AUDIO) {
				attaPathList.add(attachment);
				setAttachmentBtnState();
			}
		}
	}

	/**
	 * Enables the attachment button and shows the count when there are attachments; otherwise it
	 * disables the button and hides the badge.
	 */
	private void setAttachmentBtnState() {
		if (attaPathList.size() > 0) {
			createTypeBtn5.setClickable(true);
			createTypeBtn5.setBackgroundResource(R.drawable.create_note_type5_action);
			countLayout.setVisibility(View.VISIBLE);
			countTv.setText(String.valueOf(attaPathList.size()));

			// Posting runs the scroll after pending layout, so the bar scrolls to 1200 px and
			// shows the attachment button.
			bottomLayout.post(new Runnable() {
				public void run() {
					bottomLayout.smoothScrollTo(1200, 0);
				}
			});
		} else {
			createTypeBtn5.setClickable(false);
			createTypeBtn5.setBackgroundResource(R.drawable.create_note_type5_3);
			countLayout.setVisibility(View.GONE);
			bottomLayout.smoothScrollTo(0, 0);
		}
	}

	/**
	 * Stops a recording that is still running; the file is not added to any list.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (AmrUtils.isRecording) {
			saveRecord();
		}
	}

	/**
	 * Runs on the main thread and turns the worker's codes into UI changes: 0 offline, 2 success,
	 * 3 failure, 4 to 6 stage text, 7 empty content.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				// Opens the dialog that leads the user to the network settings.
				setNetworks();
				break;
			case 1:
				progressDialog.dismiss();
				break;
			case 2:
				progressDialog.dismiss();
				MobclickAgent.onEvent(CreateNoteAct.this, "New_published");
				displayToast("发布成功");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Result code 1199 tells the calling screen the note was published, and the
				// ISCOMMENT flag is set for other screens to read.
				setResult(1199);
				InfoConstants.ISCOMMENT = true;
				finish();
				break;
			case 3:
				MobclickAgent.onEvent(CreateNoteAct.this, "New_publishedfail");
				progressDialog.dismiss();
				displayToast("发布失败");
				break;
			case 10:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
			case 11:
				displayToast("您的手机没有软件可以打开此类型文件");
				break;
			// The stage codes check for a null dialog before updating its text.
			case 4:
				if (progressDialog != null) {
					progressDialog.setMessage("上传附件中...");
				}
				break;
			case 5:
				if (progressDialog != null) {
					progressDialog.setMessage("上传笔记中...");
				}
				break;
			case 6:
				if (progressDialog != null) {
					progressDialog.setMessage("上传资源中...");
				}
				break;
			case 7:
				progressDialog.dismiss();
				displayToast("笔记内容不能为空");
				break;
			default:
				break;
			}

		}
	};

	/**
	 * The guide check runs first; while its prompt is shown, the key is reported as handled.
	 * Otherwise back stops and attaches an active recording, closes an empty note, or asks before
	 * closing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (!setGuideNoteAction()) {
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (AmrUtils.isRecording) {
				saveRecord();
				addAttachment2List(TYPE_AUDIO);
				createTypeBtn3.setBackgroundResource(R.drawable.create_note_type3_action);
			} else if (titleEditText.getText().toString().equals("") && countentEditText.getText().toString().equals("")
					&& (attaPathList.size() == 0 || attaPathList == null)) {
				finish();
			} else {
				new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您的文章还没有发布，取消会丢失文章，您确定要返回吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								for (int i = 0; i < attaPathList.size(); i++) {
									// On confirmed exit, the local files of attachments in
									// attaPathList are deleted; inline images in resList are kept.
									Utils.deleteFile(new File(attaPathList.get(i).getClientPath()));
								}
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create().show();
			}
		}
		return flag;
	}

	/**
	 * Returns false and shows the prompt while the "note" flag is unset and "first" is set. "继续写"
	 * clears "first", and a send press sets "note", so each ends the prompt.
	 */
	private boolean setGuideNoteAction() {
		boolean flag = false;
		if (!SpUtils.getGuide("note") && SpUtils.getGuide("first")) {
			new AlertDialog.Builder(CreateNoteAct.this).setTitle("温馨提示")
					.setMessage("亲 随便写些什么吧！")
					.setNegativeButton("继续写", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SpUtils.setGuide("first", false);
						}
					}).create().show();

		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Appends a new line and then the tag text, with an ImageSpan over the whole tag, so the
	 * editor shows the picture while its text holds the tag. Any failure is only logged.
	 */
	public void add2View(String fileStr, String urlStr) {
		try {
			Bitmap bitmap = ImageTools.getWidthBmp(fileStr);
			ImageSpan imageSpan = new ImageSpan(this, bitmap);
			SpannableString spannableString = new SpannableString(urlStr);
			spannableString.setSpan(imageSpan, 0, urlStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			countentEditText.append("\n");
			countentEditText.append(spannableString);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The name attribute is the file name up to its first dot, so "ab12.jpg" gives "ab12". The
	 * file name must contain a dot, or substring throws.
	 */
	public String getHref(String fileName) {
		return "</br><a href = \"hzrp://res/" + fileName + "\" name=\"" + fileName.substring(0, fileName.indexOf(".")) + "\">" + fileName + "</></br>";
	}

	public String getSrc(String fileName) {
		return "</br><img src = \"hzrp://res/" + fileName + "\" name=\"" + fileName.substring(0, fileName.indexOf(".")) + "\"/></br>";
	}

	class MyURLSpan extends ClickableSpan { // 非要定义一个 ClickableSpan 才能在 TextView 中实现模拟连接点击哈
		String myurl;
		Context context;

		public MyURLSpan(String url, Context context) {
			myurl = url;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			// Removing the scheme prefix leaves the file name, which is resolved in this note's
			// attachment folder and opened there.
			String url = Utils.generateAttachmentPath(noteId, myurl.replace("hzrp://res/", ""));
			AttachmentUtil util = new AttachmentUtil(context);
			util.openatt(url);

		}
	}

}
