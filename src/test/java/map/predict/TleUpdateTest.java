/*
 * Runs Settings > TLE Sources > Update Active TLE's against a local HTTP server and checks the
 * report and tbl_sat. The serve method starts the server on a free port and registers it as the
 * only active source through the app's screens. The update helper then polls the static
 * TleUpdate.update_string until it ends with "Finished" and reads the report from the screen. The
 * tests cover a known satellite that is updated, a new one that is added inactive, a source that
 * cannot be reached, and a file that ends in a broken set.
 */
package map.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings > TLE Sources > Update Active TLE's, against a TLE file served from 127.0.0.1 and
 * added as a source through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class TleUpdateTest {

	// name lines padded to 24 characters, CRLF line ends, as real sources have them
	static final String TLES = "SAUDISAT 1C (SO-50)     \r\n"
			+ "1 27607U 98067A   08265.00000000 -.00002182  00000-0 -11606-4 0  2929\r\n"
			+ "2 27607  51.6416 247.4627 0006703 130.5360 325.0288 15.72125391563539\r\n"
			+ "NEWSAT                  \r\n"
			+ "1 99910U 24001A   24001.50000000  .00000000  00000-0  00000-0 0  9997\r\n"
			+ "2 99910  63.4000 100.0000 7200000 270.0000  10.0000  2.00600000    12\r\n";

	HttpServer server;

	@After
	public void stop() {
		if (server != null) {
			// A delay of 0 stops the server without waiting for open exchanges.
			server.stop(0);
		}
	}

	/** Adds a source through Add TLE Source, with the seeded active source switched off. */
	static void onlySource(String url) {
		TleSources list = (TleSources) Screens.menu(TleSources.class, "Settings", "TLE Sources");
		// The seeded source's Active box is clicked to switch it off, so only the local file is
		// fetched.
		Screens.pick(list, "Celestrak - Visual");
		Screens.next(list, EditSource.class).findViewById(R.id.chkTleActive).performClick();
		Screens.pick(list, "Add TLE Source");
		AddSource add = Screens.next(list, AddSource.class);
		((EditText) add.findViewById(R.id.tleName)).setText("Local");
		((EditText) add.findViewById(R.id.tleUrl)).setText(url);
		Screens.click(add, R.id.btnSourceAdd);
	}

	/** Runs the update from the TLE Sources list and returns the report it shows. */
	static String update() throws Exception {
		// Robolectric's default networks (mobile connected, Wi-Fi not) carry no type names
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		for (NetworkInfo n : cm.getAllNetworkInfo()) {
			// Each network gets WIFI or MOBILE according to its type.
			ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		Activity list = Screens.menu(TleSources.class, "Settings", "TLE Sources");
		// Clearing the string first keeps the loop below from seeing "Finished" left over from an
		// earlier update.
		TleUpdate.update_string = null;
		Screens.pick(list, "Update Active TLE's");
		TleUpdate update = Screens.next(list, TleUpdate.class);
		// Waits at most 100 × 100 ms, ten seconds, for the update thread.
		for (int i = 0; i < 100 && (TleUpdate.update_string == null || !TleUpdate.update_string.endsWith("Finished")); i++) {
			Thread.sleep(100);
		}
		// The extra wait and the looper idle let the report that was posted to the screen reach
		// its view.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		return Screens.text(update, R.id.TleUpdateText);
	}

	/** Serves this file from 127.0.0.1 and makes it the only active source; returns its URL. */
	String serve(String file) throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/tle.txt", exchange -> {
			byte[] body = file.getBytes("US-ASCII");
			// The body length is sent as the Content-Length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tle.txt";
		onlySource(url);
		return url;
	}

	@Test
	public void updatesKnownSatellitesAndAddsNewOnesInactive() throws Exception {
		String url = serve(TLES);

		String report = update();
		assertTrue(report, report.startsWith("\nTLE Update Result:\n\nLocal\n" + url + "\n"));
		// Names are shown as 23 characters, one fewer than the 24 of the padded name line.
		assertTrue(report, report.contains("SAUDISAT 1C (SO-50)    ..upd: 27607\n"));
		assertTrue(report, report.contains("NEWSAT                 ..add:99910\n"));
		assertTrue(report, report.endsWith("\n--\nFinished"));

		// The drag field -11606-4 means -0.11606 × 10^-4, which SQLite prints as -1.1606E-5.
		assertEquals("265.00000000|-.00002182|-1.1606E-5", Screens.value(
				"SELECT epochday||'|'||ftdmm||'|'||drag FROM tbl_sat WHERE satnr1='27607'"));
		// The eccentricity 7200000 has an implied leading decimal point, which gives 0.72, and
		// active 0 shows that new satellites come in switched off.
		assertEquals("NEWSAT|24|001.50000000| 63.4000|0.72| 2.00600000|0", Screens.value(
				"SELECT trim(satname)||'|'||epochyr||'|'||epochday||'|'||incl||'|'||ecc||'|'||mm||'|'||active FROM tbl_sat WHERE satnr1='99910'"));
		assertFalse(Screens.entries(Screens.menu(SatPicker.class, "Orbital Predictions", "Satellite Passovers"))
				.contains("99910 NEWSAT                 "));

		// its revolution number came as "    1": made active, it is predicted and tracked
		Satellites sats = (Satellites) Screens.menu(Satellites.class, "Settings", "Satellites");
		Screens.pick(sats, "NEWSAT                 ");
		Screens.next(sats, EditTle.class).findViewById(R.id.chkSatActive).performClick();
		SatPredict pass = SatPredictTest.predict("99910 NEWSAT                 ", 2024, 1, 2, 12);
		assertEquals("0", SatPredictTest.rows(pass, R.id.SatPredictData).get(0)[1]);
		Activity picker = Screens.menu(SatPicker.class, "Real-Time Tracking", "Track Single Satellite");
		Screens.pick(picker, "99910 NEWSAT                 ");
		assertTrue(Screens.text(Screens.next(picker, TrackSat.class), R.id.TrackSatText)
				.startsWith("Track Single Satellite: NEWSAT"));
	}

	@Test
	public void aSourceThatAnswersNothingStillEndsWithItsReport() throws Exception {
		// The port is bound and closed again at once, so the URL points at a port where nothing
		// listens.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String url = "http://127.0.0.1:" + closed.getLocalPort() + "/tle.txt";
		closed.close();
		onlySource(url);
		// A snapshot of every epoch and mean motion, to show that a failed fetch changes none of
		// them.
		String before = Screens.value("SELECT group_concat(epochday||mm) FROM tbl_sat");

		String report = update();
		assertTrue(report, report.contains("Local\n" + url + "\nUnable to retrieve TLE file\n"));
		assertTrue(report, report.endsWith("Finished"));
		assertEquals(before, Screens.value("SELECT group_concat(epochday||mm) FROM tbl_sat"));
		assertEquals("3", Screens.value("SELECT COUNT(*) FROM tbl_sat"));
	}

	@Test
	public void aShortNameIsPaddedAndAShortOrbitLineEndsTheFile() throws Exception {
		String[] sets = TLES.split("\r\n");
		// The file holds an 8-character name with a full set, then a set named CUT whose first
		// orbit line is cut to 60 characters.
		serve("NEWSAT-7\n" + sets[4] + "\n" + sets[5] + "\nCUT\n" + sets[1].substring(0, 60) + "\n" + sets[2] + "\n");

		String report = update();
		// NEWSAT-7 is padded to 23 characters, and the report ends right after its line, so
		// nothing is reported for the cut set.
		assertTrue(report, report.contains("NEWSAT-7               ..add:99910\n\n--\nFinished"));
		// One satellite is added to the three already there; the cut set is not.
		assertEquals("4", Screens.value("SELECT COUNT(*) FROM tbl_sat"));
	}
}
