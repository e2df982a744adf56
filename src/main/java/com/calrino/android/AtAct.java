/*
 * Edits a list of share targets shown in a grid and returns it to the caller. The list arrives as
 * the "sharelist" extra, and getdata appends a placeholder entry marked with logo "add" that
 * always sits in the last cell. Tapping any other cell removes that target, and tapping the
 * placeholder opens ShareListAct, whose result replaces the list. On leaving, every placeholder is
 * stripped and the list is returned under "sharelist" with result code 2.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calrino.model.Group;
import com.calrino.model.GroupAndUser;
import com.calrino.ui.adpter.ShareTofriendGridAdapter;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AtAct extends Activity {

	private ShareTofriendGridAdapter shareTofriendGridAdapter = null;

	private GridView gridView = null;

	private ArrayList<GroupAndUser> groupAndUsers = new ArrayList<GroupAndUser>();

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onActivityResult swaps in a new list and runs before onResume, so this refresh is what
		// shows the returned picks.
		shareTofriendGridAdapter.refresh(groupAndUsers);
		Utils.setBaseInfo(this);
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
		setContentView(R.layout.atact);

		findViewById(R.id.backButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Walks backwards so that each removal does not shift the indexes still to
						// be checked.
						for (int i = groupAndUsers.size() - 1; i >= 0; i--) {
							if (groupAndUsers.get(i).getGroup().getLogo() != null
									&& groupAndUsers.get(i).getGroup()
											.getLogo().equals("add")) {
								groupAndUsers.remove(i);
							}
						}
						Intent intent = new Intent();
						intent.putExtra("sharelist", groupAndUsers);
						setResult(2, intent);
						finish();
					}
				});
		gridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector hides the pressed highlight on cells.
		gridView.setSelector(new ColorDrawable(0));
		groupAndUsers = (ArrayList<GroupAndUser>) getIntent()
				.getSerializableExtra("sharelist");
		// Must run before the adapter is built, because it replaces a missing extra with an empty
		// list and adds the placeholder.
		getdata();
		shareTofriendGridAdapter = new ShareTofriendGridAdapter(this,
				groupAndUsers, gridView);
		gridView.setAdapter(shareTofriendGridAdapter);

		setclick();
	}

	private void setclick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only the last cell is the placeholder. With two targets plus the placeholder,
				// positions 0 and 1 remove a target and position 2 opens the picker.
				if (arg2 < groupAndUsers.size() - 1) {
					groupAndUsers.remove(arg2);
					shareTofriendGridAdapter.refresh(groupAndUsers);
				} else {
					startActivityForResult(
							new Intent(AtAct.this, ShareListAct.class)
									.putExtra("sharelist", groupAndUsers), 2);
				}
			}
		});
	}

	/**
	 * Each call appends a new placeholder, so callers strip the old ones first to keep exactly one
	 * at the end.
	 */
	private void getdata() {
		GroupAndUser groupAndUser = new GroupAndUser();
		Group group = new Group();
		group.setLogo("add");
		group.setGroupId("add");
		group.setName("添加");
		groupAndUser.setGroup(group);
		if (groupAndUsers == null) {
			groupAndUsers = new ArrayList<GroupAndUser>();
		}
		groupAndUsers.add(groupAndUser);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			break;
		case 2:
			// If data is null, as when the picker closes without setting a result, the call throws
			// before assignment and the current list is kept.
			try {
				groupAndUsers = (ArrayList<GroupAndUser>) data
						.getSerializableExtra("sharelist");
				for (int i = groupAndUsers.size() - 1; i >= 0; i--) {
					if (groupAndUsers.get(i).getGroup().getLogo() != null
							&& groupAndUsers.get(i).getGroup().getLogo()
									.equals("add")) {
						groupAndUsers.remove(i);
					}
				}
				getdata();
			} catch (Exception e) {

			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same as the back button: strips the placeholders, returns the list and
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (int i = groupAndUsers.size() - 1; i >= 0; i--) {
				if (groupAndUsers.get(i).getGroup().getLogo() != null
						&& groupAndUsers.get(i).getGroup().getLogo()
								.equals("add")) {
					groupAndUsers.remove(i);
				}
			}
			Intent intent = new Intent();
			intent.putExtra("sharelist", groupAndUsers);
			setResult(2, intent);
			finish();
		}
		// Returns false for every key, including after back has been handled.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
