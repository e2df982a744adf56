/*
 * Lists group members, where an entry flagged with isIsapprove stands for the pending-approval
 * entry rather than a person. That entry shows a fixed label, an approval icon, a count text and a
 * jump arrow. Ordinary members show their nickname and portrait, with the count and arrow hidden.
 * Rows are recycled through a holder kept in the tag.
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

public class GroupMemberListAdapter extends BaseAdapter {
	private ArrayList<User> user;

	private Context mContext;
	protected LayoutInflater mInflater;

	public GroupMemberListAdapter(Context context, ArrayList<User> lives) {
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
			convertView = mInflater.inflate(R.layout.groupmemberlist_item, null);

			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			holder.count = (TextView) convertView.findViewById(R.id.count_tv);
			holder.img = (ImageView) convertView.findViewById(R.id.thumb_img);
			holder.jump = (ImageView) convertView.findViewById(R.id.jump_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (user != null && user.size() != 0) {
			
			try {
				// A position beyond the list ends in the catch, which returns the row showing
				// whatever the recycled view last showed.
				String msg ="a~" + user.get(position);
				Utils.showMsg(msg);
			} catch (Exception e) {
				return convertView;
			}
			// Both branches set the visibility of the count and the arrow, because a recycled row
			// may come from the other kind of entry.
			if (user.get(position).isIsapprove() == true)
             {
				holder.count.setVisibility(View.VISIBLE);
				holder.jump.setVisibility(View.VISIBLE);
            	holder.name.setText("等待审批成员");
            	holder.img.setImageResource(R.drawable.memberapprove);
            	// The count is taken as a ready-made string from the user object, not formatted
            	// here.
            	holder.count.setText(user.get(position).getIsapprovecoutnString());
             }
            else  {
				holder.count.setVisibility(View.GONE);
				holder.jump.setVisibility(View.GONE);
            	holder.name.setText(user.get(position).getNickName());
		
            	// "default" selects the bundled portrait. Other values are loaded from the photo
            	// base address with the shared placeholder bitmap.
            	if(user.get(position).getPicture().toString().equals("default"))
    			{
    				holder.img.setImageResource(R.drawable.default_portrait);
    			}else{
    				iKnowingApplication.mPhotoBitmap.display(holder.img,
    						"http://photos.example/static/photo" + user.get(position).getPicture().toString(),
    						iKnowingApplication.loadingPortraitImageBt,iKnowingApplication.loadingPortraitImageBt);
    			}
            	
                
            }
		}

		return convertView;
	}

	/**
	 * Swaps the list reference and redraws, leaving the old list untouched.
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
		public TextView count;
		public ImageView img;
		public ImageView jump;
	}
	
}
