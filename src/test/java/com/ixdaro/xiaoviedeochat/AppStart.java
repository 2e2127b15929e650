package com.ixdaro.xiaoviedeochat;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The start command (see README): launches the app in Robolectric against the server replacement,
 * lets the splash run its course and prints the screen it reached with the texts it shows.
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		System.out.println("started: " + screen.getClass().getName());
		for (int quiet = 0; quiet < 10; quiet++) {
			idleFor(500);
			waitFor("idle", () -> true);
			Intent next = nextStarted();
			if (next != null && next.getComponent() != null) {
				screen = start(next);
				System.out.println("opened: " + screen.getClass().getName());
				quiet = 0;
			}
		}
		System.out.println("screen reached: " + screen.getClass().getSimpleName());
		for (String text : shownTexts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
