package com.calrino.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calrino.AppTestSupport;
import com.calrino.data.ActionInfo;
import com.calrino.network.api.impl.AddFriends;
import com.calrino.utils.Setting;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** Log-in through the app's own network code against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CheckSkeyTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServer();
	}

	@Test
	public void savedAccountGetsAnSkey() {
		AppTestSupport.saveLogin("alice@example.com", "alice123");
		// reSetSkey reads the login saved just above and fills Setting.SKEY, USER_ID and
		// COMMUNITY_ID, as the asserts read them.
		CheckSkey.reSetSkey();
		Store.User user = StubServer.store().sessionUser(Setting.SKEY);
		assertNotNull(user);
		assertEquals("1001", user.userId);
		assertEquals("1001", Setting.USER_ID);
		assertEquals("3", Setting.COMMUNITY_ID);
	}

	@Test
	public void wrongPasswordGetsNone() {
		AppTestSupport.saveLogin("alice@example.com", "wrong");
		CheckSkey.reSetSkey();
		assertEquals("", Setting.SKEY);
	}

	@Test
	public void unknownSkeyLogsInAgainAndRetries() {
		AppTestSupport.saveLogin("bob@example.com", "bob12345");
		// The server knows no "stale-skey", so code 1 comes back only if the network code logs bob
		// in again from the saved login and resends. The sender is therefore bob's id, 1002, not
		// the skey's.
		ActionInfo info = new AddFriends().addFriends("1003", "stale-skey");
		assertEquals(1, info.getResult().getCode());
		// the newest request (the seed holds one already)
		List<Store.FriendRequest> requests = StubServer.store().friendRequests();
		// The store appends requests, so the last one is this call's.
		Store.FriendRequest request = requests.get(requests.size() - 1);
		assertEquals("1002", request.fromUserId);
		assertEquals("1003", request.toUserId);
	}
}
