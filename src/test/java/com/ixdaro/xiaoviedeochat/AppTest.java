package com.ixdaro.xiaoviedeochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.LoginActivity;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.activity.MoreSettingActivity;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;
import vendorserver.VendorServer;

/**
 * Base of the app's tests: the server replacement, a fresh app state, and waiting on the main looper.
 * Conscrypt stays out: the in-process server's https (JDK's TLS) can't start with it as the first provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
	protected static VendorServer server;
	protected Application app;

	@BeforeClass
	public static void startServer() {
		server = VendorServer.start();
	}

	@Before
	public void freshState() throws Exception {
		server.reset();
		app = RuntimeEnvironment.getApplication();
		Field f = AccountInfoManager.class.getDeclaredField("mInfoMaganer");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Stops what would outlive the test: the push polling and the requests still in flight. */
	@After
	public void stopBackgroundWork() throws Exception {
		JPushInterface.setAlias(app, "");
		Field f = RequestManager.class.getDeclaredField("mRequestQueue");
		f.setAccessible(true);
		RequestQueue queue = (RequestQueue) f.get(null);
		if (queue != null) {
			queue.cancelAll(request -> true);
			queue.stop();
		}
	}

	/** Runs the main looper until the condition holds (Volley, EventBus, image loading and uploads deliver there). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's delayed messages (splash, countdowns) run. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the activity that the manifest's MAIN/LAUNCHER intent resolves to. */
	public Activity launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		intent.setComponent(new ComponentName(app, info.activityInfo.name));
		return start(intent);
	}

	/** Creates, starts and resumes the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the app asked to start, or null. */
	public Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Takes the activities the app asked for so far; returns the last one of that class, or null. */
	public Intent lastStarted(Class<?> type) {
		Intent found = null, next;
		while ((next = nextStarted()) != null) {
			if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
				found = next;
			}
		}
		return found;
	}

	/** Waits for the app to ask for an activity of that class, without opening it. */
	public Intent waitForStart(Class<?> type) {
		final Intent[] found = new Intent[1];
		waitFor(type.getSimpleName(), () -> (found[0] = lastStarted(type)) != null);
		return found[0];
	}

	/** Waits for the app to ask for an activity of that class, and opens it. */
	public <T extends Activity> T waitForScreen(Class<T> type) throws Exception {
		return start(waitForStart(type));
	}

	/** Hands a finished screen's result back to the screen that started it (with the child's intent), as the system does. */
	public static void returnResult(Activity parent, Activity child) {
		assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Launches the app and lets the splash run its course to the login screen. */
	public LoginActivity loginScreen() throws Exception {
		launch();
		idleFor(2000);
		return waitForScreen(LoginActivity.class);
	}

	/** Logs in from the launcher through the login screen, as a person does; returns the main screen. */
	public MainActivity logInToMain(String account, String password) throws Exception {
		return logIn(loginScreen(), account, password);
	}

	/** Types the account and password into the login screen and taps log in; returns the main screen. */
	public MainActivity logIn(LoginActivity login, String account, String password) throws Exception {
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		return waitForScreen(MainActivity.class);
	}

	/** The texts a screen shows. */
	public static List<String> shownTexts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The texts of a list's rows (none for no list), laid out as the screen shows them. */
	public static List<String> rows(AbsListView list) {
		if (list == null) {
			return Collections.emptyList();
		}
		shadowOf(list).populateItems();
		return shownTexts(list);
	}

	/** Clicks the row of a list at that position, laid out as the screen shows it. */
	public static void tapRow(AbsListView list, int position) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	/** Clicks the cell of a grid at that position, through a view its adapter makes for it. */
	public static void tapCell(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
	}

	/** The shown row of a list whose texts include the text, or null. */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.isShown() && shownTexts(child).contains(text)) {
				return child;
			}
		}
		return null;
	}

	/** The first shown text view under root whose text is the text, or null. */
	public static View find(View root, String text) {
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the shown view under root whose text is the text. */
	public static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("nothing shows " + text + " in " + shownTexts(root));
		}
		view.performClick();
	}

	/** Pulls a list down from its top, as a finger does, far enough to release into a refresh. */
	public static void pullDown(AbsListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 800; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 10, 800, 0));
	}

	/** A finger put down on the window at one point, moved to another and lifted. */
	public static void finger(View window, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
		idleFor(1000);
	}

	/** Waits for the latest toast to be the text. */
	public static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the main screen to make one of the account's robots current; returns it. */
	public static DeviceInfo waitForCurrentRobot() {
		waitFor("current robot", () -> AccountInfoManager.getInstance().getCurrentDeviceInfo() != null);
		return AccountInfoManager.getInstance().getCurrentDeviceInfo();
	}

	/** The main screen's fragment of that type, or null. */
	public static <T> T fragment(MainActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** The list of robots in the main screen's sliding menu (it ends with the "add" footer). */
	public static ListView menuList(MainActivity main) {
		return (ListView) main.getSlidingMenu().findViewById(R.id.view_main_sliding_listview);
	}

	/** The friends tab of the main screen, once a robot is current; returns its member list. */
	public static ListView openFriendsTab(MainActivity main) {
		waitForCurrentRobot();
		main.findViewById(R.id.rb_friends).performClick();
		waitFor("friends tab", () -> main.findViewById(R.id.lv_friends_list) != null);
		return (ListView) main.findViewById(R.id.lv_friends_list);
	}

	/** Opens the robot's settings from the video tab; their member list comes after the first drawing, as over a network. */
	public MoreSettingActivity openRobotSettings(MainActivity main) throws Exception {
		main.findViewById(R.id.fragment_nav_video_fn_setting_btn).performClick();
		Intent intent = nextStarted();
		assertEquals(MoreSettingActivity.class.getName(), intent.getComponent().getClassName());
		MoreSettingActivity settings;
		synchronized (server) { // the server answers only once the screen is drawn
			settings = start(intent);
		}
		GridView grid = settings.findViewById(R.id.gv_more_setting);
		waitFor("members", () -> grid.getAdapter() != null);
		return settings;
	}

	/** Whether the server pushed a message of that code to the account. */
	public static boolean pushed(String customerId, int code) {
		for (String p : server.pushesTo(customerId)) {
			if (p.contains("\"code\":" + code)) {
				return true;
			}
		}
		return false;
	}

	/** A PNG picture of that size in one colour (0xRRGGBB). */
	public static byte[] png(int width, int height, int rgb) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff000000 | rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Writes the data to that path of the phone's external storage, making its folders; returns the file. */
	public static File onThePhone(String path, byte[] data) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	/** Logs another phone (its install id) in over HTTP as the app does (104); returns its session. */
	public static String otherPhoneLogIn(String phone, String password, String installId) throws Exception {
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
			md5.append(String.format("%02x", b));
		}
		HttpURLConnection conn = request("104", null, "phone", phone, "passwd", md5.toString(), "rId", installId, "isAutoLogin", "0");
		String cookie = conn.getHeaderField("Set-Cookie");
		String answer = read(conn);
		assertTrue(answer, answer.contains("\"code\":0"));
		return cookie.substring("PHPSESSID=".length(), cookie.indexOf(';'));
	}

	/** Calls the server's API n as another phone does, with its session (or none); returns the answer. */
	public static String api(String n, String session, String... params) throws Exception {
		return read(request(n, session, params));
	}

	/** Posts the form to the server's API n with the session (or none). */
	private static HttpURLConnection request(String n, String session, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://app.example/rom/api/" + n).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (session != null) {
			conn.setRequestProperty("Cookie", "PHPSESSID=" + session);
		}
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return conn;
	}

	/** The whole answer to a request. */
	private static String read(HttpURLConnection conn) throws Exception {
		try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}
}
