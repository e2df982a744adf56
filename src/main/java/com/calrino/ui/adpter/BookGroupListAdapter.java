/*
 * Shows groups as rows with a logo, a name and a selection mark, and styles each row as selected
 * or not from the group's user status. Logos are fetched through an ImageDownloader owned by this
 * adapter. Groups whose logo is null or the literal "default" get a bundled image instead.
 * refresh(ArrayList) swaps in a new list; refresh() only redraws.
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.model.Group;
import com.calrino.utils.Utils;
import com.calrino.utils.asyncing.ImageDownloader;

import java.util.ArrayList;

public class BookGroupListAdapter extends BaseAdapter {
	private Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * One downloader per adapter, created in the constructor with the context.
	 */
	private final ImageDownloader imageDownloader;

	private ArrayList<Group> GroupList;

	public BookGroupListAdapter(Context context, ArrayList<Group> joinedGroupList) {
		this.GroupList = joinedGroupList;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		imageDownloader = new ImageDownloader(context);
	}

	@Override
	public int getCount() {
		return GroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return GroupList.get(position);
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
			convertView = mInflater.inflate(R.layout.bookgroup_list_item, null);
			holder.imgImageView = (ImageView) convertView.findViewById(R.id.joinedgroupimg);
			holder.name = (TextView) convertView.findViewById(R.id.groupname);
			holder.select = (ImageView)convertView.findViewById(R.id.group_selected);
			holder.item = (RelativeLayout)convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (GroupList != null && GroupList.size() != 0) {
			// A position past the end makes get throw, and the row is returned without new
			// content.
			try {
				Utils.showMsg("a~" + GroupList.get(position));

			} catch (Exception e) {
				return convertView;
			}
			// 加载图标
			if(GroupList.get(position).getLogo()==null||GroupList.get(position).getLogo().equals("default")){
				holder.imgImageView.setImageResource(R.drawable.default_group);
			}else{
				imageDownloader.download("https://images-host.example/static/logo/group/"+GroupList.get(position).getLogo(), holder.imgImageView);
			} 
			holder.name.setText(GroupList.get(position).getName());
			// Status "0" gives the plain row: mark hidden, normal background, black text. Any
			// other status gives the highlighted row: mark shown, the book background and white
			// text. Both branches set all three, so a recycled row never keeps the other style.
			if(GroupList.get(position).getUserStatus().equals("0")) {
				holder.select.setVisibility(View.GONE);
				holder.item.setBackgroundResource(R.drawable.note_list_item_bg);
				holder.name.setTextColor(Color.BLACK);
			}else{
				holder.select.setVisibility(View.VISIBLE);
				holder.item.setBackgroundResource(R.drawable.book_list_item_bg);
				holder.name.setTextColor(Color.WHITE);
			}
		}

		return convertView;
	}

	public void refresh(ArrayList<Group> joinedGroupList) {
		this.GroupList = joinedGroupList;
		this.notifyDataSetChanged();

	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	private static class ViewHolder {
		public TextView name;
		public ImageView imgImageView;
		public RelativeLayout item;
		public ImageView select;
	}
}
