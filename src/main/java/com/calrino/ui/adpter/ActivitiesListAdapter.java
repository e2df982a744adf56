/*
 * Adapts a list of Activities to rows showing logo, title, sponsor, time span, address and the
 * like, comment and attend counts, with the attend and like areas styled by the user's own state.
 * Rows are reused through a ViewHolder stored as the view tag. Taps are not handled here: each
 * area posts a Message to the supplied Handler carrying the activity id, using what codes 8, 9 and
 * 10 for the attend, like and comment areas. refresh either swaps in a new backing list or just
 * redraws the current one.
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.model.Activities;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class ActivitiesListAdapter extends BaseAdapter {
	private ArrayList<Activities> activitiesList;
	protected LayoutInflater mInflater;
	private Context mContext;
	private Handler handler;
	private ListView listView;

	public ActivitiesListAdapter(Context context, ArrayList<Activities> activitiesList, Handler friendhandler, ListView listView) {
		this.activitiesList = activitiesList;
		this.listView = listView;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		handler = friendhandler;
	}

	public int getCount() {
		return activitiesList.size();
	}

	public Object getItem(int position) {
		return activitiesList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh row is inflated only when there is no view to recycle, and the layout depends on
	 * whether the list has entries at that moment. The holder is stored as the tag, so recycled
	 * rows skip the findViewById calls.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (activitiesList.size() > 0) {
				convertView = mInflater.inflate(R.layout.activities_list_item, null);
				holder.imgImageView = (ImageView) convertView.findViewById(R.id.actimg);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.founder = (TextView) convertView.findViewById(R.id.founder);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.joinedcount = (TextView) convertView.findViewById(R.id.join);
				holder.likecount = (TextView) convertView.findViewById(R.id.like);
				holder.commentcount = (TextView) convertView.findViewById(R.id.comment);
				holder.attentrl = (RelativeLayout) convertView.findViewById(R.id.joinrl);
				holder.likerl = (RelativeLayout) convertView.findViewById(R.id.likerl);
				holder.commentrl = (RelativeLayout) convertView.findViewById(R.id.commentrl);
			} else {
				convertView = mInflater.inflate(R.layout.noitem_list_item, null);
				holder.noitemtv = (TextView) convertView.findViewById(R.id.noitemtv);
				holder.noitemtv.setText("当前无活动");
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		

		if (activitiesList == null || activitiesList.size() == 0) {
		} else {
			// If reading or logging the entry throws, for example when position is past the end of
			// a list swapped in by refresh, the row is returned unbound.
			try{
				Utils.showMsg("a~"+String.valueOf(activitiesList.get(position)));
			}catch(Exception e){
				return convertView;
			}
			// A remote logo is loaded only for a non-null name other than "default" or the empty
			// string, with the same loading bitmap passed for both placeholder arguments;
			// otherwise the bundled default image is set.
			if (activitiesList.get(position).getLogo() != null && !activitiesList.get(position).getLogo().equals("default")&&!activitiesList.get(position).getLogo().equals("")) {
				iKnowingApplication.mPhotoBitmap.display(holder.imgImageView, "https://images.photos.example/static/logo/"+activitiesList.get(position).getLogo(), iKnowingApplication.loadingHuodongImageBt, iKnowingApplication.loadingHuodongImageBt);
			} else {
				holder.imgImageView.setImageResource(R.drawable.default_huodong);
			}
			holder.name.setText(activitiesList.get(position).getTitle());
			holder.name.getPaint().setFakeBoldText(true);
			holder.founder.setText("发起人： " + activitiesList.get(position).getSponsor());
			// Each formatted time is cut to characters 2 through 15 by subSequence(2, 16), so
			// Utils.formatter must return at least 16 characters or this throws.
			holder.time.setText(Utils.formatter(activitiesList.get(position).getStartTime()).subSequence(2, 16)+" -- "+Utils.formatter(activitiesList.get(position).getEndTime()).subSequence(2, 16));
			holder.address.setText("地点： " + activitiesList.get(position).getAddress());
			holder.likecount.setText(activitiesList.get(position).getLikeCount());
			holder.commentcount.setText(activitiesList.get(position).getCommentCount());
			
			//更新报名人数和背景
			if(activitiesList.get(position).isHasAttend()){
				holder.attentrl.setBackgroundResource(R.drawable.huodongbaominged);
				holder.joinedcount.setText("已报名 "+ activitiesList.get(position).getAttendCount());
				holder.joinedcount.setTextColor(mContext.getResources().getColor(R.color.attend));
			}else{
				holder.attentrl.setBackgroundResource(R.drawable.huodongbaoming_action);
				holder.joinedcount.setText("报名 " + activitiesList.get(position).getAttendCount());
				holder.joinedcount.setTextColor(mContext.getResources().getColor(R.color.unattend));
			}
			
			//更新Like和背景
			if(activitiesList.get(position).isHasLike()){
				holder.likerl.setBackgroundResource(R.drawable.huodonglikeer);
			}else{
				holder.likerl.setBackgroundResource(R.drawable.huodongpinlun_action);
			}

			// Listeners are replaced on every bind; they capture position but read activitiesList
			// only when tapped, so after refresh(list) a tap reports the entry at that index in
			// the new list.
			holder.attentrl.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Message message = new Message();
					message.what = 8;
					Bundle bundle = new Bundle();
					bundle.putString("aid", activitiesList.get(position).getActivityId());
					message.setData(bundle);
					handler.sendMessage(message);
				}
			});
			holder.likerl.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Message message = new Message();
					message.what = 9;
					Bundle bundle = new Bundle();
					bundle.putString("aid", activitiesList.get(position).getActivityId());
					message.setData(bundle);
					handler.sendMessage(message);
				}
			});
			holder.commentrl.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Message message = new Message();
					message.what = 10;
					Bundle bundle = new Bundle();
					bundle.putString("aid", activitiesList.get(position).getActivityId());
					bundle.putString("name", activitiesList.get(position).getSponsor());
					bundle.putString("commentcount", activitiesList.get(position).getCommentCount());
					message.setData(bundle);
					handler.sendMessage(message);
				}
			});
			
		}
		return convertView;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to it appear after the next
	 * refresh().
	 */
	public void refresh(ArrayList<Activities> activitiesList) {
		this.activitiesList = activitiesList;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public ImageView imgImageView;
		public TextView name, founder, time, address, joinedcount, likecount, commentcount;
		public RelativeLayout attentrl, likerl, commentrl;
		public TextView noitemtv;
		public ImageView noitemimg;
	}
}
