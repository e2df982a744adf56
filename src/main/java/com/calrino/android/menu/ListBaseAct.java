/*
 * Runs the main screen: a horizontal scroll view holds a transparent placeholder and the main
 * content view, with a side menu list beside them. First-run guide overlays are shown or hidden
 * from SpUtils guide flags, and a notice panel is filled in a WebView. A PopWindow offers the
 * create options, and a connectivity receiver toggles the no-network icon while the activity is
 * resumed. onCreate inflates mainView and runs setGuide before onResume reads the guide views.
 * Work leaves the main thread only in getNoticedata, whose thread reports back through handler
 * message 2 (show the notice) or sends 3 itself when offline (network settings dialog).
 */
package com.calrino.android.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.android.CategoryListAct;
import com.calrino.android.CreateNoteAct;
import com.calrino.android.Invitefriend;
import com.calrino.android.LoginAct;
import com.calrino.android.NoWirelessAct;
import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.NoteInfo;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IGetNotice;
import com.calrino.network.api.impl.GetNotice;
import com.calrino.ui.MyListView;
import com.calrino.ui.PullToRefreshView;
import com.calrino.ui.PullToRefreshView.OnFooterRefreshListener;
import com.calrino.ui.PullToRefreshView.OnHeaderRefreshListener;
import com.calrino.ui.SideBar;
import com.calrino.ui.main.adapter.MenuListAdapter;
import com.calrino.ui.main.callback.SizeCallBackForMenu;
import com.calrino.ui.main.ui.MenuHorizontalScrollView;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.Setting;
import com.calrino.utils.SpUtils;
import com.calrino.utils.Utils;
import com.calrino.utils.asyncing.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 文章列表类，整个iKnowing的主界面
 * 
 * 
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class ListBaseAct extends Activity implements OnHeaderRefreshListener,
OnFooterRefreshListener {
	public final static int NETWORK_STATE_NO = 0;//没有网络连接
	public final static int NETWORK_STATE_YES = 1;//有网络连接
	public final static String NETWORK_STATE="NETWORK_STATE";
	
	public MyListView myListView;//文章列表
	PullToRefreshView mPullToRefreshView;//上拉下拉刷新操作
	
	public LayoutInflater inflater;
	// Static, so every instance shares one reference; each onCreate and each setScrollView call
	// overwrites it, and the static setselect and other static members read whatever was stored
	// last.
	public static MenuHorizontalScrollView scrollView;//左划页面
	public static MenuListAdapter menuListAdapter;//左划页面的栏目列表适配器
	public static ListView menuList;//左划页面的栏目列表
	public SideBar sideBar = null;//主界面首字母列表

	public RelativeLayout groupRelativeLayout,noticeRelativeLayout,menutopbaRelativeLayout;//标签按钮区
	public ScrollView  setingscrollView;//设置界面的scrollView
	
	
	public Button joinedGroupBtn, allGroupBtn, menuBtn,  createBtn;
	public ImageView createimg;//新建图标
	public RelativeLayout refershImg;
	public ImageView noWirelessImg;//红色感叹号图标布局
	// Static like scrollView; it is assigned from mainView in onCreate, so it points at the latest
	// instance's view.
	public static ImageView redPointImg;
	//最顶部的栏目图标、名字、类别
	public ImageView headImg;
	public TextView nameTv;
	public TextView titleTv;
	public Button closeButton;
	public WebView webView;

	public RelativeLayout img0, img1, img4;//第1,2,5页引导图
	public Button btn0Start, btn0Pass, btn1Pass,btn1New ;
	
	private NetworkInfo info;
	
	
	private	iKnowingApplication iApp=null;
	
	private NoteInfo noteInfo=null;
	// Passed to the MenuListAdapter constructor in onCreate; nothing here changes it from 0.
	public int whichView = 0;
	// Field initializers run before onCreate, so context already points at this activity when
	// popWindow is built on the next line and when any listener uses it.
	public Context context = ListBaseAct.this;
	PopWindow popWindow =new PopWindow(context);
	public View mainView;//主界面布局
	// Replaced with a new CheckNetwork on each getNoticedata call.
	private CheckNetwork online=null;
	
	
	// With every guide flag false, img0 shows guide0, img1 stays hidden because img0 is visible,
	// and img4 stays hidden because complate1 is false. img1 appears only once img0 is hidden and
	// complate1 is unset, and img4 only once complate1 is set and complate4 is not.
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//注册广播
		IntentFilter mFilter = new IntentFilter();
		// This action string is the value of ConnectivityManager.CONNECTIVITY_ACTION, which
		// mReceiver compares against.
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Registered on every resume and paired with the unregister in onPause, so one
		// registration exists while the screen is in front.
		registerReceiver(mReceiver, mFilter);
		//设置各帮助页的显示与否
		if (SpUtils.getGuide("complate0")) {
			img0.setVisibility(View.GONE);
			// Hidden overlays drop their background so the large guide bitmaps are not held;
			// setGuide also starts all three with no background.
			img0.setBackgroundDrawable(null);
			
		} else {//设置索引可见
			if (SpUtils.getGuide("first")) {
				img0.setVisibility(View.GONE);
				img0.setBackgroundDrawable(null);
				
			} else {
				img0.setVisibility(View.VISIBLE);
				// An OutOfMemoryError while loading the guide image is caught and ignored, leaving
				// the overlay visible with no background.
				try {
					img0.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.guide0));
				} catch (OutOfMemoryError e) {
				}
			}
		}

		if (SpUtils.getGuide("complate1")) {
			img1.setVisibility(View.GONE);
			img1.setBackgroundDrawable(null);
		
		} else if (img0.getVisibility() == View.VISIBLE) {
			img1.setVisibility(View.GONE);
			img1.setBackgroundDrawable(null);
			
		} else {//设置索引可见
			img1.setVisibility(View.VISIBLE);
			try {
				img1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.guide1_addnote));
			} catch (OutOfMemoryError e) {
			}
		}

		if (SpUtils.getGuide("complate4")) {
			img4.setVisibility(View.GONE);
			img4.setBackgroundDrawable(null);
			
		} else if (!SpUtils.getGuide("complate1")) {
			img4.setVisibility(View.GONE);
			img4.setBackgroundDrawable(null);
			
		} else {//设置索引可见
			img4.setVisibility(View.VISIBLE);
			try {
				img4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.guide4_fresh));
			} catch (OutOfMemoryError e) {
			}
		}
		Utils.showMsg("10-->"+new Date().getTime());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(mReceiver);
	}
	
	// Re-selects the first visible row of the side menu, which positions that row at the top of
	// the list. Being static, it acts on the menuList stored by the latest onCreate.
	public static void setselect(){
		menuList.setSelection(menuList.getFirstVisiblePosition());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.showMsg("14-->"+new Date().getTime());
		MobclickAgent.onError(this);
		inflater = LayoutInflater.from(this);
		iKnowingApplication.getInstance().addActivity(this);
		iApp = (iKnowingApplication) getApplicationContext();
		iApp.setMainAct(this);
		Utils.showMsg("16-->"+new Date().getTime());
		// The activity's own view is menu_scroll_view. mainView is inflated separately below, and
		// its views are only reachable through mainView.findViewById until initViews adds it as a
		// child of scrollView.
		setContentView(inflater.inflate(R.layout.menu_scroll_view, null));
		scrollView = (MenuHorizontalScrollView) findViewById(R.id.mScrollView);
		
		// The adapter receives handler, the same instance whose cases 0, 2, 3 and 101 are handled
		// below.
		menuListAdapter = new MenuListAdapter(ListBaseAct.this, whichView,handler);
		
		//设置menuList
		menuList = (ListView) findViewById(R.id.menuList);
		Utils.showMsg("17-->"+new Date().getTime());
		menuList.setAdapter(menuListAdapter);
		Utils.showMsg("18-->"+new Date().getTime());
		headImg = (ImageView) findViewById(R.id.head_img);
		nameTv = (TextView) findViewById(R.id.user_name_tv);
		 
		Utils.showMsg("30-->"+new Date().getTime());
		mainView = inflater.inflate(R.layout.main, null);
		Utils.showMsg("31-->"+new Date().getTime());
		//设置使用指导页
		setGuide();
		
		Utils.showMsg("19-->"+new Date().getTime());
		sideBar = (SideBar) mainView.findViewById(R.id.sideBar);
		groupRelativeLayout = (RelativeLayout) mainView
				.findViewById(R.id.grouprl);
		joinedGroupBtn = (Button) mainView.findViewById(R.id.joinedgroupbtn);
		allGroupBtn = (Button) mainView.findViewById(R.id.allgroupbtn);
		menuBtn = (Button) mainView.findViewById(R.id.menuBtn);
		createBtn = (Button) mainView.findViewById(R.id.newBtn);
		createimg = (ImageView) mainView.findViewById(R.id.newimage);
		noWirelessImg = (ImageView) mainView.findViewById(R.id.no_network_img);
		refershImg = (RelativeLayout) mainView.findViewById(R.id.refsh_img);
		redPointImg = (ImageView) mainView.findViewById(R.id.red_point);
		titleTv = (TextView) mainView.findViewById(R.id.topbar_title);
		//设置公告可用
		closeButton = (Button) mainView.findViewById(R.id.closenotice);
		Utils.showMsg("20-->"+new Date().getTime());
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the panel is hidden; the WebView keeps its loaded content until setdata
				// runs again.
				noticeRelativeLayout.setVisibility(View.GONE);
			}
		});
		
		webView = (WebView) mainView.findViewById(R.id.noticeweb);
		noticeRelativeLayout = (RelativeLayout) mainView.findViewById(R.id.notice);
		webView.getSettings().setSupportZoom(true);
	    webView.getSettings().setSaveFormData(false);
	    webView.getSettings().setUseWideViewPort(true);
	    webView.setHorizontalScrollBarEnabled(false) ;  
		webView.setVerticalScrollBarEnabled(false); 
		// Looked up in the activity's content view, not in mainView, because this bar belongs to
		// the menu layout.
		menutopbaRelativeLayout = (RelativeLayout) findViewById(R.id.menu_bar_top);
		
		//设置menu的监听方法
		menuBtn.setOnClickListener(onClickListener);
		
		Utils.showMsg("21-->"+new Date().getTime());
		// The transparent view is the first child and mainView the second; initViews receives both
		// along with menuBtn, which sizes the menu through SizeCallBackForMenu.
		final View leftView=new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		children=new View[]{leftView,mainView};
		scrollView.initViews(children, new SizeCallBackForMenu(menuBtn),
				menuList);
		scrollView.setMenuBtn(menuBtn);
		
		
		Utils.showMsg("22-->"+new Date().getTime());
		initMyListView();
		
		//点击进入社区列表
		menutopbaRelativeLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, ListCommunityAct.class);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.push_in,
								R.anim.push_out);
						((Activity) context).finish();
					}
				});
		
		//没有网络时提示图标
		noWirelessImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, NoWirelessAct.class));
			}
		});
		
		//新建按钮
		createBtn.setOnClickListener(new OnClickListener() {//建立弹出菜单
					public void onClick(View v) {
						popWindow.ShowWin();
						MobclickAgent.onEvent(ListBaseAct.this, "New");
					}
				});
		
		Utils.showMsg("23-->"+new Date().getTime());
		
		//设置logo
		ImageDownloader imageDownloader = new ImageDownloader(
				ListBaseAct.this);
		// An empty stored logo uses default_logo; staticHandler instead reads
		// Setting.COMMUNITY_LOGO and falls back to default_portrait when it is null.
		if (SpUtils.getCLogo().equals("")) {// 设置默认的LOGO
			headImg.setImageResource(R.drawable.default_logo);
		} else {
			imageDownloader.download(SpUtils.getCLogo(), headImg);
		}
		
		
		nameTv.setText(Setting.COMMUNITY_NAME);
		
		
		Utils.showMsg("15-->"+new Date().getTime());
	}
	
	
	/**
	 * 初始化上下拉刷新的ListView
	 */
	private void initMyListView(){
		// This activity is both the header and footer refresh listener, so pulls in either
		// direction land in onHeaderRefresh and onFooterRefresh.
		mPullToRefreshView = (PullToRefreshView)mainView.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		myListView = (MyListView)mainView.findViewById(R.id.main_list);	
	}
	
	public void setFootView(){   
		mPullToRefreshView.addBottomWidget();
	}
	

	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	
	

	public MenuHorizontalScrollView getScrollView() {
		return scrollView;
	}
	public void setScrollView(MenuHorizontalScrollView scrollView) {
		ListBaseAct.scrollView = scrollView;
	}
	
	// Initialized as a field, so it already exists when onCreate attaches it to menuBtn.
	private View.OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			scrollView.clickMenuBtn();
		}
	};
	
	/**
	 * 按键事件监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (popWindow.popIsShow()) {
					popWindow.popIsShow=false;
					popWindow.dismiss();
            	} else {
            		if(!MenuHorizontalScrollView.menuOut){
            			scrollView.clickMenuBtn();
		        	}else{
		        		//主界面推出确认框
		        		CustomDialog.showCustomMessageQuit(context,handler);
		        	}
				}
		}
		return false;
	}
	
	
	/**
	 * 获取公告信息
	 */
	protected void getNoticedata() {
		online = new CheckNetwork(this);
		if (online.online()) {
			new Thread(new Runnable() {
				public void run() {
					try {
						// If anything in this block throws, the exception is dropped and noteInfo
						// keeps its earlier value, which the block below then reads.
						CheckSkey.checkSkey();
						IGetNotice getNotice = new GetNotice();
						noteInfo = getNotice.getNotice(
								SpUtils.getNoticeData(), Setting.SKEY,
								"false");
					} catch (Exception e) {
					}
					try {
						if (noteInfo.getResult().getCode() == 1) {
							// Message 2 makes setdata read noteInfo on the handler's thread. The
							// revision saved right after becomes the SpUtils notice data passed on
							// the next fetch.
							handler.sendEmptyMessage(2);
							SpUtils.setNoticeData(noteInfo.getRichNote()
									.getNote().getRevision());
						}
					} catch (Exception e) {
					}
				}
			}).start();
		} else {
			handler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * 设置公告的内容
	 */
	private void setdata() {
		try {
			String resourceTag = "IKNOWING_RESOURCE_HOST/";
			String resourcePath = "file://" + Setting.RESOURCE_DIR_PATH + "/"
					+ noteInfo.getRichNote().getNote().getNoteId() + "/";
			String imgTag = "<img";
			Utils.showMsg("Setting.disD ->" + Setting.disD);
			String imgTagFinal;
			// Exactly 2.0 gives images a 320px width cap; any other value gives 280px.
			if (Setting.disD == 2.0) {
				imgTagFinal = "<img  style = \"max-width:320px;height:auto\"";
			} else {
				imgTagFinal = "<img  style = \"max-width:280px;height:auto\"";
			}
			String startTag = "<body style=\"word-break: break-all\" width=\"280px\"> ";
			String endTag = "<meta  name=\"viewport\"content=\"minimum-scale=0.1; maximum-scale=5;  initial-scale=1\"> </body>";
			// The note body is rewritten in two passes. The resource host placeholder becomes a
			// local file path under the note's own folder. Every "<img" gains the width style.
			String contentStr = startTag
					+ noteInfo.getRichNote().getNote().getContent().toString()
							.replaceAll(resourceTag, resourcePath).replaceAll(imgTag, imgTagFinal)
							+ endTag;
			webView.loadDataWithBaseURL(null, contentStr, "text/html", "utf-8", null);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setHorizontalFadingEdgeEnabled(false);
			// Link taps in the notice go through webViewClient, which hands them to another app.
			webView.setWebViewClient(new webViewClient());
		} catch (Exception e) {
		}
	}
	
	
	
	
	private void setNetworks() {
		CustomDialog.showSetNetWorksDialog(this);
	}
	
	public void displayToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	// Created as a field on the main thread, so messages run on the main looper. Case 0 clears the
	// saved password and reopens the login screen, 2 shows and fills the notice, 3 shows the
	// network settings dialog, and 101 starts the notice fetch; other values are ignored.
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case 0:
            	// Mode 0 is Context.MODE_PRIVATE.
            	SharedPreferences sharedPreferences = getSharedPreferences(InfoConstants.LOGIN, 0);  
                Editor editor=sharedPreferences.edit();
        		editor.putString("password", "");
        		// commit writes synchronously, so the cleared password is stored before LoginAct
        		// starts and this activity finishes.
        		editor.commit();
				// LoginAct receives flag 1 and the saved "name" value as the account, or an empty
				// string if none is stored.
				startActivity(new Intent(context, LoginAct.class)
				.putExtra("flag", 1).putExtra("account",
						sharedPreferences.getString("name", "")));
                finish();
            	break;
            case 2:
            	noticeRelativeLayout.setVisibility(View.VISIBLE);
            	setdata();
    	        break;
            case 3:
            	setNetworks();
   	     	   break;
            case 101:
            	getNoticedata();
			   break;
			}
		}
	};
	
	
	
	// On each connectivity broadcast the active network is read again. A null or unavailable
	// network shows the red no-network icon, and an available one hides it.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("mark", "网络状态已经改变");
                connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if(info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    Log.d("mark", "当前网络名称：" + name);
                    noWirelessImg.setVisibility(View.GONE);
                } else {
                    noWirelessImg.setVisibility(View.VISIBLE);
                    Log.d("mark", "没有可用网络");
                }
            }
        }
    };
    
    private ConnectivityManager connectivityManager;
    
    // Holds at most one PopupWindow: ShowWin dismisses any current one before building a new one.
    // popIsShow tracks whether it is open, so onKeyDown can close it on back.
    class PopWindow {
		public final String ALLNOTE="全部文章";
		private Context context;
		private PopupWindow mPopupWindow;
		public RelativeLayout cateList, photoList, audioList, handList,
				nomalList,inviteList;
		public View view;
		public boolean popIsShow = false;

		public PopWindow(Context context) {
			popIsShow=false;
			this.context = context;
			mPopupWindow = null;
		}
		
		/**
		 * Does nothing when no window exists. Clearing mPopupWindow makes the next ShowWin build a
		 * fresh window.
		 */
		public void dismiss() {
			if (mPopupWindow != null) {
				mPopupWindow.setFocusable(false);
				popIsShow = false;
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		}
		
		/**
		 * Builds a full-screen popup centred on R.id.main. A touch that reaches the content view
		 * itself dismisses it, while the option rows consume their own clicks.
		 */
		public void ShowWin() {//点击笔型图标时弹出的窗口
			dismiss();
			LayoutInflater mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View foot_popupwindwow = mLayoutInflater.inflate(
					R.layout.creat_note_popwindow,null);
			mPopupWindow = new PopupWindow(foot_popupwindwow,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.getContentView().setOnTouchListener(new OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					popIsShow = false;
					mPopupWindow.dismiss();
					return true;
				}
			});
		
			mPopupWindow.showAtLocation((View) ListBaseAct.this.findViewById(R.id.main),
					Gravity.CENTER, 0, 0);
			
			// update() applies the changed animation style to the window that is already showing.
			mPopupWindow.setAnimationStyle(0);
			mPopupWindow.update();
			popIsShow = true;
			
			cateList = (RelativeLayout) foot_popupwindwow
					.findViewById(R.id.category_list);
			photoList = (RelativeLayout) foot_popupwindwow
					.findViewById(R.id.create_picture_note);
			audioList = (RelativeLayout) foot_popupwindwow
					.findViewById(R.id.create_audio_note);
			handList = (RelativeLayout) foot_popupwindwow
					.findViewById(R.id.create_hand_note);
			nomalList = (RelativeLayout) foot_popupwindwow
					.findViewById(R.id.create_note);
			inviteList = (RelativeLayout) foot_popupwindwow
					.findViewById(R.id.create_invite);
			
			// Each option starts its screen, clears popIsShow and dismisses the popup; the
			// create_type extra selects the note kind in CreateNoteAct.
			photoList.setOnClickListener(new OnClickListener() {
				//new photonote
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, CreateNoteAct.class)
							.putExtra("create_type", CreateNoteAct.TYPE_PHOTOS));
					popIsShow = false;
					mPopupWindow.dismiss();
					MobclickAgent.onEvent(context, "Camera");
				}
			});
			audioList.setOnClickListener(new OnClickListener() {
				//new audionote
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, CreateNoteAct.class)
							.putExtra("create_type", CreateNoteAct.TYPE_AUDIO));
					popIsShow = false;
					mPopupWindow.dismiss();
					MobclickAgent.onEvent(context, "Record");
				}
			});
			handList.setOnClickListener(new OnClickListener() {
				//new handwritenote
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, CreateNoteAct.class)
							.putExtra("create_type", CreateNoteAct.TYPE_HANDWRITE));
					popIsShow = false;
					mPopupWindow.dismiss();

					MobclickAgent.onEvent(context, "Handwrite");
				}
			});
			
			inviteList.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, Invitefriend.class).putExtra("type", "feed"));
					popIsShow = false;
					mPopupWindow.dismiss();
					MobclickAgent.onEvent(context, "invite");				}
			});
			
            nomalList.setOnClickListener(new OnClickListener() {
				//new note
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, CreateNoteAct.class));
					popIsShow = false;
					mPopupWindow.dismiss();
					MobclickAgent.onEvent(context, "Note");
				}
			});
			
		    cateList.setOnClickListener(new OnClickListener() {
				//new Category
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, CategoryListAct.class));
					popIsShow = false;
					mPopupWindow.dismiss();
				}
			});
			RelativeLayout img2 = (RelativeLayout) foot_popupwindwow.findViewById(R.id.guide2);
			Button new2 = (Button) foot_popupwindwow.findViewById(R.id.new2);
			// The empty listener makes the guide overlay clickable, so taps on it are consumed
			// there instead of reaching the content view's touch listener and closing the popup.
			img2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			new2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the new-note guide done, so later popups keep img2 hidden.
					SpUtils.setGuide("complate2", true);
					startActivity(new Intent(context, CreateNoteAct.class));
					popIsShow = false;
					mPopupWindow.dismiss();
					MobclickAgent.onEvent(context, "Note");
					img2.setBackgroundDrawable(null);
				}
			});

			if (SpUtils.getGuide("complate2")) {
				img2.setVisibility(View.GONE);
				img2.setBackgroundDrawable(null);
				
			} else {//设置索引可见
				img2.setVisibility(View.VISIBLE);
				// Unlike the guides in onResume, this image load has no OutOfMemoryError catch.
				img2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.guide2_newnote));
			}
		
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.getContentView().setFocusableInTouchMode(true);
			mPopupWindow.getContentView().setFocusable(true);
			mPopupWindow.getContentView().requestFocus();
			// The key listener is only added when the guide overlay is hidden. Any key event, down
			// or up, dismisses the popup; popIsShow is cleared only on back key down, and false is
			// returned so the event continues.
			if (img2.getVisibility() != View.VISIBLE) {
				mPopupWindow.getContentView().setOnKeyListener(
						new OnKeyListener() {//设置按键监听  
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event) { 

								if (event.getAction() == KeyEvent.ACTION_DOWN) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										popIsShow = false;
									}
								}
								mPopupWindow.dismiss();
								return false;  
							}  
						});
				
			}
		}
		public boolean popIsShow() {
			return popIsShow;
		}
	}
	
	

    // Returning false lets touches continue to each overlay's click listener. The empty listeners
    // on img0 and img1 then consume taps so they do not reach views beneath.
    OnTouchListener otl = new OnTouchListener() {
		public boolean onTouch(View arg0, MotionEvent arg1) {
			return false;
		}
	};


	// Only finds the guide views and wires their buttons, leaving backgrounds empty; onResume
	// decides which overlay shows and loads its image. btn1Pass is hidden when the "first" flag is
	// set.
	private void setGuide() {
		// 图片显示
		btn0Start = (Button) mainView.findViewById(R.id.start0);
		btn0Pass = (Button) mainView.findViewById(R.id.skip0);
		btn1Pass = (Button) mainView.findViewById(R.id.skip1);
		btn1New = (Button) mainView.findViewById(R.id.new1);
		img0 = (RelativeLayout) mainView.findViewById(R.id.guide0);
		img1 = (RelativeLayout) mainView.findViewById(R.id.guide1);
		img4 = (RelativeLayout) mainView.findViewById(R.id.guide4);
		img0.setBackgroundDrawable(null);
		img1.setBackgroundDrawable(null);
		img4.setBackgroundDrawable(null);
		img0.setOnTouchListener(otl);
		img1.setOnTouchListener(otl);
		img4.setOnTouchListener(otl);
		if (SpUtils.getGuide("first")) {
			btn1Pass.setVisibility(View.GONE);
		} else {
			btn1Pass.setVisibility(View.VISIBLE);
		}
		img0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		btn0Start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing step 0 moves straight to the add-note overlay without waiting for
				// onResume.
				SpUtils.setGuide("complate0", true);
				img0.setVisibility(View.GONE);
				img0.setBackgroundDrawable(null);
				img1.setVisibility(View.VISIBLE);
				img1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.guide1_addnote));
			}
		});

		btn0Pass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping marks "note" and complate0 through complate4 done, so onResume and the
				// popup show no further guide.
				SpUtils.setGuide("note", true);
				SpUtils.setGuide("complate0", true);
				SpUtils.setGuide("complate1", true);
				SpUtils.setGuide("complate2", true);
				SpUtils.setGuide("complate3", true);
				SpUtils.setGuide("complate4", true);
				img0.setBackgroundDrawable(null);
				img0.setVisibility(View.GONE);
			}
		});

		btn1Pass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SpUtils.setGuide("note", true);
				SpUtils.setGuide("complate0", true);
				SpUtils.setGuide("complate1", true);
				SpUtils.setGuide("complate2", true);
				SpUtils.setGuide("complate3", true);
				SpUtils.setGuide("complate4", true);
				img1.setBackgroundDrawable(null);
				img1.setVisibility(View.GONE);
			}
		});
		btn1New.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes steps 0 and 1 and opens the create popup, where the img2 guide appears
				// unless complate2 is already set.
				SpUtils.setGuide("complate0", true);
				SpUtils.setGuide("complate1", true);
				img1.setVisibility(View.GONE);
				img1.setBackgroundDrawable(null);
				popWindow.ShowWin();
				MobclickAgent.onEvent(ListBaseAct.this, "New");
			}
		});

		img1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		img4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing "first" means a later setGuide shows btn1Pass again, and onResume no
				// longer hides img0 because of that flag.
				SpUtils.setGuide("complate4", true);
				SpUtils.setGuide("first", false);
				img4.setVisibility(View.GONE);
				img4.setBackgroundDrawable(null);
			}
		});
	}
	
	// Every link in the notice is sent to an ACTION_VIEW intent; returning true keeps the WebView
	// from loading it itself.
	class webViewClient extends WebViewClient
    {
            @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
               {
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    startActivity(intent);
                   return true;
              }    
    }
	// Set in onCreate to the placeholder view and mainView, the two children given to
	// scrollView.initViews.
	public View[] children; 
	
	//handler，用于更新社区logo
	public Handler staticHandler = new Handler() {

		// Any message refreshes headImg: default_portrait when Setting.COMMUNITY_LOGO is null,
		// otherwise a download into headImg through an ImageDownloader built on the application
		// instance.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ImageDownloader imageDownloader = new ImageDownloader(
					iKnowingApplication.getInstance());
			if (Setting.COMMUNITY_LOGO == null) {// 设置默认的LOGO
				headImg.setImageResource(R.drawable.default_portrait);
			} else {
				
				imageDownloader.download(Setting.COMMUNITY_LOGO,headImg);
			}
		}
	};

}
