/*
 * Displays one activity record whose fields arrive as string extras on the launching Intent.
 * onCreate registers the screen with the application object and the analytics error reporter,
 * inflates the layout, lets init look up the seven text views, reads the seven extras into fields,
 * and finally has setdata copy each field into its view. onResume and onPause forward the session
 * to MobclickAgent.
 */
package com.calrino.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class ActivityInfoDetialAct extends Activity {
	/**
	 * Each string holds one Intent extra. A key absent from the Intent leaves the field null, and
	 * setText then shows an empty view.
	 */
	private String titleString =null,nameString =null,starttimeString =null,endtimeString=null,attendtimeString = null,addressString =null,feiyongString =null;
	private TextView titleTextView = null,nameTextView = null,ctimeTextView = null,utimeTextView = null,tagTextView = null,acountTextView =null,feiyongTextView = null;
	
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
	private void init(){
		titleTextView = (TextView)findViewById(R.id.title);
		nameTextView =  (TextView)findViewById(R.id.zuozhe);
		ctimeTextView = (TextView)findViewById(R.id.createtime);
		utimeTextView = (TextView)findViewById(R.id.updatetime);
		tagTextView = (TextView)findViewById(R.id.tag);
		acountTextView = (TextView)findViewById(R.id.attachmentCounnt);
		feiyongTextView = (TextView)findViewById(R.id.feiyong);
		
		
		NoteInfoDetialAct.setcopy(titleTextView, ActivityInfoDetialAct.this);
		NoteInfoDetialAct.setcopy(nameTextView, ActivityInfoDetialAct.this);
		NoteInfoDetialAct.setcopy(ctimeTextView, ActivityInfoDetialAct.this);
		NoteInfoDetialAct.setcopy(utimeTextView, ActivityInfoDetialAct.this);
		NoteInfoDetialAct.setcopy(tagTextView, ActivityInfoDetialAct.this);
		NoteInfoDetialAct.setcopy(acountTextView, ActivityInfoDetialAct.this);
		NoteInfoDetialAct.setcopy(feiyongTextView, ActivityInfoDetialAct.this);
		
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        iKnowingApplication.getInstance().addActivity(this);
			MobclickAgent.onError(this);
	        setContentView(R.layout.activity_info_act);
	        // init must follow setContentView, since findViewById finds views only once the layout
	        // is inflated. It must also come before setdata, which dereferences the views init
	        // assigns.
	        init();
	        titleString = getIntent().getStringExtra("title");
	        nameString =getIntent().getStringExtra("name");
	        starttimeString = getIntent().getStringExtra("starttime");
	        endtimeString = getIntent().getStringExtra("endtime");
	        attendtimeString = getIntent().getStringExtra("attendtime");
	        addressString = getIntent().getStringExtra("address");
	        feiyongString = getIntent().getStringExtra("feiyong");
	        setdata();
	 }
	 private void setdata(){
		 titleTextView.setText(titleString);
		 nameTextView.setText(nameString);
		 // The fields are not shown under matching view ids: start time goes to createtime, end
		 // time to updatetime, attend time to tag and address to attachmentCounnt.
		 ctimeTextView.setText(starttimeString);
		 utimeTextView.setText(endtimeString);
		 tagTextView.setText(attendtimeString);
		 acountTextView.setText(addressString);
		 feiyongTextView.setText(feiyongString);
	 }
}
