/*
 * Network work runs on plain background threads that report back only by posting a numbered
 * message to handler. handler runs on the main thread and is the one place that replaces messages
 * and users, the two fields ChatAdapter reads. A load posts 1 with the sorted list and a user-id
 * map, 2 on a server failure, or 0 when offline. A send posts 3 or 4, and 3 starts another load
 * while the progress dialog stays up. onCreate must wire the views and adapter before the first
 * loadThread, because handler uses them.
 */
package com.calrino.android.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.android.FriendCenterAct;
import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.ApiResult;
import com.calrino.data.RsyncMessageDTO;
import com.calrino.model.User;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IAnswerMessage;
import com.calrino.network.api.IGetMessageSublist;
import com.calrino.network.api.impl.AnswerMessage;
import com.calrino.network.api.impl.GetMessageSublist;
import com.calrino.ui.IProgressDialog;
import com.calrino.utils.CheckNetwork;
import com.calrino.utils.CustomDialog;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * One private-message conversation (extras "msgId", the thread's message id, and "name", the
 * other party). The thread is loaded from the server, oldest first, with the other party's
 * messages on the left and the user's own on the right; a reply is sent to the thread and the
 * thread is then reloaded.
 */
public class ChatAct extends Activity {

	/**
	 * Both come from the launching intent; msgIdString is passed unchanged to both the load call
	 * and the reply call.
	 */
	private String msgIdString = null;
	private String nameString = null;

	private ListView listView = null;
	private EditText sendEditText = null;
	private ChatAdapter chatAdapter = null;
	/**
	 * These start empty so the adapter reports zero rows before the first load. handler replaces
	 * both objects wholesale rather than editing them, and getView looks up senders in users by
	 * user1 id.
	 */
	private ArrayList<com.calrino.model.Message> messages = new ArrayList<com.calrino.model.Message>();
	private HashMap<String, User> users = new HashMap<String, User>();

	private CheckNetwork online = null;
	/**
	 * One dialog is shared by loading and sending; only its text changes between the two.
	 */
	private IProgressDialog progressDialog = null;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		iKnowingApplication.getInstance().addActivity(this);
		setContentView(R.layout.chatmain);
		msgIdString = getIntent().getStringExtra("msgId");
		nameString = getIntent().getStringExtra("name");

		online = new CheckNetwork(this);
		progressDialog = new IProgressDialog(this);
		progressDialog.setMessage("努力加载中…");

		((TextView) findViewById(R.id.topbar_title)).setText(nameString);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listview);
		chatAdapter = new ChatAdapter(this);
		listView.setAdapter(chatAdapter);
		sendEditText = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});

		// The dialog stays up until handler receives 0, 1, 2 or 4.
		progressDialog.show();
		loadThread();
	}

	private void loadThread() {
		// Every call starts its own thread, and each result that reaches handler replaces the
		// whole list.
		new Thread(new Runnable() {
			public void run() {
				getData();
			}
		}).start();
	}

	/**
	 * Worker thread. Messages: 1 loaded, 2 server error, 0 offline.
	 */
	private void getData() {
		// When offline, the method stops before any key check or request.
		if (!online.online()) {
			handler.sendEmptyMessage(0);
			return;
		}
		// This call comes before Setting.SKEY is read, on this worker thread.
		CheckSkey.checkSkey();
		RsyncMessageDTO dto = null;
		try {
			IGetMessageSublist getMessageSublist = new GetMessageSublist();
			dto = getMessageSublist.getMessageSublist(msgIdString, Setting.SKEY);
		} catch (Exception e) {
		}
		// Any exception above leaves dto null, so it is reported like a bad result. Only result
		// code 1 counts as success; a missing result or any other code posts 2.
		if (dto == null || dto.getResult() == null || dto.getResult().getCode() != 1) {
			handler.sendEmptyMessage(2);
			return;
		}
		// The map is keyed by user id so getView can find a sender's nickname and picture; a later
		// duplicate id overwrites the earlier entry.
		HashMap<String, User> userMap = new HashMap<String, User>();
		if (dto.getUserList() != null) {
			for (User user : dto.getUserList()) {
				userMap.put(user.getUserId(), user);
			}
		}
		// A missing message list becomes an empty one, so a thread with no messages still posts 1
		// and shows an empty list.
		ArrayList<com.calrino.model.Message> list = dto.getMsgList() == null
				? new ArrayList<com.calrino.model.Message>() : dto.getMsgList();
		// Messages are sorted oldest first by createTime's own compareTo. A message with a null
		// time compares equal to every other message.
		Collections.sort(list, new Comparator<com.calrino.model.Message>() {
			public int compare(com.calrino.model.Message a, com.calrino.model.Message b) {
				if (a.getCreateTime() == null || b.getCreateTime() == null) {
					return 0;
				}
				return a.getCreateTime().compareTo(b.getCreateTime());
			}
		});
		// Both results travel in one Object array; handler unpacks index 0 as the list and index 1
		// as the map.
		handler.sendMessage(handler.obtainMessage(1, new Object[] { list, userMap }));
	}

	private void send() {
		// The text is trimmed first, so whitespace-only input counts as empty and surrounding
		// spaces do not count toward the limit.
		final String content = sendEditText.getText().toString().trim();
		if (content.equals("")) {
			displayToast("私信内容不能为空");
			return;
		}
		// This counts chars of the trimmed text: 300 passes, and 301 is refused before any network
		// call.
		if (content.length() > 300) {
			displayToast("私信内容不能超过300字");
			return;
		}
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(sendEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// The keyboard is hidden first, then the shared dialog is relabelled for sending.
		progressDialog.setMessage("发送中…");
		progressDialog.show();
		// content is captured as a final local, so typing into the box after this does not change
		// what is sent.
		new Thread(new Runnable() {
			public void run() {
				if (!online.online()) {
					handler.sendEmptyMessage(0);
					return;
				}
				CheckSkey.checkSkey();
				ApiResult apiResult = null;
				try {
					IAnswerMessage answerMessage = new AnswerMessage();
					apiResult = answerMessage.answerMessage(Setting.COMMUNITY_ID, "false", msgIdString,
							content, Setting.SKEY);
				} catch (Exception e) {
				}
				// Only code 1 is success; a null result, whether from an exception or from the
				// call itself, posts 4.
				if (apiResult != null && apiResult.getCode() == 1) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there; the
	 * worker threads only post to it.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				// Offline, from either a load or a send, shows the network settings dialog.
				CustomDialog.showSetNetWorksDialog(ChatAct.this);
				break;
			case 1:
				progressDialog.dismiss();
				Object[] result = (Object[]) msg.obj;
				// These unchecked casts match the array built in getData: index 0 is the list and
				// index 1 is the user map.
				messages = (ArrayList<com.calrino.model.Message>) result[0];
				users = (HashMap<String, User>) result[1];
				chatAdapter.notifyDataSetChanged();
				// The view jumps to the newest message, which the sort placed last; this step is
				// skipped for an empty thread.
				if (messages.size() > 0) {
					listView.setSelection(messages.size() - 1);
				}
				break;
			case 2:
				progressDialog.dismiss();
				displayToast("暂时连不上服务器，请稍后再试！");
				break;
			case 3:
				// Sent: the box is cleared and the thread reloaded so the reply shows in order.
				sendEditText.setText("");
				// The dialog is not dismissed here: it stays up, relabelled, until the reload
				// posts 0, 1 or 2.
				progressDialog.setMessage("努力加载中…");
				loadThread();
				break;
			case 4:
				progressDialog.dismiss();
				displayToast("私信发送失败，请稍后再试！");
				break;
			default:
				break;
			}
		}
	};

	public void displayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Messages whose sender (user1) is the signed-in user use the right-hand bubble.
	 */
	private class ChatAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ChatAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * This reads the outer messages field on each call, so replacing the field in handler and
		 * calling notifyDataSetChanged is all a reload needs.
		 */
		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * There are two row layouts, left and right. The view type lets the list reuse a row only
		 * for a message on the same side.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 means the sender id equals Setting.USER_ID. A message with a null user1 id is
			// drawn as the other party's.
			return Setting.USER_ID.equals(messages.get(position).getUser1Id()) ? 1 : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			boolean mine = getItemViewType(position) == 1;
			// A new row inflates the layout for its side. A recycled row already has the right
			// layout, because its type matched, so only its holder is fetched.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(mine ? R.layout.chatting_item_msg_text_right
						: R.layout.chatting_item_msg_text_left, null);
				holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
				holder.head = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.name = (TextView) convertView.findViewById(R.id.tv_username);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final com.calrino.model.Message message = messages.get(position);
			User user = users.get(message.getUser1Id());
			String name;
			String picture;
			// Sender details fall back in order: first the user map, then the stored name and icon
			// of the signed-in user for own messages, then the intent's partner name with no
			// picture.
			if (user != null) {
				name = user.getNickName();
				picture = user.getPicture();
			} else if (mine) {
				name = Setting.USERNAME;
				picture = Setting.USERICON;
			} else {
				name = nameString;
				picture = null;
			}
			holder.time.setText(Utils.formatter(message.getCreateTime()));
			holder.content.setText(message.getContent());
			holder.name.setText(name);
			// A null or empty picture path, or one containing "default", gets the bundled
			// portrait. Otherwise the path is appended to a fixed base address and loaded, with
			// the placeholder shown meanwhile and on failure.
			if (picture == null || picture.equals("") || picture.contains("default")) {
				holder.head.setImageResource(R.drawable.default_portrait);
			} else {
				iKnowingApplication.mPhotoBitmap.display(holder.head,
						"http://photos.example/static/photo" + picture,
						iKnowingApplication.loadingPortraitImageBt, iKnowingApplication.loadingPortraitImageBt);
			}
			// A new listener is set on every bind, so a recycled row opens the profile of the
			// sender of the message it now shows.
			holder.head.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(ChatAct.this, FriendCenterAct.class).putExtra("uid",
							message.getUser1Id()));
				}
			});
			return convertView;
		}
	}

	/**
	 * Cached child views are kept in each row's tag, so findViewById runs only once per inflated
	 * row.
	 */
	private static class ViewHolder {
		public TextView time, content, name;
		public ImageView head;
	}
}
