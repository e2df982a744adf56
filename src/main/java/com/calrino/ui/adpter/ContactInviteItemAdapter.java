/*
 * Recycled-row adapter over a list of User, one row per entry; refresh swaps in a new list and
 * redraws.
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
import com.calrino.model.User;
import com.calrino.utils.Utils;

import java.util.ArrayList;

/**
 * Phone-book contacts to invite by SMS: the name and a check mark. User.isShowGps() carries the
 * "selected" state here.
 */
public class ContactInviteItemAdapter extends BaseAdapter {
	private ArrayList<User> users;
	private Context mContext;
	protected LayoutInflater mInflater;

	public ContactInviteItemAdapter(Context context, ArrayList<User> users) {
		this.users = users;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// users must be non-null here, though getView checks for null.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.contactinvitelist_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.contactname);
			holder.selected = (ImageView) convertView.findViewById(R.id.selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With an empty list the row is returned unfilled.
		if (users != null && users.size() != 0) {
			try {
				// Any exception from reading the row or from Utils.showMsg returns the view as it
				// stands, so a recycled row keeps its previous contents.
				Utils.showMsg("a~" + users.get(position));
			} catch (Exception e) {
				return convertView;
			}
			holder.name.setText(users.get(position).getNickName());
			// Each bind sets one of the two images, so a recycled row never keeps the previous
			// row's mark.
			if (users.get(position).isShowGps()) {
				holder.selected.setImageResource(R.drawable.concatcselected);
			} else {
				holder.selected.setImageResource(R.drawable.contactunselected);
			}
		}
		return convertView;
	}

	/**
	 * Passing the same list again redraws after a user's selection was toggled in place.
	 */
	public void refresh(ArrayList<User> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public TextView name;
		public ImageView selected;
	}
}
