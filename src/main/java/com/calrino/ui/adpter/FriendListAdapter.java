/*
 * Fills a friend list with one row per user, showing the nickname, the public note count, the
 * friend count and the portrait. Rows reuse a holder cached in the tag, and refresh either swaps
 * in a new list or redraws the current one.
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
import com.calrino.android.iKnowingApplication;
import com.calrino.model.User;
import com.calrino.utils.Utils;

import java.util.ArrayList;

	public class FriendListAdapter extends BaseAdapter {
		private ArrayList<User> user;

		private Context mContext;
		protected LayoutInflater mInflater;

		public FriendListAdapter(Context context, ArrayList<User> lives) {
			user = lives;
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return user.size();
		}

		@Override
		public Object getItem(int position) {
			return user.get(position);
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
				convertView = mInflater.inflate(R.layout.friend_share_friendlist_item, null);

				holder.name = (TextView) convertView.findViewById(R.id.name_tv);
				holder.sharenote = (TextView) convertView.findViewById(R.id.share_note_count_tv);
				holder.friend = (TextView) convertView.findViewById(R.id.share_friend_count_tv);
				holder.img = (ImageView) convertView.findViewById(R.id.thumb_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (user != null && user.size() != 0) {
				
				try {
					// The user is read inside the try, so a position past the end returns the row
					// unbound, and a recycled view keeps the previous user's texts.
					String msg ="a~" + user.get(position);
					Utils.showMsg(msg);
				} catch (Exception e) {
					return convertView;
				}
				
				holder.name.setText(user.get(position).getNickName());
				// The counts are numbers, so String.valueOf is needed: passing an int to setText
				// would be read as a string resource id.
				holder.sharenote.setText(String.valueOf(user.get(position).getPublicCount()));
				holder.friend.setText(String.valueOf(user.get(position).getFriendCount()));
				// The literal "default" selects the bundled portrait. Any other value is a path
				// appended to the photo base address and loaded through the application's shared
				// loader.
				if(user.get(position).getPicture().toString().equals("default"))
				{
					holder.img.setImageResource(R.drawable.default_portrait);
				}else{
					iKnowingApplication.mPhotoBitmap.display(holder.img,
							"http://photos.example/static/photo" + user.get(position).getPicture().toString(),
							iKnowingApplication.loadingPortraitImageBt,iKnowingApplication.loadingPortraitImageBt);
				}
				
			}

			return convertView;
		}

		/**
		 * Replaces the list reference and rebinds the visible rows.
		 */
		public void refresh(ArrayList<User> lives) {
			this.user = lives;
			notifyDataSetChanged();
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		private static class ViewHolder {
			public TextView name;
			public TextView sharenote;
			public TextView friend;
			public ImageView img;
			
		}
		
	}
