/*
 * Robolectric tests that drive the launcher screen, First-Time Setup and About through Screens,
 * then check toasts, list entries, the observer globals in SharedFunctions and the rows in
 * predict.db. Each test begins at the launcher, so the tables are created and seeded by the app's
 * own start. Further starts within a test reuse that database, and the seeding and init_prog
 * checks depend on this.
 */
package map.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start and main menu, First-Time Setup, About. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void startSeedsTablesOnceAndShowsTheMenu() {
		// The first start seeds the tables and makes Metford, NSW the active location, which both
		// the toast and the observer globals show.
		Predict main = Screens.start();
		assertEquals(Arrays.asList("Orbital Predictions", "Real-Time Tracking", "Settings", "About",
				"First-Time Setup"), Screens.entries(main));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Metford, NSW"));
		// The observer's latitude and longitude are held in radians, so the seeded degrees are
		// converted before comparing, and 1e-9 allows only for rounding.
		assertEquals(Math.toRadians(-32.5), SharedFunctions.obs_geodetic_lat, 1e-9);
		assertEquals(Math.toRadians(151.5), SharedFunctions.obs_geodetic_lon, 1e-9);
		assertEquals(10, SharedFunctions.timezone);

		// a second start finds the tables and seeds nothing again
		Screens.start();
		// After the second start there are still three locations, three satellites, three sources
		// and one meta row; seeding twice would show here as six, or as two meta rows.
		assertEquals("3", Screens.value("SELECT COUNT(*) FROM tbl_qth"));
		assertEquals("3", Screens.value("SELECT COUNT(*) FROM tbl_sat"));
		assertEquals("3", Screens.value("SELECT COUNT(*) FROM tbl_url"));
		assertEquals("1", Screens.value("SELECT COUNT(*) FROM tbl_meta"));
	}

	@Test
	public void startWithAMissingLocationSaysSo() {
		Screens.start();
		// qth_id is set to a value the test expects to match no location row, so the next start
		// has no observer to load and reports it in a toast.
		Screens.exec("UPDATE tbl_meta SET qth_id='9'");
		Screens.start();
		assertEquals("Active Location Not Set!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstTimeSetupTickedIsGoneAtTheNextStart() {
		Predict main = Screens.start();
		Screens.pick(main, "First-Time Setup");
		FirstTimeSetup setup = Screens.next(main, FirstTimeSetup.class);
		assertTrue(Screens.text(setup, R.id.FirstTimeSetupText).contains("First-Time Setup"));
		// The box starts unticked, and ticking it both closes the screen and stores init_prog 0,
		// which drops the menu entry at the next start.
		CheckBox close = setup.findViewById(R.id.chkInitClose);
		assertFalse(close.isChecked());
		close.performClick();
		assertTrue(setup.isFinishing());
		assertEquals("0", Screens.value("SELECT init_prog FROM tbl_meta"));
		assertFalse(Screens.entries(Screens.start()).contains("First-Time Setup"));

		// unticking stores 1 again and the entry comes back
		Predict again = Screens.start();
		// The global is set by hand instead of restarting. With init_prog 0 the reopened screen
		// shows the box ticked, and unticking stores 1.
		SharedFunctions.init_prog = 0;
		// FirstTimeSetup is started directly because the menu no longer lists it once init_prog is
		// 0.
		again.startActivity(new Intent(again, FirstTimeSetup.class));
		FirstTimeSetup reopened = Screens.next(again, FirstTimeSetup.class);
		CheckBox box = reopened.findViewById(R.id.chkInitClose);
		assertTrue(box.isChecked());
		box.performClick();
		assertEquals("1", Screens.value("SELECT init_prog FROM tbl_meta"));
		assertTrue(Screens.entries(Screens.start()).contains("First-Time Setup"));
	}

	@Test
	public void aboutShowsProgramTextAndOpensTheQrScreen() {
		ProgramInfo about = (ProgramInfo) Screens.menu(ProgramInfo.class, "About");
		String text = Screens.text(about, R.id.ProgInfoText);
		assertTrue(text.contains("--== PREDICT ==--"));
		assertTrue(text.contains("Build time:: "));
		assertTrue(text.contains("http://predict.example/predict.html"));
		// The QR button starts ShowQr, and Screens.next checks that the started intent names that
		// class before building it.
		Screens.click(about, R.id.btnProgInfoQr);
		ShowQr qr = Screens.next(about, ShowQr.class);
		assertTrue(Screens.text(qr, R.id.ShowUrl).contains("http://www.predict-dev.example/wiki/index.php/Predict"));
		Screens.click(about, R.id.btnProgInfoExit);
		assertTrue(about.isFinishing());
	}
}
