/*
 * Confirms that an account request was sent and lets the user resend it. The address arrives as
 * the email extra and is shown in emailText. When EmailAdress.webmailUrlByDomain holds a page for
 * its domain, a link opens that page through ACTION_VIEW. The resend button runs the same flow as
 * AddCommunityAct: validation, a worker thread calling AddCommunity.addCommunity, and message
 * codes 0 to 3 handled on the main thread, except that success keeps this screen open and only
 * shows a toast.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.data.ApiResult;
import com.calrino.network.api.IAddCommunity;
import com.calrino.network.api.impl.AddCommunity;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.EmailAdress;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class AddCommunityOKAct extends Activity {

	private IProgressDialog progressDialog = null;
	private CheckNetwork online = null;
	private Button resendButton = null;
	private TextView emailText = null;
	/**
	 * Set once from the email extra and never reassigned. If the extra is missing, the domain
	 * lookup in onCreate throws on null.
	 */
	private String emailString = null; 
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
		setContentView(R.layout.addcommunityok);
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("发送开通请求");
		emailString = getIntent().getStringExtra("email");
		// Called before webmailUrlByDomain is read below, which the gotoemail check depends on.
		EmailAdress.setmap();
		online = new CheckNetwork(this);
		resendButton  = (Button)findViewById(R.id.resendButton);
		emailText = (TextView)findViewById(R.id.emailtv);
		emailText.setText(emailString);
		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// show the mailbox link only when the address's domain has a known webmail page
		if(EmailAdress.webmailUrlByDomain.get(emailString.substring(emailString.lastIndexOf("@")+1, emailString.length()))!=null){
			findViewById(R.id.gotoemail).setVisibility(View.VISIBLE);
			findViewById(R.id.gotoemail).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EmailAdress.webmailUrlByDomain.get(emailString.substring(emailString.lastIndexOf("@")+1, emailString.length()))));
				startActivity(intent);
				
			}
			});
		}else{
			findViewById(R.id.gotoemail).setVisibility(View.GONE);
		}
		resendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(AddCommunityOKAct.this,"Register_sendmail");
				// The address is taken from emailText, which holds emailString, so a resend
				// targets the same address shown on screen.
				if(!emailText.getText().toString().equals("")){
					if(Utils.checkMail(emailText.getText().toString())){
						progressDialog.show();
						new Thread(new Runnable() {

							@Override
							public void run() {
								if(online.online()){
	                     			ApiResult ar =null;
	                     			try{
	                     				IAddCommunity  addCommunity = new AddCommunity();
	                     				ar = addCommunity.addCommunity(emailText.getText().toString());
	                     			}catch (Exception e) {
	                     				handler.sendEmptyMessage(2);
									}
	                     			// Mapped exactly as in AddCommunityAct: 1 means success, and 3
	                     			// means code 0 with the duplicate-address message. Any other
	                     			// reply, a null reply or an exception gives 2, and an
	                     			// exception posts 2 twice.
	                     			if(ar!=null){
	                     				if(ar.getCode()==1){
	                     					handler.sendEmptyMessage(1);
	                     				}else{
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
				// Unlike AddCommunityAct, success neither navigates nor finishes, so the user can
				// resend again.
				displayToast("注册成功，请登陆邮箱查看");
				MobclickAgent.onEvent(AddCommunityOKAct.this,"Register_mailsent");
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
