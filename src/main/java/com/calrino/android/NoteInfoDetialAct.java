/*
 * Displays a note's title, author, times, attachment count and tags, all taken from intent extras
 * with no network access. init must run before setdata because setdata writes into the views that
 * init looks up. Every displayed field can be long-pressed to open a copy dialog through setcopy,
 * which PersionDetialAct also reuses.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrino.model.Tag;
import com.calrino.utils.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NoteInfoDetialAct extends Activity {

	private String titleString = null;
	private String nameString = null;
	private String ctimeString = null;
	private String utimeString = null;
	private int acountString = 0;
	private ArrayList<Tag> tagString = null;

	private TextView titleTextView = null;
	private TextView nameTextView = null;
	private TextView ctimeTextView = null;
	private TextView utimeTextView = null;
	private TextView tagTextView = null;
	private TextView acountTextView = null;

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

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

		setcopy(titleTextView, this);
		setcopy(nameTextView, this);
		setcopy(ctimeTextView, this);
		setcopy(tagTextView, this);
		setcopy(utimeTextView, this);
		setcopy(acountTextView, this);

		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		iKnowingApplication.getInstance().addActivity(this);
		setContentView(R.layout.note_info_act);
		init();

		titleString = getIntent().getStringExtra("title");
		nameString = getIntent().getStringExtra("name");
		ctimeString = getIntent().getStringExtra("ctime");
		utimeString = getIntent().getStringExtra("utime");
		acountString = getIntent().getIntExtra("acount", 0);
		// setdata calls size() on this list, so callers must supply the "tags" extra.
		tagString = (ArrayList<Tag>) getIntent().getSerializableExtra("tags");

		setdata();
	}

	private void setdata() {
		titleTextView.setText(titleString);
		nameTextView.setText(nameString);
		ctimeTextView.setText(ctimeString);
		utimeTextView.setText(utimeString);
		// A positive count is shown with a suffix, e.g. 3 becomes "3个"; zero or a missing extra
		// shows a fixed "none" text.
		if (acountString > 0) {
			acountTextView.setText(String.valueOf(acountString) + "个");
		} else {
			acountTextView.setText("没有");
		}
		if (tagString.size() == 0) {
			tagTextView.setText("--");
		}

		// Each tag is appended after two spaces to the view's current text, e.g. an empty view
		// with tags A and B ends up as "  A  B".
		for (int i = 0; i < tagString.size(); i++) {
			tagTextView.setText(tagTextView.getText() + "  "
					+ tagString.get(i).getName());
		}
	}
	
	/**
	 * Reads the view's text when it is pressed, so the dialog copies the current value rather than
	 * the value at registration. Returning false reports the long press as not handled.
	 */
	public static void setcopy(final TextView textView, final Context context){
		textView.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				CustomDialog.showCopyDialog(context, textView.getText().toString());
				return false;
			}
		});
	}
}
