/*
 * Builds the side menu from three parallel arrays, TITLES, INDEXES and ICONS, in which position i
 * of each describes row i. getItemViewType sorts rows into section titles, ordinary items and the
 * item of the screen that is showing, and getView inflates a layout for each type and fills in
 * that row's badge. A click on an item goes through open, which starts the screen for the row's
 * index and finishes the current activity. For the screen already showing, open only toggles the
 * menu through ListBaseAct.scrollView.
 */
package com.calrino.ui.main.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.android.menu.ListActivitiesAct;
import com.calrino.android.menu.ListBaseAct;
import com.calrino.android.menu.ListCommonCategoryAct;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.android.menu.ListFriendAct;
import com.calrino.android.menu.ListGroupAct;
import com.calrino.android.menu.ListMsgAct;
import com.calrino.android.menu.ListMyCategoryAct;
import com.calrino.android.menu.ListPersionAct;
import com.calrino.android.menu.ListRemindAct;
import com.calrino.android.menu.ListSettingAct;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;

/**
 * Rows of the side menu under the main screen. Each row opens one of the main screens, which
 * replaces the current one; the row of the screen that is showing (whichView) is highlighted and
 * only slides the menu back. Badges show the unread counts kept in SpUtils and Setting.
 * The logout row sends message 0 to the main screen's handler once the user confirms.
 */
public class MenuListAdapter extends BaseAdapter {
	// Screen indexes, as passed by each ListBaseAct subclass.
	public static final int COMMUNITY = 1;
	public static final int PERSION = 2;
	public static final int MYCATEGORY = 3;
	public static final int REMIND = 4;
	public static final int MSG = 5;
	public static final int SETTING = 6;
	public static final int GROUP = 7;
	public static final int ACTIVITIES = 8;
	public static final int FRIEND = 9;
	public static final int COMMONCATEGORY = 10;
	public static final int LOGOUT = 11;

	private static final int TYPE_SECTION = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_SELECTED = 2;

	/**
	 * Rows in order: a section title has index -1.
	 */
	private static final String[] TITLES = { "我的", "个人中心", "消息提醒", "私信", "重点关注",
			"社区", "社区动态", "小组", "活动", "通讯录", "公共知识库",
			"其他", "设置", "退出登录" };
	/**
	 * Must keep the same length and order as TITLES and ICONS. getCount uses TITLES.length and
	 * every lookup uses the same position, so a row added to one array must be added to all three.
	 */
	private static final int[] INDEXES = { -1, PERSION, REMIND, MSG, MYCATEGORY,
			-1, COMMUNITY, GROUP, ACTIVITIES, FRIEND, COMMONCATEGORY,
			-1, SETTING, LOGOUT };
	/**
	 * 0 marks the section rows, which never read an icon.
	 */
	private static final int[] ICONS = { 0, R.drawable.geren, R.drawable.feed_remind_action,
			R.drawable.feed_message_action, R.drawable.mycategory,
			0, R.drawable.feed_com_action, R.drawable.groupnew, R.drawable.huodong,
			R.drawable.feed_friends_action, R.drawable.knowledgbase,
			0, R.drawable.feed_setting_action, R.drawable.feed_logout_action };

	private Context mContext;
	protected LayoutInflater mInflater;
	private int whichView;
	private Handler mainHandler;

	public MenuListAdapter(Context context, int whichView, Handler mainHandler) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.whichView = whichView;
		this.mainHandler = mainHandler;
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Object getItem(int position) {
		return TITLES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The three types are section, item and selected item, so a recycled view always carries
		// the layout of its type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (INDEXES[position] == -1) {
			return TYPE_SECTION;
		}
		// For example, on the reminders screen whichView is REMIND (4), so position 2 gets
		// TYPE_SELECTED and the menu_list_item_2 layout.
		return INDEXES[position] == whichView ? TYPE_SELECTED : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		// Section title rows cannot be clicked.
		return INDEXES[position] != -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == TYPE_SECTION) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menu_list_item_section, null);
			}
			TextView sectionTv = (TextView) convertView.findViewById(R.id.menuText);
			if (sectionTv != null) {
				sectionTv.setText(TITLES[position]);
			}
			return convertView;
		}

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(type == TYPE_SELECTED ? R.layout.menu_list_item_2
					: R.layout.menu_list_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.menuIcon);
			holder.text = (TextView) convertView.findViewById(R.id.menuText);
			holder.count = (TextView) convertView.findViewById(R.id.unread_count_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so that the click listener below captures this row's index.
		final int index = INDEXES[position];
		holder.icon.setImageResource(ICONS[position]);
		holder.text.setText(TITLES[position]);

		String badge = null;
		switch (index) {
		case REMIND:
			// The badge adds up the four reminder counts: 2 mentions and 3 comments show 5, and a
			// sum of 0 hides the badge.
			int remind = SpUtils.getAndsoNotifyDataRemind() + SpUtils.getATNotifyDataRemind()
					+ SpUtils.getCOMMENTNotifyDataRemind() + SpUtils.getSHARENotifyDataRemind();
			badge = remind > 0 ? String.valueOf(remind) : null;
			break;
		case MSG:
			badge = SpUtils.getNotifyDataMsg() > 0 ? String.valueOf(SpUtils.getNotifyDataMsg()) : null;
			break;
		case GROUP:
			badge = Setting.GROUPUNREAD > 0 ? String.valueOf(Setting.GROUPUNREAD) : null;
			break;
		case SETTING:
			// A new app version found by the version check is flagged on the settings row.
			badge = SpUtils.getVersionData("update").equals("yes") ? "new" : null;
			break;
		default:
			break;
		}
		// Visibility is set on every bind so that a recycled row never keeps another row's badge.
		if (badge == null) {
			holder.count.setVisibility(View.GONE);
		} else {
			holder.count.setVisibility(View.VISIBLE);
			holder.count.setText(badge);
		}

		// The whole row takes clicks, and the listener is replaced on each bind.
		convertView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				open(index);
			}
		});
		return convertView;
	}

	/**
	 * Opens the screen for a menu index. The main screens replace the current one; settings opens
	 * on top of it.
	 */
	private void open(int index) {
		// Tapping the row of the current screen only toggles the menu instead of starting the
		// screen again.
		if (index == whichView) {
			ListBaseAct.scrollView.clickMenuBtn();
			return;
		}
		Class<?> target = null;
		Intent intent = new Intent();
		switch (index) {
		case COMMUNITY:
			target = ListCommunityAct.class;
			break;
		case PERSION:
			target = ListPersionAct.class;
			// The personal screen is opened for the logged-in user's id.
			intent.putExtra("uid", Setting.USER_ID);
			break;
		case MYCATEGORY:
			target = ListMyCategoryAct.class;
			break;
		case REMIND:
			target = ListRemindAct.class;
			break;
		case MSG:
			target = ListMsgAct.class;
			break;
		case GROUP:
			target = ListGroupAct.class;
			break;
		case ACTIVITIES:
			target = ListActivitiesAct.class;
			break;
		case FRIEND:
			target = ListFriendAct.class;
			break;
		case COMMONCATEGORY:
			target = ListCommonCategoryAct.class;
			break;
		case SETTING:
			// Settings returns before the finish below, so the current screen stays under it.
			mContext.startActivity(new Intent(mContext, ListSettingAct.class));
			return;
		case LOGOUT:
			new AlertDialog.Builder(mContext).setTitle("退出登录")
					.setMessage("确定要退出当前帐号吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Message 0 to the main handler carries out the logout. Cancel does
							// nothing.
							mainHandler.sendEmptyMessage(0);
						}
					}).setNegativeButton("取消", null).create().show();
			return;
		default:
			// Section indexes (-1) and unknown values open nothing.
			return;
		}
		intent.setClass(mContext, target);
		mContext.startActivity(intent);
		// The transition and finish need an Activity. With any other Context the new screen starts
		// and the old one remains.
		if (mContext instanceof Activity) {
			((Activity) mContext).overridePendingTransition(R.anim.push_in, R.anim.push_out);
			((Activity) mContext).finish();
		}
	}

	private static class ViewHolder {
		public ImageView icon;
		public TextView text;
		public TextView count;
	}
}
