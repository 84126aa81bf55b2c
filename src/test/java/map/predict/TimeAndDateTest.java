/*
 * Drives Settings > Time and Date and checks that the timezone buttons stop at ±12, that the boxes
 * and timezone are stored in tbl_meta and reloaded at the next start, and that the NTP and Sync
 * buttons work. The NTP request goes to a responder on a separate thread, because the button's
 * click runs on the test thread while the reply must be sent at the same time. The offset that
 * Sync keeps is a static field, so @After zeroes it.
 */
package map.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Time and Date. pool.ntp.org is mapped to 127.0.0.1 (surefire's jdk.net.hosts.file), where a
 * small NTP responder answers with a clock that runs AHEAD ms fast.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeAndDateTest {

	/**
	 * Five seconds is well above the 250 ms tolerance, so a reply that is off could not pass by
	 * chance.
	 */
	static final long AHEAD = 5000;

	@After
	public void clearOffset() {
		SharedFunctions.ntp_offset = 0;
	}

	static TimeAndDate open() {
		return (TimeAndDate) Screens.menu(TimeAndDate.class, "Settings", "Time and Date");
	}

	@Test
	public void timezoneStaysWithinTwelveHoursAndBoxesAreStored() {
		TimeAndDate screen = open();
		// The seeded timezone is +10, so of the four Up clicks only two take effect.
		assertEquals("+10", Screens.text(screen, R.id.TimeZoneText));
		for (int i = 0; i < 4; i++) {
			Screens.click(screen, R.id.btnTzUp);
		}
		assertEquals("+12", Screens.text(screen, R.id.TimeZoneText));
		assertEquals("12", Screens.value("SELECT timezone FROM tbl_meta"));
		// Thirty clicks down from +12 would reach -18 without the limit.
		for (int i = 0; i < 30; i++) {
			Screens.click(screen, R.id.btnTzDown);
		}
		assertEquals("-12", Screens.text(screen, R.id.TimeZoneText));
		assertEquals(-12, SharedFunctions.timezone);
		assertEquals("-12", Screens.value("SELECT timezone FROM tbl_meta"));

		((CheckBox) screen.findViewById(R.id.chkTdUseUTC)).performClick();
		((CheckBox) screen.findViewById(R.id.chkTdUseDS)).performClick();
		// Both columns are read in one value, joined by a bar.
		assertEquals("1|1", Screens.value("SELECT utc||'|'||ds FROM tbl_meta"));
		((CheckBox) screen.findViewById(R.id.chkTdUseDS)).performClick();
		assertEquals("1|0", Screens.value("SELECT utc||'|'||ds FROM tbl_meta"));

		// the next start loads what was stored
		Screens.start();
		assertEquals(-12, SharedFunctions.timezone);
		assertEquals(1, SharedFunctions.utc);
		assertEquals(0, SharedFunctions.ds);
	}

	@Test
	public void ntpShowsTheOffsetAndSyncKeepsItForTheAppsClock() throws Exception {
		TimeAndDate screen = open();
		// The socket is bound before the click, so the app's request finds a listener already
		// there.
		DatagramSocket socket = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"));
		Thread responder = new Thread(() -> answerOnce(socket));
		responder.start();
		try {
			Screens.click(screen, R.id.btnNtp);
		} finally {
			// The join has a timeout, and closing the socket afterwards ends a receive that is
			// still waiting.
			responder.join(5000);
			socket.close();
		}
		String shown = Screens.text(screen, R.id.TimeSyncText);
		Matcher m = Pattern.compile("off by: ([+-]\\d+) ms").matcher(shown);
		assertTrue(shown, m.find());
		assertEquals(AHEAD, Long.parseLong(m.group(1).replace("+", "")), 250);

		Screens.click(screen, R.id.btnSync);
		assertEquals(AHEAD, SharedFunctions.ntp_offset, 250);
		// The device clock as a daynum: milliseconds to days, less the 3651 days from the Unix
		// epoch to the daynum start.
		double deviceDaynum = System.currentTimeMillis() / 86400000.0 - 3651.0;
		// 5000 ms ahead is about 0.0000579 days; the tolerance is 300 ms.
		assertEquals(AHEAD / 86400000.0, new SharedFunctions().CurrentDaynum() - deviceDaynum, 300 / 86400000.0);
	}

	@Test
	public void ntpWithoutAnAnswerSaysSoAndSyncKeepsNoOffset() {
		TimeAndDate screen = open();
		// With nothing bound on the port here, the request gets no reply.
		Screens.click(screen, R.id.btnNtp);
		assertEquals("\nNo answer from the NTP server!\n", Screens.text(screen, R.id.TimeSyncText));
		Screens.click(screen, R.id.btnSync);
		assertEquals(0, SharedFunctions.ntp_offset);
	}

	/** Answers one NTP request with the time AHEAD ms fast. */
	static void answerOnce(DatagramSocket socket) {
		try {
			// 48 bytes is the size of an NTP header without extensions.
			DatagramPacket in = new DatagramPacket(new byte[48], 48);
			socket.receive(in);
			NtpV3Impl request = new NtpV3Impl();
			request.setDatagramPacket(in);
			long now = System.currentTimeMillis() + AHEAD;
			NtpV3Impl reply = new NtpV3Impl();
			reply.setMode(NtpV3Packet.MODE_SERVER);
			reply.setVersion(NtpV3Packet.VERSION_3);
			reply.setStratum(1);
			// Copying the client's transmit stamp into the originate field lets the client match
			// the reply to its request.
			reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
			// The receive and transmit stamps are equal, so the server adds no delay of its own
			// and the measured offset comes out close to AHEAD.
			reply.setReceiveTimeStamp(TimeStamp.getNtpTime(now));
			reply.setTransmitTime(TimeStamp.getNtpTime(now));
			DatagramPacket out = reply.getDatagramPacket();
			out.setAddress(in.getAddress());
			out.setPort(in.getPort());
			socket.send(out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
