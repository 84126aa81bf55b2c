package map.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: walks the app's screens as a user would, from the launcher on, and reads the
 * database that the screens write.
 */
class Screens {

	/** Starts the launcher activity, as a phone's launcher would. */
	static Predict start() {
		// Uses the manifest's launcher entry rather than naming Predict's intent directly.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("map.predict");
		return Robolectric.buildActivity(Predict.class, launch).setup().get();
	}

	/** Clicks the list entry with this label. */
	static void pick(Activity list, String label) {
		ListView view = list.findViewById(android.R.id.list);
		for (int i = 0; i < view.getCount(); i++) {
			if (label.equals(view.getItemAtPosition(i).toString())) {
				// No row view is passed; the position and id are both i.
				view.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + label + " in " + entries(list));
	}

	static List<String> entries(Activity list) {
		ListView view = list.findViewById(android.R.id.list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++) {
			out.add(view.getItemAtPosition(i).toString());
		}
		return out;
	}

	/** Opens the screen that this one started last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so a second call gives the next
		// one, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Menu path from the main menu, e.g. "Settings", "Locations". */
	static Activity menu(Class<? extends Activity> target, String... path) {
		Activity screen = start();
		for (int i = 0; i < path.length; i++) {
			pick(screen, path[i]);
			Intent intent = shadowOf(screen).getNextStartedActivity();
			try {
				// Each step opens whatever screen the app started. Only the last one is checked
				// against target.
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				screen = Robolectric.buildActivity(cls, intent).setup().get();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		assertEquals(target, screen.getClass());
		return screen;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the work posted to the main looper, so asserts see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SQLiteDatabase db() {
		// The same file the app uses. Every helper opens and closes its own connection.
		return RuntimeEnvironment.getApplication().openOrCreateDatabase("predict.db", 0, null);
	}

	/** The first column of the first row of a query. */
	static String value(String sql, String... args) {
		SQLiteDatabase db = db();
		Cursor cur = db.rawQuery(sql, args);
		// null when the query has no rows; the tests use assertNull for a missing row.
		String v = cur.moveToFirst() ? cur.getString(0) : null;
		cur.close();
		db.close();
		return v;
	}

	static void exec(String sql, Object... args) {
		SQLiteDatabase db = db();
		db.execSQL(sql, args);
		db.close();
	}
}
