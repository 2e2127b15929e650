/*
 * Exercises editing a robot's name and picture end to end against the fake server: from the
 * settings profile screen, from the main screen's first set-up prompt, and from the device-name
 * screen, and checks that a plain member is kept out. Each test seeds the server through robot(),
 * which always uses the one GUID, makes the admin's password "secret1" and names the admin 爸爸. The
 * tests then log in and navigate through settings() and profile(), which have to be called in that
 * order. Pictures go through pickPicture(), which drives the album picker with a file placed on
 * the phone. uploaded() reads back the bytes the server stored so their pixels can be checked.
 */
package com.ixdaro.xiaoviedeochat.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.activity.ModifyDeviceNameActivity;
import com.ixdaro.xiaoviedeochat.activity.MoreSettingActivity;
import com.ixdaro.xiaoviedeochat.activity.RobotNickNameSetActivity;
import com.ixdaro.xiaoviedeochat.activity.SelectLocalAlbumActivity;
import com.ixdaro.xiaoviedeochat.activity.SetUserInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import vendorserver.Backend;

public class RobotProfileTest extends AppTest {

	/**
	 * The single device id used by every test and helper; each test registers its own device under
	 * it through robot().
	 */
	private static final String GUID = "5A0C6E1F9B2D4C7A8E3F1B6D0C9A2E47";

	@Test
	public void theAdminRenamesTheRobotAndChangesItsPicture() throws Exception {
		// robot() always gives the admin the password "secret1", so this log-in has to use it.
		robot("客厅小希", "13800000001");
		MainActivity main = logInToMain("13800000001", "secret1");
		MoreSettingActivity settings = settings(main);
		RobotNickNameSetActivity profile = profile(settings);
		profile.findViewById(R.id.ll_rebot_name_set).performClick();
		// The click on the name row is expected to open the rename dialog, and it is the latest
		// dialog at this point.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_set_robot_name2)).setText("书房小希");
		dialog.findViewById(R.id.robot_name_set_ok).performClick();
		// The profile screen finishing itself marks the end of the rename round trip, so the
		// server is only checked after that.
		waitFor("renamed", profile::isFinishing);
		assertEquals("书房小希", server.device(GUID).name);
		// The settings screen shows the new nickname only after the profile's result has been
		// handed back to it.
		returnResult(settings, profile);
		assertEquals("书房小希", ((TextView) settings.findViewById(R.id.tv_robot_nick_name)).getText().toString());

		// The profile screen is opened a second time because the first one has finished.
		profile = profile(settings);
		// A solid 64×64 picture of rgb(30,144,255): its blue channel of 255 and red channel of 30
		// pass the >200 and <80 checks below with room to spare if the picture is re-encoded.
		File png = onThePhone("DCIM/robot.png", png(64, 64, Color.rgb(30, 144, 255)));
		pickPicture(profile, profile.findViewById(R.id.ll_rebot_logo_set), png);
		waitFor("picture saved", profile::isFinishing);
		// The device's logo field holds the URL, and uploaded() decodes the bytes the server keeps
		// under it.
		Bitmap stored = uploaded(server.device(GUID).logo);
		assertEquals(64, stored.getWidth());
		assertTrue(Color.blue(stored.getPixel(32, 32)) > 200 && Color.red(stored.getPixel(32, 32)) < 80);
		// The new logo reaches the current robot's info, while the account's own logo stays empty,
		// so the robot's picture is not taken as the user's.
		assertEquals(server.device(GUID).logo, AccountInfoManager.getInstance().getCurrentDeviceInfo().getLogo());
		assertEquals("", AccountInfoManager.getInstance().getLogo());
	}

	@Test
	public void theFirstSetUpGivesANewRobotItsNameAndPicture() throws Exception {
		// The empty robot name is what the main screen's set-up prompt is checked against just
		// below.
		robot("", "13800000001");
		MainActivity main = logInToMain("13800000001", "secret1");
		// The prompt is only looked at once the main screen knows the current robot.
		waitForCurrentRobot();
		View prompt = main.findViewById(R.id.fragment_nav_video_set_Prompt_layout);
		assertTrue(prompt.isShown());
		main.findViewById(R.id.fragment_nav_video_set_Prompt_btn).performClick();
		// The prompt button starts the set-up screen for a result, and that request is started
		// here.
		SetUserInfoActivity setUp = start(shadowOf(main).getNextStartedActivityForResult().intent);
		// An orange picture, rgb(255,140,0), so its red channel passes the >200 check after the
		// upload.
		pickPicture(setUp, setUp.findViewById(R.id.activity_set_userinfo_set_icon_btn), onThePhone("DCIM/robot.png", png(64, 64, Color.rgb(255, 140, 0))));
		((EditText) setUp.findViewById(R.id.activity_set_userinfo_set_name_edit)).setText("书房小希");
		setUp.findViewById(R.id.activity_set_userinfo_set_send_btn).performClick();
		waitFor("set up", setUp::isFinishing);
		assertEquals("书房小希", server.device(GUID).name);
		assertTrue(Color.red(uploaded(server.device(GUID).logo).getPixel(32, 32)) > 200);
		returnResult(main, setUp);
		TextView name = (TextView) main.findViewById(R.id.fragment_nav_video_name_text);
		// The main screen's name label changes asynchronously, so the test polls it before it
		// checks that the prompt has gone.
		waitFor("the new name on the main screen", () -> name.getText().toString().equals("书房小希"));
		assertFalse(prompt.isShown());
	}

	@Test
	public void theDeviceNameScreenRenamesTheRobot() throws Exception {
		robot("客厅小希", "13800000001");
		logInToMain("13800000001", "secret1");
		// The screen is started directly with the extras it reads: the current name, an empty logo
		// and the device id.
		ModifyDeviceNameActivity screen = start(new Intent(app, ModifyDeviceNameActivity.class)
				.putExtra("dev_name", "客厅小希").putExtra("dev_logo", "").putExtra("dev_guid", GUID));
		EditText name = (EditText) screen.findViewById(R.id.et_device_name);
		// The text field is prefilled from the "dev_name" extra.
		assertEquals("客厅小希", name.getText().toString());
		name.setText("书房小希");
		screen.findViewById(R.id.tv_submit).performClick();
		waitFor("renamed", screen::isFinishing);
		assertEquals("书房小希", server.device(GUID).name);
		// The screen also returns the new name to its caller in the "device_name" result extra.
		assertEquals("书房小希", shadowOf(screen).getResultIntent().getStringExtra("device_name"));
		// Renaming the device leaves the user's own name, set by robot(), untouched.
		assertEquals("爸爸", AccountInfoManager.getInstance().getName());
	}

	@Test
	public void aMemberWhoIsNotTheAdminCannotEditTheProfile() throws Exception {
		robot("客厅小希", "13800000001");
		// The second user is only a member of the robot; the admin is the user made by robot().
		Backend.Account me = server.addUser("13800000002", "secret2", "妈妈");
		server.addMember(GUID, me.customerId);
		MainActivity main = logInToMain("13800000002", "secret2");
		RobotNickNameSetActivity profile = profile(settings(main));
		profile.findViewById(R.id.ll_rebot_name_set).performClick();
		profile.findViewById(R.id.ll_rebot_logo_set).performClick();
		// None of the shown dialogs contains the rename field, so no rename dialog appeared for
		// the member.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.et_set_robot_name2) != null));
		// Drains every start request, so a picker request anywhere in the queue fails the test.
		for (Intent next; (next = nextStarted()) != null; ) {
			assertNotEquals(SelectLocalAlbumActivity.class.getName(), next.getComponent().getClassName());
		}
		assertFalse(profile.findViewById(R.id.ll_rebot_name_set).isEnabled());
		assertFalse(profile.findViewById(R.id.ll_rebot_logo_set).isEnabled());
	}

	// ---------------------------------------------------------------- helpers

	/** A robot whose admin (its first binder) is the user with that phone. */
	private void robot(String name, String adminPhone) {
		// The admin always gets the password "secret1" and the name 爸爸, which other assertions
		// depend on.
		Backend.Account admin = server.addUser(adminPhone, "secret1", "爸爸");
		server.addDevice(GUID, "123456", name);
		// The admin is added before any other member.
		server.addMember(GUID, admin.customerId);
	}

	private MoreSettingActivity settings(MainActivity main) throws Exception {
		// Settings are opened only after the main screen has a current robot.
		waitForCurrentRobot();
		return openRobotSettings(main);
	}

	private RobotNickNameSetActivity profile(MoreSettingActivity settings) throws Exception {
		// The info row starts the profile screen for a result, and that request is taken from the
		// settings screen's shadow.
		settings.findViewById(R.id.ll_rebot_info).performClick();
		return start(shadowOf(settings).getNextStartedActivityForResult().intent);
	}

	/** The picture the server stores at that URL. */
	private static Bitmap uploaded(String url) {
		// BitmapFactory returns null for bytes it cannot decode, so a stored file that is not an
		// image shows up at the first use of the bitmap.
		byte[] data = server.file(url);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Clicks the button that opens the picture picker, picks the picture there and returns to the caller. */
	private void pickPicture(Activity caller, View button, File picture) throws Exception {
		button.performClick();
		// The button is expected to request the album picker for a result from the caller.
		SelectLocalAlbumActivity picker = start(shadowOf(caller).getNextStartedActivityForResult().intent);
		GridView grid = (GridView) picker.findViewById(R.id.activity_select_localbum_gridview);
		// The phone holds exactly one picture, so the grid is complete once it lists one; it loads
		// asynchronously, hence the wait.
		waitFor("the phone's pictures", () -> grid.getAdapter().getCount() == 1);
		tapRow(grid, 0);
		assertTrue(picker.isFinishing());
		// The picker returns the chosen file's absolute path in "selectResult" and finishes on a
		// single tap.
		assertEquals(picture.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("selectResult"));
		// The caller receives the picker's result only through this hand-back.
		returnResult(caller, picker);
	}
}
