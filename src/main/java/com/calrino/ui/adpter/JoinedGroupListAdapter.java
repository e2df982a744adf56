/*
 * Adapter over a list of Group. getView fills a recycled row with the logo, the name and the
 * unread marker; the logo comes through iKnowingApplication.mPhotoBitmap or is the bundled
 * default. refresh(list) swaps the data, and refresh() redraws after in-place changes.
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * Rows of the groups the user has joined: logo, name and a marker while the group has unread
 * notes.
 */
public class JoinedGroupListAdapter extends BaseAdapter {
	private ArrayList<Group> groupList;
	private Context mContext;
	protected LayoutInflater mInflater;
	private ListView listView;

	public JoinedGroupListAdapter(Context context, ArrayList<Group> groupList, ListView listView) {
		this.groupList = groupList;
		this.listView = listView;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.joinedgroup_list_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.joinedgroupimg);
			holder.name = (TextView) convertView.findViewById(R.id.joinedgroupname);
			holder.count = convertView.findViewById(R.id.joined_count_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (groupList != null && groupList.size() != 0) {
			try {
				// Any exception from reading the row or from Utils.showMsg returns the view
				// unfilled, keeping a recycled row's old contents.
				Utils.showMsg("a~" + groupList.get(position));
			} catch (Exception e) {
				return convertView;
			}
			Group group = groupList.get(position);
			// The strings "default", "null" and "" all mean no logo, as does null, and show the
			// bundled default_group image.
			if (group.getLogo() != null && !group.getLogo().equals("default") && !group.getLogo().equals("null")
					&& !group.getLogo().equals("")) {
				// The logo name is appended to a fixed base address; loadingGroupImageBt is passed
				// for both bitmap arguments.
				iKnowingApplication.mPhotoBitmap.display(holder.img, "https://images.photos.example/static/logo/group/" + group.getLogo(),
						iKnowingApplication.loadingGroupImageBt, iKnowingApplication.loadingGroupImageBt);
			} else {
				holder.img.setImageResource(R.drawable.default_group);
			}
			holder.name.setText(group.getName());
			// A missing or non-numeric unread count counts as none.
			int unread = 0;
			try {
				// Example: "3" shows the marker, and the number 3 if the marker is a TextView;
				// "0", "-2", "abc" or null hide it.
				unread = Integer.parseInt(group.getUnreadCount());
			} catch (Exception e) {
			}
			if (unread > 0) {
				holder.count.setVisibility(View.VISIBLE);
				// The marker may be a plain view; only a TextView gets the number.
				if (holder.count instanceof TextView) {
					((TextView) holder.count).setText(String.valueOf(unread));
				}
			} else {
				// Hidden explicitly, so a recycled row from an unread group does not keep its
				// marker.
				holder.count.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public void refresh(ArrayList<Group> groupList) {
		this.groupList = groupList;
		notifyDataSetChanged();
	}

	/**
	 * Redraws without replacing the list, for changes made to the same Group objects.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public ImageView img;
		public TextView name;
		public View count;
	}
}
