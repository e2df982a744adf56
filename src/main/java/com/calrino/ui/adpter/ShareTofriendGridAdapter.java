/*
 * Binds a list of GroupAndUser entries to grid cells that each show a picture, a select marker and
 * a name. getView reuses inflated cells through a ViewHolder kept in the view tag. It then draws
 * the entry as a group when the entry's group has an id, and as a contact otherwise. Remote
 * pictures are requested from an ActivityImageLoader, and the picture view is tagged with the
 * request URL. That tag lets the loader's callback find, through the GridView given to the
 * constructor, the cell that still shows that entry. Callers swap the list or redraw it through
 * the refresh methods, which end in notifyDataSetChanged.
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.calrino.model.GroupAndUser;
import com.calrino.utils.ActivityImageLoader;
import com.calrino.utils.Setting;
import com.calrino.utils.SyncImageLoader;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class ShareTofriendGridAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * The grid searched by tag in the image callbacks to find the cell that currently carries a
	 * given URL.
	 */
	private GridView gridView;

	/**
	 * The backing list, replaced by reference in refresh(ArrayList) rather than copied.
	 */
	private ArrayList<GroupAndUser> groupAndUser;
	
		private SyncImageLoader syncImageLoader;
		SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

			public void onImageLoad(Integer t, Drawable drawable, ImageView img) {
				img.setBackgroundDrawable(drawable);
			}

			public void onError(Integer t, ImageView img) {
			}
		};

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				default:
					break;
				}
			}
		};

    protected LayoutInflater mInflater;
	/**
	 * One loader serves every cell; it is created once in the constructor.
	 */
	private ActivityImageLoader asyncImageLoader;
	
	public ShareTofriendGridAdapter(Context c,ArrayList<GroupAndUser> groupAndUser,GridView gridView) {
		
		this.groupAndUser = groupAndUser;
		this.gridView = gridView;
		mContext = c;
		mInflater = LayoutInflater.from(mContext);

		asyncImageLoader = new ActivityImageLoader();
		
	}

	public int getCount() {

		return groupAndUser.size();
	}

	public Object getItem(int position) {
		return groupAndUser.get(position) ;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds the cell for position; with a null or empty list the cell comes back as inflated or as
	 * last bound.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		Utils.showMsg("getView");
		ViewHolder holder;
		
		if (convertView == null) {
			
			holder = new ViewHolder(); 

            convertView = mInflater.inflate(R.layout.sharetofriend_item, null);
            
            holder.picture = (ImageView) convertView.findViewById(R.id.picture);
            holder.select = (ImageView) convertView.findViewById(R.id.select);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.rlLayout = (RelativeLayout) convertView.findViewById(R.id.item);

            // Cell size comes from Setting.disW: a quarter of it wide and a third of it tall, so a
            // value of 1080 gives cells 270 by 360.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(Setting.disW / 4,Setting.disW / 3);

            convertView.setLayoutParams(layoutParams);    
            
            // Keeping the holder in the tag lets later calls with this convertView skip the
            // findViewById lookups.
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (groupAndUser != null && groupAndUser.size() != 0) {

			// If reading or logging the entry throws, the cell is returned without being rebound
			// and may still show an earlier entry.
			try {
				Utils.showMsg("a~"+String.valueOf(groupAndUser.get(position)));
			} catch (Exception e) {
				return convertView;
			}
			// Clearing the tag stops a recycled cell from matching the URL of an earlier entry;
			// branches that show a built-in image leave it null, so a late callback for the old
			// URL finds no view.
			holder.picture.setTag(null);
			// An entry whose group has an id is drawn as a group; any other entry is read through
			// getContact().
			if (groupAndUser.get(position).getGroup().getGroupId()!=null) {
				//判断是group
				if( (groupAndUser.get(position).getGroup().getLogo()!=null)
					&& !(groupAndUser.get(position).getGroup().getLogo().equals("default"))
					&& !(groupAndUser.get(position).getGroup().getLogo().equals(""))){
					
					// Reached only for a logo that is non-null and neither "default" nor empty;
					// the value "add" shows the add icon and hides the select marker instead of
					// starting a download.
					if (!(groupAndUser.get(position).getGroup().getLogo()).equals("add")) {//add
		              
		                // The tag must equal the URL passed to loadDrawable, because the callback
		                // looks the view up by that exact string.
		                holder.picture.setTag("https://images.groups.example/static/logo/group/"+
		                                            groupAndUser.get(position).getGroup().getLogo());
		                
		                Drawable cachedImage = asyncImageLoader.loadDrawable(mContext,
		                								"https://images.groups.example/static/logo/group/"+
		                                                groupAndUser.get(position).getGroup().getLogo(),
		                								new ActivityImageLoader.ImageCallback() {
		                    public void imageLoaded(
		                    		Drawable imageDrawable, String imageUrl) {
		                        // Runs once the request completes; if the cell has since been
		                        // rebound for another entry, its tag differs, no view matches and
		                        // the image is dropped.
		                        ImageView imageViewByTag = (ImageView) gridView
		                                .findViewWithTag(imageUrl);
		                        if (imageViewByTag != null && imageDrawable != null) {
		                            imageViewByTag.setImageDrawable(imageDrawable);
		                        }
		                    }
		                });
		                // With no drawable returned yet, the group placeholder shows until the
		                // callback supplies the image.
		                if (cachedImage == null) {
		                	holder.picture.setImageResource(R.drawable.default_group);
		                } else {
		                    holder.picture.setImageDrawable(cachedImage);
		                }
						
						holder.select.setVisibility(View.VISIBLE);

					}else{
						//头像设置为add的图片
						
						holder.picture.setImageResource(R.drawable.permission_add);
						
						holder.select.setVisibility(View.GONE);
					}
					

				}else{
					
					// 不需要在网络加载
					holder.picture.setImageResource(R.drawable.default_group);

					holder.select.setVisibility(View.VISIBLE);
				}

	        	// The name is set on every bind so a recycled cell never keeps an older label.
	        	holder.name.setText(groupAndUser.get(position).getGroup().getName());
			} else {

				// A null, "default" or empty picture falls to the default portrait without any
				// download.
				if( (groupAndUser.get(position).getContact().getPicture()!=null)
						&& !(groupAndUser.get(position).getContact().getPicture().equals("default"))
						&& !(groupAndUser.get(position).getContact().getPicture().equals(""))){
						
						// Any value other than "add" is fetched remotely, and the cell is tagged
						// with the same concatenated URL that the callback will receive.
						if (!(groupAndUser.get(position).getContact().getPicture()).equals("add")) {//add
							
							// 需要在网络加载
			     				  holder.picture.setTag("http://photo.contacts.example/static/photo"+
			     						  							groupAndUser.get(position).getContact().getPicture());
			     				 
			     				 Utils.showMsg(groupAndUser.get(position).getContact().getPicture());
			     				  
			     				 Drawable cachedImage = asyncImageLoader.loadDrawable(mContext,
			     						 								"http://photo.contacts.example/static/photo"+
			     														groupAndUser.get(position).getContact().getPicture(),
			     														new ActivityImageLoader.ImageCallback() {
			     										                    public void imageLoaded(
			     										                    		Drawable imageDrawable, String imageUrl) {
			     										                        ImageView imageViewByTag = (ImageView) gridView
			     										                                .findViewWithTag(imageUrl);
			     										                        Log.i("test", "Drawable cachedImage = asyncImageLoader.loadDrawable( )-->" );
			     										                        if (imageViewByTag != null && imageDrawable != null) {
			     										                            imageViewByTag.setImageDrawable(imageDrawable);
			     										                        }
			     										                    }
			     						 										});
								// A null from the loader leaves the default portrait showing until
								// the callback sets the downloaded image.
								if (cachedImage == null) {
				                    	holder.picture.setImageResource(R.drawable.default_portrait);
								} else {
				                    holder.picture.setImageDrawable(cachedImage);
								}
							
			    				  holder.select.setVisibility(View.VISIBLE);

						}else{
							//头像设置为add的图片
							
							// 不需要在网络加载
							holder.picture.setImageResource(R.drawable.permission_add);

							holder.select.setVisibility(View.GONE);
						}
						

					}else{
						
						// 不需要在网络加载
						holder.picture.setImageResource(R.drawable.default_portrait);

						holder.select.setVisibility(View.VISIBLE);
					}

				holder.name.setText(groupAndUser.get(position).getContact().getNickName());

			}
		}

		return convertView;
	}

	/**
	 * 刷新
	 */
	public void refresh(ArrayList<GroupAndUser> groupAndUser) {
		// Only the reference is stored, so later in-place changes to the caller's list appear
		// after a plain refresh().
		this.groupAndUser = groupAndUser;
		Utils.showMsg("refresh");
		notifyDataSetChanged();
	}
	
	/**
	 * 刷新
	 */
		public void refresh() {
			// For use after the current list has been changed in place.
			notifyDataSetChanged();
		}
	
	/**
	 * Holds the views found in one cell so that rebinding a recycled cell avoids repeated lookups.
	 */
	private static class ViewHolder {
		public ImageView picture;
		public ImageView select;
		public TextView name;
		public RelativeLayout rlLayout;
		
	}


}
