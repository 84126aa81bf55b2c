/*
 * Drives the Sun and Moon screens under Robolectric and checks their output against reference
 * values. The startTime and orbitals helpers walk from the main menu through GetStartTime to a
 * table screen, and nextBackMap then tests that table's Map, Next and Back buttons. Results are
 * read from static SharedFunctions fields, and settings such as timezone, utc, ds and ntp_offset
 * are static too, so they carry over between tests unless reset. A daynum counts days from 31 Dec
 * 1979 00:00 UTC and is 3651 less than the day count since the Unix epoch, as the ntp_offset
 * arithmetic in the live test relies on.
 */
package map.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Sun orbitals, Moon orbitals, their pass map and live Sun and Moon, with the time and position
 * rules they rest on. Reference values from pyephem.
 */
@RunWith(RobolectricTestRunner.class)
public class SunMoonTest {

	/**
	 * FindSun, FindMoon and Daynum2String are called on this instance, but they leave their
	 * results in static fields.
	 */
	SharedFunctions sf = new SharedFunctions();

	@Before
	public void deviceInUtc() {
		// Tests that need another device zone set it after this.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Puts back the zone, the locale and the static time settings, so a test that changes them
	 * cannot shift another test's daynum or formatting.
	 */
	@After
	public void restore() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Locale.setDefault(Locale.US);
		SharedFunctions.ntp_offset = 0;
		SharedFunctions.utc = 0;
		SharedFunctions.ds = 0;
	}

	/** Main menu > Orbital Predictions > entry, with a start time picked on a day of December 2026. */
	static GetStartTime startTime(String entry, int day, int hour) {
		Activity menu = Screens.menu(Predictions.class, "Orbital Predictions");
		Screens.pick(menu, entry);
		GetStartTime start = Screens.next(menu, GetStartTime.class);
		((DatePicker) start.findViewById(R.id.DatePick)).updateDate(2026, 11, day);
		TimePicker time = start.findViewById(R.id.TimePick);
		time.setHour(hour);
		time.setMinute(0);
		return start;
	}

	/** The table that the start time opens. */
	static Activity orbitals(String entry, int day, int hour, Class<? extends Activity> table) {
		GetStartTime start = startTime(entry, day, hour);
		// The exit button is what turns the picked date and time into SharedFunctions.daynum and
		// opens the table.
		Screens.click(start, R.id.btnGetStartTimeExit);
		return Screens.next(start, table);
	}

	@Test
	public void startTimeIsInTheAppsTimezoneOrUtcWhateverTheDevicesZone() {
		// With the device in Sydney, the same result as in UTC shows that the conversion uses the
		// app's own timezone, not the device's.
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
		// 12:00 less timezone 10 and 2 hours: daynum 17149.0, 13 Dec 2026 00:00 UTC
		Screens.click(startTime("Sun Orbitals", 13, 12), R.id.btnGetStartTimeExit);
		// The tolerance of 1e-9 days is under a tenth of a millisecond.
		assertEquals(17149.0, SharedFunctions.daynum, 1e-9);
		// with Use UTC ticked, 02:00 less only the 2 hours
		GetStartTime utc = startTime("Moon Orbitals", 13, 2);
		// Ticking Use UTC drops the app's timezone, so 02:00 gives the same daynum that 12:00 gave
		// without it.
		Screens.click(utc, R.id.chkUseUTC);
		Screens.click(utc, R.id.btnGetStartTimeExit);
		assertEquals(17149.0, SharedFunctions.daynum, 1e-9);
	}

	static String dateRow(Activity screen, int table) {
		// The first row of the table holds only the date heading, in its first cell.
		TableRow row = (TableRow) ((TableLayout) screen.findViewById(table)).getChildAt(0);
		return ((TextView) row.getChildAt(0)).getText().toString();
	}

	/** Checks Map, Next (the next day's rise) and Back (the first pass again) of a Sun or Moon table. */
	static void nextBackMap(Activity first, int table, int back, int map, int next, String nextDay) {
		// Next and Back must open the same activity class as the table they start from.
		Class<? extends Activity> cls = first.getClass();
		String firstRise = SatPredictTest.rows(first, table).get(0)[0];
		// On the first table Back is disabled.
		assertFalse(first.findViewById(back).isEnabled());

		Screens.click(first, map);
		// Robolectric records the started intent without launching it, so its extras can be read
		// here.
		Intent chart = shadowOf(first).getNextStartedActivity();
		// The extras are compared as the Double.toString form of the static values, so they must
		// match exactly.
		assertEquals(Double.toString(SharedFunctions.rise_az), chart.getStringExtra("rise_az"));
		assertEquals(Double.toString(SharedFunctions.set_az), chart.getStringExtra("set_az"));
		assertEquals(Double.toString(SharedFunctions.max_el), chart.getStringExtra("max_el"));
		// The highest elevation in column 1 must equal max_el with zero tolerance, so max_el must
		// be a whole number of degrees.
		int highest = 0;
		for (String[] row : SatPredictTest.rows(first, table)) {
			highest = Math.max(highest, Integer.parseInt(row[1]));
		}
		assertEquals(highest, SharedFunctions.max_el, 0);
		PassMap passMap = Robolectric.buildActivity(PassMap.class, chart).setup().get();
		// The expected label uses max_el cut to an int.
		PassMapTest.assertDraws(passMap, "max_ele=" + (int) SharedFunctions.max_el);
		Screens.click(passMap, R.id.btnPassMapExit);
		assertTrue(passMap.isFinishing());

		Screens.click(first, next);
		Activity second = Screens.next(first, cls);
		assertTrue(dateRow(second, table).startsWith(nextDay));
		// The next day's first rise is compared as seconds of the day, within 90 minutes of the
		// first day's.
		assertEquals(SatPredictTest.seconds(firstRise),
				SatPredictTest.seconds(SatPredictTest.rows(second, table).get(0)[0]), 90 * 60);

		Screens.click(second, back);
		Activity again = Screens.next(second, cls);
		// Back must give the first rise text exactly, not just a nearby time.
		assertEquals(firstRise, SatPredictTest.rows(again, table).get(0)[0]);
	}

	@Test
	public void sunOrbitalsFromSunriseToSunset() {
		// from W1AW, in UTC; 02:00 picked less 2 hours: daynum 17149.0, next sunrise 17149.51027
		Screens.start();
		Screens.exec("UPDATE tbl_meta SET qth_id='1', timezone='0'");
		Activity sun = orbitals("Sun Orbitals", 13, 2, SunPredict.class);
		assertTrue(dateRow(sun, R.id.SunPredictData).startsWith("Sun 13Dec26"));
		List<String[]> rows = SatPredictTest.rows(sun, R.id.SunPredictData);
		// The fraction 0.51027 of a day is 44087 seconds, 12:14:47 UTC; 120 seconds of slack is
		// allowed.
		assertEquals(SatPredictTest.seconds("12:14:47"), SatPredictTest.seconds(rows.get(0)[0]), 120);
		// An elevation of "0" in the first row means the table begins at the rise.
		assertEquals("0", rows.get(0)[1]);
		assertEquals(122, Integer.parseInt(rows.get(0)[2]), 1);
		assertEquals(0.984, Double.parseDouble(rows.get(0)[3]), 0.002);
		// Rows run up to sunset, so no elevation shown goes below zero.
		assertTrue(Integer.parseInt(rows.get(rows.size() - 1)[1]) >= 0);
		nextBackMap(sun, R.id.SunPredictData, R.id.btnSunPredictBack, R.id.btnSunPredictMap,
				R.id.btnSunPredictNext, "Mon 14Dec26");
	}

	@Test
	public void sunNextMovesOnADayWhenTheRowCapEndsTheTable() {
		// from Metford in its summer: 02:00 picked less timezone 10 and 2 hours is local midnight,
		// and the 28 rows end in the afternoon
		Activity first = orbitals("Sun Orbitals", 21, 2, SunPredict.class);
		List<String[]> rows = SatPredictTest.rows(first, R.id.SunPredictData);
		assertEquals(28, rows.size());
		// The last row still has the Sun above the horizon, so the table was cut short, not ended
		// at sunset.
		assertTrue(Integer.parseInt(rows.get(27)[1]) > 0);

		// Even so, Next must start from the next calendar day rather than from the last row.
		Screens.click(first, R.id.btnSunPredictNext);
		Activity second = Screens.next(first, SunPredict.class);
		assertTrue(dateRow(second, R.id.SunPredictData).startsWith("Tue 22Dec26"));
		assertEquals(SatPredictTest.seconds(rows.get(0)[0]),
				SatPredictTest.seconds(SatPredictTest.rows(second, R.id.SunPredictData).get(0)[0]), 60);

		Screens.click(second, R.id.btnSunPredictBack);
		Activity again = Screens.next(second, SunPredict.class);
		assertTrue(dateRow(again, R.id.SunPredictData).startsWith("Mon 21Dec26"));
		assertEquals(rows.get(0)[0], SatPredictTest.rows(again, R.id.SunPredictData).get(0)[0]);
	}

	@Test
	public void moonOrbitalsFromMoonriseToMoonset() {
		// from Metford; 06:00 picked less timezone 10 and 2 hours: daynum 17149.75, next moonrise
		// 17149.95475
		Activity moon = orbitals("Moon Orbitals", 14, 6, MoonPredict.class);
		List<String[]> rows = SatPredictTest.rows(moon, R.id.MoonPredictData);
		assertTrue(dateRow(moon, R.id.MoonPredictData).startsWith("Mon 14Dec26"));
		// The fraction 0.95475 is 82490 seconds, 22:54:50 UTC, and the row shows it ten hours
		// later as 08:54:50 on 14 December.
		assertEquals(SatPredictTest.seconds("08:54:50"), SatPredictTest.seconds(rows.get(0)[0]), 120);
		assertEquals("0", rows.get(0)[1]);
		// The Moon table ends at moonset, with an elevation of "0".
		assertEquals("0", rows.get(rows.size() - 1)[1]);
		nextBackMap(moon, R.id.MoonPredictData, R.id.btnMoonPredictBack, R.id.btnMoonPredictMap,
				R.id.btnMoonPredictNext, "Tue 15Dec26");
	}

	@Test
	public void sunAndMoonTablesWhereTheDecimalMarkIsAComma() {
		// Under the German locale a default number format writes a comma, and Double.parseDouble
		// would then throw, so these parses check that the tables write a dot.
		Locale.setDefault(Locale.GERMANY);
		List<String[]> sun = SatPredictTest.rows(orbitals("Sun Orbitals", 13, 2, SunPredict.class), R.id.SunPredictData);
		assertEquals(0.984, Double.parseDouble(sun.get(0)[3]), 0.002);
		List<String[]> moon = SatPredictTest.rows(orbitals("Moon Orbitals", 14, 6, MoonPredict.class), R.id.MoonPredictData);
		assertEquals(400000, Double.parseDouble(moon.get(0)[3]), 10000);
	}

	@Test
	public void sunAndMoonLiveUntilBack() throws Exception {
		// the app's clock, corrected by ntp_offset, stands at daynum 17149.0
		Activity menu = Screens.menu(RealTime.class, "Real-Time Tracking");
		// Chosen so that device time plus ntp_offset is (17149 + 3651) days after the Unix epoch,
		// which is daynum 17149.0, 13 Dec 2026 00:00 UTC; the screen shows it ten hours later as
		// 10:00.
		SharedFunctions.ntp_offset = (long) ((17149.0 + 3651.0) * 86400000.0) - System.currentTimeMillis();
		Screens.pick(menu, "Track Sun and Moon");
		SunMoon live = Screens.next(menu, SunMoon.class);
		// The wait lets the screen's worker produce a reading, and idling the main looper runs the
		// view updates it posted.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sun and Moon realtime positions", Screens.text(live, R.id.SunMoonTitle));
		// The prefix leaves the last digit of the seconds open, so the test may take up to ten
		// seconds here.
		assertTrue(Screens.text(live, R.id.SunMoonTime).startsWith("Sun 13Dec26 10:00:0"));
		// These are the values that FindSun and FindMoon give for the Metford observer in the
		// positions test below.
		assertEquals(75.36, Double.parseDouble(Screens.text(live, R.id.SunAz)), 0.1);
		assertEquals("+64.4", Screens.text(live, R.id.SunEl).substring(0, 5));
		assertEquals(99.93, Double.parseDouble(Screens.text(live, R.id.MoonAz)), 0.5);
		assertEquals(23.77, Double.parseDouble(Screens.text(live, R.id.MoonEl)), 0.5);

		live.onBackPressed();
		// Back clears SingleTrack_loop at once; the activity's finishing is checked only after a
		// further wait and looper idle.
		assertEquals(0, SharedFunctions.SingleTrack_loop);
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(live.isFinishing());
	}

	@Test
	public void sunAndMoonRotatedEndsTheOldScreensWorker() throws Exception {
		Activity menu = Screens.menu(RealTime.class, "Real-Time Tracking");
		Screens.pick(menu, "Track Sun and Moon");
		ActivityController<SunMoon> screen = Robolectric.buildActivity(SunMoon.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		SunMoon before = screen.get();
		Thread.sleep(300);
		screen.recreate();
		// Joining with a timeout makes a worker that never stops fail the assertion instead of
		// hanging the test.
		before.thread.join(1000);
		assertFalse(before.thread.isAlive());
		// After recreate, only the new activity's worker may still be running.
		assertTrue(screen.get().thread.isAlive());
		screen.destroy();
		screen.get().thread.join(1000);
		assertFalse(screen.get().thread.isAlive());
	}

	@Test
	public void sunAndMoonPositionsFromBothObservers() {
		// The observer's latitude and longitude are given in radians.
		SharedFunctions.obs_geodetic_alt = 0;
		SharedFunctions.obs_geodetic_lat = Math.toRadians(-32.5);
		SharedFunctions.obs_geodetic_lon = Math.toRadians(151.5);
		sf.FindSun(17149.0);
		sf.FindMoon(17149.0);
		assertEquals(75.36, SharedFunctions.sun_azi, 0.1);
		assertEquals(64.45, SharedFunctions.sun_ele, 0.1);
		assertEquals(0.9845, SharedFunctions.sun_range, 0.001);
		assertEquals(99.93, SharedFunctions.moon_az, 0.5);
		assertEquals(23.77, SharedFunctions.moon_el, 0.5);
		assertEquals(402591, SharedFunctions.moon_dx, 1000);

		SharedFunctions.obs_geodetic_alt = 0.025;
		SharedFunctions.obs_geodetic_lat = Math.toRadians(41.7169);
		SharedFunctions.obs_geodetic_lon = Math.toRadians(-72.7271);
		sf.FindSun(17149.0);
		sf.FindMoon(17149.0);
		assertEquals(263.70, SharedFunctions.sun_azi, 0.1);
		// Seen from the second observer, the Sun is below the horizon at the same instant.
		assertEquals(-28.85, SharedFunctions.sun_ele, 0.1);
		assertEquals(0.9846, SharedFunctions.sun_range, 0.001);
		assertEquals(236.21, SharedFunctions.moon_az, 0.5);
		// near the horizon the Moon's parallax is close to a degree
		assertEquals(4.09, SharedFunctions.moon_el, 0.5);
		assertEquals(404682, SharedFunctions.moon_dx, 1000);
	}

	@Test
	public void daynumAsLocalTimeOrUtc() {
		// The fraction 0.951287 of a day is 82191 seconds, 22:49:51.
		SharedFunctions.timezone = 0;
		assertEquals("Sat 20Sep08 22:49:51", sf.Daynum2String(10491.951287));
		// local time past midnight is the next day
		SharedFunctions.timezone = 10;
		SharedFunctions.ds = 1;
		// Timezone 10 plus 1 for daylight saving adds 11 hours: 22:49:51 becomes 09:49:51 on the
		// next day.
		assertEquals("Sun 21Sep08 09:49:51", sf.Daynum2String(10491.951287));
		// and before it, the day before
		SharedFunctions.timezone = -5;
		SharedFunctions.ds = 0;
		// The fraction 0.016872 is 1458 seconds, 00:24:17; five hours back gives 19:24:17 on the
		// day before.
		assertEquals("Sat 20Sep08 19:24:17", sf.Daynum2String(10492.016872));
		SharedFunctions.utc = 1;
		// With utc set, the timezone is ignored and the UTC time is shown.
		assertEquals("Sun 21Sep08 00:24:17", sf.Daynum2String(10492.016872));
		// Daynum 0 is the count's starting point, 31 Dec 1979 at midnight.
		assertEquals("Mon 31Dec79 00:00:00", sf.Daynum2String(0));
	}
}
