/*
 * Adapts a list of image file paths into rows that show each decoded image and mark the current
 * one with a button. Each bind reads the static HandWriteAct.curPosition to choose the marked row
 * and HandWriteAct.saveFlag to hide every marker. notifyData rebinds the rows and then posts the
 * given code to the caller's handler.
 */
package com.calrino.android.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.calrino.android.R;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class HandImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> imagesPath = new ArrayList<String>();
	private Handler handler;
	public HandImageAdapter(Context mContext, ArrayList<String> imagesPath, Handler handler) {
		this.imagesPath = imagesPath;
		inflater = LayoutInflater.from(mContext);
		this.handler = handler;
	}
	public int getCount() {
		return imagesPath.size();
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the path at that position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		// New rows cache their child views in an ItemView tag, and recycled rows read it back
		// instead of searching again.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.cur_item, null);
			itemView.img = (ImageView) convertView.findViewById(R.id.wn_img);
			itemView.curImg = (Button) convertView.findViewById(R.id.cur_img);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// Decodes the file again on every bind with no cache; if decoding fails the result is null
		// and the row shows no image.
		Bitmap bgimage = BitmapFactory.decodeFile(imagesPath.get(position));
		itemView.img.setImageBitmap(bgimage);
		if(HandWriteAct.curPosition == position)
			itemView.curImg.setVisibility(View.VISIBLE);
		else 
			itemView.curImg.setVisibility(View.INVISIBLE);
		
		// While saveFlag is set, no row shows the marker, whatever curPosition is.
		if(HandWriteAct.saveFlag){
			itemView.curImg.setVisibility(View.INVISIBLE);
			Utils.showMsg("VISIBLE");
		}
		return convertView;
	}
	
	/**
	 * which becomes the what of an empty message sent to the handler given to the constructor.
	 */
	public void notifyData(int which){
		this.notifyDataSetChanged();
		handler.sendEmptyMessage(which);
	}
	class ItemView {
		ImageView img;
		Button curImg;
	}
}
