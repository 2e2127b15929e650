/*
 * Checks the main screen against the vendor backend: the sliding menu of the user's robots, which
 * robot is current, and the four tabs with their selected state. It also covers the dialogs that
 * server pushes raise for friend requests, link requests and unbind notices. Other clients act
 * through otherPhoneLogIn and api, and the server pushes the results here, so each check waits for
 * the screen to catch up. Two tests end a session, one by a log-in elsewhere and one by expiry,
 * and both land on the login screen. The helpers send swipes and read the pushed dialog, the video
 * tab's robot name and a view's colour.
 */
package com.ixdaro.xiaoviedeochat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.LoginActivity;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.fragment.MyFragment;
import com.ixdaro.xiaoviedeochat.fragment.NavAlbumsFragment;
import com.ixdaro.xiaoviedeochat.fragment.NavFriendsFragment;
import com.ixdaro.xiaoviedeochat.fragment.NavVideoFragment;
import com.ixdaro.xiaoviedeochat.service.OrderService;
import com.ixdaro.xiaoviedeochat.service.QavReceiverService;
import com.ixdaro.xiaoviedeochat.zxing.MipcaActivityCapture;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import vendorserver.Backend;

/** The main screen: the menu of my robots, the tabs, the unread badge and the pushed requests and notices. */
public class MainScreenTest extends AppTest {

	@Test
	public void menuListsMyRobotsAndChoosingOneMakesItCurrent() throws Exception {
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		Backend.Device living = server.addDevice("GUID-A", "111111", "客厅小希");
		Backend.Device bedroom = server.addDevice("GUID-B", "222222", "卧室小希");
		server.addMember("GUID-A", me.customerId);
		server.addMember("GUID-B", me.customerId);
		MainActivity main = logInToMain("13800000001", "secret1");
		ListView list = menuList(main);
		// The menu has one row per robot plus the add-device footer, so two robots give a count of
		// 3.
		waitFor("my robots in the menu", () -> list.getAdapter().getCount() == 3);

		List<String> services = new ArrayList<>();
		Intent started;
		// Drains every service started since log-in. OrderService and QavReceiverService must be
		// among them.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			services.add(started.getComponent().getClassName());
		}
		assertTrue(services.contains(OrderService.class.getName()));
		assertTrue(services.contains(QavReceiverService.class.getName()));

		main.findViewById(R.id.dev_menu).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		List<String> menu = shownTexts(list);
		assertTrue(menu.toString(), menu.containsAll(Arrays.asList("昵称:客厅小希", "绑定码:111111", "昵称:卧室小希", "绑定码:222222", "添加设备")));

		String current = AccountInfoManager.getInstance().getCurrentDeviceCustomerId();
		// Picks the robot that isn't current. If GUID-A is current, position 1 and the bedroom
		// robot are chosen; otherwise position 0 and GUID-A. This relies on the menu listing
		// robots in the order they were added.
		int other = current.equals(living.customerId) ? 1 : 0;
		Backend.Device chosen = other == 0 ? living : bedroom;
		shadowOf(list).performItemClick(other);
		// The video tab shows the chosen robot's name once the choice has spread. The current
		// customer id and device info follow it, and the menu closes.
		waitFor("the tabs to follow", () -> chosen.name.equals(videoName(main)));
		assertEquals(chosen.customerId, AccountInfoManager.getInstance().getCurrentDeviceCustomerId());
		assertEquals(chosen.customerId, AccountInfoManager.getInstance().getCurrentDeviceInfo().getCustomerId());
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// a fling to the right on the screen opens the menu, one to the left on the menu's title closes it
		fling(main.getSlidingMenu(), 60, 300, 200);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		fling(main.getSlidingMenu(), 200, 20, 20);
		assertFalse(main.getSlidingMenu().isMenuShowing());

		// a robot bound to me elsewhere: the server pushes "contacts changed" and the menu reloads
		server.addDevice("GUID-C", "333333", "书房小希");
		server.addMember("GUID-C", me.customerId);
		waitFor("the third robot", () -> list.getAdapter().getCount() == 4);
		// Reloading the menu keeps the robot chosen by hand as the current one.
		assertEquals(chosen.customerId, AccountInfoManager.getInstance().getCurrentDeviceCustomerId());
	}

	@Test
	public void tabsSwitchTheirScreensAndShowWhichIsSelected() throws Exception {
		Backend.Account me = server.addUser("13800000002", "secret2", "妈妈");
		server.addDevice("GUID-D", "444444", "小希");
		server.addMember("GUID-D", me.customerId);
		MainActivity main = logInToMain("13800000002", "secret2");
		waitFor("the robot", () -> "小希".equals(videoName(main)));

		// tabs[i] and screens[i] pair each tab with its fragment.
		int[] tabs = {R.id.rb_friends, R.id.rb_albums, R.id.rb_my, R.id.rb_video};
		Class<?>[] screens = {NavFriendsFragment.class, NavAlbumsFragment.class, MyFragment.class, NavVideoFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			waitFor("tab " + i, () -> true);
			for (int j = 0; j < tabs.length; j++) {
				Button tab = (Button) main.findViewById(tabs[j]);
				Fragment screen = (Fragment) fragment(main, screens[j]);
				// Only the clicked tab is selected, and only its fragment is visible; the rest are
				// absent or hidden.
				assertEquals(i == j, tab.isSelected());
				assertEquals(i == j, screen != null && screen.isVisible());
			}
			// Compares the selected tab's colour with the next tab's, wrapping round. For i = 3,
			// the video tab is set against the friends tab.
			Button selected = (Button) main.findViewById(tabs[i]), plain = (Button) main.findViewById(tabs[(i + 1) % tabs.length]);
			assertNotEquals(colour(selected), colour(plain));
		}
	}

	@Test
	public void pushedFriendRequestPopsUpAndAgreeingAnswersTheServer() throws Exception {
		Backend.Account me = server.addUser("13800000003", "secret3", "奶奶");
		Backend.Account son = server.addUser("13800000004", "secret4", "儿子");
		Backend.Device robot = server.addDevice("GUID-E", "555555", "客厅小希");
		server.addMember("GUID-E", son.customerId);
		MainActivity main = logInToMain("13800000003", "secret3");
		// the son asks, from his phone, to add me to his robot
		String sonSession = otherPhoneLogIn("13800000004", "secret4", "son-phone");
		// The son's request must succeed with code 0 before the pushed dialog is awaited.
		assertTrue(api("114", sonSession, "devId", robot.customerId, "joinCustomerId", me.customerId,
				"customerId", son.customerId).contains("\"code\":0"));
		Dialog dialog = waitForPushedDialog(main, "the request to pop up", null);
		assertEquals("好友申请", ((TextView) dialog.findViewById(R.id.tv_dialogTitle)).getText().toString());
		assertEquals("儿子 申请添加 客厅小希 为好友", ((TextView) dialog.findViewById(R.id.tv_dialogContext)).getText().toString());
		// back in the app after a while away, the message icon shows the unread count
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		// The count is looked for among the texts of the message icon's parent layout.
		waitFor("the unread badge", () -> shownTexts((View) main.findViewById(R.id.rl_toRight).getParent()).contains("1"));
		assertEquals("拒绝", ((Button) dialog.findViewById(R.id.btn_dialogLeft)).getText().toString());

		// The right button agrees. She joins GUID-E, her message gets isAccpet 1, and the robot
		// enters her menu (one robot plus the footer) and becomes current.
		dialog.findViewById(R.id.btn_dialogRight).performClick();
		waitFor("the answer", () -> !dialog.isShowing());
		assertTrue(server.members("GUID-E").contains(me.customerId));
		assertEquals(1, server.messagesTo(me.customerId).get(0).isAccpet);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		ListView list = menuList(main);
		waitFor("the robot in my menu", () -> list.getAdapter().getCount() == 2);
		assertEquals(robot.customerId, AccountInfoManager.getInstance().getCurrentDeviceCustomerId());
	}

	@Test
	public void pushedLinkRequestRefusedAndUnbindNoticeAcknowledged() throws Exception {
		Backend.Account me = server.addUser("13800000007", "secret7", "奶奶");
		Backend.Account son = server.addUser("13800000008", "secret8", "儿子");
		Backend.Device his = server.addDevice("GUID-G", "777777", "儿子的小希");
		Backend.Device mine = server.addDevice("GUID-H", "888888", "奶奶的小希");
		server.addMember("GUID-G", son.customerId);
		server.addMember("GUID-G", me.customerId);
		server.addMember("GUID-H", me.customerId);
		MainActivity main = logInToMain("13800000007", "secret7");
		ListView list = menuList(main);
		waitFor("my robots", () -> list.getAdapter().getCount() == 3);

		// the son asks to link his robot with mine, whose admin I am; I refuse
		String sonSession = otherPhoneLogIn("13800000008", "secret8", "son-phone");
		api("111", sonSession, "dev_guid", "GUID-G", "ass_id", "GUID-H", "ca_type", "1");
		Dialog request = waitForPushedDialog(main, "the link request", null);
		assertEquals("设备互联申请", ((TextView) request.findViewById(R.id.tv_dialogTitle)).getText().toString());
		assertEquals("儿子 申请与您的设备互联", ((TextView) request.findViewById(R.id.tv_dialogContext)).getText().toString());
		// The left button refuses. The message gets isAccpet 0, and GUID-H stays out of GUID-G's
		// members.
		request.findViewById(R.id.btn_dialogLeft).performClick();
		waitFor("the refusal", () -> !request.isShowing());
		assertEquals(0, server.messagesTo(me.customerId).get(0).isAccpet);
		assertFalse(server.members("GUID-G").contains(mine.customerId));

		// the son, admin of his robot, removes me from it: the notice has only an OK button, which marks it read
		api("112", sonSession, "devId", his.customerId, "operantionId", me.customerId, "type", "0");
		// Passing the refused dialog makes the wait ignore it until a new dialog is showing.
		Dialog notice = waitForPushedDialog(main, "the unbind notice", request);
		assertEquals("奶奶 已解除与设备 儿子的小希 的绑定", ((TextView) notice.findViewById(R.id.tv_dialogContext)).getText().toString());
		assertFalse(notice.findViewById(R.id.btn_dialogLeft).isShown());
		assertFalse(notice.findViewById(R.id.btn_dialogRight).isShown());
		// Only the centre button is shown. Pressing it marks the second message read, drops his
		// robot so the menu has 2 rows, and closes the notice.
		notice.findViewById(R.id.btn_dialogCenter).performClick();
		waitFor("the notice read", () -> server.messagesTo(me.customerId).get(1).read);
		waitFor("my menu without his robot", () -> list.getAdapter().getCount() == 2);
		waitFor("the notice closed", () -> !notice.isShowing());
	}

	@Test
	public void secondLogInOfTheSameAccountSendsTheFirstToTheLoginScreen() throws Exception {
		Backend.Account me = server.addUser("13800000005", "secret5", "爷爷");
		MainActivity main = logInToMain("13800000005", "secret5");
		// while the app is in the background a log-in elsewhere only drops the saved password
		otherPhoneLogIn("13800000005", "secret5", "second-phone");
		// No task is registered as in front yet, so the first log-in elsewhere only empties the
		// saved password and starts nothing.
		waitFor("the password dropped", () -> TextUtils.isEmpty(AccountInfoManager.getInstance().getPassword()));
		assertNull(nextStarted());

		// the main screen is in front
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		otherPhoneLogIn("13800000005", "secret5", "third-phone");
		LoginActivity login = waitForScreen(LoginActivity.class);
		// The login screen starts with isLoginInvalid true and shows the notice. It keeps the
		// account and clears the password, the push alias is gone, and the main screen is not
		// finished.
		assertTrue(login.getIntent().getBooleanExtra("isLoginInvalid", false));
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertTrue(shownTexts(notice.getWindow().getDecorView()).contains("您的账号已在其他设备登录，请重新登录"));
		assertEquals("13800000005", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
		assertNull(JPushInterface.getAlias());
		assertFalse(main.isFinishing());

		// the third phone's push client holds the account now: logging in again here tells it, not this phone
		server.alias("third-phone", me.customerId);
		// Counted before logging in again, so an equal count afterwards shows that this log-in
		// sent no such broadcast.
		long notices = loginInvalidNotices();
		MainActivity again = logIn(login, "13800000005", "secret5");
		waitFor("the robots' answer", () -> again.findViewById(R.id.ll_no_contact).isShown());
		server.addDevice("GUID-I", "999999", "小希");
		server.addMember("GUID-I", me.customerId);
		// A robot added after the new log-in must reach the new main screen's menu, giving one
		// robot plus the footer.
		waitFor("the robot pushed after the log-in", () -> menuList(again).getAdapter().getCount() == 2);
		assertEquals(notices, loginInvalidNotices());
		// The code 10003 push goes to the third phone's client, to which the account was aliased.
		assertTrue(server.poll("third-phone").contains("\"code\":10003"));
	}

	@Test
	public void withoutRobotsTheMenuOffersToAddOneAndAnExpiredSessionLeadsBackToLogIn() throws Exception {
		Backend.Account me = server.addUser("13800000006", "secret6", "小明");
		MainActivity main = logInToMain("13800000006", "secret6");
		waitFor("the robots' answer", () -> main.findViewById(R.id.ll_no_contact).isShown());
		ListView list = menuList(main);
		// The menu holds only the add-device footer, and there is no current robot.
		assertEquals(1, list.getAdapter().getCount());
		assertNull(AccountInfoManager.getInstance().getCurrentDeviceInfo());
		main.findViewById(R.id.dev_menu).performClick();
		main.findViewById(R.id.listview_sliding_footer_add_button).performClick();
		Intent scan = nextStarted();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());

		// the session ends; when a robot is bound to me the menu reloads and the server answers code 2
		server.expireSessions(me.customerId);
		server.addDevice("GUID-F", "666666", "小希");
		server.addMember("GUID-F", me.customerId);
		// Expiry leads to the login screen without the isLoginInvalid extra. The password is
		// empty, the main screen is finishing and the UserInfo preferences are emptied.
		LoginActivity login = waitForScreen(LoginActivity.class);
		assertFalse(login.getIntent().hasExtra("isLoginInvalid"));
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
		assertTrue(main.isFinishing());
		assertTrue(app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	private long loginInvalidNotices() {
		// Counts every broadcast so far whose action is action_login_invalid.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> "action_login_invalid".equals(i.getAction())).count();
	}

	private static void fling(View view, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		// Sends down, a move halfway and up, 40 ms after the down. From 60 to 300, for example,
		// the move lands at 180.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private static Dialog pushedDialog(MainActivity main) {
		// The pushed message's dialog lives in a framework DialogFragment tagged MyDialogFragment.
		// The result is null while none has been added.
		DialogFragment shown = (DialogFragment) main.getFragmentManager().findFragmentByTag("MyDialogFragment");
		return shown == null ? null : shown.getDialog();
	}

	/** Waits for the main screen to show a pushed message's dialog other than the one before; returns it. */
	private static Dialog waitForPushedDialog(MainActivity main, String what, Dialog before) {
		// The check compares by identity with the earlier dialog, so one left from an earlier push
		// does not end the wait.
		waitFor(what, () -> pushedDialog(main) != null && pushedDialog(main) != before && pushedDialog(main).isShowing());
		return pushedDialog(main);
	}

	private static String videoName(MainActivity main) {
		TextView name = (TextView) main.findViewById(R.id.fragment_nav_video_name_text);
		// Null while the video tab's view is not in the hierarchy.
		return name == null ? null : name.getText().toString();
	}

	private static int colour(View view) {
		// getCurrent gives the drawable for the view's present state, cast to ColorDrawable. So a
		// selected tab and a plain tab are compared by colour.
		return ((ColorDrawable) view.getBackground().getCurrent()).getColor();
	}
}
