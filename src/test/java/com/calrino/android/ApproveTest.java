/*
 * Checks the approval of join requests for a group the logged-in user runs. The server is given
 * two pending requests, and the group page is opened through GroupPageTest's helpers. The members
 * tab then shows an approvals entry that opens ListApproveAct. One request is accepted and the
 * other rejected; the test checks the toasts, the row labels and the server's group. The screen's
 * result is then handed back to the page, which must show no pending requests and the new member.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.model.User;
import com.calrino.network.CheckSkey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The approvals of a group alice runs: SingleGroup's members tab opens ListApproveAct. */
@RunWith(RobolectricTestRunner.class)
public class ApproveTest {

	/**
	 * Every test starts from the seed server, logged in through the saved account.
	 */
	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.saveLogin("alice@example.com", "alice123");
		CheckSkey.reSetSkey();
	}

	/** The row of the applicant, as the list shows it. */
	private static View row(ListApproveAct act, String nickName) {
		// A fresh row view is made with the adapter's getView, so each call reflects the item's
		// current state.
		ListView list = (ListView) act.findViewById(R.id.tab01_listview);
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (((User) a.getItem(i)).getNickName().equals(nickName)) {
				// Every item must be a User; the cast fails on any other row.
				return a.getView(i, null, list);
			}
		}
		throw new AssertionError("no row " + nickName);
	}

	private static String answer(ListApproveAct act, String nickName, int button) throws Exception {
		// Waiting on the toast count, not the latest text, ensures a new toast appears even when
		// an earlier one had the same text.
		int toasts = ShadowToast.shownToastCount();
		row(act, nickName).findViewById(button).performClick();
		AppTestSupport.waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void acceptMakesAMemberRejectDropsTheRequest() throws Exception {
		// besides carol's request of the seed, bob left and asks to come back
		Store.Group group = StubServer.store().group("10102");
		// Removing the member and asking again leaves a pending request, so the group has two
		// requests with the seed's one.
		group.members.remove("1002");
		assertEquals("requested", StubServer.store().joinGroup(group, "1002"));

		SingleGroup page = GroupPageTest.open(GroupPageTest.groups(false, 1), "写作小组");
		page.groupheadView.findViewById(R.id.membercount).performClick();
		ListView members = GroupPageTest.list(page);
		// Three rows are expected.
		AppTestSupport.waitFor("the members", () -> members.getAdapter().getCount() == 3);
		// to the notes and back: the approvals entry shows once
		page.groupheadView.findViewById(R.id.likecount).performClick();
		page.groupheadView.findViewById(R.id.membercount).performClick();
		assertEquals(3, members.getAdapter().getCount());
		// row 1 is the approvals entry with the number of requests
		assertEquals("2", ((TextView) members.getAdapter().getView(1, null, members)
				.findViewById(R.id.count_tv)).getText().toString());
		// Tapping the approvals entry must start ListApproveAct for this group's gid.
		GroupPageTest.tap(members, 1);
		Intent open = AppTestSupport.nextScreen(page);
		assertEquals("10102", open.getStringExtra("gid"));
		ListApproveAct approve = Robolectric.buildActivity(ListApproveAct.class, open).setup().get();
		ListView list = (ListView) approve.findViewById(R.id.tab01_listview);
		// Both pending requests must be listed before they are answered.
		AppTestSupport.waitFor("the requests", () -> list.getAdapter().getCount() == 2);

		assertEquals("接受成功", answer(approve, "Carol", R.id.accept));
		assertEquals("已通过", ((TextView) row(approve, "Carol").findViewById(R.id.reject)).getText());
		assertEquals("拒绝成功", answer(approve, "Bob", R.id.reject));
		assertEquals("已拒绝", ((TextView) row(approve, "Bob").findViewById(R.id.reject)).getText());
		// The store shows the result: the accepted user is a member, the rejected one is not, and
		// no request is left.
		assertTrue(group.members.containsKey("1003"));
		assertFalse(group.members.containsKey("1002"));
		assertTrue(group.requests.isEmpty());

		// back on the group's page: no requests left, carol among the members
		approve.findViewById(R.id.backButton).performClick();
		// The -1 default would reveal a missing extra; 0 means no requests remain.
		assertEquals(0, shadowOf(approve).getResultIntent().getIntExtra("approveCount", -1));
		// The result is delivered directly, as the activity set it, without a parceled copy.
		shadowOf(page).receiveResult(open, shadowOf(approve).getResultCode(),
				shadowOf(approve).getResultIntent());
		AppTestSupport.waitFor("the page again", () -> page.groupheadView
				.findViewById(R.id.approveCount).getVisibility() == View.GONE
				&& members.getAdapter().getCount() == 3);
		// The header's member count goes to 2.
		assertEquals("2", GroupPageTest.text(page, R.id.membercount));
		assertEquals("Carol", ((User) members.getAdapter().getItem(1)).getNickName());
	}
}
