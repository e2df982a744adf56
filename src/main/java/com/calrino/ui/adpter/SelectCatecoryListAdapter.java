/*
 * Shows the Category list as rows of name, note count and a selection mark, recycling row views
 * through a holder. The selection lives in each Category's isSelect flag, so the caller changes
 * the flags and calls refresh() to redraw, or calls refresh(list) to swap in a new list.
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
import com.calrino.model.Category;
import com.calrino.utils.Utils;

import java.util.ArrayList;

/**
 * Category list for picking the category of a new note: name, note count and a mark on the
 * selected category.
 */
public class SelectCatecoryListAdapter extends BaseAdapter {
	private ArrayList<Category> category;
	private Context mContext;
	protected LayoutInflater mInflater;

	public SelectCatecoryListAdapter(Context context, ArrayList<Category> category) {
		this.category = category;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return category.size();
	}

	@Override
	public Object getItem(int position) {
		return category.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.select_catecorylist_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.notetitle);
			// The count goes into the view with id creattime, and the name goes into the one with
			// id notetitle.
			holder.count = (TextView) convertView.findViewById(R.id.creattime);
			holder.select = (ImageView) convertView.findViewById(R.id.select_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (category != null && category.size() != 0) {
			try {
				// category.get(position) throws here when position is out of range, and the
				// recycled row is then returned unchanged.
				Utils.showMsg("a~" + category.get(position));
			} catch (Exception e) {
				return convertView;
			}
			holder.title.setText(category.get(position).getName());
			holder.count.setText(String.valueOf(category.get(position).getNoteCount()));
			// INVISIBLE rather than GONE keeps the mark's space, so selected and unselected rows
			// line up.
			holder.select.setVisibility(category.get(position).isSelect() ? View.VISIBLE : View.INVISIBLE);
		}
		return convertView;
	}

	public void refresh(ArrayList<Category> category) {
		this.category = category;
		this.notifyDataSetChanged();
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	private static class ViewHolder {
		public TextView title;
		public TextView count;
		public ImageView select;
	}
}
