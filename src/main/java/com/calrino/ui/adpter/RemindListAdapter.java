/*
 * Binds reminder maps to list rows, choosing one of three row layouts by the remindtype value so
 * that recycled views always match the row they show. getView fills the name, reminder text, time,
 * optional note title, portrait and read state from the map at that position, and wires the
 * portrait to send the sender's uid to the handler given at construction. refresh(list) swaps in a
 * new backing list; refresh() redraws after the caller has changed entries of the current list in
 * place.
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
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reminder rows built from maps with the keys name, uid, remind (the sentence to show),
 * notetitle, createTime, img, readed ("1" read) and remindtype (Integer: 9 mentions, 6
 * recommendations, anything else comments and other reminders, each with its own row layout).
 * Tapping the portrait sends message 9 with the sender's "uid" to the handler.
 */
public class RemindListAdapter extends BaseAdapter {
	private static final int TYPE_AT = 9;
	private static final int TYPE_SHARE = 6;

	private ArrayList<HashMap<String, Object>> data;
	private Context mContext;
	protected LayoutInflater mInflater;
	private Handler handler;

	public RemindListAdapter(Context context, ArrayList<HashMap<String, Object>> data, Handler handler) {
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
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns (0, 1 and 2), because
		// the ListView keeps a separate pool of recycled views for each type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// A missing or non-Integer remindtype, such as the String "9", falls through to type 0 and
		// the general layout.
		Object type = data.get(position).get("remindtype");
		if (type instanceof Integer && (Integer) type == TYPE_AT) {
			return 1;
		} else if (type instanceof Integer && (Integer) type == TYPE_SHARE) {
			return 2;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated only when no recycled one is given. Because the view type selects the
		// layout, a recycled convertView already has the right layout and its holder.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 1:
				convertView = mInflater.inflate(R.layout.list_item_remind_at, null);
				break;
			case 2:
				convertView = mInflater.inflate(R.layout.list_item_remind_share, null);
				break;
			default:
				convertView = mInflater.inflate(R.layout.list_item_remind, null);
				break;
			}
			// The same ids are looked up whichever layout was inflated, so every row layout needs
			// all of them.
			holder.row = convertView.findViewById(R.id.idrl);
			holder.img = (ImageView) convertView.findViewById(R.id.thumb_img);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			holder.remind = (TextView) convertView.findViewById(R.id.remind_tv);
			holder.noteicon = convertView.findViewById(R.id.noteicon);
			holder.notetitle = (TextView) convertView.findViewById(R.id.notetitle_tv);
			holder.time = (TextView) convertView.findViewById(R.id.createtime_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (data != null && data.size() != 0) {
			// data.get(position) throws here when position is past the end of the list, and the
			// row is then returned without new content.
			try {
				Utils.showMsg("a~" + data.get(position));
			} catch (Exception e) {
				return convertView;
			}
			final HashMap<String, Object> map = data.get(position);
			// Missing values show as empty text, and String.valueOf also lets non-String values
			// such as numbers be shown.
			holder.name.setText(map.get("name") == null ? "" : String.valueOf(map.get("name")));
			holder.name.getPaint().setFakeBoldText(true);
			holder.remind.setText(map.get("remind") == null ? "" : String.valueOf(map.get("remind")));
			holder.time.setText(map.get("createTime") == null ? "" : String.valueOf(map.get("createTime")));
			// The note line shows only when the reminder names a note, group or event.
			String title = (String) map.get("notetitle");
			if (title == null || title.equals("")) {
				holder.notetitle.setVisibility(View.GONE);
				holder.noteicon.setVisibility(View.GONE);
			} else {
				holder.notetitle.setVisibility(View.VISIBLE);
				holder.noteicon.setVisibility(View.VISIBLE);
				holder.notetitle.setText(title);
			}
			String img = (String) map.get("img");
			// Empty paths, and any path containing "default", use the bundled portrait instead of
			// a network load.
			if (img == null || img.equals("") || img.contains("default")) {
				holder.img.setImageResource(R.drawable.default_portrait);
			} else {
				iKnowingApplication.mPhotoBitmap.display(holder.img,
						"http://photos.example/static/photo" + img,
						iKnowingApplication.loadingPortraitImageBt, iKnowingApplication.loadingPortraitImageBt);
			}
			// Unread reminders get the highlight colour until the list marks them read.
			if ("1".equals(map.get("readed"))) {
				holder.row.setBackgroundColor(Color.TRANSPARENT);
			} else {
				holder.row.setBackgroundColor(mContext.getResources().getColor(R.color.item_unread));
			}
			// The listener is set again on every bind, so a recycled row sends the uid of the map
			// it now shows, which the listener captures as the final map.
			holder.img.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// what 9 tells the handler that a portrait was tapped; the sender's id travels
					// in the Bundle under "uid".
					Message message = new Message();
					message.what = 9;
					Bundle bundle = new Bundle();
					bundle.putString("uid", (String) map.get("uid"));
					message.setData(bundle);
					handler.sendMessage(message);
				}
			});
		}
		return convertView;
	}

	/**
	 * Replaces the backing list, so later getCount and getView calls read the new one.
	 */
	public void refresh(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public View row;
		public ImageView img;
		public TextView name, remind, notetitle, time;
		public View noteicon;
	}
}
