/*
 * Lists contacts to mention in a comment, followed by one extra entry for inviting members. The
 * constructor and refresh(ArrayList) append that entry to the list they are given, marking it by
 * setting both its nickname and its picture to the same invite text. getView recognizes the entry
 * by its picture value and shows the add icon and the invite background for it. Real contacts show
 * a bundled or remote portrait.
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.model.Contact;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class CommentAtListAdapter extends BaseAdapter {
	/**
	 * This empty list is always replaced by the constructor's argument.
	 */
	private ArrayList<Contact> contacts = new ArrayList<Contact>();
	private Context mContext;
	protected LayoutInflater mInflater;

	public CommentAtListAdapter(Context context, ArrayList<Contact> contacts) {
		// The invite entry is added to the caller's own list, which the adapter then keeps. A list
		// that already holds the entry ends up with two.
		Contact contact =new Contact();
		contact.setNickName("邀请成员");
		contact.setPicture("邀请成员");
		contacts.add(contact);
		this.contacts = contacts;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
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
			convertView = mInflater.inflate(R.layout.comment_at_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
			holder.name = (TextView) convertView.findViewById(R.id.contactitem_nick);
			holder.atLayout = (LinearLayout)convertView.findViewById(R.id.contactitem_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (contacts != null && contacts.size() != 0) {
			// An index past the end makes get throw, and the row is returned unchanged.
			try {
				Utils.showMsg("a~" + contacts.get(position));

			} catch (Exception e) {
				return convertView;
			}

			// Every branch sets the background, so a recycled row that showed the invite entry
			// switches back when it shows a contact.
			if(contacts.get(position).getPicture() ==null || contacts.get(position).getPicture().toString().equals("default")){
				holder.img.setImageResource(R.drawable.default_portrait);
				holder.atLayout.setBackgroundResource(R.drawable.item_feed_action);
			}else if(contacts.get(position).getPicture().toString().equals("邀请成员")){
				holder.img.setImageResource(R.drawable.peopleadd);
				holder.atLayout.setBackgroundResource(R.drawable.item_invite_action);
			}else{
				holder.atLayout.setBackgroundResource(R.drawable.item_feed_action);
				String uri = "http://photo-host.example/static/photo"+ contacts.get(position).getPicture();
				iKnowingApplication.mPhotoBitmap.display(holder.img,uri);
			}
	
			holder.name.setText(contacts.get(position).getNickName());
		}

		return convertView;
	}

	/**
	 * Like the constructor, this appends an invite entry to the given list; refresh() adds nothing
	 * and only redraws.
	 */
	public void refresh(ArrayList<Contact> contacts) {
		Contact contact =new Contact();
		contact.setNickName("邀请成员");
		contact.setPicture("邀请成员");
		contacts.add(contact);
		this.contacts = contacts;
		this.notifyDataSetChanged();

	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	private static class ViewHolder {
		public ImageView img;
		public LinearLayout atLayout;

		public TextView name;
	}
}
