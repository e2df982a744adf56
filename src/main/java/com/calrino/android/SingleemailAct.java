/*
 * Invites a colleague by email. The text watcher enables the send button and the clear button only
 * while the field has text. Sending then validates the address and, on a background thread, asks
 * the server whether it is already in use. Background steps report back only through handler
 * message codes, and code 0 starts a second thread that sends the invitation. The availability
 * check therefore always runs before the invite, and every failure or success ends by dismissing
 * the shared progress dialog.
 */
package com.calrino.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calrino.data.ApiResult;
import com.calrino.network.HttpClient;
import com.calrino.network.HttpException;
import com.calrino.network.Response;
import com.calrino.network.ResponseException;
import com.calrino.network.api.IInvite;
import com.calrino.network.api.impl.Invite;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 邀请同事
 * 
 * */
public class SingleemailAct extends Activity {
	/**
	 * Read again from the background threads in checkUser and sendInvite, so the address sent is
	 * whatever the field holds when each thread runs.
	 */
	private EditText email = null;// 邮箱地址
	private Button deleteButton = null;// 删除按钮
	private Button sendButton = null;// 提交邮箱按钮
	private CheckNetwork online = null;
	private IProgressDialog progressDialog=null;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); //统计时长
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
		iKnowingApplication.getInstance().addActivity(this);// 加入到Acitivty列表
		setContentView(R.layout.singlemail);
		online = new CheckNetwork(this);
		progressDialog=new IProgressDialog(this);
		email = (EditText) findViewById(R.id.emailedt);
		deleteButton = (Button) findViewById(R.id.delete);
		// Starts hidden and the send button starts unclickable; afterTextChanged is the only place
		// that switches both, based on whether the field is empty.
		deleteButton.setVisibility(View.GONE);
		sendButton = (Button) findViewById(R.id.sendemail);
		sendButton.setClickable(false);
		email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (email.getText().toString().length() > 0) {

					sendButton.setClickable(true);
					sendButton
							.setBackgroundResource(R.drawable.singlesendaction);
					deleteButton.setVisibility(View.VISIBLE);

				} else {
					deleteButton.setVisibility(View.GONE);
					sendButton.setClickable(false);
					sendButton.setBackgroundResource(R.drawable.send_1);
				}

			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				email.setText("");
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();

			}
		});
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Created in a field initializer while the activity is being constructed on the main thread,
	 * so it is bound to the main looper, and its toasts and dialog calls run on the UI thread even
	 * when worker threads send the messages. Codes: 0 address free, 1 server unreachable, 3 invite
	 * sent, 4 invite failed, 5 address taken.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 邮箱可用，发送邀请
			case 0:
				// Keeps the progress dialog open, because the invite request follows immediately.
				sendInvite();
				break;
			// 连接服务器失败
				case 1:
					progressDialog.dismiss();// 关闭progressDialog
					displayToast("暂时连不上服务器，请稍后再试！");
					break;
			// 发送邀请失败
			case 4:
				progressDialog.dismiss();
				displayToast("邀请发送失败");
				break;

			// 发送邀请成功
			case 3:
				progressDialog.dismiss();
				displayToast("邀请发送成功！");
				break;
			// 该邮箱已经被使用
			case 5:
				progressDialog.dismiss();
				displayToast("该邮箱已经被使用");
				break;
			}

		}

	};

	/** 邮箱验证 */
	private void send() {
		// Checks run in order: empty field, then format via Utils.checkMail, then connectivity.
		// Only when all three pass is the progress dialog shown and the network thread started.
		// Otherwise a dialog explains which check failed.
		if (!"".equals(email.getText().toString())) {
			if (Utils.checkMail(email.getText().toString())) {
				if (online.online()) {
					progressDialog.setMessage("发送邀请...");
					progressDialog.show();
					new Thread(new Runnable() {

						@Override
						public void run() {
							checkUser(email.getText().toString());

						}
					}).start();

				} else {
					// The network settings dialog replaces the send, so no progress dialog is left
					// open.
					setNetworks();
				}
			} else {

				new AlertDialog.Builder(SingleemailAct.this).setTitle("温馨提示")
						.setMessage("邮件格式不正确哦 >_<")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}

						}).create().show();

			}
		} else {

			new AlertDialog.Builder(SingleemailAct.this)
					.setTitle("温馨提示")
					.setMessage("用户名不能为空,你懂的")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						
						}
					}).create().show();

		}
	}

	/** 验证用户名 */
	private void checkUser(String username) {
		// Runs on a worker thread. A null res marks a failed request, because an HttpException
		// from get is caught and logged right there.
		Response res = null;
		HttpClient http = new HttpClient();
		try {
			String url = "https://www.sample-host.example/api/checkuser.xml?usr=" + URLEncoder.encode(username, "UTF-8");
			try {
				res=http.get(url);

			} catch (HttpException e) {
				e.printStackTrace();
			}
			// Connectivity is checked again after the request. Going offline or getting no
			// response both report code 1.
			if (online.online() && res != null) {
					// Only the exact body "true" (after trimming whitespace) means the address is
					// free. Any other body, including an empty one, is treated as already used
					// (code 5).
					if (res.asString().trim().equals("true")) { // 邮箱未被使用
					handler.sendEmptyMessage(0);
				} else { // 邮箱已被使用
					handler.sendEmptyMessage(5);
				}

			} else {// 连接失败
				handler.sendEmptyMessage(1);
			}
		} catch (UnsupportedEncodingException e) {
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		} catch (ResponseException e) {
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		} catch (HttpException e) {
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		}

	}

	/** 发送邀请 */
	private void sendInvite() {
		// Shows the dialog again, because the handler calls this from case 0 while the dialog from
		// send() is still open.
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
						String emailsString = email.getText().toString();
				ApiResult apiResult = null;
				try
				{
					IInvite iInvite = new Invite();
						Utils.showMsg(emailsString);
						// Authenticates with the session key stored in Setting.SKEY by the login
						// flow.
						apiResult = iInvite.invite(Setting.SKEY, emailsString);
					}
					catch(Exception ex)
					{
						// Any exception from building or calling the invite API ends the thread
						// with code 4. The return skips the result check, since apiResult would
						// still be null.
						handler.sendEmptyMessage(4);
						return;
					}
					// A result code of 1 is the only success; every other code reports failure
					// (code 4).
					if (apiResult.getCode() == 1) 
					{
						handler.sendEmptyMessage(3);
					}
					else
					{
						handler.sendEmptyMessage(4);
					}
			}
		}).start();
	}

	/** 设置网络 */
	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}

	public void displayToast(String text) {
		Toast toast = Toast.makeText(this, text, 1000);
		toast.show();
	}

}
