/*
 * Adapter over note maps. getView fills a recycled row with the title, the time, a lock for
 * private notes and a red point for unread ones. Unread comes from the map's unreadstate or, when
 * that is absent, from comparing the row index with unreadCount.
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Note rows built from maps with the keys title, nid, quanxian (privacy, "0" is private),
 * createtime and, in group lists, unreadstate ("1" unread, "0" read).
 */
public class NoteListAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> data;
	private Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Rows before this index count as unread while their map has no unreadstate yet.
	 */
	private int unreadCount = 0;

	public NoteListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.data = data;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Example: an unreadCount of 3 marks rows 0 to 2 unread until their maps carry unreadstate.
	 */
	public NoteListAdapter(Context context, ArrayList<HashMap<String, Object>> data, int unreadCount) {
		this(context, data);
		this.unreadCount = unreadCount;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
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
			convertView = mInflater.inflate(R.layout.notelist_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.notetitle);
			holder.time = (TextView) convertView.findViewById(R.id.creattime);
			holder.privacy = convertView.findViewById(R.id.noteicon);
			holder.unread = convertView.findViewById(R.id.red_point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (data != null && data.size() != 0) {
			try {
				// Any exception from reading the row or from Utils.showMsg returns the view
				// unfilled, so a recycled row keeps its old title and markers.
				Utils.showMsg("a~" + data.get(position));
			} catch (Exception e) {
				return convertView;
			}
			HashMap<String, Object> map = data.get(position);
			holder.title.setText(String.valueOf(map.get("title")));
			holder.title.getPaint().setFakeBoldText(true);
			holder.time.setText(map.get("createtime") == null ? "" : String.valueOf(map.get("createtime")));
			// A private note shows the lock; an unread group note shows the red point.
			holder.privacy.setVisibility("0".equals(map.get("quanxian")) ? View.VISIBLE : View.GONE);
			boolean unread;
			// An explicit unreadstate wins: only "1" shows the point, so "0" clears it even for
			// rows below unreadCount.
			if (map.get("unreadstate") != null) {
				unread = "1".equals(map.get("unreadstate"));
			} else {
				unread = position < unreadCount;
			}
			// Both markers get their visibility on every bind, so recycled rows drop old markers.
			holder.unread.setVisibility(unread ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	public void refresh(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Redraws the same list, for example after unreadstate was set in its maps.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public TextView title;
		public TextView time;
		public View privacy;
		public View unread;
	}
}
