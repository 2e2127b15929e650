/*
 * Checks the "me" tab's account flows through the UI against the test backend: nickname and
 * picture changes, password changes and logout, input rules, the about, help and buy pages, and
 * the update offer. Most tests go through openMyProfile, which creates one user, logs in and
 * leaves the main screen in `main` for meName to read. Screens opened for a result are finished
 * first, and their result is then handed back with returnResult, so the calling screen refreshes
 * as it would in the app.
 */
package com.ixdaro.xiaoviedeochat.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.AboutUsActivity;
import com.ixdaro.xiaoviedeochat.activity.BuyDeviceActivity;
import com.ixdaro.xiaoviedeochat.activity.LoginActivity;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.activity.ModifyNameActivity;
import com.ixdaro.xiaoviedeochat.activity.ModifyPassActivity;
import com.ixdaro.xiaoviedeochat.activity.SelectLocalAlbumActivity;
import com.ixdaro.xiaoviedeochat.activity.UserHelpActivity;
import com.ixdaro.xiaoviedeochat.activity.UserInfoActivity;
import com.ixdaro.xiaoviedeochat.activity.VersionActivity;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

public class MyAccountTest extends AppTest {

	/**
	 * Set by openMyProfile or directly by a test; meName and returnResult read it after login.
	 */
	private MainActivity main;

	/** Logs in and opens the "me" tab, then my profile from it. */
	private UserInfoActivity openMyProfile() throws Exception {
		// A fresh account named "张三"; later checks compare against this name and against the
		// passwd stored for this phone.
		server.addUser("13800000001", "secret1", "张三");
		main = logInToMain("13800000001", "secret1");
		main.findViewById(R.id.rb_my).performClick();
		// Waits until the tab shows the account's name, so the account has loaded before the
		// profile is opened.
		waitFor("my name on the me tab", () -> "张三".equals(meName()));
		main.findViewById(R.id.ll_user_info).performClick();
		return waitForScreen(UserInfoActivity.class);
	}

	private String meName() {
		TextView name = (TextView) main.findViewById(R.id.name);
		// Null while the tab's name view does not exist yet, so waits can poll before the tab is
		// built.
		return name == null ? null : name.getText().toString();
	}

	@Test
	public void changedNicknameShowsOnTheMeTab() throws Exception {
		UserInfoActivity profile = openMyProfile();
		profile.findViewById(R.id.ll_show_name).performClick();
		// The profile starts the name editor; lastStarted gives its intent and start runs it, so
		// the edit can be driven.
		Intent toName = lastStarted(ModifyNameActivity.class);
		ModifyNameActivity modify = start(toName);
		((EditText) modify.findViewById(R.id.et_xiugai_name)).setText("李四");
		modify.findViewById(R.id.tv_moreAction).performClick();
		// The editor finishes only after the server accepts the name, so its finishing marks the
		// save.
		waitFor("the name saved", modify::isFinishing);
		assertEquals("李四", server.account("13800000001").name);

		// Handing back the editor's result makes the profile show the new name; the profile's own
		// result then updates the me tab.
		returnResult(profile, modify);
		assertEquals("李四", ((TextView) profile.findViewById(R.id.show_name)).getText().toString());
		profile.findViewById(R.id.tv_back).performClick();
		returnResult(main, profile);
		waitFor("the new name on the me tab", () -> "李四".equals(meName()));
	}

	@Test
	public void changedPictureIsUploadedAndKept() throws Exception {
		// Puts one 64×64 picture on the phone's storage, so the picker's grid has exactly one
		// cell.
		onThePhone("DCIM/me.png", png(64, 64, 0xff0000));
		UserInfoActivity profile = openMyProfile();
		profile.findViewById(R.id.ll_user_logo).performClick();
		Intent toPicker = lastStarted(SelectLocalAlbumActivity.class);
		// The picker is opened with isRadio set; with it, picking one cell finishes the picker at
		// once.
		assertTrue(toPicker.getBooleanExtra("isRadio", false));
		SelectLocalAlbumActivity picker = start(toPicker);
		GridView grid = (GridView) picker.findViewById(R.id.activity_select_localbum_gridview);
		waitFor("the phone's pictures", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		tapCell(grid, 0);
		assertTrue(picker.isFinishing());

		returnResult(profile, picker);
		// The logo starts empty on the server and becomes non-empty after the upload; the stored
		// file, the account and the local account manager must then all agree on it.
		waitFor("the picture uploaded and saved", () -> !server.account("13800000001").logo.isEmpty());
		String logo = server.account("13800000001").logo;
		assertNotNull(server.file(logo));
		assertEquals(logo, AccountInfoManager.getInstance().getLogo());
	}

	@Test
	public void changedPasswordLogsInAfterLoggingOut() throws Exception {
		UserInfoActivity profile = openMyProfile();
		String[] passwords = {"secret1", "newpass2", "newpass3"};
		for (int i = 1; i < passwords.length; i++) { // the second change starts from the first one's new password
			profile.findViewById(R.id.ll_xiuxiugai_pass).performClick();
			ModifyPassActivity modify = waitForScreen(ModifyPassActivity.class);
			((EditText) modify.findViewById(R.id.et_old_pass)).setText(passwords[i - 1]);
			((EditText) modify.findViewById(R.id.et_set_passs)).setText(passwords[i]);
			modify.findViewById(R.id.btn_ok).performClick();
			waitFor("the password changed to " + passwords[i], modify::isFinishing);
			// The server keeps an MD5 of the new password, not the text itself.
			assertEquals(Utils.getMD5(passwords[i]), server.account("13800000001").passwd);
		}

		// Logout must clear the stored id and password, the push alias and the audio-video
		// context, and finish both the profile and main screens.
		profile.findViewById(R.id.tv_logout).performClick();
		assertTrue(profile.isFinishing());
		assertEquals("", AccountInfoManager.getInstance().getCustomerId());
		assertEquals("", AccountInfoManager.getInstance().getPassword());
		assertTrue(JPushInterface.getAlias() == null || JPushInterface.getAlias().isEmpty());
		assertFalse(((MyApplication) app).getQavsdkControl().hasAVContext());
		assertTrue(main.isFinishing());
		// Only the last new password is used here, so the earlier ones no longer apply after the
		// two changes.
		assertFalse(logIn(waitForScreen(LoginActivity.class), "13800000001", "newpass3").isFinishing());
	}

	@Test
	public void passwordAndNicknameRulesAreChecked() throws Exception {
		UserInfoActivity profile = openMyProfile();
		String stored = server.account("13800000001").passwd;
		profile.findViewById(R.id.ll_xiuxiugai_pass).performClick();
		ModifyPassActivity modify = waitForScreen(ModifyPassActivity.class);
		EditText old = (EditText) modify.findViewById(R.id.et_old_pass);
		EditText fresh = (EditText) modify.findViewById(R.id.et_set_passs);
		// Each row is old password, new password, and a label used only as the assert message; the
		// expected text comes from messages at the same index. E.g. "abc" fails the length rule
		// and "new*pass" fails on the "*".
		String[][] cases = {{"wrong1", "newpass2", "old_pass_err"}, {"secret1", "abc", "input_new_pass_length_err"},
				{"secret1", "new*pass", "input_cannot_special_characters"}};
		int[] messages = {R.string.old_pass_err, R.string.input_new_pass_length_err, R.string.input_cannot_special_characters};
		for (int i = 0; i < cases.length; i++) {
			old.setText(cases[i][0]);
			fresh.setText(cases[i][1]);
			modify.findViewById(R.id.btn_ok).performClick();
			// Gives the click's work time to show its toast before the toast is read.
			idleFor(500);
			assertEquals(cases[i][2], app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		// No refused attempt may close the editor or change the stored password.
		assertFalse(modify.isFinishing());
		assertEquals(stored, server.account("13800000001").passwd);

		// The name editor is started directly; a name of only spaces counts as empty, and the
		// stored name stays "张三".
		ModifyNameActivity name = start(new Intent(app, ModifyNameActivity.class));
		((EditText) name.findViewById(R.id.et_xiugai_name)).setText("  ");
		name.findViewById(R.id.tv_moreAction).performClick();
		idleFor(500);
		assertEquals(app.getString(R.string.input_name_can_not_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("张三", server.account("13800000001").name);
	}

	@Test
	public void aboutHelpAndBuyPagesOpen() throws Exception {
		server.addUser("13800000001", "secret1", "张三");
		main = logInToMain("13800000001", "secret1");
		main.findViewById(R.id.rb_my).performClick();
		waitFor("the me tab", () -> main.findViewById(R.id.ll_about) != null);
		main.findViewById(R.id.ll_about).performClick();
		AboutUsActivity about = waitForScreen(AboutUsActivity.class);
		// The version line is the version_code label followed by "1.0".
		assertEquals(app.getString(R.string.version_code) + "1.0",
				((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
		about.findViewById(R.id.rl_hint).performClick();
		// With no newer version on the server the update row only toasts; the last test shows it
		// opening VersionActivity instead.
		assertEquals(app.getString(R.string.no_new_version), ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.rl_faq).performClick();
		UserHelpActivity help = waitForScreen(UserHelpActivity.class);
		String page = shadowOf((WebView) help.findViewById(R.id.webview_user_help)).getLastLoadedUrl();
		assertTrue(page, page.startsWith("file:///android_asset/xiaoxihelp"));
		assertNotNull(app.getAssets().open(page.substring("file:///android_asset/".length())));

		main.findViewById(R.id.ll_buy).performClick();
		BuyDeviceActivity buy = waitForScreen(BuyDeviceActivity.class);
		assertEquals("http://www.vendor.example/index.aspx",
				shadowOf((WebView) buy.findViewById(R.id.webview_buy_device)).getLastLoadedUrl());
	}

	@Test
	public void newerVersionOnTheServerIsOfferedAfterLogIn() throws Exception {
		// storeFile returns the name under which the three-byte file is kept; the version record
		// points at it, along with the notes the update dialog shows.
		String apk = server.storeFile("vchat.apk", new byte[] {1, 2, 3});
		server.setVersion("2.0", apk, false, "修复了一些问题");
		server.addUser("13800000001", "secret1", "张三");
		main = logInToMain("13800000001", "secret1");
		// After login the offer appears with the notes as its message.
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "修复了一些问题".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();

		main.findViewById(R.id.rb_my).performClick();
		waitFor("the me tab", () -> main.findViewById(R.id.ll_about) != null);
		main.findViewById(R.id.ll_about).performClick();
		waitForScreen(AboutUsActivity.class).findViewById(R.id.rl_hint).performClick();
		VersionActivity version = waitForScreen(VersionActivity.class);
		// The version screen shows the server's version at the end of its label.
		assertTrue(((TextView) version.findViewById(R.id.tv_remoteVersion)).getText().toString().endsWith("2.0"));

		// Accepting downloads the three bytes, which are not a package of this app. The download
		// must be reported as failed, and vchat_2_0.apk, named from version "2.0", must not be
		// left in download.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(app.getString(R.string.download_failure));
		assertFalse("a package not signed as this app is not kept",
				new File(Environment.getExternalStorageDirectory(), "download/vchat_2_0.apk").exists());
	}
}
