/*
 * Shows the details of a group passed in the launching Intent as the serializable extra "group",
 * and makes each text view copyable through NoteInfoDetialAct.setcopy. onCreate loads the layout,
 * then init binds the views and the back button, then setdata fills them. setdata runs inside a
 * try with an empty catch, so a failure partway through leaves the remaining views with their
 * layout values.
 */
package com.calrino.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrino.model.Group;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 组详情页
 *
 */
public class GroupInfoDetialAct extends Activity {
	private Group group = null;
	private TextView titleTextView = null;
	private TextView nameTextView = null;
	private TextView ctimeTextView = null;
	private TextView utimeTextView = null;
	private TextView tagTextView = null;
	private TextView acountTextView = null;
	private TextView createtimeTextView = null;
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
	
	private void init() {
		titleTextView = (TextView) findViewById(R.id.title);
		nameTextView = (TextView) findViewById(R.id.zuozhe);
		ctimeTextView = (TextView) findViewById(R.id.createtime);
		utimeTextView = (TextView) findViewById(R.id.updatetime);
		tagTextView = (TextView) findViewById(R.id.tag);
		acountTextView = (TextView) findViewById(R.id.attachmentCounnt);
		createtimeTextView = (TextView) findViewById(R.id.groupctime);
		NoteInfoDetialAct.setcopy(titleTextView, this);
		NoteInfoDetialAct.setcopy(nameTextView, this);
		NoteInfoDetialAct.setcopy(ctimeTextView, this);
		NoteInfoDetialAct.setcopy(utimeTextView, this);
		NoteInfoDetialAct.setcopy(tagTextView, this);
		NoteInfoDetialAct.setcopy(acountTextView, this);
		NoteInfoDetialAct.setcopy(createtimeTextView, this);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupInfoDetialAct.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		MobclickAgent.onError(this);
		setContentView(R.layout.group_info_act);
		init();
		group = (Group) getIntent().getSerializableExtra("group");
		try {
			setdata();
		} catch (Exception err) {

		}
	}
	

	/**
	 * Views are filled from the getters, not by their field names: ctimeTextView shows the
	 * introduction, utimeTextView the member count, tagTextView the note count and acountTextView
	 * the privacy label.
	 */
	private void setdata() {
		titleTextView.setText(group.getName());
		nameTextView.setText(group.getCreator());
		ctimeTextView.setText(group.getIntroduction());
		utimeTextView.setText(group.getMemberCount());
		tagTextView.setText(group.getNoteCount());
		// Privacy "0" shows the private label and "1" the public one; any other value leaves that
		// view unchanged, and a null privacy throws, so the create time is never set.
		if(group.getPrivacy().equals("0")){
			acountTextView.setText("私密");	
		}else if(group.getPrivacy().equals("1")){
			acountTextView.setText("公开");	
		}
		createtimeTextView.setText(Utils.formatter(group.getCreateTime()));
	}
}
