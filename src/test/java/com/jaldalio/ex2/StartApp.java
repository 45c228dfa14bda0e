/*
 * Runs as one Robolectric test. It finds the launcher activity through the package manager's
 * launch intent rather than by class name, builds it through the full lifecycle and waits with
 * ScreensTest.waitForLoad. It then prints the title, the list rows and the codes each field
 * offers. It asserts nothing, so it passes whenever the launch and first load finish. Its output
 * depends on ScreensTest's rows and waitForLoad helpers.
 */
package com.jaldalio.ex2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The app's start (not one of the tests): starts the stand-in server, launches the manifest's
 * launcher activity in Robolectric, waits for its first load and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.start(0);
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the manifest's launcher class is not an
		// Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ScreensTest.waitForLoad();
		System.out.println(activity.getTitle() + " (" + launcher.getSimpleName() + ", application " + app.getClass().getSimpleName() + ")");
		for (String row : ScreensTest.rows(activity)) {
			System.out.println("  " + row);
		}
		for (int id : new int[] { R.id.main_moneyTV1, R.id.main_moneyTV2 }) {
			AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(id);
			StringBuilder codes = new StringBuilder();
			for (int i = 0; i < field.getAdapter().getCount(); i++) {
				codes.append(' ').append(field.getAdapter().getItem(i));
			}
			System.out.println("code field: '" + field.getText() + "', offers" + codes);
		}
		StandInServer.stop();
	}
}
