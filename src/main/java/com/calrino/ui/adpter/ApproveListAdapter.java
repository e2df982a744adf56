/*
 * Binds a list of users awaiting approval to rows that show a nickname, a portrait and
 * accept/reject buttons. Button taps are not handled here: they are sent to the caller's Handler.
 * getView reuses inflated rows through a ViewHolder kept in the view tag, then sets button
 * visibility and labels from each user's joined value. The adapter reads the caller's list
 * directly, so the caller either passes a new list to refresh(ArrayList) or changes the shared
 * list and calls refresh().
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.model.User;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class ApproveListAdapter extends BaseAdapter {
	private Context mContext;
	protected LayoutInflater mInflater;

	private ArrayList<User> user;
	private Handler handler;

	public ApproveListAdapter(Context context, ArrayList<User> user, Handler handler) {
		this.user = user;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.handler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated once and its child views are cached in the tag, so recycled rows skip
		// the lookups.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.approvelist_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			holder.accept=(Button) convertView.findViewById(R.id.accept);
			holder.rejectButton = (Button) convertView.findViewById(R.id.reject);
			holder.img = (ImageView)convertView.findViewById(R.id.thumb_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (user != null && user.size() != 0) {
			// An index outside the list makes get throw here, and the row is then returned without
			// being rebound.
			try {
				Utils.showMsg("a~" + user.get(position));

			} catch (Exception e) {
				return convertView;
			}

			holder.name.setText(user.get(position).getNickName());
			// joined 0 is pending and shows both buttons, labelled for accepting and rejecting. 1
			// and 2 hide accept and turn the reject button into a status label. Any other value
			// leaves a recycled row in its previous state.
			if (user.get(position).getJoined() == 0) {
				holder.accept.setVisibility(View.VISIBLE);
				holder.accept.setText("接受");
				holder.rejectButton.setText("拒绝");
			} else if (user.get(position).getJoined() == 1) {
				holder.accept.setVisibility(View.GONE);
				holder.rejectButton.setText("已通过");
			} else if (user.get(position).getJoined() == 2) {
				holder.accept.setVisibility(View.GONE);
				holder.rejectButton.setText("已拒绝");
			}
			
			// The literal "default" selects the bundled portrait; any other value is appended to
			// the photo URL prefix.
			if(user.get(position).getPicture().toString().equals("default")){
				holder.img.setImageResource(R.drawable.default_portrait);
			}else{
				iKnowingApplication.mPhotoBitmap.display(holder.img,"http://photo-host.example/static/photo"+ user.get(position).getPicture().toString(), iKnowingApplication.loadingPortraitImageBt,iKnowingApplication.loadingPortraitImageBt);
			}
			
			// Listeners are set again on each bind and read the list at click time, so a click
			// uses whatever item is at this position then. Accept sends what 100 with the user id
			// under "uid".
			holder.accept.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("uid", user.get(position).getUserId());
					message.setData(bundle);
					message.what = 100;
					handler.sendMessage(message);
				}
			});

			holder.rejectButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Users already decided send no message; pending ones send what 101 with the
					// same "uid" bundle.
					int joined = user.get(position).getJoined();
					if (joined == 1 || joined == 2) {
						return;
					}
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("uid", user.get(position).getUserId());
					message.setData(bundle);
					message.what = 101;
					handler.sendMessage(message);
				}
			});
		}

		return convertView;
	}

	public void refresh(ArrayList<User> user) {
		this.user = user;
		this.notifyDataSetChanged();

	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	private static class ViewHolder {
		public TextView name;

		public Button rejectButton;
		public Button accept;
		public ImageView img;
	}

}
