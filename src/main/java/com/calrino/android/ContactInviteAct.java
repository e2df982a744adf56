/*
 * Lists the phone's contacts that have phone numbers, lets the user tick them, and opens the
 * system messaging app with the chosen numbers and an invite link. onCreate loads contacts on a
 * worker thread; that thread reports back through the handler, which fills the list via setdata.
 * Each tap on a row updates two shared pieces of state together: the user's showGps flag, which
 * marks the row as selected, and phoneArrayList, which holds the chosen numbers. The send bar is
 * shown only while phoneArrayList is non-empty, and the send button joins those numbers into one
 * SMS address.
 */
package com.calrino.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calrino.data.ApiResult;
import com.calrino.model.User;
import com.calrino.network.api.IInvite;
import com.calrino.network.api.impl.Invite;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.adpter.ContactInviteItemAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ContactInviteAct extends Activity {
	/**
	 * One entry per contact with at least one phone number; the adapter is built on this same
	 * list, so refresh(users) redraws whatever changed here.
	 */
	private ArrayList<User> users = new ArrayList<User>();
	private ContactInviteItemAdapter contactInviteItemAdapter = null;
	private ListView listView = null;
	/**
	 * 发送通讯按钮块
	 */
	private RelativeLayout sendinvite = null;
	/**
	 * 被邀请人的通讯信息
	 */
	private ArrayList<String> phoneArrayList = new ArrayList<String>();
	/**
	 * 取消按钮
	 */
	private Button cancelButton = null;
	/**
	 * 发送通讯按钮
	 */
	private Button inviteButton = null;
	/**
	 * 进度条
	 */
	private IProgressDialog progressDialog = null;
	private CheckNetwork online = null;
	/**
	 * web邀请地址
	 */
	private String inviteUrlString = null;

	/**
	 * Created on the main thread, so worker threads post only a what code and all dialog and toast
	 * work runs here. Every case dismisses the progress dialog first.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				/**
				 * 读取通讯录失败
				 */
				progressDialog.dismiss();
				displayToast("读取通讯录出错");
				break;
			case 1:
				/**
				 * 读取通讯录成功
				 */
				progressDialog.dismiss();
				// Code 1 is sent by getuser once its loop ends, even when no contact was added, so
				// setdata decides between filling the list and showing the empty toast.
				setdata();
				break;
			case 2:
				/**
				 * 不能连接服务器，请稍后再试
				 */
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试");
				break;
			case 3:
				/**
				 * 邀请成功
				 */
				progressDialog.dismiss();
				displayToast("邀请成功");
				// A successful invite closes the screen; failure codes 2 and 4 leave it open so
				// the user can try again.
				finish();
				break;
			case 4:
				/**
				 * 邀请失败
				 */
				progressDialog.dismiss();
				displayToast("邀请失败");
				break;
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent pairs this call with onPause to time each visit to the screen.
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
		setContentView(R.layout.contactinvite);
		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("读取通讯录中");
		// The link placed at the end of the SMS body comes from the caller's "url" extra.
		inviteUrlString = this.getIntent().getStringExtra("url");
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cancelButton = (Button) findViewById(R.id.cancle);
		inviteButton = (Button) findViewById(R.id.send);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears every selection flag and the numbers picked with them.
				for (int i = 0; i < users.size(); i++) {
					users.get(i).setShowGps(false);
				}
				phoneArrayList.clear();
				setdata();
				// After the reset no number is selected, so the send bar is hidden to match the
				// empty list.
				sendinvite.setVisibility(View.GONE);
			}
		});
		inviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Joins the numbers and then drops the last separator, e.g. ["123","456"] gives
				// "123;456;" and then "123;456". This needs at least one number, which holds while
				// the bar with this button is visible.
				String mobile = "";
				for (int i = 0; i < phoneArrayList.size(); i++)
					mobile += phoneArrayList.get(i) + ";";
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.putExtra("address", mobile.subSequence(0, mobile.length() - 1));
				it.putExtra("sms_body", Setting.USERNAME + "邀请你加入" + Setting.COMMUNITY_NAME + "微部落，点击链接" + inviteUrlString);
				// ACTION_VIEW with this MIME type opens the messaging app with the address and
				// sms_body extras filled in; the screen finishes at once without waiting for the
				// message to be sent.
				it.setType("vnd.android-dir/mms-sms");
				startActivity(it);
				finish();
			}
		});
		contactInviteItemAdapter = new ContactInviteItemAdapter(this, users);
		listView = (ListView) findViewById(R.id.contactlist);
		listView.setAdapter(contactInviteItemAdapter);

		sendinvite = (RelativeLayout) findViewById(R.id.sendinvite);
		// The dialog is shown before the worker starts and is dismissed by handler case 1.
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				getuser();
			}
		}).start();
		// Row taps are wired only after the adapter is set on listView.
		registerOnClickListener();
	}

	/**
	 * 发送邀请
	 */
	private void sendInvite() {
		progressDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				String emailsString = null;
				// Builds the same semicolon list as the send button, starting from null so the
				// first pass begins with an empty string.
				for (int i = 0; i < phoneArrayList.size(); i++)
					emailsString = (emailsString == null ? "" : emailsString) + phoneArrayList.get(i) + ";";
				ApiResult apiResult = null;
				try {
					IInvite iInvite = new Invite();
					Utils.showMsg(emailsString);
					// The call runs on this worker thread; the substring strips the trailing
					// semicolon before the numbers are sent with the session key.
					apiResult = iInvite.invite(Setting.SKEY, emailsString.substring(0, emailsString.length() - 1));
				} catch (Exception e) {
					// Any failure of the call maps to code 2, and the return keeps apiResult from
					// being read while it is still null.
					handler.sendEmptyMessage(2);
					return;
				}
				// Only a result code of 1 counts as success; any other code is reported as a
				// failed invite.
				if (apiResult.getCode() == 1) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	public void registerOnClickListener() {
		// 设置short click
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Tapping a row that is already selected clears it and removes each of its numbers
				// from phoneArrayList. The inner loop runs backwards so that removing index j does
				// not shift entries it has not yet checked.
				if (users.get(position).isShowGps()) {
					users.get(position).setShowGps(false);
					for (int i = 0; i < users.get(position).getPhone().size(); i++) {
						for (int j = phoneArrayList.size() - 1; j >= 0; j--) {
							if (users.get(position).getPhone().get(i).equals(phoneArrayList.get(j))) {
								phoneArrayList.remove(j);
								contactInviteItemAdapter.refresh(users);
								if (phoneArrayList.size() <= 0) {
									sendinvite.setVisibility(View.GONE);
								} else {
									sendinvite.setVisibility(View.VISIBLE);
								}
							}
						}

					}
				} else {
					if (users.get(position).getPhone().size() > 1) {
						// The cancel label is appended to the contact's own number list only so
						// the dialog shows it as a last item. Choosing a number, choosing the
						// label, or backing out each removes that last item again, leaving the
						// list as it was.
						users.get(position).getPhone().add("取消");
						String[] numberStrings = new String[users.get(position).getPhone().size()];
						int j = users.get(position).getPhone().size();
						for (int i = 0; i < j; i++) {
							numberStrings[i] = users.get(position).getPhone().get(i);
						}
						new AlertDialog.Builder(ContactInviteAct.this).setTitle("选择电话").setItems(numberStrings, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The label is recognised by its text, so tapping it just removes
								// it without selecting anything.
								if (users.get(position).getPhone().get(which).equals("取消")) {
									users.get(position).getPhone().remove(users.get(position).getPhone().size() - 1);
								} else {
									users.get(position).setShowGps(true);
									// Only the chosen number is queued, although a deselect later
									// removes every number the contact has.
									phoneArrayList.add(users.get(position).getPhone().get(which));
									Utils.showMsg(users.get(position).getPhone().get(0));
									contactInviteItemAdapter.refresh(users);
									if (phoneArrayList.size() <= 0) {
										sendinvite.setVisibility(View.GONE);
									} else {
										sendinvite.setVisibility(View.VISIBLE);
									}
									users.get(position).getPhone().remove(users.get(position).getPhone().size() - 1);
								}
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								users.get(position).getPhone().remove(users.get(position).getPhone().size() - 1);
							}
						}).show();
					} else {
						// With a single number there is nothing to choose, so the row is selected
						// at once without a dialog.
						users.get(position).setShowGps(true);
						phoneArrayList.add(users.get(position).getPhone().get(0));
						Utils.showMsg(users.get(position).getPhone().get(0));
					}
				}

				// This runs straight after the dialog opens, before the user picks; the dialog
				// callback refreshes the list and the send bar again itself.
				setdata();

				if (phoneArrayList.size() <= 0) {
					sendinvite.setVisibility(View.GONE);
				} else {
					sendinvite.setVisibility(View.VISIBLE);
				}

			}
		});
		// 设置long click
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Returning false leaves long presses unhandled.
				return false;
			}
		});
	}

	/**
	 * 获取联系人
	 */
	private void getuser() {
		// Sorted by display name using the device's locale collation, so the list order follows
		// the user's language.
		Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		if (cur.moveToFirst()) {
			int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
			int displayNameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			do {
				// Get theField values
				String contactId = cur.getString(idColumn);
				String disPlayName = cur.getString(displayNameColumn);
				// HAS_PHONE_NUMBER lets contacts without numbers skip the second, per-contact
				// phone query.
				int phoneCount = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				if (phoneCount > 0) {
					// Get AllPhone numbers
					Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
					User user = new User();
					user.setNickName(disPlayName);
					user.setShowGps(false);
					// This local list shadows the selection field; it collects only this contact's
					// non-empty numbers.
					ArrayList<String> phoneArrayList = new ArrayList<String>();
					if (phones.moveToFirst()) {
						do {
							String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							String phoneType = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							if (phoneNumber != null && !phoneNumber.equals("")) {
								Utils.showMsg(disPlayName);
								Utils.showMsg(phoneNumber);
								Utils.showMsg(phoneType);
								phoneArrayList.add(phoneNumber);
							}
						} while (phones.moveToNext());
					}
					user.setPhone(phoneArrayList);
					// The per-contact cursor is closed for every contact, inside the outer loop.
					phones.close();
					users.add(user);
				}
			} while (cur.moveToNext());
		}
		cur.close();
		handler.sendEmptyMessage(1);
	}

	private void setdata() {
		// An empty users list gets the toast instead of a redraw.
		if (users.size() > 0) {
			contactInviteItemAdapter.refresh(users);
		} else {
			displayToast("您的手机通讯录中没有邮箱联系人\n请选择其他方式进行邀请");
		}
	}

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}

	public void displayToast(String message) {
		// The duration is passed as a raw int rather than one of the Toast length constants.
		Toast toast = Toast.makeText(this, message, 1000);
		toast.show();
	}

}
