/*
 * Robolectric tests of the pass prediction screens and of the propagation code beneath them. The
 * screen tests walk the menus with Screens, with UTC as the default zone and W1AW active, and read
 * the cells SatPredict writes into its table. The propagation tests set the element globals in
 * SharedFunctions directly, call PreCalc, then Calc, FindAOS, FindLOS or NextAOS, and compare look
 * angles and times with reference values within tolerances. Because all of this state is static,
 * the order of assignments before each call decides what the call sees.
 */
package map.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Satellite passes and the pass map from them, with the SGP4/SDP4 propagation and the pass rules
 * they rest on. Reference values from pyephem and python-sgp4.
 */
@RunWith(RobolectricTestRunner.class)
public class SatPredictTest {

	/**
	 * Instance used for the calls; the state they read and write lives in static fields of
	 * SharedFunctions.
	 */
	SharedFunctions sf = new SharedFunctions();

	/** W1AW active and times shown in UTC (timezone 0), as set in tbl_meta, then the app's start. */
	@Before
	public void observeFromW1aw() {
		// Daylight saving is taken from the default zone. UTC has none, so with timezone 0 the
		// times shown on screen are UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Screens.start();
		// The app reads tbl_meta when it starts, so only the second start loads W1AW and timezone
		// 0 into the globals.
		Screens.exec("UPDATE tbl_meta SET qth_id='1', timezone='0'");
		Screens.start();
	}

	/** Seconds of the day of a "HH:mm:ss" cell. */
	static int seconds(String time) {
		// A cell such as "22:49:51" gives 22*3600 + 49*60 + 51 = 82191. The date is not part of
		// it, and a cell with fewer than three fields throws.
		String[] t = time.trim().split(":");
		return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
	}

	/** The data rows of a prediction table: time, elevation, azimuth, distance, sun. */
	static List<String[]> rows(Activity screen, int table) {
		TableLayout t = screen.findViewById(table);
		List<String[]> out = new ArrayList<String[]>();
		for (int i = 0; i < t.getChildCount(); i++) {
			TableRow row = (TableRow) t.getChildAt(i);
			String first = ((TextView) row.getChildAt(0)).getText().toString();
			// Header and date rows are skipped; a data row has at least four cells and a colon in
			// its first cell.
			if (row.getChildCount() >= 4 && first.contains(":")) {
				String[] cells = new String[row.getChildCount()];
				for (int c = 0; c < cells.length; c++) {
					// Cells are trimmed, so a blank sun cell reads as an empty string.
					cells[c] = ((TextView) row.getChildAt(c)).getText().toString().trim();
				}
				out.add(cells);
			}
		}
		return out;
	}

	/** Main menu > Orbital Predictions > Satellite Passovers > satellite > start time. */
	static SatPredict predict(String satellite, int year, int month, int day, int hour) {
		Activity picker = Screens.menu(SatPicker.class, "Orbital Predictions", "Satellite Passovers");
		Screens.pick(picker, satellite);
		GetStartTime start = Screens.next(picker, GetStartTime.class);
		((DatePicker) start.findViewById(R.id.DatePick)).updateDate(year, month - 1, day);
		TimePicker time = start.findViewById(R.id.TimePick);
		// setHour takes the 24-hour value, so 14 is 2 pm.
		time.setHour(hour);
		time.setMinute(0);
		Screens.click(start, R.id.btnGetStartTimeExit);
		return Screens.next(start, SatPredict.class);
	}

	static void assertRow(String[] row, String time, int az) {
		// The time may be off by 30 s and the azimuth by 1 degree from the reference. Times are
		// compared as seconds of the day only.
		assertEquals(seconds(time), seconds(row[0]), 30);
		assertEquals(az, Integer.parseInt(row[2]), 1);
	}

	@Test
	public void so50PassesWithNextBackAndMap() {
		// 14:00 picked: the screen takes off timezone + daylight saving + 2 hours, so 12:00 UTC
		SatPredict pass1 = predict("27607 SAUDISAT 1C (SO-50)", 2008, 9, 20, 14);
		// One pass is stored, and pass_array[0] holds its start as a day number. Its fraction
		// .951287 is 82191 s, the 22:49:51 of the first row, and 30.0/86400 is a 30 s tolerance in
		// days.
		assertEquals(1, SharedFunctions.pass_array_counter);
		assertEquals(10491.951287, Double.parseDouble(SharedFunctions.pass_array[0]), 30.0 / 86400);
		assertTrue(Screens.text(pass1, R.id.SatPredictText).contains("Calendar for: SAUDISAT 1C (SO-50)"));
		assertEquals("( 67.0 tx / 74.4 timer rst )\n", Screens.text(pass1, R.id.SatPredictNotes));
		List<String[]> rows = rows(pass1, R.id.SatPredictData);
		assertRow(rows.get(0), "22:49:51", 194);
		// The first row is the rise, at elevation 0, and its sun cell is "*".
		assertEquals("0", rows.get(0)[1]);
		assertEquals("*", rows.get(0)[4]);
		assertRow(rows.get(rows.size() - 1), "22:58:30", 71);
		// The peak is the largest whole-degree elevation across the rows, checked against 14.5
		// within 1.
		int highest = 0;
		for (String[] r : rows) {
			highest = Math.max(highest, Integer.parseInt(r[1]));
		}
		assertEquals(14.5, highest, 1);

		// Next starts a new SatPredict for the following pass.
		Screens.click(pass1, R.id.btnSatPredictNext);
		SatPredict pass2 = Screens.next(pass1, SatPredict.class);
		List<String[]> rows2 = rows(pass2, R.id.SatPredictData);
		assertRow(rows2.get(0), "00:24:17", 244);
		assertEquals("+", rows2.get(0)[4]);
		assertRow(rows2.get(rows2.size() - 1), "00:34:08", 53);
		// in the Earth's shadow: a blank, trimmed here
		assertEquals("", rows2.get(rows2.size() - 1)[4]);
		// The table's first row is the date header. The second pass starts after midnight UTC, so
		// it reads Sun 21Sep08.
		assertTrue(((TextView) ((TableRow) ((TableLayout) pass2.findViewById(R.id.SatPredictData)).getChildAt(0))
				.getChildAt(0)).getText().toString().startsWith("Sun 21Sep08"));
		// Back is enabled on the second pass and disabled again once the first pass is shown.
		assertTrue(pass2.findViewById(R.id.btnSatPredictBack).isEnabled());

		Screens.click(pass2, R.id.btnSatPredictBack);
		SatPredict back = Screens.next(pass2, SatPredict.class);
		assertRow(rows(back, R.id.SatPredictData).get(0), "22:49:51", 194);
		assertFalse(back.findViewById(R.id.btnSatPredictBack).isEnabled());

		Screens.click(back, R.id.btnSatPredictMap);
		// The map intent is read rather than opened through Screens.next, so its string extras can
		// be checked first.
		Intent map = shadowOf(back).getNextStartedActivity();
		assertEquals(PassMap.class.getName(), map.getComponent().getClassName());
		assertEquals(194.0, Double.parseDouble(map.getStringExtra("rise_az")), 1);
		// the set azimuth is taken where the table's loop stopped, just after the set
		assertEquals(71.0, Double.parseDouble(map.getStringExtra("set_az")), 6);
		assertEquals(14.5, Double.parseDouble(map.getStringExtra("max_el")), 1);
		// The expected label is built from the same rise_az extra, cut to whole degrees.
		PassMapTest.assertDraws(Robolectric.buildActivity(PassMap.class, map).setup().get(),
				"rise_az=" + (int) Double.parseDouble(map.getStringExtra("rise_az")));
	}

	@Test
	public void everySeededSatelliteShowsAPass() {
		for (String sat : new String[] { "22825 EYESAT-1 (AO-27)", "25544 ISS SARYA" }) {
			SatPredict screen = predict(sat, 2008, 9, 20, 14);
			assertFalse(sat, rows(screen, R.id.SatPredictData).isEmpty());
		}
	}

	/** Adds an element set to tbl_sat and opens SatPredict for it, as GetStartTime does. */
	static SatPredict predictSet(String name, String epochyr, String epochday, String ftdmm, String incl,
			String ecc, String mm, double daynum) {
		// Every field not passed in is fixed, including satnr1 99909 and active 1. The seven
		// values bind to the question marks in order.
		Screens.exec("INSERT INTO tbl_sat (satname,satnr1,class,epochyr,epochday,ftdmm,stdmm,drag,incl,ra,ecc,peri,ma,mm,revnr,active)"
				+ " VALUES (?,'99909','U',?,?,?,'0','0',?,'100.0',?,'100.0','200.0',?,'10','1')",
				name, epochyr, epochday, ftdmm, incl, ecc, mm);
		// The intent carries only the satellite, so the start time comes from the global daynum,
		// which is set after the app's start.
		Screens.start();
		SharedFunctions.daynum = daynum;
		Intent intent = new Intent().putExtra("satName", "99909 " + name);
		return Robolectric.buildActivity(SatPredict.class, intent).setup().get();
	}

	@Test
	public void passesThatCannotBeShownGiveTheirMessages() {
		// A mean motion of 1.0027 rev/day with almost no inclination or eccentricity takes the
		// geostationary branch, and no rows result.
		SatPredict geo = predictSet("GEO", "24", "1.5", "0", "0.05", "0.0002", "1.0027", 16073.0);
		assertTrue(Screens.text(geo, R.id.SatPredictText).contains("cannot be made for a geostationary satellite"));
		assertTrue(rows(geo, R.id.SatPredictData).isEmpty());

		Screens.exec("DELETE FROM tbl_sat WHERE satnr1='99909'");
		// With 5 degrees of inclination, seen from W1AW at latitude 41.7169, the screen gives the
		// no-pass message and no calendar.
		SatPredict low = predictSet("LOWINC", "24", "1.5", "0", "5.0", "0.001", "15.2", 16073.0);
		assertEquals("Passes for LOWINC cannot occur for your location!\n", Screens.text(low, R.id.SatPredictText));

		// mean motion 16.0 rising by 0.02 rev/day a day reaches 16.666 some 33 days after the epoch
		// (daynum 16071.5)
		Screens.exec("DELETE FROM tbl_sat WHERE satnr1='99909'");
		// ftdmm 0.01 is half the daily rise of 0.02 rev/day. At daynum 16040, before 16071.5, a
		// calendar is still shown.
		assertTrue(Screens.text(predictSet("FALLING", "24", "1.5", "0.01", "51.6", "0.001", "16.0", 16040.0),
				R.id.SatPredictText).contains("Calendar for: FALLING"));
		Screens.exec("DELETE FROM tbl_sat WHERE satnr1='99909'");
		// At daynum 16110, past that day, the same element set gets the no-pass message.
		assertEquals("Passes for DECAYED cannot occur for your location!\n",
				Screens.text(predictSet("DECAYED", "24", "1.5", "0.01", "51.6", "0.001", "16.0", 16110.0), R.id.SatPredictText));
	}

	/**
	 * Sets the element globals that PreCalc reads: angles in degrees, mean motion in rev/day, and
	 * the epoch as year and day as in a TLE, so 24001.5 is day 1.5 of 2024.
	 */
	static void elements(double epoch, double ndot2, double bstar, double incl, double raan, double ecc,
			double argp, double ma, double mm) {
		SharedFunctions.tle_epoch = epoch;
		SharedFunctions.tle_xndt2o = ndot2;
		// The second derivative is always zeroed, so a value from an earlier test cannot carry
		// over.
		SharedFunctions.tle_xndd6o = 0;
		SharedFunctions.tle_bstar = bstar;
		SharedFunctions.tle_xincl = incl;
		SharedFunctions.tle_xnodeo = raan;
		SharedFunctions.tle_eo = ecc;
		SharedFunctions.tle_omegao = argp;
		SharedFunctions.tle_xmo = ma;
		SharedFunctions.tle_xno = mm;
	}

	@Test
	public void sgp4LookAnglesInTheEarthsShadow() {
		// AO-27 as seeded, from Metford
		SharedFunctions.obs_geodetic_lat = Math.toRadians(-32.5);
		SharedFunctions.obs_geodetic_lon = Math.toRadians(151.5);
		SharedFunctions.obs_geodetic_alt = 0;
		// 12.5357 rev/day is a period of 1440 / 12.5357 = 114.9 minutes, under the 225 minutes
		// that separate SGP4 from SDP4.
		elements(6134.50821529, -0.00000028, 0.0001, 101.5721, 178.2758, 0.0011929, 313.0415, 46.9659, 12.53571933);
		// PreCalc runs once the elements are in place; Calc then evaluates them at daynum.
		sf.PreCalc();
		SharedFunctions.daynum = 9631.5;
		sf.Calc();
		assertEquals(249.64, SharedFunctions.iaz, 1);
		assertEquals(32.09, SharedFunctions.sat_ele, 0.5);
		// The range may be off by 0.5 percent, about 11 km.
		assertEquals(2281.3, SharedFunctions.irk, 2281.3 * 0.005);
		assertEquals(1450, SharedFunctions.sat_alt, 20);
		assertEquals(' ', SharedFunctions.findsun);
	}

	@Test
	public void sdp4LookAnglesAndPassesOfAMolniyaOrbit() {
		// 2.006 rev/day is a period of about 718 minutes, so this orbit is propagated with SDP4.
		elements(24001.5, 0, 0, 63.4, 100.0, 0.72, 270.0, 10.0, 2.006);
		sf.PreCalc();
		SharedFunctions.daynum = 16073.25;
		sf.Calc();
		assertEquals(36.1, SharedFunctions.iaz, 1);
		assertEquals(35.3, SharedFunctions.sat_ele, 0.5);
		assertEquals(41560, SharedFunctions.irk, 41560 * 0.005);

		// One second expressed in days, the unit of daynum.
		double second = 1.0 / 86400;
		SharedFunctions.daynum = 16073.0;
		double aos = sf.FindAOS();
		// FindAOS returns the rise time and leaves the rise azimuth in iaz, while daynum keeps its
		// starting value.
		assertEquals(16073.016830, aos, 30 * second);
		assertEquals(88.0, SharedFunctions.iaz, 1);
		assertEquals(16073.0, SharedFunctions.daynum, 0);
		SharedFunctions.daynum = aos;
		// Searching from the rise itself returns the same instant, not the next rise.
		assertEquals(aos, sf.FindAOS(), 0);
		double los = sf.FindLOS();
		assertEquals(16073.447216, los, 30 * second);
		assertEquals(81.1, SharedFunctions.iaz, 1);
		// NextAOS gives the rise of the following pass, about 2.3 hours after this set.
		assertEquals(16073.542220, sf.NextAOS(), 30 * second);
		// just after the set, FindLOS still gives the pass that has gone
		SharedFunctions.daynum = los + 60 * second;
		// Within 2 s, the same set time is found from one minute past it.
		assertEquals(los, sf.FindLOS(), 2 * second);
	}
}
