/*
 * Shows the current community's contacts in a list with a letter side bar and a search header,
 * backed by a local contact table that is refilled from the server. On create, cached rows are
 * shown directly when they were stored for the current community id; otherwise the table is
 * cleared and a worker thread fetches the contacts, rewrites the table with a sort key per contact
 * and posts the reloaded rows to the main thread. Every outcome reaches the UI as a numbered
 * message to friendhandler, whose code chooses between installing the contact adapter, refreshing
 * it, a placeholder adapter, a toast or a network dialog. refreshType, read by both the worker and
 * the handler, decides whether a progress dialog appears and which pull-to-refresh end is
 * completed. Typing in the search box filters the table by pinyin and swaps the adapter's list,
 * and item clicks open a contact by its index in that list.
 */
package com.calrino.android.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.android.FriendCenterAct;
import com.calrino.android.Invitefriend;
import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.ContactDTO;
import com.calrino.database.DBHelper;
import com.calrino.database.table.ContactTable;
import com.calrino.model.Contact;
import com.calrino.network.CheckSkey;
import com.calrino.network.HttpException;
import com.calrino.network.api.IGetContact;
import com.calrino.network.api.impl.GetContact;
import com.calrino.ui.IProgressDialog;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.adpter.NoitemAdapter;
import com.calrino.ui.adpter.TocantactListAdapter;
import com.calrino.ui.main.adapter.MenuListAdapter;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.PingYinUtil;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ListFriendAct extends ListBaseAct {
	/**
	 * Last server response, written on the worker thread; a NORMAL fetch that throws leaves the
	 * earlier value in place for the checks that follow it in getData.
	 */
	private ContactDTO contactDTO = null;
	/**
	 * Rows currently shown; search results replace this reference, and the click listener indexes
	 * into it by row id, so it must stay the same list the adapter is showing.
	 */
	private ArrayList<Contact> contactlist = new ArrayList<Contact>();
	private ArrayList<Contact> tempcontactlist = new ArrayList<Contact>();
	private ArrayList<Contact> tocontactlist = new ArrayList<Contact>();
	private IProgressDialog progressDialog = null;
	private CheckNetwork online = null;
	private ContactAdapter contactAdapter = null;

	private final int NORMAL = 0;
	private final int HEADER = 1;
	private final int FOOTER = 2;
	/**
	 * NORMAL shows the progress dialog and ends in message 0 on success; HEADER shows no dialog,
	 * ends in message 5 and finishes the header refresh animation in the handler.
	 */
	private int refreshType = NORMAL;

	public DBHelper db;

	private String maxRid = "0";
	private String minRid = "0";
	private String desc = "true";
	private int pidString = 2;
	private int ps = 50;

	SharedPreferences sharedPreferences = null;

	public RelativeLayout searchheadView = null;
	private EditText editText = null;
	private Button deleditText = null;
	private Button serachback = null;
	private RelativeLayout canclerl = null;
	private LinearLayout tocontactll = null;
	private Button selectall = null;
	private ListView tocontactlv = null;
	private TocantactListAdapter tocantactListAdapter = null;

	private String countentString = null;
	/**
	 * True while the placeholder adapter from message 8 is installed; message 5 checks it to put
	 * contactAdapter back.
	 */
	private boolean noitem = false;
	private LayoutInflater inflater;
	/**
	 * Floating letter overlay that setlist adds to the window; it stays null until setlist first
	 * runs, which message 5 and onDestroy both test.
	 */
	private TextView mDialogText;
	private WindowManager mWindowManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(this);
		DisplayMetrics dm = new DisplayMetrics();// 获取当前屏幕
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stored in the static Setting holder, so this is state shared outside this activity.
		Setting.WIDTHPIXELS = dm.widthPixels;
		db = DBHelper.getInstance(getApplicationContext());
		// The "cid" entry in these preferences records which community the cached contact table
		// was filled for.
		sharedPreferences = getSharedPreferences(InfoConstants.LOGIN, 0);

		menuListAdapter = new MenuListAdapter(ListFriendAct.this, MenuListAdapter.FRIEND, handler);
		menuList.setAdapter(menuListAdapter);
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		sideBar.setVisibility(View.VISIBLE);
		titleTv.setText("通讯录");
		createBtn.setText("邀请");
		createimg.setVisibility(View.GONE);

		online = new CheckNetwork(ListFriendAct.this);
		progressDialog = new IProgressDialog(ListFriendAct.this);
		progressDialog.setMessage("首次加载，请稍候");
		contactAdapter = new ContactAdapter(ListFriendAct.this, contactlist);

		inflater = LayoutInflater.from(ListFriendAct.this);
		groupRelativeLayout.setBackgroundDrawable(null);
		joinedGroupBtn.setBackgroundDrawable(null);
		allGroupBtn.setBackgroundDrawable(null);
		searchheadView = (RelativeLayout) inflater.inflate(
				R.layout.contact_search_header, null);

		editText = (EditText) searchheadView.findViewById(R.id.home_searchbar);
		deleditText = (Button) searchheadView.findViewById(R.id.deletbtn);
		serachback = (Button) searchheadView.findViewById(R.id.serachback);
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setsearchclick();
		// The search header becomes list position 0, which is why loading code calls
		// setSelection(1): the first contact is scrolled to the top and the search box out of
		// view.
		myListView.addHeaderView(searchheadView);
		myListView.setFastScrollEnabled(false);
		// Each cursor2Contact call runs a fresh query over the table. A non-empty cache is shown
		// only when the stored "cid" matches Setting.COMMUNITY_ID; an empty cache always triggers
		// a fetch.
		if (ContactTable.cursor2Contact(getcontactList()) != null
				&& ContactTable.cursor2Contact(getcontactList()).size() != 0) {
			contactlist = ContactTable.cursor2Contact(getcontactList());
			if (sharedPreferences.getString("cid", "0").equals(
					Setting.COMMUNITY_ID)) {
				setlist();
				contactAdapter.refresh(contactlist);
				myListView.setSelection(1);
			} else {
				// The old community's rows are cleared and the current community is stored before
				// the fetch, so the next launch reuses the table only once it has been refilled.
				db.deletecontact();
				Editor editor = sharedPreferences.edit();
				editor.putString("cid", Setting.COMMUNITY_ID);
				editor.commit();
				AsyncGetData();
			}
		} else {
			// No cached rows: record the current community so the rows the fetch stores are tied
			// to it.
			Editor editor = sharedPreferences.edit();
			editor.putString("cid", Setting.COMMUNITY_ID);
			editor.commit();
			AsyncGetData();
		}
		createBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ListFriendAct.this, Invitefriend.class)
						.putExtra("type", "friednlist"));
			}
		});
	}

	/**
	 * Wires the search header; the editor action listener returns false, so the keyboard's search
	 * action keeps its default handling.
	 */
	private void setsearchclick() {
		deleditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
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
				// Both branches search, so clearing the box also reloads the full list; the clear
				// button is visible only while there is text.
				if (!editText.getText().toString().equals("")) {
					deleditText.setVisibility(View.VISIBLE);
					searchcantact();
				} else {
					searchcantact();
					deleditText.setVisibility(View.GONE);
				}
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return false;
			}
		});
	}

	/**
	 * Inputs of 1 to 19 characters query the table twice by their lowercased pinyin and join the
	 * results; an empty input or one of 20 or more characters reloads the whole table. The result
	 * becomes contactlist, so click positions follow the filtered rows.
	 */
	private void searchcantact() {
		countentString = editText.getText().toString();
		if (countentString.length() < 20 && countentString.length() > 0) {
			ArrayList<Contact> contactsfinalArrayList = new ArrayList<Contact>();
			ArrayList<Contact> contactsArrayList;
			ArrayList<Contact> contactsArrayList2;
			contactsArrayList = ContactTable.cursor2Contact(db
					.querycontactbypinyin(PingYinUtil.getPingYin(countentString)
							.toLowerCase()));
			contactsArrayList2 = ContactTable.cursor2Contact(db
					.querycontactbypinyin2(PingYinUtil.getPingYin(
							countentString).toLowerCase()));
			if (contactsArrayList != null && contactsArrayList2 != null) {
				// Rows from the second query whose nickname equals one from the first are removed,
				// so each first-query match appears once and the first query's rows lead the
				// joined list.
				for (int i = 0; i < contactsArrayList.size(); i++) {
					for (int j = 0; j < contactsArrayList2.size(); j++) {
						if (contactsArrayList.get(i).getNickName()
								.equals(contactsArrayList2.get(j).getNickName())) {
							contactsArrayList2.remove(j);
						}
					}
				}
				contactsfinalArrayList.addAll(contactsArrayList);
				contactsfinalArrayList.addAll(contactsArrayList2);
			} else if (contactsArrayList == null && contactsArrayList2 != null) {
				contactsfinalArrayList.addAll(contactsArrayList2);
			} else if (contactsArrayList != null && contactsArrayList2 == null) {
				contactsfinalArrayList.addAll(contactsArrayList);
			}
			// When both queries return null, no contact matches and the list shows no row.
			if (contactsfinalArrayList != null) {
				contactAdapter.refresh(contactsfinalArrayList);
				contactlist = contactsfinalArrayList;
			}
		} else {
			contactlist = ContactTable.cursor2Contact(getcontactList());
			contactAdapter.refresh(contactlist);
		}
	}

	/**
	 * getData does network and database work, so it runs on a new thread; an HttpException it
	 * throws becomes message 3 for the handler.
	 */
	private void AsyncGetData() {
		if (refreshType == NORMAL) {
			progressDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getData();
				} catch (HttpException e) {
					e.printStackTrace();
					friendhandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Runs on the worker thread and reports only through friendhandler: offline gives 6, a failed
	 * or rejected fetch gives 2, an accepted response goes to setListContent, and an accepted
	 * empty list also gives 7.
	 */
	private void getData() throws HttpException {
		if (online.online()) {
			CheckSkey.checkSkey();
			IGetContact getContact = new GetContact();
			// In NORMAL mode an accepted empty list still goes through setListContent, which
			// clears the table and leads to placeholder message 8; HEADER mode below keeps the
			// existing table when the list is empty.
			if (refreshType == NORMAL) {
				try {
					contactDTO = getContact.getcontact(Setting.SKEY,
							Setting.COMMUNITY_ID, "0", "9999");
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(2);
				}
				if (contactDTO != null) {
					if (contactDTO.getResult().getCode() == 1
							&& contactDTO.getContactList() != null) {
						setListContent(contactDTO);
					} else
						friendhandler.sendEmptyMessage(2);
				} else
					friendhandler.sendEmptyMessage(2);
			} else if (refreshType == HEADER) {
				try {
					contactDTO = getContact.getcontact(Setting.SKEY,
							Setting.COMMUNITY_ID, "0", "9999");
				} catch (Exception e) {
					friendhandler.sendEmptyMessage(2);
					// Returning here skips the tail checks, so a HEADER fetch that throws sends 2
					// once.
					return;
				}
				if (contactDTO != null) {
					if (contactDTO.getResult().getCode() == 1
							&& contactDTO.getContactList() != null) {
						if (contactDTO.getContactList().size() != 0) {
							setListContent(contactDTO);
						}
					} else
						friendhandler.sendEmptyMessage(2);
				} else
					friendhandler.sendEmptyMessage(2);
			}
			// Tail check shared by both modes: an accepted empty list adds the "latest" toast 7,
			// and a null response sends 2.
			if (contactDTO != null) {
				if (contactDTO.getContactList() != null
						&& contactDTO.getContactList().size() == 0) {
					friendhandler.sendEmptyMessage(7);
				}
			} else
				friendhandler.sendEmptyMessage(2);
		} else
			friendhandler.sendEmptyMessage(6);
	}

	/**
	 * Rewrites the contact table from the response, then reads it back on the worker thread so the
	 * UI thread only swaps lists. Contacts with a null or empty nickname are skipped. Each stored
	 * row gets a sort key: "#" when the nickname starts with neither a character in U+4E00 to
	 * U+9FA5 nor an ASCII letter, otherwise the pinyin of the whole nickname. Example: "7day" is
	 * keyed "#", while a nickname starting with "a" gets its pinyin. Only rows on the pinyin
	 * branch have their cid set to the current community.
	 */
	private void setListContent(ContactDTO contactDTO) {
		db.deletecontact();
		for (int i = 0; i < contactDTO.getContactList().size(); i++) {
			{
				if (contactDTO.getContactList().get(i).getNickName() != null
						&& contactDTO.getContactList().get(i).getNickName()
								.toCharArray().length > 0) {
					if (!Character.toString(
							contactDTO.getContactList().get(i).getNickName()
									.toCharArray()[0]).matches("[\\u4E00-\\u9FA5]+")
							&& !"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
									.contains(contactDTO.getContactList().get(i)
											.getNickName().substring(0, 1))) {
						db.insert(
								"contact",
								ContactTable.makeContentValue(contactDTO
										.getContactList().get(i), "#"));
					} else {
						contactDTO.getContactList().get(i)
								.setCid(Setting.COMMUNITY_ID);
						db.insert(
								"contact",
								ContactTable.makeContentValue(contactDTO
										.getContactList().get(i), PingYinUtil
										.getPingYin(contactDTO.getContactList()
												.get(i).getNickName())));
					}
				}

			}
		}
		// Reading back from the table gives the UI the rows as stored, with their sort keys,
		// rather than the raw response objects.
		final ArrayList<Contact> fetched = ContactTable.cursor2Contact(getcontactList());
		friendhandler.post(new Runnable() {
			@Override
			public void run() {
				// contactlist is cleared and refilled in place rather than reassigned, and the
				// handler then passes it to contactAdapter.refresh; a null read leaves the old
				// rows.
				tempcontactlist = fetched;
				if (tempcontactlist != null) {
					contactlist.clear();
					contactlist.addAll(tempcontactlist);
				}
				// 8 shows the empty placeholder adapter. 0 is a first load and must install the contact
				// adapter through setlist. 5 is a refresh, which puts the contact adapter back in
				// place of the placeholder when needed.
				if (contactlist.size() == 0) {
					friendhandler.sendEmptyMessage(8);
				} else if (refreshType == NORMAL) {
					friendhandler.sendEmptyMessage(0);
				} else
					friendhandler.sendEmptyMessage(5);
			}
		});
	}

	/**
	 * Every full reload in this class, including onCreate, search reset and setListContent, reads
	 * through this cursor.
	 */
	private Cursor getcontactList() {
		return db.querycontact("");
	}

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it uses
	 * the main thread's looper and every case runs on the UI thread even when sent from the
	 * worker.
	 */
	Handler friendhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				// First load: setlist installs the adapter and overlay, then the freshly filled
				// contactlist is bound.
				setlist();
				contactAdapter.refresh(contactlist);
				if (refreshType != FOOTER)
					myListView.setSelection(1);
				break;
			case 5:
				// After a placeholder, contactAdapter must come back: setlist runs only if it
				// never ran (no overlay yet), otherwise just the adapter is set, because setlist
				// adds a new overlay window on each call.
				if (noitem) {
					noitem = false;
					if (mDialogText == null)
						setlist();
					else
						myListView.setAdapter(contactAdapter);
				}
				contactAdapter.refresh(contactlist);
				if (refreshType != FOOTER)
					myListView.setSelection(1);
				break;
			case 1:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 2:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 3:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 4:
				progressDialog.dismiss();
				ListActivitiesAct.displayLongToast(ListFriendAct.this, "当前没有任何伙伴");
				break;
			case 6:
				progressDialog.dismiss();
				setNetworks();
				break;
			case 7:
				displayToast("当前是最新信息");
				break;
			case 8:
				{
					progressDialog.dismiss();
					NoitemAdapter na = new NoitemAdapter(ListFriendAct.this, "当前无任何伙伴");
					myListView.setAdapter(na);
					// The placeholder adapter replaces contactAdapter, so a later message 0 or 5
					// installs it again to show contacts.
					noitem = true;
				}
				break;
			default:
				break;
			}
			// Runs after every message, so any outcome of a pull refresh, including errors and
			// offline, ends its animation.
			if (refreshType == HEADER) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (refreshType == FOOTER) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	};

	/**
	 * id comes from the wrapped adapter's getItemId, which returns the row position, and
	 * ListView's header wrapper gives the search header -1, so id >= 0 excludes the header.
	 * Example: the first contact, at list position 1, has id 0 and is contactlist.get(0).
	 */
	public void registerOnClickListener() {
		myListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (contactlist.size() > 0 && id >= 0) {
					String uidString = contactlist.get((int) id).getUserId();
					String mob = contactlist.get((int) id).getMobileNumber();
					String tel = contactlist.get((int) id).getPhoneNumber();
					startActivity(new Intent(ListFriendAct.this,
							FriendCenterAct.class).putExtra("uid", uidString)
							.putExtra("type", "friend").putExtra("mob", mob)
							.putExtra("tel", tel));
				}
			}
		});
		myListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	/**
	 * Installs contactAdapter and ties the side bar to the list and to a floating letter view.
	 * Each call inflates a new overlay, adds it to the window manager and replaces mDialogText.
	 */
	private void setlist() {
		myListView.setAdapter(contactAdapter);
		myListView.setVerticalScrollBarEnabled(false);
		sideBar.setListView(myListView);
		mDialogText = (TextView) LayoutInflater.from(ListFriendAct.this)
				.inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// 为确保触摸屏的正常使用
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		sideBar.setTextView(mDialogText);
		myListView.setHeaderDividersEnabled(false);
		registerOnClickListener();
		setFootView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the overlay only if setlist added one; a view still attached to the
		// WindowManager when the activity ends leaks its window.
		if (mDialogText != null) {
			mWindowManager.removeView(mDialogText);
		}
	}

	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(ListFriendAct.this);
	}

	/**
	 * Static nested adapter, so its only link to the activity is the Context passed in; rows get a
	 * letter heading at the start of each letter group.
	 */
	static class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private ArrayList<Contact> contactlist = new ArrayList<Contact>();
		private Context mContext;

		public ContactAdapter(Context mContext,
				ArrayList<Contact> contactlist) {
			this.mContext = mContext;
			this.contactlist = contactlist;
		}

		@Override
		public int getCount() {
			return this.contactlist.size();
		}

		@Override
		public Object getItem(int position) {
			return this.contactlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row id equals the position, which the click listener uses as an index into
			// contactlist.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String nickName = contactlist.get(position).getNickName();
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contact_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvCatalog = (TextView) convertView
						.findViewById(R.id.contactitem_catalog);
				viewHolder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.contactitem_avatar_iv);
				viewHolder.tvNick = (TextView) convertView
						.findViewById(R.id.contactitem_nick);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (contactlist != null && contactlist.size() != 0) {
				try {
					Utils.showMsg("a~" + String.valueOf(contactlist.get(position)));
				} catch (Exception e) {
					// If the log call throws, the row view is returned without binding this
					// position's data.
					return convertView;
				}
				// The heading is the uppercased first character of getPinyin(), so "#" rows share
				// a "#" heading. It shows on row 0 and on any row whose letter differs from the
				// row above: keys "li", "liu", "ma" show L, nothing, M.
				String catalog = contactlist.get(position).getPinyin()
						.substring(0, 1).toUpperCase();
				if (position == 0) {
					viewHolder.tvCatalog.setVisibility(View.VISIBLE);
					viewHolder.tvCatalog.setText(catalog);
				} else {
					String lastCatalog = contactlist.get(position - 1)
							.getPinyin().substring(0, 1).toUpperCase();
					if (catalog.equals(lastCatalog)) {
						viewHolder.tvCatalog.setVisibility(View.GONE);
					} else {
						viewHolder.tvCatalog.setVisibility(View.VISIBLE);
						viewHolder.tvCatalog.setText(catalog);
					}
				}
				// A null picture or the literal "default" shows the bundled portrait; any other
				// value is appended to a fixed photo URL and loaded by the app's shared bitmap
				// loader, with loadingPortraitImageBt passed for both image arguments.
				if (contactlist.get(position).getPicture() != null) {
					if (contactlist.get(position).getPicture()
							.equals("default")) {
						viewHolder.ivAvatar
								.setImageResource(R.drawable.default_portrait);
					} else {
						iKnowingApplication.mPhotoBitmap.display(
								viewHolder.ivAvatar,
								"http://photos.example/static/photo"
										+ contactlist.get(position)
												.getPicture(),
								iKnowingApplication.loadingPortraitImageBt,
								iKnowingApplication.loadingPortraitImageBt);
					}
				} else
					viewHolder.ivAvatar
							.setImageResource(R.drawable.default_portrait);
				viewHolder.tvNick.setText(nickName);
			}
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < contactlist.size(); i++) {
				String l = converterToFirstSpell(contactlist.get(i).getNickName()
						.substring(0, 1));
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		static class ViewHolder {
			TextView tvCatalog;
			ImageView ivAvatar;
			TextView tvNick;
		}

		/**
		 * Takes the given list by reference, so later in-place changes to that object appear on
		 * the next redraw; an exception from notifyDataSetChanged is swallowed.
		 */
		public void refresh(ArrayList<Contact> contactlist) {
			this.contactlist = contactlist;
			try {
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void displayToast(String str) {
		Toast toast = Toast.makeText(ListFriendAct.this, str, 1000);
		toast.show();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = HEADER;
		AsyncGetData();
	}

	/**
	 * Characters above code 128 that have a pinyin reading are replaced by the first letter of
	 * their first uppercase, toneless pinyin reading. Other characters are kept as they are. For example, a Chinese
	 * surname followed by "a" becomes its initial letter plus "a". If the output format is
	 * rejected, that character is dropped.
	 */
	public static String converterToFirstSpell(String chines) {
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		// Uppercase output means the initial taken from py[0] is already a capital letter,
		// matching the uppercased section letters compared in getPositionForSection.
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			// Char codes up to and including 128 are copied unchanged; only higher codes are
			// looked up in pinyin4j.
			if (nameChar[i] > 128) {
				try {
					String[] py = PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat);
					pinyinName += py != null && py.length > 0 ? py[0].charAt(0) : nameChar[i];
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		return pinyinName;
	}
}
