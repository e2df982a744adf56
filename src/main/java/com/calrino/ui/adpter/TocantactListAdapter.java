/*
 * Binds a list of Contact objects to rows that show an avatar, a nickname and a checkbox, reusing
 * rows through a ViewHolder stored in the view tag. Avatars are handed to the application-wide
 * mPhotoBitmap loader. The refresh methods swap the list or redraw it.
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.model.Contact;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class TocantactListAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Replaced by reference in refresh(ArrayList).
	 */
	private ArrayList<Contact> contacts;

    protected LayoutInflater mInflater;
	
	public TocantactListAdapter(Context c, ArrayList<Contact> contacts) {
		
		
		this.contacts = contacts;
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
		
	}

	public int getCount() {

		return contacts.size();
	}

	public Object getItem(int position) {
		return contacts.get(position) ;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if (convertView == null) {
			
			holder = new ViewHolder(); 

            convertView = mInflater.inflate(R.layout.to_contact_item, null);
            
            holder.name = (TextView) convertView.findViewById(R.id.contactitem_nick);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.img = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
            
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (contacts != null && contacts.size() != 0) {

			try {
				// If reading the contact throws, the row is returned unchanged and may still show
				// an earlier contact.
				Utils.showMsg("a~"+String.valueOf(contacts.get(position)));
			} catch (Exception e) {
				return convertView;
			}

                // A null picture or the value "default" shows the built-in portrait; any other
                // value goes as a string to the shared loader, with loadingPortraitImageBt passed
                // in both image slots.
                if (contacts.get(position).getPicture()!=null
                        && !(contacts.get(position).getPicture().toString().equals("default"))) {
                    iKnowingApplication.mPhotoBitmap.display(holder.img,
                            contacts.get(position).getPicture().toString(),
                            iKnowingApplication.loadingPortraitImageBt, iKnowingApplication.loadingPortraitImageBt);
                } else {
                    holder.img.setImageResource(R.drawable.default_portrait);
                }

				holder.name.setText(contacts.get(position).getNickName());
				// The checked state is rewritten from isIscheck on every bind, so a recycled row
				// never keeps another contact's tick.
				holder.checkBox.setChecked(contacts.get(position).isIscheck());
		}

		return convertView;
	}

	/**
	 * 刷新
	 */
	public void refresh(ArrayList<Contact> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}
	
	/**
	 * 刷新
	 */
		public void refresh() {
			notifyDataSetChanged();
		}
	
	private static class ViewHolder {
		public TextView name;
		public ImageView img;
		public CheckBox checkBox;
		
	}


}
