/*
 * Builds the rows of a feed list, one per shared note, showing the author's portrait and name, the
 * title, an optional description, the time, attachment links and up to six comments. Every tap
 * becomes a Message on the handler given to the constructor, with a code in what and ids in a
 * Bundle, so the screen that owns the handler decides what happens. Private feeds (permissions
 * "0") written by anyone other than the signed-in user are dropped from the list when the adapter
 * is built and again on refresh(list). The user's own private feeds stay in the list, but their
 * attachments and comments are hidden.
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.database.DBHelper;
import com.calrino.model.Attachment;
import com.calrino.model.Comment;
import com.calrino.model.FeedShow;
import com.calrino.model.User;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FeedListAdapter extends BaseAdapter {
	/**
	 * This field is static, so every instance shares it: the latest constructor call decides which
	 * context all adapters use for new views and analytics events.
	 */
	private static Context mContext;

	public DBHelper db;

	/**
	 * This may be null, in which case getCount reports zero.
	 */
	private ArrayList<FeedShow> feedShowList = null;
	private Handler handler;
	

	public FeedListAdapter(Context context, ArrayList<FeedShow> feedShowList, Handler handler) {
		// Any exception, such as a null list or a feed without permissions, stops the filtering
		// where it happened, and the list is kept as it stands at that point.
		try{
			// The loop walks backwards so that removing an entry does not shift the ones still to
			// be checked. The caller's list is changed in place.
			for (int i = feedShowList.size() - 1; i >= 0; i--) {
				if(feedShowList.get(i).getPermissions().equals("0")&&!feedShowList.get(i).getUserId().equals(SpUtils.getUserid())) {
					feedShowList.remove(i);
					}
				}
			}catch(Exception e){
				
			}
		this.feedShowList = feedShowList;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Comment authors' nicknames are read from this local database while binding.
		db = DBHelper.getInstance(mContext.getApplicationContext());
		this.handler = handler;
	}

	@Override
	public int getCount() {

		return feedShowList != null ? feedShowList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return feedShowList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected LayoutInflater mInflater;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int po = position;
		
		ViewHolder holder;
		// Child views are looked up only after a fresh inflate. A recycled row brings its holder
		// in the tag, along with the listeners, texts and child views the previous item left, and
		// the rest of this method resets them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_feed, null);
			holder.img = (ImageView) convertView.findViewById(R.id.thumb_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.feed_name_tv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.feed_title_tv);
			holder.desTv = (TextView) convertView.findViewById(R.id.feed_des_tv);
			holder.attachmentLayout = (LinearLayout) convertView.findViewById(R.id.feed_atta_ll);
			holder.timeTv = (TextView) convertView.findViewById(R.id.feed_time_tv);
			holder.commentCountTv = (TextView) convertView.findViewById(R.id.feed_comment_count_tv);
			holder.commentContentLayout = (LinearLayout) convertView.findViewById(R.id.feed_comment_content_ll);
			holder.commentimg = (ImageView) convertView.findViewById(R.id.feed_cm_img);
			holder.holefeedLayout = (RelativeLayout) convertView.findViewById(R.id.holefeed);
			holder.moreCommentBtn = (Button) convertView.findViewById(R.id.more_btn);
			holder.permissions = (ImageView)convertView.findViewById(R.id.feed_privac);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The note id is read now, at bind time, and captured by the row listener and the inline
		// comment listeners.
		final String nidString = feedShowList.get(position).getNoteId();
		holder.holefeedLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 11 with "nid" reports a tap anywhere on the row, and an analytics event is
				// logged as well.
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();

				bundle.putString("nid", nidString);
				message.setData(bundle);
				message.what = 11;
				handler.sendMessage(message);
				MobclickAgent.onEvent(mContext,"Feed_note");
			}
		});

		holder.nameTv.setText(feedShowList.get(position).getUserName());
		TextPaint nameTvTp = holder.nameTv.getPaint();
		// Bold is faked on the view's paint rather than set through a typeface.
		nameTvTp.setFakeBoldText(true); 
		
		final String titleString = feedShowList.get(position).getNoteTitle();
		holder.titleTv.setText(titleString);
		TextPaint titleTvTp = holder.titleTv.getPaint();
		titleTvTp.setFakeBoldText(true); 
			

		String desString = feedShowList.get(position).getNoteDescription();
		// An empty description removes the line from the layout instead of leaving a blank gap.
		// The VISIBLE in the other branch undoes this on recycled rows.
		if (desString.equals("")) {
			holder.desTv.setVisibility(View.GONE);
		} else {
			holder.desTv.setVisibility(View.VISIBLE);
			holder.desTv.setText(desString);
		}

		holder.timeTv.setText(Utils.formatter(feedShowList.get(position).getCreateTime()));

		String pictureString = feedShowList.get(position).getPortrait();
		// The portrait path is appended to the photo base address and loaded through the
		// application's shared loader, with the same placeholder bitmap passed for both image
		// arguments.
		iKnowingApplication.mPhotoBitmap.display(holder.img,
		"http://photos.example/static/photo" + pictureString,
		iKnowingApplication.loadingPortraitImageBt,iKnowingApplication.loadingPortraitImageBt);
		final String uid = feedShowList.get(position).getUserId();
		holder.img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 8 carries the author's "uid" for a tap on the portrait.
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();

				bundle.putString("uid", uid);
				message.setData(bundle);
				message.what = 8;
				handler.sendMessage(message);

			}
		});

		// A null comment list hides both the comment area and the count. An empty but non-null
		// list still shows them, with whatever getCommentCount returns.
		if (feedShowList.get(position).getCommentList() == null) {
			holder.commentContentLayout.setVisibility(View.GONE);
			holder.commentCountTv.setVisibility(View.GONE);

		} else {
			holder.commentContentLayout.setVisibility(View.VISIBLE);
			holder.commentCountTv.setVisibility(View.VISIBLE);
			holder.commentCountTv.setText(String.valueOf(feedShowList.get(position).getCommentCount()));
		}
		
		holder.commentimg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Code 9 carries "nid". Unlike the row listener, this one reads the id from the
				// list at tap time, so it follows whatever item holds this position after a
				// refresh.
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				
				bundle.putString("nid", feedShowList.get(po).getNoteId());
				message.setData(bundle);
				message.what = 9;
				handler.sendMessage(message);
				MobclickAgent.onEvent(mContext,"Feed_singlecomment");
			}
		});
		
		holder.moreCommentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 12 is shared with the inline comment taps. Here "atname" is empty and
				// "position" is 7, one past the six comments shown inline.
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();

				bundle.putString("nid", feedShowList.get(po).getNoteId());
				bundle.putString("atname", "");
				bundle.putInt("position", 7);
				message.setData(bundle);
				message.what = 12;
				handler.sendMessage(message);
			}
		});
		// Recycled rows still hold the previous item's attachment views, so these are cleared
		// before this item's are added.
		holder.attachmentLayout.removeAllViews();
		
		ArrayList<Attachment> attaList = feedShowList.get(position).getAttachmentList();
		if (attaList != null) {
			for (final Attachment atta : attaList) {
				LinearLayout ll = new LinearLayout(mContext);
				ImageView img = new ImageView(mContext);
				TextView tv = new TextView(mContext);
				
				// The attachment name picks the icon and also serves as the link text. When too
				// long, the text is cut in the middle so the file ending stays visible.
				img.setImageResource(getAttaResId(atta.getName()));
				tv.setText(atta.getName());
				tv.setTextColor(Color.rgb(0, 144, 164));
				tv.setSingleLine(true);
				tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				
				ll.addView(img);
				ll.addView(tv);
				ll.setGravity(Gravity.CENTER_VERTICAL);
				tv.setBackgroundResource(R.drawable.item_feed_comment_action);
				holder.attachmentLayout.addView(ll);
				tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Code 10 carries the attachment's note id, attachment id, name, size and
						// md5.
						Message message = handler.obtainMessage();
						Bundle bundle = new Bundle();
						
						bundle.putString("nid", atta.getNoteId());
						bundle.putString("attid", atta.getAttachmentId());
						bundle.putString("name", atta.getName());
						bundle.putString("size", atta.getSize());
						bundle.putString("md5", atta.getMd5());
						message.setData(bundle);
						message.what = 10;
						handler.sendMessage(message);
						MobclickAgent.onEvent(mContext,"Feed_attachment");
					}
				});
			}
			
		}

		// show at most 6 comments inline
		holder.commentContentLayout.removeAllViews();
		ArrayList<Comment> comList = feedShowList.get(position).getCommentList();
		if (comList != null) {
			// The loop stops at the smaller of the list size and six. For nine comments it adds
			// rows 0 to 5, and the "more" button below becomes visible.
			for (int i = 0; i < (comList.size() > 6 ? 6 : comList.size()); i++) {
				final int tempI = i;
				final Comment com = comList.get(i);
				TextView tv = new TextView(mContext);
				// The author's nickname comes from the local database. With no stored user the row
				// gets no text but still responds to taps, sending an empty "atname".
				User user = db.queryUser(com.getUserId());

				if (user != null) {
					tv.setText(Html.fromHtml(convert2Html(user.getNickName(), com.getContent(), null)));
				}
				tv.setBackgroundResource(R.drawable.item_feed_comment_action);
				tv.setMaxLines(2);
				tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				// Each comment is full width, with a 12 pixel gap below it.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				p.bottomMargin = 12;
				holder.commentContentLayout.addView(tv, p);
				final String nameString = user == null ? "" : user.getNickName();
				tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Message message = handler.obtainMessage();
						Bundle bundle = new Bundle();
						
						bundle.putString("nid", nidString);
						bundle.putString("atname", nameString);
						// Sends the comment's one-based place, 1 to 6, for the comments shown
						// inline.
						bundle.putInt("position", tempI + 1);
						message.setData(bundle);
						message.what = 12;
						handler.sendMessage(message);
						MobclickAgent.onEvent(mContext,"Feed_singlecomment");
					}
				});
			}
			
			// add more comment
			if (comList.size() > 6) {
				holder.moreCommentBtn.setVisibility(View.VISIBLE);
			} else {
				holder.moreCommentBtn.setVisibility(View.GONE);
			}
			
		} else {
			holder.moreCommentBtn.setVisibility(View.GONE);
		}

		// The button label uses the total comment count, not the list size: a count of 10 puts 4
		// in the label. The text is set whenever a list exists, even when the button stays hidden.
		if (feedShowList.get(position).getCommentList() != null) {
			String msgText = "";
			msgText = "还有" + (feedShowList.get(position).getCommentCount()-6) + "条评论...";
			// Passing the label as the name argument of convert2Html renders it in the bold
			// coloured style, with empty content after it.
			holder.moreCommentBtn.setText(Html.fromHtml(convert2Html(msgText, "", "")));
		}
		
		// A private feed hides its attachments, comments and "more" button, overriding the choices
		// made above. Recycled rows get the attachment area made visible again below, and the
		// comment area and the "more" button are reset by the steps above.
		if(feedShowList.get(position).getPermissions().equals("0")){
			holder.permissions.setVisibility(View.VISIBLE);
			holder.attachmentLayout.setVisibility(View.GONE);
			holder.commentContentLayout.setVisibility(View.GONE);
			holder.moreCommentBtn.setVisibility(View.GONE);
		}else {
			holder.attachmentLayout.setVisibility(View.VISIBLE);
			if(feedShowList.get(position).getPermissions().equals("1")){
				holder.permissions.setVisibility(View.GONE);
			}else{
				holder.permissions.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}

	/**
	 * Applies the same filtering as the constructor to the new list, changing it in place, before
	 * swapping it in and redrawing.
	 */
	public void refresh(ArrayList<FeedShow> feedShowList) {
		
		try{
			for (int i = feedShowList.size() - 1; i >= 0; i--) {
				if(feedShowList.get(i).getPermissions().equals("0")&&!feedShowList.get(i).getUserId().equals(SpUtils.getUserid())) {
					feedShowList.remove(i);
					}
				}
			}catch(Exception e){
				
			}
		this.feedShowList = feedShowList;
		notifyDataSetChanged();
	}

	public void refresh() {

		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public ImageView img;

		public TextView nameTv;

		public TextView titleTv;

		public TextView desTv;

		public LinearLayout attachmentLayout;

		public TextView timeTv;

		public TextView commentCountTv;

		public LinearLayout commentContentLayout;
		public ImageView commentimg;
		public RelativeLayout holefeedLayout;
		public Button moreCommentBtn;
		public ImageView permissions;
	}

	/**
	 * Builds font-tag markup for Html.fromHtml, with the name in bold dark blue followed by the
	 * content in gray.
	 */
	private String convert2Html(String name, String content, String noteId) {
		String finalContent = "<font color=\"#095788\" size=\"3px\"><b>" + name + " </b></font> <font color=\"gray\" size=\"3px\">" + content + "</font>";

		return finalContent;
	}

	/**
	 * Maps an event code to a fixed label. Codes not listed, such as 3, return an empty string.
	 */
	private String getFeedState(int which) {
		String feedState = "";
		switch (which) {
		case 0:
			feedState = "发表文章";
			break;
		case 1:
			feedState = "发表文章到小组";
			break;
		case 2:
			feedState = "发表文章到社区";
			break;
			
		case 4:
			feedState = "喜欢了文章";
			break;
		case 5:
			feedState = "评论了文章";
			break;
		case 6:
			feedState = "转存了文章";
			break;
		case 7:
			feedState = "分享了文章";
			break;
		case 8:
			feedState = "评论文章时提到了你";
			break;
		case 34:
			feedState = "推荐文章";
			break;
		default:
			break;
		}
		return feedState;
	}

	/**
	 * Suffixes are checked in order, case-sensitively, and without needing a dot. So "Report.PDF"
	 * falls through to the unknown icon, while "notes.txt" gets the text icon.
	 */
	private int getAttaResId(String name) {
		int res = 0;
		if (name.endsWith("doc") || name.endsWith("docx")) {
			res = R.drawable.doc_icon_2 ;
		} else if (name.endsWith("xls") || name.endsWith("xlsx")) {
			res = R.drawable.xls_icon_2 ;
		} else if (name.endsWith("ppt") || name.endsWith("pptx")) {
			res = R.drawable.ppt_icon_2 ;
		} else if (name.endsWith("mp3") || name.endsWith("wav") || name.endsWith("amr") || name.endsWith("m4a") || name.endsWith("ilbc")) {
			res = R.drawable.luyin_icon_2 ;
		} else if (name.endsWith("pdf")) {
			res = R.drawable.pdf_icon_2 ;
		} else if (name.endsWith("txt")) {
			res = R.drawable.txt_icon_2 ;
		} else if (name.endsWith("rtf")) {
			res = R.drawable.rtf_icon_2 ;
		} else if (name.endsWith("apk")) {
			res = R.drawable.run_icon_2 ;
		} else if (name.endsWith("xml") || name.endsWith("html") || name.endsWith("htm")) {
			res = R.drawable.html_icon_2 ;
		} else if (name.endsWith("jpg") || name.endsWith("jpeg") || name.endsWith("png") || name.endsWith("gif") || name.endsWith("bmp")) {
			res = R.drawable.img_icon_2 ;
		} else {
			res = R.drawable.unkonw_icon_2 ;
		}
		return res;
	}
}
