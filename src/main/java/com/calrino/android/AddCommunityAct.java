/*
 * Collects an email address and sends a request to open an account for it. The open button first
 * rejects an empty or malformed address with a toast, then shows a progress dialog and starts a
 * worker thread that checks connectivity and calls AddCommunity.addCommunity. The thread reduces
 * every outcome to a message code from 0 to 3 and posts it to handler, which runs on the main
 * thread. There it dismisses the dialog and then offers network settings, opens AddCommunityOKAct,
 * or shows an error toast.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calrino.data.ApiResult;
import com.calrino.network.api.IAddCommunity;
import com.calrino.network.api.impl.AddCommunity;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class AddCommunityAct extends Activity {

	private IProgressDialog progressDialog = null;
	private CheckNetwork online = null;
	private Button addButton = null;
	private EditText editText = null;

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
		setContentView(R.layout.addcommunity);
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("发送开通请求");
		online = new CheckNetwork(this);
		addButton = (Button) findViewById(R.id.open);
		editText = (EditText) findViewById(R.id.edt);
		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(AddCommunityAct.this,"Register_sendmail");
				if(!editText.getText().toString().equals("")){
					if(Utils.checkMail(editText.getText().toString())){
						progressDialog.show();
						new Thread(new Runnable() {

							@Override
							public void run() {
								// When offline, no request is sent; code 0 makes the handler open
								// the network settings dialog.
								if(online.online()){
	                     			ApiResult ar =null;
	                     			try{
	                     				IAddCommunity  addCommunity = new AddCommunity();
	                     				ar = addCommunity.addCommunity(editText.getText().toString());
	                     			}catch (Exception e) {
	                     				// An exception leaves ar null, so the null branch below
	                     				// posts code 2 a second time.
	                     				handler.sendEmptyMessage(2);
									}
	                     			
	                     			if(ar!=null){
	                     				if(ar.getCode()==1){
	                     					handler.sendEmptyMessage(1);
	                     				}else{
	                     					// Only code 0 with the duplicate-address message maps
	                     					// to 3. Any other result besides 1, such as code 0
	                     					// with a different message, maps to 2.
	                     					if(ar.getCode()==0 && ar.getMsg().contains("邮箱已存在，不能重复注册")){
	                     						handler.sendEmptyMessage(3);
	                     					}else{
	                     					    handler.sendEmptyMessage(2);
	                     					}
	                     				}
	                     			}else{
	                     				handler.sendEmptyMessage(2);
	                     			}
	                     		}else{
	                     		    handler.sendEmptyMessage(0);
	                     		}
							}	
         						
         					}).start();
					}else{
						displayToast("邮箱格式不正确");
					}
				}else{
					displayToast("邮箱不能为空");
				}
			}
		});

	}
	
	/**
	 * Created while the activity is constructed on the main thread, so this Handler uses the main
	 * looper. Its cases may therefore touch views and dialogs even though the codes are posted
	 * from the worker thread.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				setNetworks();
				break;
			case 1:
				progressDialog.dismiss();
				MobclickAgent.onEvent(AddCommunityAct.this,"Register_mailsent");
				// Passes the typed address under the key email, which AddCommunityOKAct reads,
				// then finishes so that Back skips this form.
				startActivity(new Intent(AddCommunityAct.this,AddCommunityOKAct.class).putExtra("email", editText.getText().toString()));
				finish();
				break;
			case 2:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 3:
				progressDialog.dismiss();
				displayToast("账号已存在，不能重复开通");
				break;
			default:
				break;
			}
			
		}
		
	};
	private void setNetworks(){
		CustomDialog.showSetNetWorksDialog(this);
		
	}
	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, 1000);
		toast.show();
	}
	
}
