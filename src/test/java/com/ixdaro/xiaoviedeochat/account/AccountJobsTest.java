/*
 * Walks the app's account screens in Robolectric against the in-process server that AppTest
 * starts. Each test seeds the server with users, types into fields and clicks, then waits on the
 * main looper for the next activity request, a toast or a server record. Results are checked on
 * both sides: in AccountInfoManager's stored account, password and customer id, and in the
 * server's accounts, SMS codes and mails. waitForStart only takes the request for the next screen,
 * while waitForScreen also opens it when the test must act there. Several tests end with userInfo,
 * a session-checked call through the app's own RequestManager, to prove that the session cookie
 * was kept.
 */
package com.ixdaro.xiaoviedeochat.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.activity.EmailRegCompleteActivity;
import com.ixdaro.xiaoviedeochat.activity.EmailResetPwdCompleteActivity;
import com.ixdaro.xiaoviedeochat.activity.ForgetPass1Activity;
import com.ixdaro.xiaoviedeochat.activity.ForgetPass2Activity;
import com.ixdaro.xiaoviedeochat.activity.LicenseActivity;
import com.ixdaro.xiaoviedeochat.activity.LoginActivity;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.activity.RegistActivity;
import com.ixdaro.xiaoviedeochat.activity.ResistEmailVerifyActivity;
import com.ixdaro.xiaoviedeochat.activity.ResistPhoneVerifyActivity;
import com.ixdaro.xiaoviedeochat.api.Api;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import vendorserver.Backend.Account;

/** The account jobs: log in, auto-login, register by phone or email, reset a forgotten password. */
public class AccountJobsTest extends AppTest {
	/**
	 * An 11-digit number and an address, used to reach the phone and email branches of each
	 * screen.
	 */
	private static final String PHONE = "13800138000";
	private static final String EMAIL = "xm@example.com";

	@Test
	public void logInOpensMainWithSession() throws Exception {
		// The returned record exposes the server-side customerId and stored password hash that
		// later assertions compare against.
		Account account = server.addUser(PHONE, "secret1", "小明");
		LoginActivity login = loginScreen();
		type(login, R.id.et_account, PHONE);
		type(login, R.id.et_password, "secret1");
		login.findViewById(R.id.tv_login).performClick();
		// The main screen is only asked for, not opened; the login screen must already be
		// finishing.
		waitForStart(MainActivity.class);
		assertTrue(login.isFinishing());
		AccountInfoManager manager = AccountInfoManager.getInstance();
		assertEquals(PHONE, manager.getAccount());
		assertEquals("secret1", manager.getPassword());
		assertEquals(account.customerId, manager.getCustomerId());
		// A login sets the push alias to the account's customer id.
		assertEquals(account.customerId, JPushInterface.getAlias());
		assertTrue(MyApplication.getInstance().getQavsdkControl().hasAVContext());
		assertTrue("no password in the log", ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(Utils.getMD5("secret1"))));
		// the session cookie of the login is sent back: a session-checked call answers
		BaseResponse<DeviceInfo> info = userInfo();
		assertEquals(0, info.getCode());
		assertEquals(PHONE, info.getData().getPhone());
	}

	@Test
	public void launcherLogsInWithStoredAccount() throws Exception {
		// The empty third argument gives this user no name.
		Account account = server.addUser(EMAIL, "secret1", "");
		// Storing the account and password before launch makes the splash log in by itself.
		AccountInfoManager.getInstance().setAccount(EMAIL);
		AccountInfoManager.getInstance().setPassword("secret1");
		Activity splash = launch();
		waitFor("auto-login", () -> account.customerId.equals(AccountInfoManager.getInstance().getCustomerId()));
		// The login is done but no screen has been asked for yet. The main screen is asked for
		// only after idleFor lets the splash's delay pass.
		assertNull(nextStarted());
		idleFor(2000);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals(0, userInfo().getCode());
	}

	@Test
	public void logInRefusesBadInput() throws Exception {
		server.addUser(PHONE, "secret1", "");
		LoginActivity login = loginScreen();
		// Whitespace alone counts as an empty account.
		type(login, R.id.et_account, "  ");
		expectToast(login, R.id.tv_login, R.string.User_name_cannot_be_empty);
		type(login, R.id.et_account, PHONE);
		type(login, R.id.et_password, "");
		expectToast(login, R.id.tv_login, R.string.Password_cannot_be_empty);
		// Ten digits are taken as neither phone nor email.
		type(login, R.id.et_account, "1380013800");
		type(login, R.id.et_password, "secret1");
		expectToast(login, R.id.tv_login, R.string.input_email_is_not_regular);
		// A well-formed number the server does not know is refused by the server's reply.
		type(login, R.id.et_account, "13900139000");
		expectToast(login, R.id.tv_login, R.string.account_no_exit);
		type(login, R.id.et_account, PHONE);
		type(login, R.id.et_password, "secret2");
		expectToast(login, R.id.tv_login, R.string.password_is_wrong);
		assertNull(nextStarted());
		assertFalse(login.isFinishing());
		// Every refusal leaves the customer id as an empty string.
		assertEquals("", AccountInfoManager.getInstance().getCustomerId());
		// Without a login there is no session, so the checked call answers code 2 instead of 0.
		assertEquals(2, userInfo().getCode());
	}

	@Test
	public void launcherWithWrongStoredPasswordOpensLogin() throws Exception {
		// The server holds a different password from the stored one, so the automatic login fails.
		server.addUser(PHONE, "changed", "");
		AccountInfoManager.getInstance().setAccount(PHONE);
		AccountInfoManager.getInstance().setPassword("secret1");
		launch();
		Intent next = waitForStart(LoginActivity.class);
		// The login request carries the stored account as the extra "account", which fills the
		// account field.
		assertEquals(PHONE, next.getStringExtra("account"));
		LoginActivity login = start(next);
		assertEquals(PHONE, text(login, R.id.et_account));
		assertEquals("", AccountInfoManager.getInstance().getCustomerId());
	}

	@Test
	public void registerByPhoneWithSmsCode() throws Exception {
		RegistActivity regist = registScreen();
		// Tapping the agreement text opens the licence page from the app's assets.
		regist.findViewById(R.id.tv_agree).performClick();
		LicenseActivity licence = waitForScreen(LicenseActivity.class);
		WebView page = licence.findViewById(R.id.webView_license);
		assertEquals("file:///android_asset/License.html", shadowOf(page).getLastLoadedUrl());
		assertNotNull(app.getAssets().open("License.html"));
		fillRegist(regist, PHONE, "secret1");
		regist.findViewById(R.id.tv_submit).performClick();
		ResistPhoneVerifyActivity verify = waitForScreen(ResistPhoneVerifyActivity.class);
		// No account exists on the server until the SMS code is confirmed.
		assertNull(server.account(PHONE));
		verify.findViewById(R.id.get_verify).performClick();
		// After the request, the button counts down in seconds and stops taking clicks.
		waitFor("countdown", () -> text(verify, R.id.get_verify).contains("秒"));
		assertFalse(verify.findViewById(R.id.get_verify).isClickable());
		// The server's smsCode returns the code it sent to that phone.
		type(verify, R.id.et_vertify, server.smsCode(PHONE));
		verify.findViewById(R.id.tv_submit_ok).performClick();
		waitForStart(MainActivity.class);
		assertTrue(verify.isFinishing());
		// The verify screen finishes with RESULT_OK for the screen that started it.
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		Account account = server.account(PHONE);
		// The server stores the MD5 of the password, not the password itself.
		assertEquals(Utils.getMD5("secret1"), account.passwd);
		assertEquals(account.customerId, AccountInfoManager.getInstance().getCustomerId());
		assertEquals(0, userInfo().getCode());
	}

	@Test
	public void registerByEmail() throws Exception {
		RegistActivity regist = registScreen();
		fillRegist(regist, EMAIL, "secret1");
		regist.findViewById(R.id.tv_submit).performClick();
		// Email registration skips any code screen and goes straight to a screen naming the
		// address the mail went to.
		EmailRegCompleteActivity done = waitForScreen(EmailRegCompleteActivity.class);
		assertEquals(EMAIL, text(done, R.id.tv_sent_email));
		assertEquals(Utils.getMD5("secret1"), server.account(EMAIL).passwd);
		// Exactly one mail is sent, and the address is kept as the app's temp account.
		assertEquals(1, server.mailsSentTo(EMAIL).size());
		assertEquals(EMAIL, AccountInfoManager.getInstance().getTempAccount());
	}

	@Test
	public void registerRefusesBadInputTakenAccountsAndBadCodes() throws Exception {
		server.addUser(EMAIL, "secret1", "");
		server.addUser("13900139000", "secret1", "");
		RegistActivity regist = registScreen();
		// Typing without fillRegist leaves the licence box unticked, so the agreement check
		// answers first.
		type(regist, R.id.et_phone_email, PHONE);
		type(regist, R.id.et_password, "secret1");
		expectToast(regist, R.id.tv_submit, R.string.please_read_and_agree);
		fillRegist(regist, "", "secret1");
		expectToast(regist, R.id.tv_submit, R.string.phone_email_not_empty);
		fillRegist(regist, PHONE, "");
		expectToast(regist, R.id.tv_submit, R.string.Password_cannot_be_empty);
		fillRegist(regist, PHONE, "12345");
		// Five characters are one short of the minimum.
		expectToast(regist, R.id.tv_submit, R.string.Password_length_is_not_more_than_six);
		fillRegist(regist, "xm@example", "secret1");
		expectToast(regist, R.id.tv_submit, R.string.input_email_is_not_regular);
		fillRegist(regist, EMAIL, "secret1");
		// A taken email is refused on the registration screen itself, before any code screen.
		expectToast(regist, R.id.tv_submit, R.string.account_has_been_registed);
		assertNull(nextStarted());

		// a phone that is taken is refused when the code is asked for
		fillRegist(regist, "13900139000", "secret1");
		regist.findViewById(R.id.tv_submit).performClick();
		ResistPhoneVerifyActivity taken = waitForScreen(ResistPhoneVerifyActivity.class);
		expectToast(taken, R.id.get_verify, R.string.accout_is_regist);
		// The refusal comes before any code is issued.
		assertNull(server.smsCode("13900139000"));
		taken.findViewById(R.id.ll_back).performClick();

		fillRegist(regist, PHONE, "secret1");
		regist.findViewById(R.id.tv_submit).performClick();
		ResistPhoneVerifyActivity verify = waitForScreen(ResistPhoneVerifyActivity.class);
		// Submitting before asking for a code gets its own message.
		expectToast(verify, R.id.tv_submit_ok, R.string.resist_before_getCode);
		verify.findViewById(R.id.get_verify).performClick();
		waitFor("code", () -> server.smsCode(PHONE) != null);
		expectToast(verify, R.id.tv_submit_ok, R.string.code_is_empty);
		type(verify, R.id.et_vertify, "12ab");
		// Letters make the code malformed before the server is asked.
		expectToast(verify, R.id.tv_submit_ok, R.string.please_input_current_vertify_code);
		String code = server.smsCode(PHONE);
		// Chooses a six-digit code that is sure to differ from the real one.
		type(verify, R.id.et_vertify, code.equals("000000") ? "000001" : "000000");
		expectToast(verify, R.id.tv_submit_ok, "验证码错误");
		// Once expired, even the correct code gets the expiry message.
		server.expireSmsCode(PHONE);
		type(verify, R.id.et_vertify, code);
		expectToast(verify, R.id.tv_submit_ok, "验证码已过期，请重新获取");
		// None of these failures creates the account or closes the screen.
		assertNull(server.account(PHONE));
		assertFalse(verify.isFinishing());
	}

	@Test
	public void emailVerifyScreenChecksItsCode() throws Exception {
		// Opened directly with a bare intent, with no screen before it.
		ResistEmailVerifyActivity verify = start(new Intent(app, ResistEmailVerifyActivity.class));
		assertEquals(app.getString(R.string.message_vertify), text(verify, R.id.tv_title));
		type(verify, R.id.et_vertify, "abc");
		expectToast(verify, R.id.tv_submit, R.string.please_input_current_vertify_code);
	}

	@Test
	public void resetBySmsCodeThenLogsIn() throws Exception {
		Account account = server.addUser(PHONE, "secret1", "");
		ForgetPass1Activity forget = forgetScreen();
		type(forget, R.id.et_phone_email, PHONE);
		forget.findViewById(R.id.tv_next).performClick();
		ForgetPass2Activity reset = waitForScreen(ForgetPass2Activity.class);
		reset.findViewById(R.id.get_verify).performClick();
		waitFor("countdown", () -> text(reset, R.id.get_verify).contains("秒"));
		type(reset, R.id.et_vertify, server.smsCode(PHONE));
		type(reset, R.id.et_set_passs, "newpass");
		type(reset, R.id.et_confirm_passs, "newpass");
		reset.findViewById(R.id.tv_submit_ok).performClick();
		waitForStart(MainActivity.class);
		// After a reset the app logs in with the new password, so both the server's hash and the
		// stored password and customer id change.
		assertEquals(Utils.getMD5("newpass"), account.passwd);
		assertEquals("newpass", AccountInfoManager.getInstance().getPassword());
		assertEquals(account.customerId, AccountInfoManager.getInstance().getCustomerId());
	}

	@Test
	public void resetByEmail() throws Exception {
		Account account = server.addUser(EMAIL, "secret1", "");
		ForgetPass1Activity forget = forgetScreen();
		type(forget, R.id.et_phone_email, EMAIL);
		forget.findViewById(R.id.tv_next).performClick();
		// The email branch resets at once and goes straight to a screen naming the address.
		EmailResetPwdCompleteActivity done = waitForScreen(EmailResetPwdCompleteActivity.class);
		assertEquals(EMAIL, text(done, R.id.tv_sent_email));
		List<String> mails = server.mailsSentTo(EMAIL);
		assertEquals(1, mails.size());
		// Keeps only the digits of the mail; they are expected to be the new password, whose MD5
		// the server must now hold.
		String sent = mails.get(0).replaceAll("\\D*(\\d+)\\D*", "$1");
		assertEquals(Utils.getMD5(sent), account.passwd);
	}

	@Test
	public void resetRefusesBadInputAndBadCodes() throws Exception {
		Account account = server.addUser(PHONE, "secret1", "");
		ForgetPass1Activity forget = forgetScreen();
		// Clicking with nothing typed gives the empty-input message.
		expectToast(forget, R.id.tv_next, R.string.phone_emial_is_empty);
		// Dashes make the number unacceptable as a phone or an email.
		type(forget, R.id.et_phone_email, "138-0013-8000");
		expectToast(forget, R.id.tv_next, R.string.input_email_is_not_regular);
		assertNull(nextStarted());
		type(forget, R.id.et_phone_email, PHONE);
		forget.findViewById(R.id.tv_next).performClick();
		ForgetPass2Activity reset = waitForScreen(ForgetPass2Activity.class);
		reset.findViewById(R.id.get_verify).performClick();
		waitFor("code", () -> server.smsCode(PHONE) != null);
		String code = server.smsCode(PHONE);
		type(reset, R.id.et_vertify, code);
		expectToast(reset, R.id.tv_submit_ok, R.string.Password_cannot_be_empty);
		type(reset, R.id.et_set_passs, "newpass");
		// With the confirmation still empty the message is the same, which is why expectToast
		// clears old toasts first.
		expectToast(reset, R.id.tv_submit_ok, R.string.Password_cannot_be_empty);
		type(reset, R.id.et_confirm_passs, "newpas");
		expectToast(reset, R.id.tv_submit_ok, R.string.double_password_is_not_the_same);
		type(reset, R.id.et_set_passs, "short");
		type(reset, R.id.et_confirm_passs, "short");
		// Matching five-character passwords are still too short.
		expectToast(reset, R.id.tv_submit_ok, R.string.Password_length_is_not_more_than_six);
		type(reset, R.id.et_set_passs, "newpass");
		type(reset, R.id.et_confirm_passs, "newpass");
		type(reset, R.id.et_vertify, code.equals("000000") ? "000001" : "000000");
		expectToast(reset, R.id.tv_submit_ok, "验证码错误");
		server.expireSmsCode(PHONE);
		type(reset, R.id.et_vertify, code);
		expectToast(reset, R.id.tv_submit_ok, "验证码已过期，请重新获取");
		// After every refusal the server keeps the old password hash and no new screen is asked
		// for.
		assertEquals(Utils.getMD5("secret1"), account.passwd);
		assertNull(nextStarted());
	}

	// ---------------------------------------------------------------- helpers

	private RegistActivity registScreen() throws Exception {
		// Each call launches the app again and goes through the splash to login.
		loginScreen().findViewById(R.id.tv_regist).performClick();
		return waitForScreen(RegistActivity.class);
	}

	private ForgetPass1Activity forgetScreen() throws Exception {
		loginScreen().findViewById(R.id.tv_forget_pass).performClick();
		return waitForScreen(ForgetPass1Activity.class);
	}

	/**
	 * Also ticks the licence box, so the agreement check passes in every later attempt.
	 */
	private static void fillRegist(RegistActivity regist, String account, String password) {
		type(regist, R.id.et_phone_email, account);
		type(regist, R.id.et_password, password);
		type(regist, R.id.et_confirm_password, password);
		((CheckBox) regist.findViewById(R.id.checkBox_lincense)).setChecked(true);
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for the toast the screen answers with (at once or after the server's reply). */
	private void expectToast(Activity screen, int id, int message) {
		// Looks up the expected message from the app's string resources.
		expectToast(screen, id, app.getString(message));
	}

	private static void expectToast(Activity screen, int id, String message) {
		// Clearing earlier toasts keeps a toast from before this click from satisfying the wait,
		// which matters when the same message repeats.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		waitForToast(message);
	}

	/** A session-checked call (107, user info) through the app's request plumbing. */
	private static BaseResponse<DeviceInfo> userInfo() {
		// An array holds the reply because the lambda can only capture effectively final locals.
		// Only the success listener fills it, so a failed request ends in waitFor's timeout.
		final Object[] got = new Object[1];
		RequestManager.addRequest(new GsonRequest<BaseResponse<DeviceInfo>>(Api.USER_INFO, new HashMap<String, String>(),
				new TypeToken<BaseResponse<DeviceInfo>>() {
				}.getType(), r -> got[0] = r, null), "test");
		waitFor("user info", () -> got[0] != null);
		@SuppressWarnings("unchecked")
		BaseResponse<DeviceInfo> response = (BaseResponse<DeviceInfo>) got[0];
		return response;
	}
}
