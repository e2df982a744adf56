package com.calrino.android.menu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calrino.AppTestSupport;
import com.calrino.android.R;
import com.calrino.android.chat.ChatAct;
import com.calrino.model.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
			sb.append(adapter.getItemViewType(i) == 1 ? "R:" : "L:")
					.append(((Message) adapter.getItem(i)).getContent()).append('|');
		}
		return sb.toString();
	}

	/** ListMsgAct from the menu, then the chat of the conversation in row position. */
	private static ChatAct openChat(String badge, int position) throws Exception {
		ListMsgAct msgs = MessagesTest.openFromMenu(badge);
		AppTestSupport.waitFor("the conversations", () -> MessagesTest.rows(msgs.myListView).size() > position);
		MessagesTest.tapRow(msgs.myListView, position);
		Intent intent = AppTestSupport.nextScreen(msgs);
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
		assertEquals("私信内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(4, StubServer.store().messagesOf("1001").size());

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("I will.");
		chat.findViewById(R.id.btn_send).performClick();
		AppTestSupport.waitFor("the reply", () -> list.getAdapter().getCount() == 4);
		assertEquals(seeded + "R:I will.|", shown(list));
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

		// Bob sees it, unread, at the top of his list
		AppTestSupport.freshLogin("bob@example.com", "bob12345");
		ListMsgAct bobs = MessagesTest.openFromMenu("1");
		AppTestSupport.waitFor("Bob's list", () -> MessagesTest.rows(bobs.myListView).size() == 1);
		assertEquals("[Alice: I will. *]", MessagesTest.rows(bobs.myListView).toString());
	}
}
