/*
 * Adapts a list of Group entries to rows with a logo, a privacy marker, the name and a status
 * button whose text, colour, background and click handler follow the user's membership status.
 * Rows are recycled through a ViewHolder tag. Joining is not done here: for statuses 0 and 3 the
 * button posts a Message with what 12, the group id and the row position to the supplied Handler.
 * For statuses 1 and 2 the button's listener is cleared.
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.model.Group;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class AllGroupListAdapter extends BaseAdapter {
	private ArrayList<Group> GroupList;
	protected LayoutInflater mInflater;
	private Context mContext;
	private Handler friendhandler;

	public AllGroupListAdapter(Context context, ArrayList<Group> joinedGroupList, Handler friendhandler, ListView listView) {
		this.GroupList = joinedGroupList;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.friendhandler = friendhandler;

	}

	public int getCount() {
		return GroupList.size();
	}

	public Object getItem(int position) {
		return GroupList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.allgroup_list_item, null);
			holder.imgImageView = (ImageView) convertView.findViewById(R.id.joinedgroupimg);
			holder.permisoin = (ImageView) convertView.findViewById(R.id.permisoin);
			holder.name = (TextView) convertView.findViewById(R.id.groupname);
			holder.coutnt = (TextView) convertView.findViewById(R.id.group_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (GroupList == null || GroupList.size() == 0) {
		} else {
			// Any exception while reading or logging the entry returns the row unbound, as in the
			// activities adapter.
			try {
				Utils.showMsg("a~" + String.valueOf(GroupList.get(position)));
			} catch (Exception e) {
				return convertView;
			}
			// Final so the click listeners below capture this exact Group rather than reading the
			// list again when tapped.
			final Group group = GroupList.get(position);
			Utils.showMsg("gname-->>" + group.getName());
			Utils.showMsg("gid-->>" + "https://images.photos.example/static/logo/group/" + group.getLogo());
			// The logo loads remotely unless its name is null, "default" or the literal text
			// "null"; otherwise the bundled default group image is shown.
			if (group.getLogo() != null && !group.getLogo().equals("default")&&!group.getLogo().equals("null")) {
				iKnowingApplication.mPhotoBitmap.display(holder.imgImageView, "https://images.photos.example/static/logo/group/" + group.getLogo(),
						iKnowingApplication.loadingGroupImageBt, iKnowingApplication.loadingGroupImageBt);
			} else {
				holder.imgImageView.setImageResource(R.drawable.default_group);
			}

			// getPrivacy must be non-null. The marker shows only for "0" and is hidden for any
			// other value, which matters when rows are recycled.
			if (group.getPrivacy().equals("0")) {
				holder.permisoin.setVisibility(View.VISIBLE);
			} else {
				holder.permisoin.setVisibility(View.GONE);
			}
			holder.name.setText(group.getName());
			// 0 普通用户, 1 请求关注, 2 关注用户, 3 用户已被拒绝
			switch (Integer.valueOf(group.getUserStatus())) {
			// The status must parse as an integer, or Integer.valueOf throws
			// NumberFormatException. Values outside 0 to 3 hit default, which changes nothing, so
			// a recycled button keeps its earlier text and listener.
			case 0: {
				holder.coutnt.setText("加入");
				holder.coutnt.setTextColor(Color.WHITE);
				holder.coutnt.setBackgroundResource(R.drawable.groupadd_action);
				holder.coutnt.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("gid", group.getGroupId());
						// Position travels as a string, so the receiver must parse it back.
						bundle.putString("position", String.valueOf(position));
						message.setData(bundle);
						message.what = 12;
						friendhandler.sendMessage(message);
					}
				});

				break;
			}
			case 1: {
				holder.coutnt.setText("待审核");
				holder.coutnt.setTextColor(Color.BLACK);
				holder.coutnt.setBackgroundResource(R.drawable.groupadd_3);
				// Clearing matters because a recycled button may still hold a join listener from
				// an earlier status 0 or 3 row.
				holder.coutnt.setOnClickListener(null);
				break;
			}
			case 2: {
				holder.coutnt.setText("已加入");
				holder.coutnt.setTextColor(Color.BLACK);
				holder.coutnt.setBackgroundResource(R.drawable.groupadd_3);
				holder.coutnt.setOnClickListener(null);
				break;
			}
			// Status 3 gets the same join text and background as status 0 and posts the same what
			// 12 message.
			case 3: {
				holder.coutnt.setText("加入");
				holder.coutnt.setBackgroundResource(R.drawable.groupadd_action);
				holder.coutnt.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("gid", group.getGroupId());
						bundle.putString("position", String.valueOf(position));
						message.setData(bundle);
						message.what = 12;
						friendhandler.sendMessage(message);
					}
				});
				break;
			}
			default: {
				break;
			}
			}

		}
		return convertView;
	}

	/**
	 * Keeps the caller's list by reference; the following getView calls read it directly.
	 */
	public void refresh(ArrayList<Group> joinedGroupList) {
		this.GroupList = joinedGroupList;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public ImageView imgImageView,permisoin;
		public TextView name, coutnt;
	}

}
