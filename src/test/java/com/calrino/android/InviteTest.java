/*
 * Tests the invite flows against the stub server: email, SMS to chosen contacts, QR code, and the
 * WeChat button with no such app installed. It also covers a first login that shows the invite
 * screen before home. A fake contacts provider, registered under the contacts authority, feeds the
 * SMS screen. open() both checks which screen an intent targets and builds it. Each test reads the
 * started intents, dialogs and toasts, then checks the invitations the stub store recorded.
 */
package com.calrino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calrino.AppTestSupport;
import com.calrino.android.menu.ListCommunityAct;
import com.calrino.android.menu.ListFriendAct;
import com.calrino.network.CheckSkey;
import com.calrino.utils.Setting;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** Inviting people into the community: WeChat, SMS to contacts, QR code and email. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	/**
	 * The phone's address book as the contacts provider answers it: Ann with one number, Ben with
	 * two, Cid with none.
	 */
	public static class PhoneContacts extends AppTestSupport.ReadOnlyProvider {
		/**
		 * Each row holds contact id, name and number. Id 2 appears twice, so that contact has two
		 * numbers; id 3 has no row and so no number.
		 */
		private static final String[][] PHONES = { { "1", "Ann", "5550001" },
				{ "2", "Ben", "5550002" }, { "2", "Ben", "5550003" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			// The contacts list query returns all three people with their has-number flag. Every
			// other URI is treated as a phone-number query.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER });
				c.addRow(new Object[] { "1", "Ann", 1 });
				c.addRow(new Object[] { "2", "Ben", 1 });
				c.addRow(new Object[] { "3", "Cid", 0 });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { Phone.NUMBER, Phone.TYPE });
			for (String[] p : PHONES) {
				// args[0] is taken as the contact id the phone query selects on, so a query
				// without selection args would throw here.
				if (p[0].equals(args[0])) {
					// Every number is reported as a mobile number.
					c.addRow(new Object[] { p[2], Phone.TYPE_MOBILE });
				}
			}
			return c;
		}
	}

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshServer();
		AppTestSupport.saveLogin("alice@example.com", "alice123");
		CheckSkey.reSetSkey();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Asserting the component first gives a clear failure when a tap started a different
		// screen than expected.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The invite screen from the create menu of the home screen. */
	private static Invitefriend fromCreateMenu() throws Exception {
		ListCommunityAct home = Robolectric.buildActivity(ListCommunityAct.class).setup().get();
		home.createBtn.performClick();
		// The create menu is a popup window, so its invite row is reached through the
		// application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.create_invite).performClick();
		return open(Invitefriend.class, AppTestSupport.nextScreen(home));
	}

	private static void send(SingleemailAct screen, String email) {
		((EditText) screen.findViewById(R.id.emailedt)).setText(email);
		screen.findViewById(R.id.sendemail).performClick();
	}

	@Test
	public void emailInviteIsRecordedAndBadAddressesAreRefused() throws Exception {
		Invitefriend invite = fromCreateMenu();
		invite.findViewById(R.id.email_btn).performClick();
		SingleemailAct email = open(SingleemailAct.class, AppTestSupport.nextScreen(invite));

		send(email, "dave");
		// An address without @ is refused by a dialog before any request is sent. An address
		// already in use gets a server toast. Neither one stores an invitation.
		assertEquals("邮件格式不正确哦 >_<", shadowOf(AppTestSupport.dialog()).getMessage().toString());
		send(email, "bob@example.com");
		assertEquals("该邮箱已经被使用", AppTestSupport.toast());
		assertTrue(StubServer.store().invitations().isEmpty());

		send(email, "dave@example.com");
		assertEquals("邀请发送成功！", AppTestSupport.toast());
		Store.Invitation sent = StubServer.store().invitations().get(0);
		// The stored invitation records the sender's id, 1001, and the address.
		assertEquals("1001 dave@example.com", sent.fromUserId + " " + sent.email);
		assertEquals(1, StubServer.store().invitations().size());
	}

	@Test
	public void wechatOffersItsDownloadAndQrCodeGivesTheLink() throws Exception {
		ListFriendAct contacts = Robolectric.buildActivity(ListFriendAct.class).setup().get();
		contacts.createBtn.performClick();
		Intent next = AppTestSupport.nextScreen(contacts);
		// From the contacts list, the intent's type extra is "friednlist", exactly as it stands.
		assertEquals("friednlist", next.getStringExtra("type"));
		Invitefriend invite = open(Invitefriend.class, next);

		// no WeChat on this phone: the screen offers its download page
		invite.findViewById(R.id.weixin_btn).performClick();
		// No such package is installed under Robolectric, so the screen shows its install dialog.
		// Its positive button starts a view intent to the download page.
		AlertDialog noWechat = AppTestSupport.dialog();
		assertEquals("该设备还没有安装微信", shadowOf(noWechat).getTitle().toString());
		noWechat.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent web = AppTestSupport.nextScreen(invite);
		assertEquals(Intent.ACTION_VIEW + " http://weixin.qq.com/", web.getAction() + " "
				+ web.getDataString());

		invite.findViewById(R.id.qrcode_btn).performClick();
		QrCodeAct qr = open(QrCodeAct.class, AppTestSupport.nextScreen(invite));
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_img))
				.getDrawable()).getBitmap();
		// The image's pixels are decoded with ZXing's QR reader, so the test checks the encoded
		// text rather than the drawing.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		// The encoded text must equal the store's invite link for user 1001.
		assertEquals(StubServer.store().inviteLink("1001"), decoded);
	}

	private static ContactInviteAct smsScreen() throws Exception {
		// PhoneContacts is registered before the screen starts, so the screen's queries reach the
		// fake provider.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		Invitefriend invite = fromCreateMenu();
		invite.findViewById(R.id.contact_btn).performClick();
		ContactInviteAct sms = open(ContactInviteAct.class, AppTestSupport.nextScreen(invite));
		ListView list = (ListView) sms.findViewById(R.id.contactlist);
		// Two children appear because the contact without a number is left out of the list.
		AppTestSupport.waitFor("the contacts", () -> list.getChildCount() == 2);
		return sms;
	}

	private static void pick(ContactInviteAct sms, int row) {
		ListView list = (ListView) sms.findViewById(R.id.contactlist);
		// The row index serves as both position and item id.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	@Test
	public void smsGoesToThePickedNumbersWithTheLink() throws Exception {
		ContactInviteAct sms = smsScreen();
		// nobody picked: there is no send button to press
		assertEquals(View.GONE, sms.findViewById(R.id.sendinvite).getVisibility());
		pick(sms, 0);
		// Picking a contact with one number selects it at once; a contact with several numbers
		// opens a chooser dialog.
		pick(sms, 1);
		// Ben has two numbers: the second one is chosen
		AlertDialog numbers = AppTestSupport.dialog();
		shadowOf(numbers).clickOnItem(1);
		assertEquals(View.VISIBLE, sms.findViewById(R.id.sendinvite).getVisibility());
		sms.findViewById(R.id.send).performClick();

		Intent sent = AppTestSupport.nextScreen(sms);
		assertEquals("vnd.android-dir/mms-sms", sent.getType());
		// Numbers are joined by ';' in the order picked: row 0's only number, then the second of
		// row 1's two.
		assertEquals("5550001;5550003", sent.getCharSequenceExtra("address").toString());
		assertEquals("Alice邀请你加入Calrino Tribe微部落，点击链接"
				+ StubServer.store().inviteLink("1001"), sent.getStringExtra("sms_body"));
		// Sending also finishes the screen.
		assertTrue(sms.isFinishing());
	}

	@Test
	public void cancelledPickIsNotTexted() throws Exception {
		ContactInviteAct sms = smsScreen();
		pick(sms, 0);
		// cancle clears the current picks and hides the send bar, so only numbers picked
		// afterwards are sent.
		sms.findViewById(R.id.cancle).performClick();
		assertEquals(View.GONE, sms.findViewById(R.id.sendinvite).getVisibility());
		pick(sms, 1);
		shadowOf(AppTestSupport.dialog()).clickOnItem(0);
		sms.findViewById(R.id.send).performClick();
		assertEquals("5550002", AppTestSupport.nextScreen(sms).getCharSequenceExtra("address")
				.toString());
	}

	@Test
	public void adminsFirstLoginInvitesBeforeHome() throws Exception {
		// A null last sign-in time makes this the user's first login.
		StubServer.store().user("1001").lastSignInTime = null;
		Setting.SKEY = "";
		// no saved account, so LoginAct does not log in by itself beside the typed log-in
		AppTestSupport.saveLogin("", "");
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		EditText name = (EditText) login.findViewById(R.id.email);
		shadowOf(login).setCurrentFocus(name);
		name.setText("alice@example.com");
		((EditText) login.findViewById(R.id.password)).setText("alice123");
		login.findViewById(R.id.login_btn).performClick();
		Intent next = AppTestSupport.nextScreen(login);
		// The "edit" type marks the first-login path. On it the invite screen hides its back
		// button, and its send button goes on to the home screen and finishes.
		assertEquals("edit", next.getStringExtra("type"));
		Invitefriend invite = open(Invitefriend.class, next);
		assertEquals(View.INVISIBLE, invite.findViewById(R.id.backButton).getVisibility());
		invite.findViewById(R.id.send_Button).performClick();
		open(ListCommunityAct.class, AppTestSupport.nextScreen(invite));
		assertTrue(invite.isFinishing());
	}
}
