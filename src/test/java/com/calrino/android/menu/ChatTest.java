/*
 * Checks a conversation end to end, starting from the message list reached through the menu. A row
 * of ListMsgAct is tapped, its next-screen intent builds ChatAct, and the messages are rendered as
 * a compact L:/R: string. Replies are sent both from the chat and from the other user's page. The
 * conversation is then reopened with a new ChatAct built from the same intent. A second fresh
 * login switches the session so the other user's list can be checked. Every load is asynchronous,
 * so each check first waits on adapter counts or visibility.
 */
package com.calrino.android.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calrino.AppTestSupport;
import com.calrino.android.FriendCenterAct;
import com.calrino.android.R;
import com.calrino.android.chat.ChatAct;
import com.calrino.model.Message;
import com.calrino.ui.FriendListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A conversation opened from the message list: both sides, a reply, an empty reply. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void logIn() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.freshLogin("alice@example.com", "alice123");
	}

	/** The messages shown, oldest first, each as "L:" (the other's, left) or "R:" and its text. */
	private static String shown(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// View type 1 marks this side's messages and any other type the other side's; every
			// entry ends with '|', for example "L:hi|R:ok|".
			sb.append(adapter.getItemViewType(i) == 1 ? "R:" : "L:")
					.append(((Message) adapter.getItem(i)).getContent()).append('|');
		}
		return sb.toString();
	}

	/** ListMsgAct from the menu, then the chat of the conversation in row position. */
	private static ChatAct openChat(String badge, int position) throws Exception {
		ListMsgAct msgs = MessagesTest.openFromMenu(badge);
		// The wait needs more than position rows, so that the zero-based row to be tapped exists.
		AppTestSupport.waitFor("the conversations", () -> MessagesTest.rows(msgs.myListView).size() > position);
		MessagesTest.tapRow(msgs.myListView, position);
		Intent intent = AppTestSupport.nextScreen(msgs);
		// The chat is built from the intent the list started, so it receives the conversation
		// chosen in that row.
		return Robolectric.buildActivity(ChatAct.class, intent).setup().get();
	}

	@Test
	public void replyShowsInTheChatAndInTheOtherUsersList() throws Exception {
		ChatAct chat = openChat("2", 1);
		ListView list = (ListView) chat.findViewById(R.id.listview);
		String seeded = "L:Hi Alice, are you coming on Friday?|R:Yes, see you there.|L:Bring the book, please.|";
		AppTestSupport.waitFor("the conversation", () -> list.getAdapter().getCount() == 3);
		assertEquals(seeded, shown(list));

		// an empty reply is refused before anything is sent
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("私信内容不能为空", AppTestSupport.toast());
		// The store holds four messages for user 1001, one more than this conversation shows; the
		// unchanged count proves the empty send stored nothing.
		assertEquals(4, StubServer.store().messagesOf("1001").size());

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("I will.");
		chat.findViewById(R.id.btn_send).performClick();
		AppTestSupport.waitFor("the reply", () -> list.getAdapter().getCount() == 4);
		assertEquals(seeded + "R:I will.|", shown(list));
		// The input box is cleared after a successful send.
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

		// a message sent from Bob's page, opened from his portrait, is in the same conversation
		list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.iv_userhead).performClick();
		FriendCenterAct page = Robolectric.buildActivity(FriendCenterAct.class,
				AppTestSupport.nextScreen(chat)).setup().get();
		FriendListView header = (FriendListView) page.findViewById(R.id.friendlistview);
		AppTestSupport.waitFor("Bob's page", () -> header.getVisibility() == View.VISIBLE);
		header.sendmsg.performClick();
		EditText text = (EditText) page.findViewById(R.id.sendmsget);
		// The box is given focus in the shadow before the text is typed into it.
		shadowOf(page).setCurrentFocus(text);
		text.setText("From your page.");
		page.findViewById(R.id.sendButton).performClick();
		assertEquals("发送私信成功", AppTestSupport.toast());
		// A new ChatAct built from the first chat's intent reloads the conversation, so the
		// message sent from the profile page appears as this side's fifth entry.
		ListView again = (ListView) Robolectric.buildActivity(ChatAct.class, chat.getIntent()).setup().get()
				.findViewById(R.id.listview);
		AppTestSupport.waitFor("the conversation", () -> again.getAdapter().getCount() == 5);
		assertEquals(seeded + "R:I will.|R:From your page.|", shown(again));

		// Bob sees it, unread, at the top of his list
		AppTestSupport.freshLogin("bob@example.com", "bob12345");
		// Logging in again replaces the session, so the list that opens belongs to the other user.
		ListMsgAct bobs = MessagesTest.openFromMenu("2");
		// The expected text is the single row as MessagesTest.rows renders it.
		AppTestSupport.waitFor("Bob's list", () -> MessagesTest.rows(bobs.myListView).toString()
				.equals("[Alice: From your page. *]"));
	}
}
