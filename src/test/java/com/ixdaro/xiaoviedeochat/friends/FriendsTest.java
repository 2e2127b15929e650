/*
 * Drives the friend and family screens end to end against the in-process vendor backend. Each test
 * seeds accounts, robots and memberships through server, then logs in with the inherited helpers.
 * It clicks views and checks shown texts, started intents, toasts and the members and messages the
 * server stores. When a request needs the other side's consent, agreeAs answers it as that
 * account's own app, so membership is checked both before and after it. Screens that read the
 * current robot from AccountInfoManager need recordCurrentRobot after log-in and before they
 * start.
 */
package com.ixdaro.xiaoviedeochat.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.AddDeviceListActivity;
import com.ixdaro.xiaoviedeochat.activity.AddFriedActivity;
import com.ixdaro.xiaoviedeochat.activity.BindUserAndDeviceActivity;
import com.ixdaro.xiaoviedeochat.activity.ContactsActivity;
import com.ixdaro.xiaoviedeochat.activity.InvitationRegisterActivity;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.activity.ModifyOtherUserInfoActivity;
import com.ixdaro.xiaoviedeochat.activity.QueryOtherUserInfoActivity;
import com.ixdaro.xiaoviedeochat.activity.SearchUserACtivity;
import com.ixdaro.xiaoviedeochat.av.activity.AvActivity;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.zxing.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import vendorserver.Backend;

/**
 * Family and friends: the friends tab (members of the current robot, calling one, the admin's add,
 * the no-robot block), adding a member by phone or email or inviting by SMS, searching users and
 * linking them or their robots, and a contact's profile (rename, remove, call).
 */
public class FriendsTest extends AppTest {
	/**
	 * Dad's and mum's accounts are set only by family. Tests that never call it leave these null
	 * and keep their own accounts in locals, which hide these fields.
	 */
	private Backend.Account me, mum;

	@Test
	public void tabListsTheRobotsMembersAndTappingOneCallsThem() throws Exception {
		// Mum is known by her phone here. Dad, added first, is the admin in these tests, so he
		// sees her row and the add button.
		family("13800000002");
		MainActivity main = logInToMain("13800000001", "secret1");
		ListView list = openFriendsTab(main);
		waitFor("members", () -> row(list, "妈妈") != null);
		// shownTexts collects the texts the list shows. The logged-in user's own name must not be
		// among them.
		assertFalse("own row is left out", shownTexts(list).contains("爸爸"));
		assertTrue(main.findViewById(R.id.activity_friends_add_btn).isShown());

		// Clicking the row itself starts the call screen, with her customer id as the identifier
		// extra.
		row(list, "妈妈").performClick();
		Intent call = waitForStart(AvActivity.class);
		assertEquals(mum.customerId, call.getStringExtra("AvActivityEXTRA_IDENTIFIER"));

		// a finger on the row's 视频 button calls her too
		View button = row(list, "妈妈").findViewById(R.id.list_item_friends_video_btn);
		// This finds the button's centre in window coordinates. For example, a button at (400,
		// 120) that is 100 wide and 60 high gives x 450 and y 150.
		int[] at = new int[2];
		button.getLocationInWindow(at);
		float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
		// Down and up at the same point make a tap sent through the decor view. The row's own
		// touch handling then decides what happens, rather than a direct performClick.
		finger(main.getWindow().getDecorView(), x, y, x, y);
		assertEquals(mum.customerId, waitForStart(AvActivity.class).getStringExtra("AvActivityEXTRA_IDENTIFIER"));
	}

	@Test
	public void withoutARobotTheTabOffersOnlyTheScanner() throws Exception {
		// The user has no robot, so the tab shows its no-robot block in place of the content.
		server.addUser("13800000001", "secret1", "爸爸");
		MainActivity main = logInToMain("13800000001", "secret1");
		main.findViewById(R.id.rb_friends).performClick();
		// The block may not exist until the tab's screen is built, hence the null check before
		// isShown.
		waitFor("no-robot block", () -> main.findViewById(R.id.activity_friends_no_device_layout) != null
				&& main.findViewById(R.id.activity_friends_no_device_layout).isShown());
		assertFalse(main.findViewById(R.id.activity_friends_content_layout).isShown());
		main.findViewById(R.id.tv_add_device).performClick();
		waitForStart(MipcaActivityCapture.class);
	}

	@Test
	public void adminAddsAMemberByPhoneWhoAgreesAndThenAppears() throws Exception {
		// Grandma has an account but no membership, and dad alone is on GUID-A. So the list starts
		// empty and shows its hint.
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		Backend.Account grandma = server.addUser("13800000003", "secret3", "奶奶");
		server.addDevice("GUID-A", "111111", "客厅小希");
		server.addMember("GUID-A", me.customerId);
		MainActivity main = logInToMain("13800000001", "secret1");
		ListView list = openFriendsTab(main);
		waitFor("empty list hint", () -> main.findViewById(R.id.activity_friends_add_hint_text).isShown());

		AddFriedActivity add = openAddFriend(main);
		((EditText) add.findViewById(R.id.et_search)).setText("13800000003");
		// A known phone gets a request, not a membership. The screen closes with a toast, and the
		// server holds a code 10008 message and push for grandma. GUID-A still lacks her at this
		// point.
		clickText(add, "添加");
		waitFor("request sent", add::isFinishing);
		assertEquals("好友申请已发送，请等待对方确认", ShadowToast.getTextOfLatestToast());
		Backend.Msg ask = server.messagesTo(grandma.customerId).get(0);
		assertEquals("10008", ask.code);
		assertTrue(server.pushesTo(grandma.customerId).get(0).contains("\"code\":10008"));
		assertFalse(server.members("GUID-A").contains(grandma.customerId));

		// Once grandma agrees from her side she becomes a member. The tab then lists her without a
		// manual refresh and hides the empty hint.
		agreeAs("13800000003", "secret3", ask.msgId);
		waitFor("new member listed", () -> row(list, "奶奶") != null);
		assertTrue(server.members("GUID-A").contains(grandma.customerId));
		assertFalse(main.findViewById(R.id.activity_friends_add_hint_text).isShown());
	}

	@Test
	public void anUnknownNumberLeadsToTheSmsInvitation() throws Exception {
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		server.addDevice("GUID-A", "111111", "客厅小希");
		server.addMember("GUID-A", me.customerId);
		MainActivity main = logInToMain("13800000001", "secret1");
		openFriendsTab(main);
		AddFriedActivity add = openAddFriend(main);
		((EditText) add.findViewById(R.id.et_search)).setText("13900000009");
		clickText(add, "添加");
		// A number with no account switches to the invitation screen, closing the add screen, and
		// no request is stored.
		InvitationRegisterActivity invite = waitForScreen(InvitationRegisterActivity.class);
		assertTrue(add.isFinishing());
		invite.findViewById(R.id.rl_send_msg).performClick();
		// The send-message row starts an SMS compose intent to that number, and its body carries a
		// link.
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000009", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("https://"));
		assertTrue(server.messagesTo(me.customerId).isEmpty());
	}

	@Test
	public void searchAUserAndLinkThemAndTheirRobotToMine() throws Exception {
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		Backend.Account uncle = server.addUser("13800000004", "secret4", "叔叔");
		server.addDevice("GUID-A", "111111", "客厅小希");
		Backend.Device study = server.addDevice("GUID-B", "222222", "书房小希");
		server.addMember("GUID-A", me.customerId);
		server.addMember("GUID-B", uncle.customerId);
		logInToMain("13800000001", "secret1");
		// The search and bind screens read the current robot, so it is recorded before they start.
		recordCurrentRobot();

		SearchUserACtivity search = start(new Intent(app, SearchUserACtivity.class));
		((EditText) search.findViewById(R.id.et_search)).setText("13800000004");
		search.findViewById(R.id.tv_search).performClick();
		ListView found = (ListView) search.findViewById(R.id.ll_search);
		waitFor("search result", () -> row(found, "叔叔") != null);
		assertTrue(shownTexts(found).contains("13800000004"));
		// The result row shows the user's name and phone. Clicking it opens that user's bind
		// screen.
		row(found, "叔叔").performClick();

		BindUserAndDeviceActivity user = waitForScreen(BindUserAndDeviceActivity.class);
		assertTrue(shownTexts(user.getWindow().getDecorView()).contains("13800000004"));
		// Binding the user adds uncle to GUID-A at once, with no request to agree.
		user.findViewById(R.id.tv_bind_user).performClick();
		waitForToast("绑定成功");
		assertTrue(server.members("GUID-A").contains(uncle.customerId));

		// Linking a robot needs consent. The add icon on the study robot's row sends uncle a
		// request. The study robot's customer id joins GUID-A only after he agrees.
		user.findViewById(R.id.tv_bind_user_xiaoxi).performClick();
		AddDeviceListActivity robots = waitForScreen(AddDeviceListActivity.class);
		ListView robotList = (ListView) robots.findViewById(R.id.ll_user_device);
		waitFor("uncle's robots", () -> row(robotList, "书房小希") != null);
		row(robotList, "书房小希").findViewById(R.id.iv_add_device).performClick();
		waitFor("link request", () -> !server.messagesTo(uncle.customerId).isEmpty());
		assertFalse(server.members("GUID-A").contains(study.customerId));
		agreeAs("13800000004", "secret4", server.messagesTo(uncle.customerId).get(0).msgId);
		assertTrue(server.members("GUID-A").contains(study.customerId));
	}

	@Test
	public void renameAndRemoveAContact() throws Exception {
		family("13800000002");
		mum.email = "mum@example.com"; // with both, the profile shows the phone
		MainActivity main = logInToMain("13800000001", "secret1");
		// This is the DeviceInfo behind mum's row, which the profile screens take as their
		// user_info extra.
		DeviceInfo contact = listedMember(openFriendsTab(main), "妈妈");
		// The contacts screen is opened with the current robot's info, so that robot is recorded
		// first.
		recordCurrentRobot();

		ListView contacts = openContacts();
		waitFor("contacts", () -> row(contacts, "妈妈") != null);

		ModifyOtherUserInfoActivity profile = start(new Intent(app, ModifyOtherUserInfoActivity.class).putExtra("user_info", contact));
		assertTrue(shownTexts(profile.getWindow().getDecorView()).contains("13800000002"));
		((EditText) profile.findViewById(R.id.et_user_name)).setText("孩子妈");
		// After a rename, the contacts list keeps the old name until pullDown refreshes it.
		profile.findViewById(R.id.tv_xiugai).performClick();
		waitForToast("名称修改成功");
		pullDown(contacts);
		waitFor("new name after refresh", () -> row(contacts, "孩子妈") != null);

		// Removal asks for confirmation, given here by the positive button of the latest alert
		// dialog. Mum then leaves GUID-A, and her renamed row goes on the next refresh while dad's
		// row stays.
		profile.findViewById(R.id.tv_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("已解除关系");
		assertFalse(server.members("GUID-A").contains(mum.customerId));
		pullDown(contacts);
		waitFor("gone after refresh", () -> row(contacts, "孩子妈") == null);
		assertTrue(row(contacts, "爸爸") != null);
	}

	@Test
	public void addingRefusesNothingTypedMyOwnNumberAndSomeoneAlreadyAMember() throws Exception {
		family("mum@example.com");
		MainActivity main = logInToMain("13800000001", "secret1");
		openFriendsTab(main);
		AddFriedActivity add = openAddFriend(main);
		EditText account = (EditText) add.findViewById(R.id.et_search);

		// Empty input and the user's own number are refused on the spot with a toast. So the
		// latest toast is read straight after each click, without waiting.
		clickText(add, "添加");
		assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
		account.setText("13800000001");
		clickText(add, "添加");
		assertEquals("无法添加自己", ShadowToast.getTextOfLatestToast());
		// Mum's email is already a member, which the server reports later. The screen stays open
		// and hides its progress view so the form works again, and no request reaches her.
		account.setText("mum@example.com");
		clickText(add, "添加");
		waitForToast("对方已是您的好友");
		assertFalse(add.isFinishing());
		assertFalse("the form is usable again", add.findViewById(R.id.add_fy_rl_show_CircularProgress).isShown());
		assertTrue(server.messagesTo(mum.customerId).isEmpty());
	}

	@Test
	public void aMemberWhoIsNotTheAdminCanOnlyViewAndCall() throws Exception {
		family("13800000002");
		// Dad has both a phone and an email, so his profile is expected to show the phone.
		me.email = "dad@example.com";
		// Mum logs in, so she sees dad as admin: his row carries the admin label and her tab hides
		// the add button.
		MainActivity main = logInToMain("13800000002", "secret2");
		ListView list = openFriendsTab(main);
		DeviceInfo admin = listedMember(list, "爸爸");
		assertTrue(row(list, "爸爸").findViewById(R.id.tv_contact_admin).isShown());
		assertFalse(main.findViewById(R.id.activity_friends_add_btn).isShown());

		// This read-only profile shows his name and phone, and its call row calls his customer id.
		QueryOtherUserInfoActivity profile = start(new Intent(app, QueryOtherUserInfoActivity.class).putExtra("user_info", admin));
		assertTrue(shownTexts(profile.getWindow().getDecorView()).containsAll(Arrays.asList("爸爸", "13800000001")));
		profile.findViewById(R.id.ll_call).performClick();
		assertEquals(me.customerId, waitForStart(AvActivity.class).getStringExtra("AvActivityEXTRA_IDENTIFIER"));

		ListView contacts = openContacts();
		waitFor("contacts", () -> row(contacts, "爸爸") != null && row(contacts, "妈妈") != null);
		// In contacts, only the admin's row shows the admin marker. Its video icon calls him as
		// well.
		assertTrue(row(contacts, "爸爸").findViewById(R.id.tv_isAdmin).isShown());
		assertFalse(row(contacts, "妈妈").findViewById(R.id.tv_isAdmin).isShown());
		row(contacts, "爸爸").findViewById(R.id.iv_video).performClick();
		assertEquals(me.customerId, waitForStart(AvActivity.class).getStringExtra("AvActivityEXTRA_IDENTIFIER"));
	}

	@Test
	public void searchRefusesAMalformedAccountFindsNobodyUnknownAndKeepsMembersOnce() throws Exception {
		family("mum@example.com");
		logInToMain("13800000001", "secret1");
		recordCurrentRobot();
		SearchUserACtivity search = start(new Intent(app, SearchUserACtivity.class));
		EditText account = (EditText) search.findViewById(R.id.et_search);
		ListView found = (ListView) search.findViewById(R.id.ll_search);

		// A malformed address is refused before any search, so the list gets no adapter at all.
		account.setText("mum@example");
		search.findViewById(R.id.tv_search).performClick();
		assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
		assertEquals(null, found.getAdapter());
		account.setText("13900000009");
		search.findViewById(R.id.tv_search).performClick();
		// An unknown number does get an answer: the adapter is set but has no rows. So the wait is
		// on the adapter, not on a row.
		waitFor("empty result", () -> found.getAdapter() != null);
		assertEquals(0, found.getAdapter().getCount());

		account.setText("mum@example.com");
		search.findViewById(R.id.tv_search).performClick();
		waitFor("mum found", () -> row(found, "妈妈") != null);
		assertTrue(shownTexts(found).contains("mum@example.com"));
		// Binding someone already on the robot gives a toast and leaves GUID-A with its two
		// members.
		row(found, "妈妈").performClick();
		BindUserAndDeviceActivity user = waitForScreen(BindUserAndDeviceActivity.class);
		user.findViewById(R.id.tv_bind_user).performClick();
		waitForToast("该设备已绑定");
		assertEquals(2, server.members("GUID-A").size());
	}

	/** Dad (13800000001, secret1) and mum (her account, secret2) are both members of the living-room robot GUID-A. */
	private void family(String mumsAccount) {
		me = server.addUser("13800000001", "secret1", "爸爸");
		mum = server.addUser(mumsAccount, "secret2", "妈妈");
		server.addDevice("GUID-A", "111111", "客厅小希");
		server.addMember("GUID-A", me.customerId);
		server.addMember("GUID-A", mum.customerId);
	}

	/**
	 * Records the current robot as its settings screen does when opened (the screens below read it
	 * and nothing else in the app sets it; opening that screen here races its own grid layout).
	 */
	static void recordCurrentRobot() {
		// The robot the app made current after log-in. Its guid, customer id and logo are copied
		// into the AccountInfoManager fields that the screens read.
		DeviceInfo robot = waitForCurrentRobot();
		AccountInfoManager.getInstance().setCurrentDeviceGuid(robot.getDev_guid());
		AccountInfoManager.getInstance().setCurrentDeviceId(robot.getCustomerId());
		AccountInfoManager.getInstance().setCurrentDeviceLogo(robot.getLogo());
	}

	/** The contacts screen of the current robot. */
	ListView openContacts() throws Exception {
		// The extra is whatever AccountInfoManager holds as current device info at this moment.
		ContactsActivity contacts = start(new Intent(app, ContactsActivity.class)
				.putExtra("deviceInfo", AccountInfoManager.getInstance().getCurrentDeviceInfo()));
		return (ListView) contacts.findViewById(R.id.lv_contacts_list);
	}

	/** The member a list shows under the name, as 113 gave it. */
	static DeviceInfo listedMember(ListView list, String name) {
		waitFor(name, () -> row(list, name) != null);
		// The list's adapter wraps header views, so the member objects come from the wrapped
		// adapter. The first item whose name matches is returned.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((DeviceInfo) adapter.getItem(i)).getName())) {
				return (DeviceInfo) adapter.getItem(i);
			}
		}
		// Reached only if the row was shown but no adapter item carries that name.
		throw new AssertionError(name);
	}

	AddFriedActivity openAddFriend(MainActivity main) throws Exception {
		// The add button shows only for the admin, and only once the tab has loaded.
		waitFor("add button", () -> main.findViewById(R.id.activity_friends_add_btn).isShown());
		main.findViewById(R.id.activity_friends_add_btn).performClick();
		// The button opens a choice dialog, and its add-friend entry opens the add screen.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_add_friends).performClick();
		return waitForScreen(AddFriedActivity.class);
	}

	/** Clicks the shown view of the screen whose text is the text. */
	static void clickText(Activity screen, String text) {
		tap(screen.getWindow().getDecorView(), text);
		// Idling the main looper runs the work the click posted, so a toast or validation result
		// can be read right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The other account answers the request as its own app would: logs in (104) and agrees (115). */
	static void agreeAs(String phone, String password, String msgId) throws Exception {
		// Logs in as a separate client named other-phone, so this app's own session is left alone.
		String session = otherPhoneLogIn(phone, password, "other-phone");
		// The reply must contain the reposne field set to 1.
		assertTrue(api("115", session, "msgId", msgId, "actionType", "1", "msg", "", "rId", "other-phone").contains("\"reposne\":1"));
	}
}
