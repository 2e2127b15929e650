package com.ixdaro.xiaoviedeochat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.LoginActivity;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.api.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

	/** Waits for the app to ask for an activity of that class, and opens it. */
	public <T extends Activity> T waitForScreen(Class<T> type) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(type.getSimpleName(), () -> {
			Intent next;
			while ((next = nextStarted()) != null) {
				if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return start(found[0]);
	}

	/** Logs in from the launcher through the login screen, as a person does; returns the main screen. */
	public MainActivity logInToMain(String account, String password) throws Exception {
		launch();
		idleFor(2000);
		LoginActivity login = waitForScreen(LoginActivity.class);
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
}
