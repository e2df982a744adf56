/*
 * Builds a list whose first row is a profile header inflated from friend_header, holding a person
 * area, several counters, three action areas and two sets of six thumbnails. init looks up every
 * child view once and stores it in a public field. The hosting screen fills and wires the header
 * through these fields instead of searching the hierarchy again. Both constructors run the same
 * init, so the header is attached before any adapter can be set.
 */
package com.calrino.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calrino.android.R;

public class FriendListView extends ListView{
	
	/**
	 * Root of the header; every public view field below is found inside it and shares its
	 * lifetime.
	 */
	public RelativeLayout friendheadView = null;
	private LayoutInflater inflater;
	
	public RelativeLayout sendLayout = null;
	public RelativeLayout persionLayout = null;
	public ImageView pictureImageView = null;
	public TextView nameTextView = null;
	public TextView contentTextView = null;
	public TableLayout mybookImageView = null;
	public TableLayout bookme = null;
	public ImageView like = null;
	public ImageView mycollect = null;
	public TextView mybookcount = null;
	public TextView bookmecount = null;
	public TextView likecount = null;
	public TextView mycollectcoutn = null;
	public RelativeLayout sendmsg = null;
	public RelativeLayout addbook = null;
	public RelativeLayout addfriend = null;
	public ImageButton addbookimg = null;
	public ImageButton addfriendimg = null;
	public TextView addbooktv = null;
	public TextView addfriendtv = null;
	public ImageView arrow = null;
	public ImageView mycategory = null;
	public TextView mycategorytext = null;
	/**
	 * mybook1 to mybook6 are looked up by the like_1 to like_6 ids, while bookme1 to bookme6 use
	 * bookme_1 to bookme_6.
	 */
	public ImageView mybook1 = null;
	public ImageView mybook2 = null;
	public ImageView mybook3 = null;
	public ImageView mybook4 = null;
	public ImageView mybook5 = null;
	public ImageView mybook6 = null;
	public ImageView bookme1 = null;
	public ImageView bookme2 = null;
	public ImageView bookme3 = null;
	public ImageView bookme4 = null;
	public ImageView bookme5 = null;
	public ImageView bookme6 = null;
	
	public FriendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public FriendListView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Runs once per instance from either constructor; a second call would inflate another header,
	 * add it as a second row, and repoint every field at the new one.
	 */
	private void init(Context context) {
		
		//给listview设置透明色
		this.setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		// Inflating with a null parent drops the layout parameters declared on the header's root
		// element, so the list supplies its own when the header is added.
		friendheadView = (RelativeLayout) inflater.inflate(R.layout.friend_header, null);
		persionLayout = (RelativeLayout)friendheadView.findViewById(R.id.persion);
		pictureImageView = (ImageView)friendheadView.findViewById(R.id.picture);
		nameTextView = (TextView)friendheadView.findViewById(R.id.name);
		contentTextView = (TextView)friendheadView.findViewById(R.id.content);
		mybookImageView = (TableLayout) friendheadView.findViewById(R.id.mybook);
		mycategory = (ImageView)friendheadView.findViewById(R.id.mycategory);
		mycategorytext = (TextView)friendheadView.findViewById(R.id.mycategorycount);
		bookme = (TableLayout) friendheadView.findViewById(R.id.bookme);
		like = (ImageView)friendheadView.findViewById(R.id.like);
		mycollect = (ImageView)friendheadView.findViewById(R.id.myCollect);
		mybookcount = (TextView)friendheadView.findViewById(R.id.mybookcount);
		bookmecount = (TextView)friendheadView.findViewById(R.id.bookmecount);
		likecount = (TextView)friendheadView.findViewById(R.id.likecount);
		mycollectcoutn = (TextView)friendheadView.findViewById(R.id.mycollectcount);
		// sendmsg, addbook and addfriend hold the s1 to s3 areas, while the addbook and addfriend
		// image buttons and text labels are found separately so callers can reach each piece
		// directly.
		sendmsg = (RelativeLayout)friendheadView.findViewById(R.id.s1);
		addbook = (RelativeLayout)friendheadView.findViewById(R.id.s2);
		addfriend = (RelativeLayout)friendheadView.findViewById(R.id.s3);
		addbookimg = (ImageButton)friendheadView.findViewById(R.id.addbook);
		addfriendimg = (ImageButton)friendheadView.findViewById(R.id.addfriend);
		addbooktv = (TextView)friendheadView.findViewById(R.id.addbook_tv);
		addfriendtv = (TextView)friendheadView.findViewById(R.id.addfriend_tv);
		arrow = (ImageView)friendheadView.findViewById(R.id.arrow);
		sendLayout = (RelativeLayout) friendheadView.findViewById(R.id.send);
		mybook1 = (ImageView)friendheadView.findViewById(R.id.like_1);
		mybook2 = (ImageView)friendheadView.findViewById(R.id.like_2);
		mybook3 = (ImageView)friendheadView.findViewById(R.id.like_3);
		mybook4 = (ImageView)friendheadView.findViewById(R.id.like_4);
		mybook5 = (ImageView)friendheadView.findViewById(R.id.like_5);
		mybook6 = (ImageView)friendheadView.findViewById(R.id.like_6);
		bookme1 = (ImageView)friendheadView.findViewById(R.id.bookme_1);
		bookme2 = (ImageView)friendheadView.findViewById(R.id.bookme_2);
		bookme3 = (ImageView)friendheadView.findViewById(R.id.bookme_3);
		bookme4 = (ImageView)friendheadView.findViewById(R.id.bookme_4);
		bookme5 = (ImageView)friendheadView.findViewById(R.id.bookme_5);
		bookme6 = (ImageView)friendheadView.findViewById(R.id.bookme_6);
		// Not selectable, so header taps are not delivered as item clicks, yet it takes position 0
		// and shifts item-click positions by one relative to the adapter.
		addHeaderView(friendheadView, null, false);
	}
	
}
