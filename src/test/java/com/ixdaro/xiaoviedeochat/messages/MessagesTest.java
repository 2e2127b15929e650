/*
 * Drives the app's message and call-history screens end to end against the backend the test builds
 * on `server`. Each test creates accounts and a robot, lets other users act through `post` as
 * their own apps would, then logs in through the UI and checks both what the screens show and what
 * the backend recorded. The helpers below find rows, ticks and badges inside the real views, so
 * taps reach the same click listeners a user would. Tests share GUID and the fields that `family`
 * fills, so `family` runs first in each test.
 */
package com.ixdaro.xiaoviedeochat.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.activity.CallRecordDetailActivity;
import com.ixdaro.xiaoviedeochat.activity.LoginActivity;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.activity.MsgActivity;
import com.ixdaro.xiaoviedeochat.av.activity.AvActivity;
import com.ixdaro.xiaoviedeochat.domain.MsgCountEntity;
import com.ixdaro.xiaoviedeochat.logic.MsgLogic;
import com.ixdaro.xiaoviedeochat.view.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import vendorserver.Backend;

public class MessagesTest extends AppTest {

	/**
	 * Robot id that `family` registers the device under; the backend's member lookups are keyed by
	 * it.
	 */
	private static final String GUID = "GUID-MSG";
	/**
	 * Row text the admin sees for mum's bind request, built from her nickname and the robot name
	 * given in `family`. Rows are matched by whole text, so this must follow both names.
	 */
	private static final String BIND_REQUEST = "妈妈 申请绑定设备 客厅小希";

	/**
	 * Filled by `family`; null until it runs.
	 */
	private Backend.Account dad, mum;
	private Backend.Device robot;

	/** Dad is the admin (first member) of the robot; mum has an account. */
	private void family() {
		dad = server.addUser("13800000001", "secret1", "爸爸");
		mum = server.addUser("13800000002", "secret2", "妈妈");
		robot = server.addDevice(GUID, "111111", "客厅小希");
		server.addMember(GUID, dad.customerId);
	}

	/** Mum scans the robot's code in her app: the bind waits for the admin's answer (111). */
	private void mumAsksToBind() throws Exception {
		// Mum is not a member after this call; she becomes one only when the admin agrees, as the
		// first test checks through server.members.
		post(logIn("13800000002", "secret2"), "111", "dev_guid", GUID, "bindCode", "111111");
	}

	@Test
	public void aBindRequestAgreedFromTheListMakesTheMember() throws Exception {
		family();
		mumAsksToBind();
		MsgActivity screen = openMessages("13800000001", "secret1");
		AbsListView list = (AbsListView) screen.findViewById(R.id.lv_msg_list);
		waitFor("the request", () -> rows(list).contains(BIND_REQUEST));
		// the list is kept in the local database too
		assertEquals("妈妈", new MsgLogic().getMsgFromDB().get(0).getExecNickname());

		// Finds the "同意" (agree) control by its text inside the list; afterwards the row is
		// expected to show "已同意" in its place.
		tap(list, "同意");
		waitFor("the answer", () -> rows(list).contains("已同意"));
		// Rows are compared by whole text, so this proves the agree button itself is gone and does
		// not match "已同意".
		assertFalse(rows(list).contains("同意"));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Order matters here: the admin stays first and the new member is appended.
		assertEquals(Arrays.asList(dad.customerId, mum.customerId), server.members(GUID));
		// isAccpet on the admin's stored message records the answer: 1 here for agreeing, 0 in the
		// refusal test.
		assertEquals(1, server.messagesTo(dad.customerId).get(0).isAccpet);
	}

	@Test
	public void aNoticeIsMarkedReadThenAllButAnUntickedMessageAreDeleted() throws Exception {
		family();
		server.addMember(GUID, mum.customerId);
		// mum leaves the robot in her app (112): the admin gets a notice
		post(logIn("13800000002", "secret2"), "112", "devId", robot.customerId, "operantionId", mum.customerId, "type", "0");
		// Grandpa's bind request adds a second message, so the list holds one notice and one
		// request.
		server.addUser("13800000003", "secret3", "爷爷");
		post(logIn("13800000003", "secret3"), "111", "dev_guid", GUID, "bindCode", "111111");
		MsgActivity screen = openMessages("13800000001", "secret1");
		AbsListView list = (AbsListView) screen.findViewById(R.id.lv_msg_list);
		String notice = "妈妈 已解除与设备 客厅小希 的绑定", request = "爷爷 申请绑定设备 客厅小希";
		waitFor("the messages", () -> rows(list).containsAll(Arrays.asList(notice, request)));
		// The notice is the admin's first stored message; its read flag and isAccpet are then
		// watched on this object directly.
		Backend.Msg unbound = server.messagesTo(dad.customerId).get(0);
		assertFalse(unbound.read);

		// Tapping a notice row marks it read on the server and redraws it with the same "已同意"
		// label that a handled request gets.
		tapRow(list, notice);
		waitFor("read", () -> unbound.read);
		waitFor("the notice redrawn", () -> rows(list).contains("已同意"));
		assertEquals(1, unbound.isAccpet);

		// Select-all flips its own label to "取消全选" and ticks every row.
		tap(screen.findViewById(R.id.tv_changleAll), "全选");
		assertEquals("取消全选", ((TextView) screen.findViewById(R.id.tv_changleAll)).getText().toString());
		// The returned texts are dropped; the call only has to run before shownCount reads the
		// list's child views.
		rows(list);
		assertEquals(2, shownCount(list, R.id.iv_selected));
		// Trace of the ticks: select-all gives 2; clicking the request's tick and then tapping its
		// row gives 2 again, so the row tap undoes the tick click; the second tick click below
		// leaves 1, the notice.
		row((ListView) list, request).findViewById(R.id.iv_selected).performClick();
		tapRow(list, request);
		rows(list);
		assertEquals(2, shownCount(list, R.id.iv_selected));
		row((ListView) list, request).findViewById(R.id.iv_selected).performClick();
		rows(list);
		assertEquals(1, shownCount(list, R.id.iv_selected));
		// Only ticked rows are deleted, and only after the confirm dialog; the unticked request
		// must survive.
		screen.findViewById(R.id.tv_remove).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("消息已删除");
		assertEquals(1, server.messagesTo(dad.customerId).size());
		// The one message left on the server is the request, known by its code, so only the notice
		// was deleted.
		assertEquals("10006", server.messagesTo(dad.customerId).get(0).code);
		waitFor("the rest", () -> list.isShown() && rows(list).contains(request) && !rows(list).contains(notice));
		// The empty-page text must stay hidden while a row remains.
		assertFalse(shownTexts((View) list.getParent()).contains("暂无内容"));
	}

	@Test
	public void theCallHistoryListsAMissedCallWhoseDetailIsClearedAndCalledBack() throws Exception {
		family();
		// mum calls dad from her app (124) and hangs up unanswered after 30 s (125, action 5)
		String session = logIn("13800000002", "secret2");
		// members is sent empty and single is "1"; crId ties this call to the hang-up on the next
		// line.
		post(session, "124", "invitorId", dad.customerId, "roomId", "222222", "avType", "1", "single", "1", "members", "", "crId", "call-1");
		post(session, "125", "invitorId", dad.customerId, "roomId", "222222", "action", "5", "crId", "call-1");
		MainActivity main = logInToMain("13800000001", "secret1");
		// The main screen's unread counters must take in the missed call before the messages
		// screen opens.
		waitFor("the unread counts", () -> MsgCountEntity.getEntity(app).getCallCount() == 1);
		main.findViewById(R.id.iv_msg).performClick();
		MsgActivity screen = waitForScreen(MsgActivity.class);
		// Opening the messages screen clears the stored counters, yet the badge next to the tab
		// switch keeps showing the one missed call until the call tab is opened.
		assertEquals(0, MsgCountEntity.getEntity(app).getMessageCount() + MsgCountEntity.getEntity(app).getCallCount());
		BadgeView badge = badge(screen.findViewById(R.id.ll_switch));
		assertTrue(badge.isShown());
		assertEquals("1", badge.getText().toString());

		screen.findViewById(R.id.tv_call).performClick();
		assertFalse(badge.isShown());
		AbsListView calls = (AbsListView) screen.findViewById(R.id.lv_callRecords);
		waitFor("the call", () -> rows(calls).contains("妈妈"));
		// Opens the caller's detail screen for a result; its intent is kept so the result can be
		// routed back under the same request below.
		shadowOf(calls).clickFirstItemContainingText("妈妈");
		ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
		CallRecordDetailActivity detail = start(opened.intent);
		AbsListView history = (AbsListView) detail.findViewById(R.id.lv);
		// The history row shows the call's date as yyyy-MM-dd taken from the current clock, so the
		// call must be recorded on the day the test runs.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		waitFor("the history", () -> rows(history).containsAll(Arrays.asList(today, "未接听")));

		detail.findViewById(R.id.tv_clearAll).performClick();
		// Clearing goes through a custom confirm dialog whose tv_confirm button carries it out.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		waitFor("cleared", () -> history.getAdapter().getCount() == 0);

		// Drains the intents started so far, so that the next nextStarted returns the video call
		// and not an older screen.
		while (nextStarted() != null) {
			// the screens asked for so far
		}
		detail.findViewById(R.id.btn_videoCall).performClick();
		Intent call = nextStarted();
		assertEquals(AvActivity.class.getName(), call.getComponent().getClassName());
		// The call goes to the caller shown in the history, read back from the extra under this
		// key.
		assertEquals(mum.customerId, call.getStringExtra("AvActivityEXTRA_IDENTIFIER"));

		// back: the result is the one set when the screen finishes
		int result = shadowOf(detail).getResultCode();
		assertEquals(Activity.RESULT_OK, result);
		Intent data = shadowOf(detail).getResultIntent();
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		// Hands the finished detail's result back to the messages screen under the original
		// request intent; after that the emptied call list is no longer shown.
		shadowOf(screen).receiveResult(opened.intent, result, data);
		assertFalse(calls.isShown());
		// the list asked again stays empty: the server no longer shows the cleared calls
		tap(screen.findViewById(R.id.vp_pager), "重新加载");
		// Reloading shows a loading dialog that must close once the server has answered.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor("the reload", () -> !loading.isShowing());
		assertFalse(calls.isShown());
	}

	@Test
	public void withNoMessagesDeletingAsksForASelectionAndReloadFetchesNewOnes() throws Exception {
		family();
		MsgActivity screen = openMessages("13800000001", "secret1");
		AbsListView list = (AbsListView) screen.findViewById(R.id.lv_msg_list);
		View page = (View) list.getParent();
		// With no messages the list itself is hidden and the page shows "暂无内容" in its place.
		waitFor("the empty view", () -> shownTexts(page).contains("暂无内容"));
		assertFalse(list.isShown());

		screen.findViewById(R.id.tv_remove).performClick();
		// Deleting with nothing ticked only toasts and opens no confirm: the latest alert dialog
		// is still a ProgressDialog, not a deletion prompt.
		assertEquals("请选择要删除的消息", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		mumAsksToBind();
		// The reload control sits on the empty page and must fetch the request posted after the
		// screen opened.
		tap(page, "重新加载");
		waitFor("the new request", () -> list.isShown() && rows(list).contains(BIND_REQUEST));
		assertFalse(shownTexts(page).contains("暂无内容"));
	}

	@Test
	public void aRefusedFriendRequestMakesNoMemberAndARefreshShowsItOnce() throws Exception {
		family();
		Backend.Account grandpa = server.addUser("13800000003", "secret3", "爷爷");
		// dad asks grandpa to be the robot's friend in his app (114)
		post(logIn("13800000001", "secret1"), "114", "devId", robot.customerId, "joinCustomerId", grandpa.customerId);
		// The friend request goes to grandpa, who is not a member, so his screen is the one that
		// lists it.
		MsgActivity screen = openMessages("13800000003", "secret3");
		AbsListView list = (AbsListView) screen.findViewById(R.id.lv_msg_list);
		String request = "爸爸 申请添加 客厅小希 为好友";
		waitFor("the request", () -> rows(list).contains(request));

		tap(list, "拒绝");
		waitFor("the answer", () -> rows(list).contains("已拒绝"));
		// Refusing leaves dad as the only member and stores 0 in isAccpet.
		assertEquals(Collections.singletonList(dad.customerId), server.members(GUID));
		assertEquals(0, server.messagesTo(grandpa.customerId).get(0).isAccpet);

		pullDown(list);
		// After a pull-down, the second text is the refresh header's "最近更新" line, which marks the
		// refresh as done.
		waitFor("the refresh", () -> rows(list).get(1).startsWith("最近更新"));
		// A refresh must replace the rows, not append to them, so each text appears once.
		assertEquals(1, Collections.frequency(rows(list), request));
		assertEquals(1, Collections.frequency(rows(list), "已拒绝"));
	}

	@Test
	public void aRequestFromANameWithADollarShowsInThePushedDialogAfterATurnAndInTheList() throws Exception {
		family();
		// The nickname holds "$1", which a regex replacement string reads as a group reference;
		// the shown text must keep it exactly as typed.
		server.addUser("13800000003", "secret3", "小$1");
		LoginActivity login = loginScreen();
		((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		login.findViewById(R.id.tv_login).performClick();
		// waitForStart yields the intent the login screen started, and main is built from it
		// through a controller so that recreate can be called later.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, waitForStart(MainActivity.class)).setup();
		post(logIn("13800000003", "secret3"), "111", "dev_guid", GUID, "bindCode", "111111");
		String request = "小$1 申请绑定设备 客厅小希";
		waitFor("the pushed request", () -> request.equals(pushedText(main.get())));
		// recreate rebuilds the activity as a configuration change would; the new instance must
		// show the pushed dialog again.
		main.recreate();
		waitFor("the request after a turn", () -> request.equals(pushedText(main.get())));
		main.get().findViewById(R.id.iv_msg).performClick();
		AbsListView list = (AbsListView) waitForScreen(MsgActivity.class).findViewById(R.id.lv_msg_list);
		waitFor("the listed request", () -> rows(list).contains(request));
	}

	/** The text of the pushed message's dialog the main screen shows, or null. */
	private static String pushedText(MainActivity main) {
		// Looks the dialog up by its fragment tag. Null comes back when the fragment is absent,
		// has no dialog, or the dialog is not showing, so callers can wait until the text appears.
		DialogFragment shown = (DialogFragment) main.getFragmentManager().findFragmentByTag("MyDialogFragment");
		Dialog dialog = shown == null ? null : shown.getDialog();
		return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tv_dialogContext)).getText().toString();
	}

	private MsgActivity openMessages(String phone, String password) throws Exception {
		MainActivity main = logInToMain(phone, password);
		main.findViewById(R.id.iv_msg).performClick();
		return waitForScreen(MsgActivity.class);
	}

	/** Clicks the list row that shows the text. */
	private static void tapRow(AbsListView list, String text) {
		View view = find(list, text);
		// Walks up from the matched text to the row's root view, whose id is rl_parent, so the
		// click reaches the row's own listener. The text must lie inside such a row; otherwise the
		// walk runs past the list and fails with an exception.
		while (view.getId() != R.id.rl_parent) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/**
	 * Counts the rows whose view with this id is shown. Only children currently laid out are
	 * inspected, so rows scrolled out of view are not counted.
	 */
	private static int shownCount(ViewGroup list, int id) {
		int count = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(id);
			if (view != null && view.isShown()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The badge is attached beside the view it marks, not inside it, so this takes the first
	 * BadgeView among the target's siblings and fails with "no badge" when there is none.
	 */
	private static BadgeView badge(View target) {
		ViewGroup holder = (ViewGroup) target.getParent();
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i) instanceof BadgeView) {
				return (BadgeView) holder.getChildAt(i);
			}
		}
		throw new AssertionError("no badge");
	}

	/** Logs another user in over HTTP, as that user's app does; returns the session. */
	private static String logIn(String phone, String password) throws Exception {
		// The third argument gives each phone its own id, e.g. "other-13800000002" for mum, so
		// several users can be logged in side by side.
		return otherPhoneLogIn(phone, password, "other-" + phone);
	}

	/** Another user's call to the server, as that user's app makes it; returns the answer. */
	private static String post(String session, String n, String... params) throws Exception {
		// params are name/value pairs in order, e.g. "dev_guid", GUID, "bindCode", "111111".
		String answer = api(n, session, params);
		// Fails, with the whole answer as the message, unless the answer begins with a zero code
		// such as {"code":0,...}.
		assertTrue(answer, answer.startsWith("{\"code\":0"));
		return answer;
	}
}
