/*
 * Binds the same GroupAndUser list as a compact grid that shows only pictures, with no name or
 * select marker. Cells are reused through a ViewHolder kept in the view tag. On every bind the
 * picture's visibility and tag are reset, and the entry is drawn as a group when its group has an
 * id, otherwise as a contact. Remote pictures come from an ActivityImageLoader, whose callback
 * finds the cell through the GridView by its URL tag. Entries marked "add" hide the picture
 * entirely. The refresh methods swap the list or redraw it through notifyDataSetChanged.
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

import com.calrino.android.R;
import com.calrino.model.GroupAndUser;
import com.calrino.utils.ActivityImageLoader;
import com.calrino.utils.Setting;
import com.calrino.utils.SyncImageLoader;
import com.calrino.utils.Utils;

import java.util.ArrayList;

public class ShareTofriendGridAdapter_2 extends BaseAdapter {

	private Context mContext;

	private GridView gridView;

	/**
	 * Replaced by reference in refresh(ArrayList), not copied.
	 */
	private ArrayList<GroupAndUser> groupAndUser;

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
	 * A single loader created in the constructor and shared by every cell.
	 */
	private ActivityImageLoader asyncImageLoader;
	
	public ShareTofriendGridAdapter_2(Context c,ArrayList<GroupAndUser> groupAndUser,GridView gridView) {
		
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
	 * Returns the cell for position; with a null or empty list the cell comes back reset but
	 * otherwise unbound.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if (convertView == null) {
			
			holder = new ViewHolder(); 

            convertView = mInflater.inflate(R.layout.sharetofriend_item_2, null);
            
            holder.picture = (ImageView) convertView.findViewById(R.id.picture);

            // Cells are a twelfth of Setting.disW wide and a tenth of it tall, so a value of 1080
            // gives 90 by 108.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(Setting.disW / 12,Setting.disW / 10);
              convertView.setLayoutParams(layoutParams);
            
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility must be restored on every bind because "add" entries set it to GONE, and the
		// same view may later be recycled for another entry.
		holder.picture.setVisibility(View.VISIBLE);
		// Clearing the tag keeps a pending image for an earlier entry out of this recycled cell;
		// the tag is set again only when a new download starts.
		holder.picture.setTag(null);

		if (groupAndUser != null && groupAndUser.size() != 0) {

			// A throw while reading or logging the entry returns the cell without binding it.
			try {
				Utils.showMsg("a~"+String.valueOf(groupAndUser.get(position)));
			} catch (Exception e) {
				return convertView;
			}
			// A non-null group id selects the group branch; otherwise the entry is treated as a
			// contact.
			if (groupAndUser.get(position).getGroup().getGroupId()!=null) {
				//判断是group
				if( (groupAndUser.get(position).getGroup().getLogo()!=null)
					&& !(groupAndUser.get(position).getGroup().getLogo().equals("default"))
					&& !(groupAndUser.get(position).getGroup().getLogo().equals(""))){
					
					// At this point the logo is non-null and neither "default" nor empty; "add"
					// hides the picture, and any other value is downloaded.
					if (!(groupAndUser.get(position).getGroup().getLogo()).equals("add")) {//add
		              
		                // Must match the URL given to loadDrawable exactly, since the callback
		                // finds the view with that string.
		                holder.picture.setTag("https://images.groups.example/static/logo/group/"+
		                                            groupAndUser.get(position).getGroup().getLogo());
		                Utils.showMsg(groupAndUser.get(position).getGroup().getLogo());
		                
		                Drawable cachedImage = asyncImageLoader.loadDrawable(mContext,
		                								"https://images.groups.example/static/logo/group/"+
		                                                groupAndUser.get(position).getGroup().getLogo(),
		                								new ActivityImageLoader.ImageCallback() {
		                    public void imageLoaded(
		                    		Drawable imageDrawable, String imageUrl) {
		                        // If the cell has been rebound since the request, its tag differs,
		                        // no view matches and the image is discarded.
		                        ImageView imageViewByTag = (ImageView) gridView
		                                .findViewWithTag(imageUrl);
		                        Log.i("test", "Drawable cachedImage = asyncImageLoader.loadDrawable( )-->" );
		                        if (imageViewByTag != null && imageDrawable != null) {
		                            imageViewByTag.setImageDrawable(imageDrawable);
		                        }
		                    }
		                });
		                // With no drawable returned yet, the group placeholder shows until the
		                // callback fills it in.
		                if (cachedImage == null) {
		                	                	holder.picture.setImageResource(R.drawable.default_group);
		                } else {
		                    holder.picture.setImageDrawable(cachedImage);
		                }

					}else{
						// add项不显示头像
						holder.picture.setVisibility(View.GONE);

					}
					

				}else{
					
					// 不需要在网络加载
					holder.picture.setImageResource(R.drawable.default_group);
				}

	                  }	else{

				// A null, "default" or empty picture shows the default portrait without a
				// download.
				if( (groupAndUser.get(position).getContact().getPicture()!=null)
						&& !(groupAndUser.get(position).getContact().getPicture().equals("default"))
						&& !(groupAndUser.get(position).getContact().getPicture().equals(""))){
						
						// "add" hides the picture; any other value is fetched and tagged in the
						// same way as a group logo.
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
								// The portrait placeholder stays until the callback delivers the
								// image.
								if (cachedImage == null) {
				                    	holder.picture.setImageResource(R.drawable.default_portrait);
								} else {
				                    holder.picture.setImageDrawable(cachedImage);
								}

						}else{
							// 不需要在网络加载
							holder.picture.setVisibility(View.GONE);
						}
						

					}else{
						
						// 不需要在网络加载
						holder.picture.setImageResource(R.drawable.default_portrait);
					}
                }
		}

		return convertView;
	}

	/**
	 * 刷新
	 */
	public void refresh(ArrayList<GroupAndUser> groupAndUser) {
		// Stores the caller's list itself, so later in-place edits to it show after refresh().
		this.groupAndUser = groupAndUser;
		notifyDataSetChanged();
	}
	
	/**
	 * 刷新
	 */
		public void refresh() {
			notifyDataSetChanged();
		}
	
	/**
	 * Only the picture view is cached, because the compact cell shows nothing else.
	 */
	private static class ViewHolder {
		public ImageView picture;
		
	}


}
