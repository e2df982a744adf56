/*
 * getView binds one map per row into a recycled view and attaches a new portrait click listener
 * each time. refresh(list) swaps in new data, and refresh() redraws after in-place edits.
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of private messages or comments, from maps with the keys name, msg, uid, createTime, img
 * and, for messages, readed ("0" unread). Tapping the portrait sends message 9 with the row's
 * "uid" to the handler.
 */
public class MsgListAdapter extends BaseAdapter {
	/**
	 * Each map is one row; a missing name, msg or createTime shows as empty text.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private Context mContext;
	protected LayoutInflater mInflater;
	private Handler handler;

	public MsgListAdapter(Context context, ArrayList<HashMap<String, Object>> data, Handler handler) {
		this.data = data;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.handler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_msg, null);
			holder.img = (ImageView) convertView.findViewById(R.id.thumb_img);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			holder.msg = (TextView) convertView.findViewById(R.id.msg_tv);
			holder.time = (TextView) convertView.findViewById(R.id.createtime_tv);
			holder.unread = convertView.findViewById(R.id.unread_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (data != null && data.size() != 0) {
			try {
				// Any exception from reading the row or from Utils.showMsg returns the view
				// unfilled, so a recycled row keeps its old contents and click listener.
				Utils.showMsg("a~" + data.get(position));
			} catch (Exception e) {
				return convertView;
			}
			final HashMap<String, Object> map = data.get(position);
			holder.name.setText(map.get("name") == null ? "" : String.valueOf(map.get("name")));
			// Bold is set on every bind, so recycled rows keep it.
			holder.name.getPaint().setFakeBoldText(true);
			holder.msg.setText(map.get("msg") == null ? "" : String.valueOf(map.get("msg")));
			holder.time.setText(map.get("createTime") == null ? "" : String.valueOf(map.get("createTime")));
			// A null, empty or "default" picture shows the bundled portrait.
			String img = (String) map.get("img");
			// contains, not equals: any value with "default" anywhere in it counts, for example
			// "x/default.png".
			if (img == null || img.equals("") || img.contains("default")) {
				holder.img.setImageResource(R.drawable.default_portrait);
			} else {
				// loadingPortraitImageBt is passed for both bitmap arguments.
				iKnowingApplication.mPhotoBitmap.display(holder.img,
						"http://photos.example/static/photo" + img,
						iKnowingApplication.loadingPortraitImageBt, iKnowingApplication.loadingPortraitImageBt);
			}
			// findViewById gives null when the row layout has no unread_layout, so that marker is
			// optional.
			if (holder.unread != null) {
				// Only the string "0" marks a row unread; any other value, or no key, hides the
				// marker.
				holder.unread.setVisibility("0".equals(map.get("readed")) ? View.VISIBLE : View.GONE);
			}
			// A new listener is set on every bind and captures this row's map, so a recycled
			// portrait reports the uid of the row now shown.
			holder.img.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Message message = new Message();
					message.what = 9;
					Bundle bundle = new Bundle();
					bundle.putString("uid", (String) map.get("uid"));
					message.setData(bundle);
					// handler must be non-null; the message goes to the handler's thread, with the
					// row's "uid" (possibly null) in the bundle.
					handler.sendMessage(message);
				}
			});
		}
		return convertView;
	}

	public void refresh(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Redraws the same list after its maps were changed in place.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public ImageView img;
		public TextView name, msg, time;
		public View unread;
	}
}
