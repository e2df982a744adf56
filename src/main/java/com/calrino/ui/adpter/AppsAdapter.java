/*
 * BaseAdapter over an ArrayList of Apps, with one row per entry at the same index. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag, so findViewById runs only when a row
 * is first inflated.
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
import com.calrino.model.Apps;

import java.util.ArrayList;

/**
 * Recommended apps: icon, name and a one-line description.
 */
public class AppsAdapter extends BaseAdapter {
	/**
	 * Held by reference and never null-checked here; changes to it show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Apps> apps;
	private Context mContext;
	protected LayoutInflater mInflater;

	public AppsAdapter(Context context, ArrayList<Apps> apps) {
		this.apps = apps;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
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
			convertView = mInflater.inflate(R.layout.appsitem, null);
			holder.img = (ImageView) convertView.findViewById(R.id.appimg);
			holder.name = (TextView) convertView.findViewById(R.id.appname);
			holder.info = (TextView) convertView.findViewById(R.id.appinfo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Apps app = apps.get(position);
		// getImg must return a drawable resource id, since it goes to setImageResource.
		holder.img.setImageResource(app.getImg());
		holder.name.setText(app.getNameString());
		// Bold is set on every bind, so recycled rows always end up bold.
		holder.name.getPaint().setFakeBoldText(true);
		holder.info.setText(app.getInfoString());
		return convertView;
	}

	private static class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView info;
	}
}
