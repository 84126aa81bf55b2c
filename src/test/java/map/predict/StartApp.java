package map.predict;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric: opens the activity that the manifest names MAIN/LAUNCHER, as
 * a phone's launcher would, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The launch intent comes from the manifest's MAIN/LAUNCHER entry, so this test follows
		// whichever activity that entry names.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("map.predict");
		// asSubclass throws ClassCastException if the launcher entry names a class that is not an
		// Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs create, start and resume, so the menu list is filled before it is read.
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
		ListView menu = main.findViewById(android.R.id.list);
		System.out.println("== " + launcher.getSimpleName() + " ==");
		for (int i = 0; i < menu.getCount(); i++) {
			System.out.println("  " + menu.getItemAtPosition(i));
		}
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}
}
