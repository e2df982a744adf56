/*
 * Lets the user change their password. onCreate wires a back button and a submit button. Submit
 * validates the three fields on the main thread. It then sends the MD5-hashed old and new
 * passwords with Setting.SKEY on a worker thread. Results come back as message codes to handler,
 * which dismisses the progress dialog and shows a toast or closes the screen.
 */
package com.calrino.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calrino.data.ApiResult;
import com.calrino.network.api.IChangePwd;
import com.calrino.network.api.impl.ChangePwd;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.MD5Util;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class ChangePwdAct extends Activity {

	private IProgressDialog progressDialog=null;
	private CheckNetwork online=null;
	private EditText oldTv=null;
	private EditText newTv1=null;
	private EditText newTv2=null;
	/**
	 * Written by the click handler on the main thread just before the worker thread reads them.
	 */
	String oPwd="",pwd1="",pwd2="";
	/**
	 * Carries the server's failure text from the worker thread to handler case 3.
	 */
	String errorMsg="";

	@Override
	   public void onResume() {
	       super.onResume();
	       MobclickAgent.onResume(this); // 友盟统计
	    }
	    @Override
	    public void onPause() {
	       super.onPause();
	       MobclickAgent.onPause(this); // 友盟统计
	    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		iKnowingApplication.getInstance().addActivity(this);
		setContentView(R.layout.change_pwd_layout);
		progressDialog=new IProgressDialog(this);
		progressDialog.setMessage("修改中，请稍候…");
		online=new CheckNetwork(this);
		oldTv=(EditText)findViewById(R.id.old_et);
		newTv1=(EditText)findViewById(R.id.new1_et);
		newTv2=(EditText)findViewById(R.id.new2_et);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				oPwd=oldTv.getText().toString().trim();
				pwd1=newTv1.getText().toString().trim();
		        pwd2=newTv2.getText().toString().trim();
		        // Checks run in order on trimmed input: all fields non-empty, new password 6 to 16
		        // characters, and both new entries equal. For example, "abc12" (5 characters) is
		        // rejected before the match is checked.
		        if(oPwd.equals("")||pwd1.equals("")||pwd2.equals("")){
		        	displayToast("密码不能为空");
		        }
		        else if (pwd1.length() < 6 || pwd1.length() > 16) {
					displayToast("密码长度错误，请输入6-16个字符");
				}
		        else if (!pwd1.equals(pwd2)) {
					displayToast("两次输入密码不一致");
				}
		        else{
		        	// The dialog is shown before the thread starts, and every handler case
		        	// dismisses it.
		        	progressDialog.show();
		        	new Thread(new Runnable() {
						
						@Override
						public void run() {
							if(online.online()){
								ApiResult apiResult = null;
								try{
								IChangePwd changePwd=new ChangePwd();
								// Only the MD5Util.encrypt forms of the old and new passwords are
								// sent, together with the session key.
								apiResult=changePwd.sendRequset(Setting.SKEY, MD5Util.encrypt(oPwd), MD5Util.encrypt(pwd1));
								}
								catch(Exception e){
									handler.sendEmptyMessage(2);
								}
								if(apiResult!=null){
									if(apiResult.getCode()==1){
										//修改成功
										handler.sendEmptyMessage(1);
									}
									else{
										//修改失败
										errorMsg=apiResult.getMsg();
										handler.sendEmptyMessage(3);
									}
								}
								else{
									handler.sendEmptyMessage(2);
								}
							}
							else{
								handler.sendEmptyMessage(0);
							}
						}
					}).start();
		        }
			}
		});
	}

	Handler handler=new Handler(){
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				setNetworks();
				break;
			case 1:
				progressDialog.dismiss();
				displayToast("修改成功");
				// After a success toast the screen closes; the other cases leave it open so the
				// user can retry.
				finish();
				break;
			case 2:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 3:
				progressDialog.dismiss();
				displayToast(errorMsg);
				break;
			}
		}
	};
	
	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(ChangePwdAct.this);
	}
	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, 1000);
		// Raises the toast to the top of the screen, 50dp down, converted to pixels by
		// Utils.Dp2Px.
		toast.setGravity(Gravity.TOP, 0, Utils.Dp2Px(this, 50.0F));
		toast.show();
	}
}
