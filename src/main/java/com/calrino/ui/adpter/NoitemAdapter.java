/*
 * BaseAdapter that always reports exactly one row, whatever the message, so a list set to it shows
 * a single disabled notice instead of being blank.
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrino.android.R;

/**
 * Placeholder adapter for an empty list: a single row with the "nothing here" picture and the
 * given message, which may hold "\n" for a second line.
 */
public class NoitemAdapter extends BaseAdapter {
	private String message;
	private Context mContext;
	protected LayoutInflater mInflater;

	public NoitemAdapter(Context context, String message) {
		this.message = message;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Every position returns the same message; with getCount fixed at 1, only position 0 is
		// asked for.
		return message;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row only informs, so it cannot be selected or clicked.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.noitem_list_item, null);
			holder.noitemimg = (ImageView) convertView.findViewById(R.id.noitemimg);
			holder.noitemtv = (TextView) convertView.findViewById(R.id.noitemtv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Image and text are set on every bind, so a recycled row shows the current message.
		holder.noitemimg.setImageResource(R.drawable.noitem);
		holder.noitemtv.setText(message);
		return convertView;
	}

	private static class ViewHolder {
		public ImageView noitemimg;
		public TextView noitemtv;
	}
}
