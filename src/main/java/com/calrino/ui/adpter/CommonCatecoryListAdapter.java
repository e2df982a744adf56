/*
 * Backs a list view with category rows, each showing a category's name and its note count. Rows
 * are recycled through a holder kept in the view's tag, and refresh either swaps in a new list or
 * just redraws the current one.
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.model.CommonCategory;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class CommonCatecoryListAdapter extends BaseAdapter {
	private ArrayList<CommonCategory> commonCategories;

	private Context mContext;
	protected LayoutInflater mInflater;

	public CommonCatecoryListAdapter(Context context, ArrayList<CommonCategory> lives) {
		commonCategories = lives;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return commonCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return commonCategories.get(position);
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
			// A layout is inflated only when no recycled view is offered. The two text views are
			// looked up once and kept in the holder, so later binds skip findViewById.
			convertView = mInflater.inflate(R.layout.catecorylist_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.notetitle);
			holder.count = (TextView) convertView.findViewById(R.id.creattime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (commonCategories != null && commonCategories.size() != 0) {
			// The item is read inside the try, so a position the list no longer covers returns the
			// row as it was, without new text.
			try {
				String msg = "a~" + commonCategories.get(position);
				Utils.showMsg(msg);
			} catch (Exception e) {
				return convertView;
			}

			holder.title.setText(commonCategories.get(position).getCommName());
			holder.count.setText(String.valueOf(commonCategories.get(position).getNoteCount()));
		}

		return convertView;
	}

	/**
	 * Replaces the list reference rather than its contents, then asks the list view to rebind the
	 * visible rows.
	 */
	public void refresh(ArrayList<CommonCategory> lives) {
		this.commonCategories = lives;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public TextView title;
		public TextView count;
	}
}
