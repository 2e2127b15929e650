/*
 * Exercises a robot's settings screen against the test backend: the member grid, removing a
 * member, handing over the admin role, unbinding one member or all, the auto-lock and auto-pickup
 * switches, and the Bluetooth scan screen. Each test builds the robot with family or by hand, then
 * opens settings through openSettings, which leaves the main screen in `main`. Checks read both
 * the UI, through names and texts, and the backend's members, admin, device fields, pushes and
 * queued commands. assertRobotGone is the common check after each way of leaving the robot.
 */
package com.ixdaro.xiaoviedeochat.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.AddFriedActivity;
import com.ixdaro.xiaoviedeochat.activity.FamilyDetailsActivity;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.activity.MoreSettingActivity;
import com.ixdaro.xiaoviedeochat.activity.RobotNickNameSetActivity;
import com.ixdaro.xiaoviedeochat.activity.UnBoundAdminActivity;
import com.ixdaro.xiaoviedeochat.bluetoothlegatt.DeviceScanActivity;
import com.ixdaro.xiaoviedeochat.utils.SPUtils;
import com.ixdaro.xiaoviedeochat.zxing.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vendorserver.Backend;

/** A robot's settings from the video tab's setting button: members, admin hand-over, unbinding, auto-lock, auto-pickup. */
public class RobotSettingsTest extends AppTest {
	/**
	 * Robot id by which the backend keys members, admin, device fields and commands.
	 */
	private static final String GUID = "GUID-ROBOT-1";
	private Backend.Account dad, mum, son;
	/**
	 * Main screen of the logged-in user, set by openSettings; menuRobots and assertRobotGone read
	 * it.
	 */
	private MainActivity main;

	/** A robot with dad as admin and mum and son as members, as binding makes it. */
	private void family() {
		dad = server.addUser("13800000001", "secret1", "爸爸");
		mum = server.addUser("13800000002", "secret2", "妈妈");
		son = server.addUser("13800000003", "secret3", "儿子");
		server.addDevice(GUID, "654321", "小西");
		// The first member added is the admin, as the grid's "爸爸|管理员" cell shows, and the grid
		// lists members in the order added here.
		server.addMember(GUID, dad.customerId);
		server.addMember(GUID, mum.customerId);
		server.addMember(GUID, son.customerId);
	}

	/** Logs in, waits for the robot to become current, and taps the video tab's setting button. */
	private MoreSettingActivity openSettings(String phone, String password) throws Exception {
		main = logInToMain(phone, password);
		// Settings act on the current robot, so it must be chosen before the button is tapped;
		// exactly one robot is expected in the menu.
		waitForCurrentRobot();
		assertEquals(1, menuRobots());
		return openRobotSettings(main);
	}

	private static List<String> names(GridView grid) {
		// Each cell is built through the adapter with no recycled view, so cells off screen are
		// read too. A cell's texts are joined with "|", e.g. "+|添加成员" for the add cell.
		String[] out = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < out.length; i++) {
			out[i] = String.join("|", texts(grid.getAdapter().getView(i, null, grid)));
		}
		return Arrays.asList(out);
	}

	/** The texts a list cell shows. */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// Invisible and gone views are skipped along with their children, so only what a user
		// could see is returned.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are dropped, so a blank label adds nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		// Depth-first: a view's own text comes before its children's, and children are read in
		// order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** The robots in the sliding menu (its list ends with the "add" footer). */
	private int menuRobots() {
		ListView list = menuList(main);
		// The "add" footer counts in the adapter, so one robot plus the footer gives 2 - 1 = 1.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** After an unbind the robot leaves the menu and is no longer current. */
	private void assertRobotGone(MoreSettingActivity settings) {
		// Order: settings closes first, then the menu reloads without the robot, the current
		// device is cleared and main shows its no-contact view.
		waitFor("settings closed", settings::isFinishing);
		waitFor("menu reloaded", () -> menuRobots() == 0);
		assertNull(AccountInfoManager.getInstance().getCurrentDeviceInfo());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_contact).getVisibility());
	}

	@Test
	public void adminSeesMembersAndRemovesOne() throws Exception {
		family();
		MoreSettingActivity settings = openSettings("13800000001", "secret1");
		// The robot's name and its bind code label appear on the settings screen.
		List<String> shown = shownTexts(settings.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("小西"));
		assertTrue(shown.toString(), shown.contains("绑定码:654321"));
		settings.findViewById(R.id.ll_rebot_info).performClick();
		// Tapping the robot info row starts its nickname screen; nextStarted gives the intent
		// without running it.
		assertEquals(RobotNickNameSetActivity.class.getName(), nextStarted().getComponent().getClassName());

		GridView grid = settings.findViewById(R.id.gv_more_setting);
		// Members come in the order added, with the admin marked, and the admin gets an extra add
		// cell at the end.
		assertEquals(Arrays.asList("爸爸|管理员", "妈妈", "儿子", "+|添加成员"), names(grid));
		// Cell 3 is the add cell; its dialog offers adding a friend or scanning, and each choice
		// starts its own screen.
		tapCell(grid, 3);
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.tv_add_friends).performClick();
		assertEquals(AddFriedActivity.class.getName(), nextStarted().getComponent().getClassName());
		tapCell(grid, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_equipment_interconnection).performClick();
		Intent scan = nextStarted();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// This extra tells the scanner it was opened from settings.
		assertTrue(scan.getBooleanExtra("isfromsetting", false));

		// Cell 1 is mum; the admin's detail screen for her shows her name, phone and the delete
		// action.
		tapCell(grid, 1);
		FamilyDetailsActivity details = waitForScreen(FamilyDetailsActivity.class);
		assertTrue(shownTexts(details.getWindow().getDecorView()).containsAll(Arrays.asList("妈妈", "13800000002", "删除成员")));
		details.findViewById(R.id.fy_detelePerson).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("removed", details::isFinishing);
		returnResult(settings, details);
		// The condition is always true, so this wait checks nothing itself; the grid below is read
		// only after it.
		waitFor("result", () -> true);

		assertEquals(Arrays.asList("爸爸|管理员", "儿子", "+|添加成员"), names(grid));
		assertEquals(Arrays.asList(dad.customerId, son.customerId), server.members(GUID));
		// The removed member is pushed code 10007; the other tests check the same code for each
		// member affected.
		assertTrue(pushed(mum.customerId, 10007));
	}

	@Test
	public void adminHandsOverAndLeaves() throws Exception {
		family();
		MoreSettingActivity settings = openSettings("13800000001", "secret1");
		settings.findViewById(R.id.bt_more_setting_remove).performClick();
		// The remove button's dialog lets the admin leave alone (tv_unbound_myself) or unbind
		// everyone (tv_unbound_all).
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_unbound_myself).performClick();
		UnBoundAdminActivity handOver = waitForScreen(UnBoundAdminActivity.class);
		GridView grid = handOver.findViewById(R.id.gv_unbound_admin);
		// The hand-over grid lists only the other members, not the admin.
		assertEquals(Arrays.asList("妈妈", "儿子"), names(grid));
		handOver.findViewById(R.id.bt_go_unbound_admin).performClick();
		// Nothing is picked yet, so the button only toasts and the screen stays open.
		assertEquals("请选择新的管理员", ShadowToast.getTextOfLatestToast());
		assertFalse(handOver.isFinishing());
		// Cell 1 is son, who becomes the admin; dad then leaves, and the settings screen gets the
		// hand-over's result.
		tapCell(grid, 1);
		handOver.findViewById(R.id.bt_go_unbound_admin).performClick();
		waitFor("handed over", handOver::isFinishing);
		assertEquals(son.customerId, server.adminOf(GUID));
		returnResult(settings, handOver);
		waitFor("result", () -> true);

		assertRobotGone(settings);
		assertEquals(Arrays.asList(mum.customerId, son.customerId), server.members(GUID));
		// Here the code 10007 push goes to son, the new admin.
		assertTrue(pushed(son.customerId, 10007));
	}

	@Test
	public void adminWithNoOtherMemberLeavesAtOnce() throws Exception {
		dad = server.addUser("13800000001", "secret1", "爸爸");
		server.addDevice(GUID, "654321", "小西");
		server.addMember(GUID, dad.customerId);
		MoreSettingActivity settings = openSettings("13800000001", "secret1");
		settings.findViewById(R.id.bt_more_setting_remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_unbound_myself).performClick();
		UnBoundAdminActivity handOver = waitForScreen(UnBoundAdminActivity.class);
		// With no one to hand over to, the screen says so, and its button unbinds directly.
		assertTrue(shownTexts(handOver.getWindow().getDecorView()).contains("没有其他成员，将直接解除绑定"));
		handOver.findViewById(R.id.bt_go_unbound_admin).performClick();
		returnResult(settings, handOver);

		assertRobotGone(settings);
		// Dad was the only member, so none remain.
		assertTrue(server.members(GUID).isEmpty());
	}

	@Test
	public void adminUnbindsEveryone() throws Exception {
		family();
		MoreSettingActivity settings = openSettings("13800000001", "secret1");
		settings.findViewById(R.id.bt_more_setting_remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_unbound_all).performClick();
		// Unbinding everyone needs a second, confirming dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.robot_unbound_all_ok).performClick();

		assertRobotGone(settings);
		assertTrue(server.members(GUID).isEmpty());
		// Unbinding all also leaves the robot with no admin, and mum and son are each pushed code
		// 10007.
		assertNull(server.adminOf(GUID));
		assertTrue(pushed(mum.customerId, 10007));
		assertTrue(pushed(son.customerId, 10007));
	}

	@Test
	public void autoLockIsSetAndSwitchedOff() throws Exception {
		family();
		MoreSettingActivity settings = openSettings("13800000001", "secret1");
		View layout = settings.findViewById(R.id.rl_auto_lock_set_layout);
		// The schedule fields stay hidden until the switch is turned on.
		assertEquals(View.GONE, layout.getVisibility());
		settings.findViewById(R.id.switch_auto_lock).performClick();
		assertEquals(View.VISIBLE, layout.getVisibility());
		((EditText) settings.findViewById(R.id.et_auto_lock_set_clock_text)).setText("30");
		((EditText) settings.findViewById(R.id.et_auto_lock_set_duration_text)).setText("15");
		settings.findViewById(R.id.bt_auto_lock_set_btn).performClick();
		// The clock value is kept locally under KEY_AUTO_CLOCK, an autolock command with both
		// values is queued for the robot, and the device's autoLocker then reads "1".
		waitFor("schedule kept", () -> "30".equals(SPUtils.getPrefString(app, "KEY_AUTO_CLOCK", null)));
		assertTrue(autolockSent("30", "15"));
		waitFor("switched on", () -> "1".equals(server.device(GUID).autoLocker));

		settings.findViewById(R.id.switch_auto_lock).performClick();
		waitFor("switched off", () -> "0".equals(server.device(GUID).autoLocker));
		assertEquals(View.GONE, layout.getVisibility());
		// Switching off sets autoLocker to "0", hides the fields and queues a command with -1 for
		// both values.
		waitFor("schedule cleared", () -> autolockSent("-1", "-1"));

		// Reopened settings show the stored 30 and 15 even though auto-lock is now off.
		settings.finish();
		MoreSettingActivity again = openRobotSettings(main);
		assertEquals("30", ((EditText) again.findViewById(R.id.et_auto_lock_set_clock_text)).getText().toString());
		assertEquals("15", ((EditText) again.findViewById(R.id.et_auto_lock_set_duration_text)).getText().toString());
	}

	@Test
	public void autoPickupIsSwitched() throws Exception {
		family();
		MoreSettingActivity settings = openSettings("13800000001", "secret1");
		settings.findViewById(R.id.switch_pick_up).performClick();
		// Each click toggles the device's autopickup field, "1" on and "0" off.
		waitFor("auto pickup on", () -> "1".equals(server.device(GUID).autopickup));
		settings.findViewById(R.id.switch_pick_up).performClick();
		waitFor("auto pickup off", () -> "0".equals(server.device(GUID).autopickup));
	}

	@Test
	public void scanListsAFoundDevice() throws Exception {
		family();
		MoreSettingActivity settings = openSettings("13800000001", "secret1");
		// control_ly starts the Bluetooth scan screen, which is then built from that very intent.
		settings.findViewById(R.id.control_ly).performClick();
		Intent open = nextStarted();
		assertEquals(DeviceScanActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<DeviceScanActivity> controller = Robolectric.buildActivity(DeviceScanActivity.class, open).setup();
		DeviceScanActivity scan = controller.get();
		BluetoothAdapter adapter = ((BluetoothManager) scan.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Bluetooth is off: the screen asks the system to turn it on, and the user agrees
		Intent ask = shadowOf(scan).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		// The screen is paused around the answer, as a system prompt would pause it, and the
		// adapter is enabled before the result arrives. After resume exactly one scan callback
		// must be registered.
		controller.pause();
		shadowOf(adapter).setEnabled(true);
		shadowOf(scan).receiveResult(ask, Activity.RESULT_OK, null);
		controller.resume();
		ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
		assertEquals(1, scanner.getScanCallbacks().size());

		BluetoothDevice found = adapter.getRemoteDevice("00:11:22:33:AA:BB");
		shadowOf(found).setName("小西遥控");
		// The found device is fed to the registered callback with a signal of -50; the list then
		// holds one row with its name and address.
		scanner.getScanCallbacks().iterator().next()
				.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(found, null, -50, 0));
		ListView list = scan.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Arrays.asList("小西遥控", "00:11:22:33:AA:BB"), texts(list.getAdapter().getView(0, null, list)));

		// Ten seconds later the scan must have stopped and its callback been removed.
		idleFor(10000);
		assertTrue(scanner.getScanCallbacks().isEmpty());
	}

	@Test
	public void autoLockTimeUnderMinimumIsRefused() throws Exception {
		family();
		MoreSettingActivity settings = openSettings("13800000001", "secret1");
		settings.findViewById(R.id.switch_auto_lock).performClick();
		EditText clock = settings.findViewById(R.id.et_auto_lock_set_clock_text);
		// "9" is under the minimum, so the button only toasts and nothing is stored; "10" itself
		// is then accepted.
		clock.setText("9");
		((EditText) settings.findViewById(R.id.et_auto_lock_set_duration_text)).setText("15");
		settings.findViewById(R.id.bt_auto_lock_set_btn).performClick();
		assertEquals("使用时间需>10分钟", ShadowToast.getTextOfLatestToast());
		assertNull(SPUtils.getPrefString(app, "KEY_AUTO_CLOCK", null));
		clock.setText("10");
		settings.findViewById(R.id.bt_auto_lock_set_btn).performClick();
		waitFor("schedule kept", () -> "10".equals(SPUtils.getPrefString(app, "KEY_AUTO_CLOCK", null)));
		// No command carrying 9 may have been queued, even after the later accepted setting.
		assertFalse(autolockSent("9", "15"));
	}

	@Test
	public void memberHasNoAdminControlsAndLeaves() throws Exception {
		family();
		MoreSettingActivity settings = openSettings("13800000002", "secret2");
		GridView grid = settings.findViewById(R.id.gv_more_setting);
		// A member sees the same members but no add cell, and bt_cover_all is visible on this
		// screen.
		assertEquals(Arrays.asList("爸爸|管理员", "妈妈", "儿子"), names(grid));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.bt_cover_all).getVisibility());
		tapCell(grid, 2);
		FamilyDetailsActivity details = waitForScreen(FamilyDetailsActivity.class);
		// A member's detail screen shows no delete action.
		assertFalse(details.findViewById(R.id.fy_detelePerson).isShown());
		details.finish();

		settings.findViewById(R.id.bt_more_setting_remove).performClick();
		// A member leaves through a single confirm dialog with no hand-over, and the admin is
		// pushed code 10007.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertRobotGone(settings);
		assertEquals(Arrays.asList(dad.customerId, son.customerId), server.members(GUID));
		assertTrue(pushed(dad.customerId, 10007));
	}

	/**
	 * Searches every command queued for the robot, in any order, for an autolock with both values;
	 * an earlier match counts even if later commands changed the setting.
	 */
	private static boolean autolockSent(String clock, String duration) {
		for (Backend.Command c : server.commands(GUID)) {
			if (c.type.equals("autolock") && clock.equals(c.params.get("autoClock")) && duration.equals(c.params.get("duration"))) {
				return true;
			}
		}
		return false;
	}
}
