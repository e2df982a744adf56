/*
 * Offers several ways to invite people: a WeChat share, a contact list, a QR code and an email
 * screen. The WeChat, contact and QR buttons check the network first. getInviteUrl then fetches an
 * invite link on a worker thread, stores it in inviteUrl and posts a message code chosen by the
 * requested type. handleMessage on the UI thread dismisses the progress dialog and then shares the
 * link through the WeChat API or opens ContactInviteAct or QrCodeAct with it. The email button
 * opens SingleemailAct with no request, and launching with type "edit" hides the back button and
 * shows a button that leads to ListCommunityAct.
 */
package com.calrino.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calrino.android.menu.ListCommunityAct;
import com.calrino.data.ApiResult;
import com.calrino.network.api.IInvite;
import com.calrino.network.api.impl.Invite;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.analytics.MobclickAgent;

public class Invitefriend extends Activity{
	private static final int THUMB_SIZE = 100;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private IProgressDialog progressDialog = null;
	private CheckNetwork online = null;
    /**
     * Created and registered with the app id in onCreate, before any listener can reach
     * sendToWeixin.
     */
    private IWXAPI api;
    /**
     * Written by the worker in getInviteUrl before it posts a success code, then read on the UI
     * thread by the handler cases that share or pass it on.
     */
    private String inviteUrl=null;
    private String typeString=null;
    private Button okbuttonButton=null;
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
		this.setContentView(R.layout.invitefriend);
		this.online = new CheckNetwork(this);
		this.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		this.api.registerApp("YOUR_WX_APP_ID");
		typeString=getIntent().getStringExtra("type");
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("加载中，请稍后");
		okbuttonButton=(Button) findViewById(R.id.send_Button);
		// The "type" extra is required, because a missing one makes this equals call throw; with
		// "edit" the back button is hidden, but its listener below is still attached.
		if(typeString.equals("edit")){
			findViewById(R.id.backButton).setVisibility(View.INVISIBLE);
			okbuttonButton.setVisibility(View.VISIBLE);
			okbuttonButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Invitefriend.this, ListCommunityAct.class));
					Invitefriend.this.finish();
				}
				
			});
		}
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Invitefriend.this.finish();
			}
			
		});
		//set click
		
		findViewById(R.id.contact_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				if (online.online()) {
					getInviteUrl(2);
				} else {
					// Offline clicks post code 0 before any progress dialog is shown, so case 0 in
					// the handler has no dialog to dismiss.
					handler.sendEmptyMessage(0);
				}
				
			}
			
		});
		
		findViewById(R.id.email_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

			startActivity(new Intent(Invitefriend.this, SingleemailAct.class));	
				
			}
			
		});
		
		findViewById(R.id.qrcode_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				if (online.online()) {
					getInviteUrl(1);	
				} else {
					handler.sendEmptyMessage(0);
				}
				
			}
			
		});	
		
		
		findViewById(R.id.weixin_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				if (online.online()) {
					getInviteUrl(0);	
				} else {
					handler.sendEmptyMessage(0);
				}
				
			}
			
		});
	}
	
	   
	/**
	 * The type picks the follow-up after success: 0 posts code 1 to share to WeChat, 2 posts code
	 * 10 for the contact invite, and 1 posts code 1119 for the QR code.
	 */
	private void getInviteUrl(final int type) {
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String emailsString="";
				ApiResult a_ApiResult = null;
				try {
					IInvite mIInvite = new Invite();
					Utils.showMsg(emailsString);
					a_ApiResult = mIInvite.invite(Setting.SKEY,"");
				} catch (Exception err) {
					 handler.sendEmptyMessage(2);
				}
				try {
					// Only API code 1 is success, and its message text is taken as the invite
					// link; other codes, and a null result after a failed request, end in code 2.
					if (a_ApiResult.getCode() == 1) {
							inviteUrl = a_ApiResult.getMsg();
							if(type==0){
								handler.sendEmptyMessage(1);		
							}else if(type==2){ 
                                handler.sendEmptyMessage(10);
							}
							else if(type ==1){
								handler.sendEmptyMessage(1119);
							}
					} else{
						handler.sendEmptyMessage(2);
					}
				} catch (Exception err) {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				// Connectivity is checked again before sharing, and if it is gone, the network
				// settings dialog opens instead.
				if (online.online()) {
					if (Utils.checkwx(Invitefriend.this)) {
						// 是否安装微信
						sendToWeixin(0);
					}else{
						// Without WeChat installed, the download button opens the WeChat web page
						// in a browser and the cancel button only closes the dialog.
						new AlertDialog.Builder(Invitefriend.this)  
					    .setTitle("该设备还没有安装微信")  
					    .setMessage("您还没有安装微信，无法使用此功能。现在就去安装微信，把您喜欢的作品分享给好友。")  
					    .setPositiveButton("下载",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent webintentIntent=new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://weixin.qq.com/"));
								Invitefriend.this.startActivity(webintentIntent);
							}
						}).setNegativeButton("取消", 
			                    new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
			                        }   
			                    })  
			                    .create()               //创建AlertDialog  
			                    .show();  
					}
				} else {
					setNetworks();
				}
				break;
			case 2:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 0:
				setNetworks();
				break;
			case 4:
				progressDialog.dismiss();
				displayToast("邀请失败");
				break;
			case 3:
				progressDialog.dismiss();
				displayToast("邀请发送成功！");
				Invitefriend.this.finish();
				break;
			case 10:
				progressDialog.dismiss();
				// The contact screen receives the link under the key "url", while the QR screen
				// below receives it under "invite_url".
				startActivity(new Intent(Invitefriend.this, ContactInviteAct.class)
				.putExtra("url", inviteUrl));
				break;
			case 1119:
				progressDialog.dismiss();
				startActivity(new Intent(Invitefriend.this, QrCodeAct.class)
				.putExtra("invite_url", inviteUrl));
				break;
			default:
				break;
			}
		}
	};

	 /**
	  * Builds a webpage message whose link is inviteUrl, whose title and description include
	  * Setting.COMMUNITY_NAME and Setting.USERNAME, and whose thumbnail comes from an app
	  * drawable; it then sends the message through api to a WeChat chat.
	  */
	 private void sendToWeixin(int which){
		 WXWebpageObject webpage = new WXWebpageObject();
		 webpage.webpageUrl = inviteUrl;
		 WXMediaMessage msg = new WXMediaMessage(webpage);
		 msg.title = "邀请加入"+Setting.COMMUNITY_NAME+"微部落";
		 msg.description = "Hi，"+Setting.USERNAME+"邀请你加入"+Setting.COMMUNITY_NAME+"微部落—专为学习型/创新型组织提供的社会化知识管理工具 ， 能大幅提升组织协同效率 ，加入微部落和我共享文件，交流协作、沉淀知识，组织的每个成员都有一个微部落账号，你可以看到组织及其他成员的最新情况。";
		    BitmapFactory.Options options=new BitmapFactory.Options();
		    //Options Demo:把图片长宽缩小成原来的1/2
		    options.inSampleSize=2;
		    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.toweixinlogo,options);
		 
		 msg.thumbData = Util.bmpToByteArray(thumb, true);  // 设置缩略图

		 SendMessageToWX.Req req = new SendMessageToWX.Req();
		 req.transaction = buildTransaction("webpage");
		 req.message = msg;
		 // 发送到微信会话
		 req.scene = 0;
		 api.sendReq(req);
		}

    /**
     * Appends the current time in milliseconds to the type, so "webpage" at 12345 ms gives
     * "webpage12345"; a null type yields only the digits.
     */
    private String buildTransaction(final String type) {
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
}
    
	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(Invitefriend.this);
	}

	public void displayToast(String text) {
		Toast toast = Toast.makeText(this, text, 1000);
		toast.show();
	}
}
