/*
 * Edits the signed-in user's profile and sends it to the server along two separate paths. onCreate
 * reads the FullUser extra, takes its Profile or a blank one, and setData fills the fields from
 * it. The sex picker writes into the Profile at once, while the birthday picker writes only into
 * its field. A new avatar goes straight from onActivityResult to uploadHead. save() copies the
 * fields into the Profile, serialises it with outXml and uploads it. Both uploads run on worker
 * threads that report to the one handler by message code, and every exit goes through back().
 */
package com.calrino.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.data.ApiResult;
import com.calrino.data.FullUser;
import com.calrino.model.Profile;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IUploadHead;
import com.calrino.network.api.IUploadProfile;
import com.calrino.network.api.impl.UploadHead;
import com.calrino.network.api.impl.UploadProfile;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Editor of the signed-in user's profile (extra "profile", a FullUser from PersionDetialAct).
 * The fields are edited in place (sex and birthday through pickers); the avatar is uploaded as
 * soon as a new picture is taken or picked, the other fields when the save button is pressed. Leaving the editor goes back to the
 * profile page, which closed itself when it opened the editor.
 */
public class EditPersionDetialAct extends Activity {

	/**
	 * Request codes that onActivityResult uses to tell a camera shot from a gallery pick.
	 */
	private static final int TAKE_PHOTO = 10;
	private static final int PICK_PHOTO = 20;
	/**
	 * The camera writes to this path and onActivityResult reads the same path back, so the two
	 * must agree.
	 */
	private static final String HEAD_PATH = Setting.TEMP_IMG_PATH_FOLDER + "head.jpg";

	private FullUser fullUser = null;
	private Profile profile = null;

	private ImageView picture = null;
	private TextView sex, diqu, shengri, qianming, email, tel, qq, school, yuanxi;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		iKnowingApplication.getInstance().addActivity(this);
		setContentView(R.layout.edit_persion_detial_act);
		// The caller must pass the profile extra, because getProfile is called on it without a
		// check.
		fullUser = (FullUser) getIntent().getSerializableExtra("profile");
		// A blank Profile is used when the user has none, so the pickers and save() always have an
		// object to write to.
		profile = fullUser.getProfile() == null ? new Profile() : fullUser.getProfile();
		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("保存中…");
		init();
		setData();
	}

	private void init() {
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		picture = (ImageView) findViewById(R.id.touxiang);
		sex = (TextView) findViewById(R.id.sex_tv);
		diqu = (TextView) findViewById(R.id.diqu_tv);
		shengri = (TextView) findViewById(R.id.shengri_tv);
		qianming = (TextView) findViewById(R.id.qianming_tv);
		email = (TextView) findViewById(R.id.email_tv);
		tel = (TextView) findViewById(R.id.tel_tv);
		qq = (TextView) findViewById(R.id.qq_tv);
		school = (TextView) findViewById(R.id.school_tv);
		yuanxi = (TextView) findViewById(R.id.yuanxi_tv);

		findViewById(R.id.changepicture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choosePicture();
			}
		});
		// Sex and birthday are picked from dialogs; the other fields are typed in place.
		sex.setFocusable(false);
		sex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseSex();
			}
		});
		shengri.setFocusable(false);
		shengri.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseBirthday();
			}
		});
	}

	private void setData() {
		String pic = fullUser.getUser() == null ? null : fullUser.getUser().getPicture();
		// A missing picture, or one whose name contains default, shows the bundled portrait
		// instead of being fetched.
		if (pic == null || pic.contains("default")) {
			picture.setImageResource(R.drawable.default_portrait);
		} else {
			iKnowingApplication.mPhotoBitmap.display(picture, "http://userphotos.example/static/photo" + pic,
					iKnowingApplication.loadingPortraitImageBt, iKnowingApplication.loadingPortraitImageBt);
		}
		sex.setText(sexName(profile.getSex()));
		diqu.setText(profile.getAddress());
		shengri.setText(profile.getBirthday());
		qianming.setText(profile.getIntroduction());
		email.setText(profile.getEmail());
		tel.setText(profile.getMobileNumber());
		qq.setText(profile.getIm());
		school.setText(profile.getSchoolName1());
		yuanxi.setText(profile.getSchoolDept1());
	}

	/**
	 * Sex code "0" is male, "1" female, anything else undisclosed, as on the profile page.
	 */
	private static String sexName(String code) {
		if ("0".equals(code)) {
			return "男";
		} else if ("1".equals(code)) {
			return "女";
		}
		return "保密";
	}

	private void chooseSex() {
		// The index of the chosen item is stored as the code, so this order must match sexName: 0
		// is male, 1 female, 2 undisclosed.
		final String[] names = { "男", "女", "保密" };
		new AlertDialog.Builder(this).setTitle("性别").setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				profile.setSex(String.valueOf(which));
				sex.setText(names[which]);
			}
		}).create().show();
	}

	private void chooseBirthday() {
		// The picker starts at the stored birthday, or 1990-01-01 when there is none.
		int year = 1990, month = 0, day = 1;
		try {
			// Expects yyyy-MM-dd. Too few parts or a non-number throws, and the defaults stay. All
			// three parts are parsed before any is assigned, so a half-valid date is never mixed
			// with the defaults.
			String[] parts = shengri.getText().toString().split("-");
			int y = Integer.parseInt(parts[0]);
			// DatePickerDialog months are zero-based, so 1985-07-20 opens the picker at month 6.
			int m = Integer.parseInt(parts[1]) - 1;
			int d = Integer.parseInt(parts[2]);
			year = y;
			month = m;
			day = d;
		} catch (Exception e) {
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int y, int m, int d) {
				// The date is written back zero-padded with the month shifted up again: year 1985,
				// month 6, day 3 gives 1985-07-03. It reaches the Profile only when save() runs.
				shengri.setText(String.format("%04d-%02d-%02d", y, m + 1, d));
			}
		}, year, month, day).show();
	}

	private void choosePicture() {
		new AlertDialog.Builder(this).setTitle("更换头像").setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							File file = new File(HEAD_PATH);
							// The temp folder is created first so that the camera app can write to
							// HEAD_PATH.
							file.getParentFile().mkdirs();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							startActivityForResult(intent, TAKE_PHOTO);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, PICK_PHOTO);
						}
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker returns here without any upload.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == TAKE_PHOTO) {
			path = HEAD_PATH;
		} else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			Uri uri = data.getData();
			// A gallery content URI is turned into a file path through its DATA column. If the
			// query returns no cursor, the URI's own path is used; an empty cursor leaves path
			// null.
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			} else {
				path = uri.getPath();
			}
		}
		// Only a file that exists is uploaded, so a camera result that wrote nothing stops here.
		if (path != null && new File(path).exists()) {
			uploadHead(path);
		}
	}

	/**
	 * Uploads the new avatar on a worker thread and shows it once the server took it.
	 */
	private void uploadHead(final String path) {
		progressDialog.setMessage("头像上传中…");
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				if (!online.online()) {
					handler.sendEmptyMessage(0);
					return;
				}
				CheckSkey.checkSkey();
				IUploadHead uploadHead = new UploadHead();
				int status = uploadHead.uploadHead(Setting.SKEY, path);
				// Status 200 becomes message 3 and anything else message 4. The path is sent along
				// so the handler can decode the same file.
				handler.sendMessage(handler.obtainMessage(status == 200 ? 3 : 4, path));
			}
		}).start();
	}

	private void save() {
		// The sex code is not copied here because chooseSex has already written it into the
		// Profile.
		profile.setAddress(diqu.getText().toString());
		profile.setBirthday(shengri.getText().toString());
		profile.setIntroduction(qianming.getText().toString());
		profile.setEmail(email.getText().toString());
		profile.setMobileNumber(tel.getText().toString());
		profile.setIm(qq.getText().toString());
		profile.setSchoolName1(school.getText().toString());
		profile.setSchoolDept1(yuanxi.getText().toString());
		// The XML is built on the main thread before the worker starts, so the worker never reads
		// the text views.
		final String xml = outXml(profile);
		progressDialog.setMessage("保存中…");
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				if (!online.online()) {
					handler.sendEmptyMessage(0);
					return;
				}
				CheckSkey.checkSkey();
				ApiResult apiResult = null;
				try {
					IUploadProfile uploadProfile = new UploadProfile();
					apiResult = uploadProfile.uploadProfile(xml, Setting.SKEY);
				} catch (Exception e) {
				}
				if (apiResult != null && apiResult.getCode() == 1) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * The profile as the server reads it: the same element names Profile.create parses.
	 */
	private static String outXml(Profile p) {
		StringBuffer buf = new StringBuffer();
		buf.append(Setting.XMLHEAD);
		buf.append("<profile>");
		appendTag(buf, "sex", p.getSex());
		appendTag(buf, "address", p.getAddress());
		appendTag(buf, "birthday", p.getBirthday());
		appendTag(buf, "introduction", p.getIntroduction());
		appendTag(buf, "im", p.getIm());
		appendTag(buf, "email", p.getEmail());
		appendTag(buf, "mobileNumber", p.getMobileNumber());
		appendTag(buf, "schoolName1", p.getSchoolName1());
		appendTag(buf, "schoolDept1", p.getSchoolDept1());
		buf.append("</profile>");
		return buf.toString();
	}

	/**
	 * Every element is always written, empty when the value is null; for example, a null sex gives
	 * an empty sex element. Ampersands become &amp; before the value passes through
	 * Utils.getXmlSafeStr.
	 */
	private static void appendTag(StringBuffer buf, String tag, String value) {
		buf.append("<").append(tag).append(">");
		if (value != null) {
			buf.append(Utils.getXmlSafeStr(value.replace("&", "&amp;")));
		}
		buf.append("</").append(tag).append(">");
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message marks the end of a worker job, so the dialog is dismissed before the
			// switch.
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				CustomDialog.showSetNetWorksDialog(EditPersionDetialAct.this);
				break;
			case 1:
				// the personal centre shows the new signature when it comes back
				Setting.USERQIANMING = profile.getIntroduction();
				Setting.isedit = true;
				displayToast("保存成功");
				back();
				break;
			case 2:
				displayToast("保存失败，请稍后再试！");
				break;
			case 3:
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 4 decodes at a quarter of the width and height, so a 2000x1500
				// photo becomes 500x375.
				options.inSampleSize = 4;
				picture.setImageBitmap(BitmapFactory.decodeFile((String) msg.obj, options));
				displayToast("头像已更新");
				break;
			case 4:
				displayToast("头像上传失败，请稍后再试！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The profile page finished itself when it opened the editor, so it is started again.
	 */
	private void back() {
		// The profile page is reopened for Setting.USER_ID after both saving and leaving without
		// saving.
		startActivity(new Intent(this, PersionDetialAct.class).putExtra("uid", Setting.USER_ID));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same route, so the profile page is reopened either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void displayToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
