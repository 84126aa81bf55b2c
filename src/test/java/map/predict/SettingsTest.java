/*
 * Robolectric tests of the Settings screens for locations, satellites and TLE sources. Each test
 * opens a list through the menus and acts on it through its add and edit screens. It then checks
 * the rows in predict.db and, for the active location, the observer globals in SharedFunctions.
 * reload stands in for the list starting itself again when a child screen returns, so later picks
 * can see rows added since the list was built.
 */
package map.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Locations, Satellites, TLE sources. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The child screen closed: the list restarts itself, as onActivityResult does. */
	static <T extends android.app.ListActivity> T reload(T list) {
		// Request code 0 and RESULT_CANCELED are passed, and the list is expected to start itself
		// again whatever the result. Screens.next checks that it started its own class.
		shadowOf(list).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
		// getClass is typed with a wildcard, so the new list is cast back to the caller's type.
		@SuppressWarnings("unchecked")
		T again = (T) Screens.next(list, list.getClass());
		return again;
	}

	@Test
	public void locationsAddEditDeleteAndSetActive() {
		Locations list = (Locations) Screens.menu(Locations.class, "Settings", "Locations");
		String active = Screens.text(list, R.id.LocationsText);
		assertTrue(active.contains("Metford, NSW"));
		assertTrue(active.contains("Longitude: 151.5"));
		assertEquals(Arrays.asList("Hong Kong", "Metford, NSW", "W1AW", "Add Location"), Screens.entries(list));

		// longitude typed east-positive is stored west-positive
		Screens.pick(list, "Add Location");
		AddLocation add = Screens.next(list, AddLocation.class);
		type(add, R.id.qthName, "Home");
		type(add, R.id.qthLat, "52.1");
		type(add, R.id.qthLon, "5.2");
		type(add, R.id.qthEle, "12");
		Screens.click(add, R.id.btnLocAdd);
		assertTrue(add.isFinishing());
		// The 5.2 typed as east is stored as -5.2, while latitude and elevation are kept as typed.
		assertEquals("52.1|-5.2|12", Screens.value("SELECT lat||'|'||lon||'|'||ele FROM tbl_qth WHERE name='Home'"));

		// Set Active: tbl_meta.qth_id and the observer that every prediction uses
		list = reload(list);
		Screens.pick(list, "W1AW");
		EditLocation edit = Screens.next(list, EditLocation.class);
		// The form shows the longitude east-positive; the stored 72.7271 appears as -72.7271.
		assertEquals("-72.7271", ((EditText) edit.findViewById(R.id.qthLon)).getText().toString());
		// Set Active writes qth_id and loads the observer. qth_stnlon keeps the stored
		// west-positive value, the geodetic longitude is east-positive in radians, and the
		// elevation 25 becomes 0.025.
		Screens.click(edit, R.id.btnLocActive);
		assertEquals("1", Screens.value("SELECT qth_id FROM tbl_meta"));
		assertEquals("W1AW", SharedFunctions.qth_stnname);
		assertEquals(72.7271, SharedFunctions.qth_stnlon, 1e-9);
		assertEquals(Math.toRadians(41.7169), SharedFunctions.obs_geodetic_lat, 1e-9);
		assertEquals(Math.toRadians(-72.7271), SharedFunctions.obs_geodetic_lon, 1e-9);
		assertEquals(0.025, SharedFunctions.obs_geodetic_alt, 1e-9);
		// A freshly opened Locations screen shows W1AW as the active location.
		assertTrue(Screens.text(Screens.menu(Locations.class, "Settings", "Locations"), R.id.LocationsText).contains("W1AW"));

		// Save keeps the row under its new name, Delete removes it
		Screens.pick(list, "Home");
		EditLocation home = Screens.next(list, EditLocation.class);
		type(home, R.id.qthName, "Cabin");
		type(home, R.id.qthLon, "-3");
		Screens.click(home, R.id.btnLocSave);
		// Save rewrites the same row under the new name, and the -3 typed as west is stored as
		// 3.0.
		assertEquals("52.1|3.0", Screens.value("SELECT lat||'|'||lon FROM tbl_qth WHERE name='Cabin'"));
		Screens.pick(list, "Hong Kong");
		Screens.click(Screens.next(list, EditLocation.class), R.id.btnLocDel);
		assertEquals("0", Screens.value("SELECT COUNT(*) FROM tbl_qth WHERE name='Hong Kong'"));
	}

	@Test
	public void locationFormsStoreNoFieldThatIsNoNumberAndSetActiveTakesTheForm() {
		Locations list = (Locations) Screens.menu(Locations.class, "Settings", "Locations");
		Screens.pick(list, "Add Location");
		AddLocation add = Screens.next(list, AddLocation.class);
		type(add, R.id.qthName, "Home");
		type(add, R.id.qthLat, "52.1");
		// An empty longitude, and then an empty latitude, each leave the screen open and add no
		// row.
		Screens.click(add, R.id.btnLocAdd);
		type(add, R.id.qthLat, "");
		type(add, R.id.qthLon, "5.2");
		Screens.click(add, R.id.btnLocAdd);
		assertFalse(add.isFinishing());
		assertNull(Screens.value("SELECT _id FROM tbl_qth WHERE name='Home'"));

		Screens.pick(list, "W1AW");
		EditLocation edit = Screens.next(list, EditLocation.class);
		// Save with an empty longitude changes nothing.
		type(edit, R.id.qthLon, "");
		Screens.click(edit, R.id.btnLocSave);
		type(edit, R.id.qthLon, "-72.7271");
		type(edit, R.id.qthEle, "high");
		// An elevation of "high" keeps Set Active from storing anything. The screen stays open and
		// qth_id stays 3, the location active since the start.
		Screens.click(edit, R.id.btnLocActive);
		assertFalse(edit.isFinishing());
		// The W1AW row still holds its stored values: 41.7169, the west-positive 72.7271 and 25.
		assertEquals("41.7169|72.7271|25", Screens.value("SELECT lat||'|'||lon||'|'||ele FROM tbl_qth WHERE name='W1AW'"));
		assertEquals("3", Screens.value("SELECT qth_id FROM tbl_meta"));

		// Set Active without Save: the observer is the location in the form
		type(edit, R.id.qthLat, "40");
		type(edit, R.id.qthEle, "1000");
		// Set Active takes the observer from the form even without Save: latitude 40 in radians,
		// the form's east-positive longitude, and elevation 1000 as 1.0.
		Screens.click(edit, R.id.btnLocActive);
		assertEquals("1", Screens.value("SELECT qth_id FROM tbl_meta"));
		assertEquals(Math.toRadians(40), SharedFunctions.obs_geodetic_lat, 1e-9);
		assertEquals(Math.toRadians(-72.7271), SharedFunctions.obs_geodetic_lon, 1e-9);
		assertEquals(1.0, SharedFunctions.obs_geodetic_alt, 1e-9);
	}

	@Test
	public void satellitesAddEditActiveAndTheListActions() {
		Satellites list = (Satellites) Screens.menu(Satellites.class, "Settings", "Satellites");
		assertEquals(Arrays.asList("EYESAT-1 (AO-27)", "ISS SARYA", "SAUDISAT 1C (SO-50)", "Add Satellite",
				"Delete All Satellites", "Set All Active"), Screens.entries(list));

		Screens.pick(list, "Add Satellite");
		AddTle add = Screens.next(list, AddTle.class);
		// sat123 fills epochyr and sat456 fills notes, as the stored row shows.
		type(add, R.id.satNr, "99903");
		type(add, R.id.satName, "TESTSAT");
		type(add, R.id.sat123, "24");
		type(add, R.id.satMm, "14.5");
		type(add, R.id.sat456, "a note");
		Screens.click(add, R.id.btnTleSave);
		assertEquals("99903|24|14.5|a note", Screens.value("SELECT satnr1||'|'||epochyr||'|'||mm||'|'||notes FROM tbl_sat WHERE satname='TESTSAT'"));

		// EditTle: Save writes the fields back under the same name
		Screens.pick(list, "EYESAT-1 (AO-27)");
		EditTle edit = Screens.next(list, EditTle.class);
		// The info line shows the name with the catalogue number in brackets.
		assertTrue(Screens.text(edit, R.id.satInfoText).contains("EYESAT-1 (AO-27) (22825)"));
		assertEquals("12.53571933", ((EditText) edit.findViewById(R.id.satMm)).getText().toString());
		type(edit, R.id.satMm, "12.6");
		Screens.click(edit, R.id.btnTleSave);
		assertEquals("12.6", Screens.value("SELECT mm FROM tbl_sat WHERE satnr1='22825'"));

		// the active box stores the flag at once and closes the screen
		Screens.pick(list, "ISS SARYA");
		EditTle iss = Screens.next(list, EditTle.class);
		CheckBox active = iss.findViewById(R.id.chkSatActive);
		assertTrue(active.isChecked());
		// Clicking the box stores active 0 at once and closes the screen, with no Save.
		active.performClick();
		assertTrue(iss.isFinishing());
		assertEquals("0", Screens.value("SELECT active FROM tbl_sat WHERE satnr1='25544'"));

		Screens.pick(list, "Set All Active");
		// The check uses IS NOT '1', which also counts rows whose active is NULL; a plain
		// comparison would miss those.
		assertEquals("0", Screens.value("SELECT COUNT(*) FROM tbl_sat WHERE active IS NOT '1'"));

		// The list is reloaded so that it includes TESTSAT, added after it was built.
		list = reload(list);
		Screens.pick(list, "TESTSAT");
		Screens.click(Screens.next(list, EditTle.class), R.id.btnTleDel);
		assertNull(Screens.value("SELECT _id FROM tbl_sat WHERE satname='TESTSAT'"));

		// Delete All empties tbl_sat and starts the list again, which then shows only its three
		// actions.
		Screens.pick(list, "Delete All Satellites");
		assertEquals("0", Screens.value("SELECT COUNT(*) FROM tbl_sat"));
		assertEquals(Arrays.asList("Add Satellite", "Delete All Satellites", "Set All Active"),
				Screens.entries(Screens.next(list, Satellites.class)));
	}

	@Test
	public void tleSourcesCountsAddEditAndDelete() {
		TleSources list = (TleSources) Screens.menu(TleSources.class, "Settings", "TLE Sources");
		// Three seeded sources, and only one of them is active.
		assertEquals("\nAvailable: 3\nActive: 1\n", Screens.text(list, R.id.SourcesText));
		assertEquals(Arrays.asList("Celestrak - Stations", "Celestrak - Amateur", "Celestrak - Visual",
				"Update Active TLE's", "Add TLE Source"), Screens.entries(list));

		Screens.pick(list, "Add TLE Source");
		AddSource add = Screens.next(list, AddSource.class);
		type(add, R.id.tleName, "Local");
		type(add, R.id.tleUrl, "http://127.0.0.1:1/a.txt");
		Screens.click(add, R.id.btnSourceAdd);
		assertEquals("http://127.0.0.1:1/a.txt|1", Screens.value("SELECT url||'|'||active FROM tbl_url WHERE name='Local'"));
		Screens.pick(list, "Add TLE Source");
		add = Screens.next(list, AddSource.class);
		type(add, R.id.tleName, "Off");
		((CheckBox) add.findViewById(R.id.chkTleActive)).performClick();
		Screens.click(add, R.id.btnSourceAdd);
		assertEquals("0", Screens.value("SELECT active FROM tbl_url WHERE name='Off'"));

		Screens.pick(list, "Celestrak - Visual");
		EditSource visual = Screens.next(list, EditSource.class);
		CheckBox active = visual.findViewById(R.id.chkTleActive);
		assertTrue(active.isChecked());
		// The box stores 0 at once, before Save is clicked.
		active.performClick();
		assertEquals("0", Screens.value("SELECT active FROM tbl_url WHERE name='Celestrak - Visual'"));
		type(visual, R.id.tleUrl, "http://127.0.0.1:2/b.txt");
		// Save writes the new URL to the same row.
		Screens.click(visual, R.id.btnSourceSave);
		assertEquals("http://127.0.0.1:2/b.txt", Screens.value("SELECT url FROM tbl_url WHERE name='Celestrak - Visual'"));

		Screens.pick(list, "Celestrak - Amateur");
		Screens.click(Screens.next(list, EditSource.class), R.id.btnSourceDel);
		TleSources again = (TleSources) Screens.menu(TleSources.class, "Settings", "TLE Sources");
		// Available is 3 seeded + 2 added - 1 deleted = 4. Active is still 1: Local was added
		// active, while Off was added inactive and Visual was unticked.
		assertEquals("\nAvailable: 4\nActive: 1\n", Screens.text(again, R.id.SourcesText));
		assertFalse(Screens.entries(again).contains("Celestrak - Amateur"));
	}
}
