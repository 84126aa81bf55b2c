package map.predict;

import android.os.SystemClock;

import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * Asks an NTP server for the time. The SNTP exchange itself is commons-net's NTPUDPClient.
 */
public class SntpClient {

	private long mNtpTime;
	private long mNtpTimeReference;

	/**
	 * Returns true when the host answered within timeout ms; getNtpTime and getNtpTimeReference
	 * then hold that answer.
	 */
	public boolean requestTime(String host, int timeout) {
		NTPUDPClient client = new NTPUDPClient();
		// Must come before open(): the timeout applies to the socket open() creates, so set later
		// it would not bound the wait in getTime.
		client.setDefaultTimeout(timeout);
		try {
			client.open();
			TimeInfo info = client.getTime(InetAddress.getByName(host));
			info.computeDetails();
			// the server's time at the moment the answer came: local receive time plus offset
			mNtpTime = info.getReturnTime() + info.getOffset();
			// Taken right after the answer, so the time now is getNtpTime() + elapsedRealtime() -
			// getNtpTimeReference().
			mNtpTimeReference = SystemClock.elapsedRealtime();
			return true;
		} catch (Exception e) {
			// Any failure, such as an unknown host or a timeout, leaves the previous answer's
			// fields as they were.
			return false;
		} finally {
			client.close();
		}
	}

	/** The time of the last answer, in ms since 1970. */
	public long getNtpTime() {
		return mNtpTime;
	}

	/** SystemClock.elapsedRealtime() when the last answer came. */
	public long getNtpTimeReference() {
		return mNtpTimeReference;
	}
}
