/*
 * Tests the group list against the stub server, after saving a login and resetting the session
 * key. It checks the joined tab with its unread badge and its logo, then the all-groups tab and
 * joining from a row. Each join button is clicked on a freshly built row view, and the answer is
 * read from the newest toast. Each row's label and the store's members and requests are then
 * compared. The last test calls GetAllGroup directly to check paging.
 */
package com.calrino.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calrino.AppTestSupport;
import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.data.GroupDTO;
import com.calrino.model.Group;
import com.calrino.network.CheckSkey;
import com.calrino.network.api.IGetAllGroup;
import com.calrino.network.api.impl.GetAllGroup;
import com.calrino.utils.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The menu row 小组: the joined groups, all groups, and joining from the list. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.saveLogin("alice@example.com", "alice123");
		CheckSkey.reSetSkey();
	}

	/** The row of the group with that name, as the list shows it. */
	private static View row(ListGroupAct act, String name) {
		ListAdapter a = act.myListView.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Rows that are not Group items are skipped by the instanceof check, and the search
			// starts at position 0.
			if (a.getItem(i) instanceof Group && ((Group) a.getItem(i)).getName().equals(name)) {
				return a.getView(i, null, act.myListView);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String state(ListGroupAct act, String name) {
		return ((TextView) row(act, name).findViewById(R.id.group_state)).getText().toString();
	}

	/** Taps the row's join button and waits for the answer's toast. */
	private static String join(ListGroupAct act, String name) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		// The join control is the group_state text itself, so state() reads back the same view
		// after each answer.
		row(act, name).findViewById(R.id.group_state).performClick();
		AppTestSupport.waitFor("the join answer", () -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void joinedGroupsThenAllGroupsAndJoinByTheGroupsRule() throws Exception {
		// a phone that never loaded the logo
		iKnowingApplication.mPhotoBitmap.clearCache("https://images.photos.example/static/logo/group/10102.png");
		ListGroupAct act = Robolectric.buildActivity(ListGroupAct.class,
				AppTestSupport.menuRow("小组")).setup().get();
		AppTestSupport.waitFor("the joined groups", () -> act.myListView.getAdapter() != null
				&& act.myListView.getAdapter().getCount() == 1);
		// alice runs 写作小组 and has not looked at the two notes shared since
		View mine = row(act, "写作小组");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.joined_count_img).getVisibility());
		// The unread total is also kept in the static Setting.GROUPUNREAD, which equals the two
		// unseen notes.
		assertEquals(2, Setting.GROUPUNREAD);
		// its logo, as the server serves it over HTTPS
		ImageView logo = (ImageView) mine.findViewById(R.id.joinedgroupimg);
		AppTestSupport.waitFor("the logo", () -> ((BitmapDrawable) logo.getDrawable()).getBitmap()
				!= iKnowingApplication.loadingGroupImageBt);
		// pulling up past her one group ends the pull, and the other tab can be tapped again
		act.onFooterRefresh(act.mPullToRefreshView);
		AppTestSupport.waitFor("the pull to end", () -> act.allGroupBtn.isClickable());

		act.allGroupBtn.performClick();
		// The all-groups tab lists four groups.
		AppTestSupport.waitFor("all groups", () -> act.myListView.getAdapter().getCount() == 4);
		assertEquals("已加入", state(act, "写作小组"));
		// The permission marker shows on the private group's row.
		assertEquals(View.VISIBLE, row(act, "核心成员").findViewById(R.id.permisoin).getVisibility());

		// a public group lets her in at once, a private one waits for its creator
		assertEquals("申请加入小组成功", join(act, "读书会"));
		assertEquals("已加入", state(act, "读书会"));
		assertEquals("申请发送成功，待审核", join(act, "核心成员"));
		assertEquals("待审核", state(act, "核心成员"));
		// joined meanwhile elsewhere: the server says she is in already
		StubServer.store().joinGroup(StubServer.store().group("10104"), "1001");
		assertEquals("已经是小组成员不能重复加入", join(act, "摄影小组"));
		assertEquals("已加入", state(act, "摄影小组"));

		// The store confirms by id: user 1001 is a member of 10101 and only a pending request in
		// 10103.
		assertTrue(StubServer.store().group("10101").members.containsKey("1001"));
		assertTrue(StubServer.store().group("10103").requests.containsKey("1001"));
		assertTrue(!StubServer.store().group("10103").members.containsKey("1001"));
	}

	@Test
	public void allGroupsComeInPagesInTheOrderMade() throws Exception {
		IGetAllGroup api = new GetAllGroup();
		// Pages 1 and 2, with "3" as the next argument, split the four groups into three and one
		// in the order they were made.
		GroupDTO first = api.getAllGroup(Setting.SKEY, Setting.COMMUNITY_ID, "1", "3", "false");
		GroupDTO second = api.getAllGroup(Setting.SKEY, Setting.COMMUNITY_ID, "2", "3", "false");
		assertEquals(3, first.getGroupList().size());
		assertEquals("读书会", first.getGroupList().get(0).getName());
		assertEquals(1, second.getGroupList().size());
		assertEquals("摄影小组", second.getGroupList().get(0).getName());
		// The unread total comes back as a string and matches the two unseen notes.
		assertEquals("2", second.getTotalUnread());
	}
}
