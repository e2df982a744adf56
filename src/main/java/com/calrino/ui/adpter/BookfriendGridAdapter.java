/*
 * Fills a grid of users; each cell shows a portrait, a nickname and two overlays that appear when
 * the user is followed. Cells are sized as squares from the screen width in Setting when first
 * inflated. Portraits load through the application's shared photo loader, with a placeholder
 * bitmap. The list is read directly: refresh(ArrayList) replaces it and refresh() just redraws.
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.model.User;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class BookfriendGridAdapter extends BaseAdapter {
	private Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Messages sent to this handler go to the base Handler, and every what value falls to the
	 * empty default branch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	private ArrayList<User> users;

	public BookfriendGridAdapter(Context context, ArrayList<User> users, GridView gr) {
		super();
		this.users = users;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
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
			convertView = mInflater.inflate(R.layout.bookfriend_item, null);
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.up_picture = (ImageView) convertView.findViewById(R.id.up_picture);
			holder.select = (ImageView) convertView.findViewById(R.id.select);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.rlLayout = (RelativeLayout) convertView.findViewById(R.id.item);
			// Each cell is a square one third of the screen width; for example, disW 1080 gives
			// 360 by 360. Only newly inflated cells get this size, and recycled cells keep the
			// size set when they were inflated.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(Setting.disW / 3, Setting.disW / 3);
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (users != null && users.size() != 0) {
			// An out-of-range position throws inside get, and the cell is returned without
			// rebinding.
			try {
				Utils.showMsg("a~" + users.get(position));

			} catch (Exception e) {
				return convertView;
			}

			// A picture is loaded only when it is non-null, non-empty and not "default"; the value
			// is appended to the photo URL, as in the other adapters.
			if (users.get(position).getPicture() != null && !users.get(position).getPicture().equals("default")&&!users.get(position).getPicture().equals("")) {
				iKnowingApplication.mPhotoBitmap.display(holder.picture, "http://photos.example/static/photo" + users.get(position).getPicture(), iKnowingApplication.loadingPortraitImageBt,iKnowingApplication.loadingPortraitImageBt);
			} else {
				holder.picture.setImageResource(R.drawable.default_portrait);
			}
			holder.name.setText(users.get(position).getNickName());
			// isFollowed 1 shows both the mark and the overlay. Any other value hides them with
			// INVISIBLE, so they keep their space and the cell layout does not shift.
			if(users.get(position).getIsFollowed() == 1){
				holder.select.setVisibility(View.VISIBLE);
				holder.up_picture.setVisibility(View.VISIBLE);
			}else{
				holder.select.setVisibility(View.INVISIBLE);
				holder.up_picture.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	public void refresh(ArrayList<User> users) {
		this.users = users;
		this.notifyDataSetChanged();

	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	private static class ViewHolder {
		public ImageView picture;
		public ImageView up_picture;
		public ImageView select;
		public TextView name;
		public RelativeLayout rlLayout;
	}
}
