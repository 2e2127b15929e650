/*
 * Checks that launching with no stored account leads from the splash screen, once its delay has
 * run, to a login screen that shows its account field and login button.
 */
package com.ixdaro.xiaoviedeochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixdaro.xiaoviedeochat.activity.LoginActivity;
import com.ixdaro.xiaoviedeochat.activity.SplashActivity;

import org.junit.Test;

public class LaunchTest extends AppTest {

	@Test
	public void launcherWithoutAccountLeadsToLogin() throws Exception {
		Activity splash = launch();
		assertEquals(SplashActivity.class, splash.getClass());
		// Two seconds of main-looper time let the splash's delayed step run.
		idleFor(2000);
		assertTrue(splash.isFinishing());
		LoginActivity login = waitForScreen(LoginActivity.class);
		assertTrue(login.findViewById(R.id.et_account).isShown());
		assertTrue(login.findViewById(R.id.tv_login).isShown());
	}
}
