/*
 * Walks the app's launch chain: each screen is built and set up from the intent that led to it. A
 * screen that finishes at once hands on the activity it started. The first screen that stays open
 * has its visible texts printed.
 */
package com.nordazo.staffoa;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (no test of its own): runs the launcher activity in Robolectric with the backend
 * stand-in serving, follows the screens it hands on to, and prints what the first screen shows.
 * mvn -B -ntp -q test-compile surefire:test -Dtest=StartApp
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = null;
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			// A screen that finishes without starting another yields null and also ends the loop,
			// so the printed screen may already be finishing.
			intent = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		System.out.println(visibleTexts(screen.getWindow().getDecorView()));
	}
}
