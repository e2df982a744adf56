/*
 * Keeps two views of one selection: rows, the full list read from the local database, and
 * selected, an ordered map keyed by keyOf. onCreate seeds selected from the incoming entries. A
 * tap in the list toggles an entry, a tap in the strip removes one, and showSelected then redraws
 * both the strip and the list's marks. The cached rows show at once while a worker thread
 * refreshes the contact and group tables, after which handler reloads rows from the database. Only
 * the confirm button returns a result; the back button finishes without one.
 */
package com.calrino.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.data.ContactDTO;
import com.calrino.data.GroupDTO;
import com.calrino.database.DBHelper;
import com.calrino.database.table.ContactTable;
import com.calrino.database.table.GroupTable;
import com.calrino.model.Contact;
import com.calrino.model.Group;
import com.calrino.model.GroupAndUser;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IGetContact;
import com.calrino.network.api.IGetJoinedGroup;
import com.calrino.network.api.impl.GetContact;
import com.calrino.network.api.impl.GetJoinedGroup;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.adpter.ShareTofriendGridAdapter_2;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.PingYinUtil;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Picker of the people and groups a note is shared with or mentions. It lists the community's
 * contacts and the user's joined groups (cached in the contact and hzgroup tables, refreshed from
 * the server on opening), marks those already in the incoming "sharelist", shows the chosen ones
 * in a strip above the list, and on confirm returns
 * the chosen ones as "sharelist" (result 2). A contact entry has a group without id, a group
 * entry has a contact without id.
 */
public class ShareListAct extends Activity {

	private ListView listView = null;
	private ShareListAdapter adapter = null;
	private GridView gridView = null;
	private ShareTofriendGridAdapter_2 selectedAdapter = null;
	/**
	 * showRows replaces this list rather than changing it, and the adapter always reads the
	 * current list through the field.
	 */
	private ArrayList<GroupAndUser> rows = new ArrayList<GroupAndUser>();
	/**
	 * Chosen entries by key ("c" + user id or "g" + group id), in the order they were chosen.
	 */
	private LinkedHashMap<String, GroupAndUser> selected = new LinkedHashMap<String, GroupAndUser>();

	private DBHelper db = null;
	private CheckNetwork online = null;
	private IProgressDialog progressDialog = null;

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

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		iKnowingApplication.getInstance().addActivity(this);
		setContentView(R.layout.sharelistact);

		ArrayList<GroupAndUser> incoming = (ArrayList<GroupAndUser>) getIntent().getSerializableExtra("sharelist");
		if (incoming != null) {
			// Entries without a key are dropped, so an incoming add tile never reaches selected or
			// the result.
			for (GroupAndUser item : incoming) {
				String key = keyOf(item);
				if (key != null) {
					selected.put(key, item);
				}
			}
		}

		db = DBHelper.getInstance(getApplicationContext());
		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");

		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.send_Button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// A copy of the values is returned in selection order, with result code 2 rather
				// than RESULT_OK.
				intent.putExtra("sharelist", new ArrayList<GroupAndUser>(selected.values()));
				setResult(2, intent);
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		adapter = new ShareListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemId returns the position, so id indexes rows directly. Because toggling
				// works by key, tapping an already chosen contact removes it.
				GroupAndUser item = rows.get((int) id);
				String key = keyOf(item);
				if (selected.containsKey(key)) {
					selected.remove(key);
				} else {
					selected.put(key, item);
				}
				showSelected();
			}
		});
		// The strip above the list shows the chosen entries; tapping one there drops it.
		gridView = (GridView) findViewById(R.id.gridview);
		// The strip starts from the incoming selection, so entries already chosen show before any
		// tap.
		selectedAdapter = new ShareTofriendGridAdapter_2(this, new ArrayList<GroupAndUser>(selected.values()), gridView);
		gridView.setAdapter(selectedAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The strip's positions match the map's iteration order, because showSelected
				// always refreshes the strip from selected.values().
				GroupAndUser item = new ArrayList<GroupAndUser>(selected.values()).get(position);
				selected.remove(keyOf(item));
				showSelected();
			}
		});
		// The cached rows appear before the network answer; the progress dialog covers only the
		// refresh.
		showRows();
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				getData();
			}
		}).start();
	}

	/**
	 * Null for an entry that is neither a contact nor a group (such as AtAct's "add" tile).
	 */
	private static String keyOf(GroupAndUser item) {
		// The group id is checked before the contact, so an entry with both is keyed as a group.
		// Group 17 gives g17; user 42 with no group id gives c42.
		if (item == null || item.getGroup() == null) {
			return null;
		}
		if (item.getGroup().getGroupId() != null) {
			return item.getGroup().getGroupId().equals("add") ? null : "g" + item.getGroup().getGroupId();
		}
		if (item.getContact() != null && item.getContact().getUserId() != null) {
			return "c" + item.getContact().getUserId();
		}
		return null;
	}

	private void showSelected() {
		selectedAdapter.refresh(new ArrayList<GroupAndUser>(selected.values()));
		// The list is notified too, so its selection marks follow the map.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the cached contacts and groups, ordered by pinyin.
	 */
	private void showRows() {
		// The empty string is passed as the filter. A null result from the conversion becomes an
		// empty list, so getCount never sees null.
		ArrayList<GroupAndUser> list = GroupAndUser.cursor2GroupandUser(db.querygroupcontact(""));
		rows = list == null ? new ArrayList<GroupAndUser>() : list;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Worker thread: refreshes the cached contacts and joined groups. Messages: 1 stored, 2
	 * server error, 0 offline.
	 */
	private void getData() {
		if (!online.online()) {
			handler.sendEmptyMessage(0);
			return;
		}
		CheckSkey.checkSkey();
		ContactDTO contactDTO = null;
		GroupDTO groupDTO = null;
		// Both requests share one try, so an exception in the first skips the second, and the null
		// checks below then send message 2.
		try {
			IGetContact getContact = new GetContact();
			contactDTO = getContact.getcontact(Setting.SKEY, Setting.COMMUNITY_ID, "0", "9999");
			IGetJoinedGroup getJoinedGroup = new GetJoinedGroup();
			groupDTO = getJoinedGroup.getJoinedGroup(Setting.SKEY, Setting.COMMUNITY_ID, "1", "9999", "false");
		} catch (Exception e) {
		}
		// Nothing is written unless both answers succeed, so a failed request leaves both tables
		// as they were.
		if (contactDTO == null || contactDTO.getResult().getCode() != 1
				|| groupDTO == null || groupDTO.getResult().getCode() != 1) {
			handler.sendEmptyMessage(2);
			return;
		}
		if (contactDTO.getContactList() != null) {
			// A table is cleared only when a new list came back, and then fully rewritten; a null
			// list leaves the old rows in place.
			db.deletecontact();
			for (Contact contact : contactDTO.getContactList()) {
				// Each contact is stamped with the current community id before it is stored.
				contact.setCid(Setting.COMMUNITY_ID);
				db.insert(ContactTable.TABLE_NAME, ContactTable.makeContentValue(contact, pinyinOf(contact.getNickName())));
			}
		}
		if (groupDTO.getGroupList() != null) {
			db.getWritableDatabase().delete(GroupTable.TABLE_NAME, null, null);
			for (Group group : groupDTO.getGroupList()) {
				db.insert(GroupTable.TABLE_NAME, GroupTable.makeContentValue(group, pinyinOf(group.getName())));
			}
		}
		handler.sendEmptyMessage(1);
	}

	/**
	 * Lower-case pinyin used as the sort and search key; "#" when there is no name.
	 */
	private static String pinyinOf(String name) {
		if (name == null || name.equals("")) {
			return "#";
		}
		// The converted spelling is lower-cased so that sorting and matching ignore case.
		return PingYinUtil.getPingYin(name).toLowerCase();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message ends the worker job, so the dialog is dismissed first.
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				CustomDialog.showSetNetWorksDialog(ShareListAct.this);
				break;
			case 1:
				// Success reloads rows from the database rather than from the DTOs, so the screen
				// shows exactly what was stored.
				showRows();
				break;
			case 2:
				Toast.makeText(ShareListAct.this, "暂时连不上服务器，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * One row per contact or group: picture, name and a mark when chosen.
	 */
	private class ShareListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ShareListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, and the list's click listener relies on that.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sharelist_item, null);
				holder.picture = (ImageView) convertView.findViewById(R.id.picture);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.select = (ImageView) convertView.findViewById(R.id.select);
				holder.member = (TextView) convertView.findViewById(R.id.member);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GroupAndUser item = rows.get(position);
			Utils.showMsg("a~" + item);
			// A group id means a group row, the same test keyOf makes first; otherwise the row is
			// drawn from its contact.
			if (item.getGroup().getGroupId() != null) {
				String logo = item.getGroup().getLogo();
				if (logo == null || logo.equals("") || logo.equals("default")) {
					holder.picture.setImageResource(R.drawable.default_group);
				} else {
					iKnowingApplication.mPhotoBitmap.display(holder.picture,
							"https://images.groups.example/static/logo/group/" + logo,
							iKnowingApplication.loadingGroupImageBt, iKnowingApplication.loadingGroupImageBt);
				}
				holder.name.setText(item.getGroup().getName());
				holder.member.setText("小组");
			} else {
				String picture = item.getContact().getPicture();
				if (picture == null || picture.equals("") || picture.equals("default")) {
					holder.picture.setImageResource(R.drawable.default_portrait);
				} else {
					iKnowingApplication.mPhotoBitmap.display(holder.picture,
							"http://photo.contacts.example/static/photo" + picture,
							iKnowingApplication.loadingPortraitImageBt, iKnowingApplication.loadingPortraitImageBt);
				}
				holder.name.setText(item.getContact().getNickName());
				holder.member.setText("成员");
			}
			// INVISIBLE keeps the mark's space, so the row layout does not shift when an entry is
			// toggled.
			holder.select.setVisibility(selected.containsKey(keyOf(item)) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

	/**
	 * Kept in each row's tag so that a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		public ImageView picture;
		public TextView name;
		public TextView member;
		public ImageView select;
	}
}
