/*
 * Downloads two-line element sets for satellites and stores them in the local database while a
 * progress dialog is shown. onCreate shows the dialog and starts run on a new thread. run reads
 * every active source row from the URL table and, when haveNetworkConnection reports a link,
 * fetches its text with getUrl. It parses that text in groups of three lines and inserts or
 * updates one satellite row per group. Results are appended to the static update_string, and at
 * the end run posts an empty message to handler, which closes the dialog and shows that text.
 */
package map.predict;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class TleUpdate
extends Activity
implements Runnable
{
/**
 * Report text built by the worker thread in run and read by handler on the UI thread; run resets
 * it at the start, so each update shows only its own result.
 */
static String update_string;

private TextView TleUpdateText;
private ProgressDialog pd;

@Override
public void onCreate
(
final Bundle savedInstanceState
)
{
	super.onCreate (savedInstanceState);
	setContentView (R.layout.tleupdate);

	TleUpdateText = (TextView) findViewById (R.id.TleUpdateText);

	// The dialog is indeterminate and not cancelable, so it stays up until handler dismisses it
	// after run has finished.
	pd = ProgressDialog.show (this,
								"Working..",
								"Updating TLE definitions..",
								true,false
							);

	// Network and database work runs off the UI thread; the activity itself is the Runnable.
	Thread thread = new Thread (this);
	thread.start ();
}

	@Override
	public void run ()
	{
		update_string = "\nTLE Update Result:\n\n";

		Global global = new Global ();

		String dbName  			= global.dbName;
		String tbl_url 			= global.tbl_url;
		String tbl_sat  		= global.tbl_sat;

		int active_tle_found = 0;

		SQLiteDatabase db = openOrCreateDatabase (	dbName,
													SQLiteDatabase.CREATE_IF_NECESSARY,
													null
												);

		db.setVersion (1);
		db.setLocale (Locale.getDefault ());
		db.setLockingEnabled (true);

		// Only source rows whose active column is '1' are fetched; with none, the loop is skipped
		// and the report holds only the heading and Finished.
		String SELECT_URLS  = "SELECT * FROM " + tbl_url + " WHERE active='1';";

		Cursor cur = db.rawQuery (SELECT_URLS, null);

		///////// OPEN url SELECTED DATABASE TABLE ////////

		if ((cur != null) && (cur.moveToFirst ()))
		{
			do
			{
				active_tle_found++;

				String tle_name = cur.getString (cur.getColumnIndex ("name"));
				String tle_url = cur.getString (cur.getColumnIndex ("url"));

				update_string = update_string + tle_name + "\n";
				update_string = update_string + tle_url + "\n";

				String tleFile = null;

				// Becomes 1 only when a network is up and the download returned text; every other
				// case gets the retrieval failure line.
				int connect_success = 0;

				if (haveNetworkConnection ())
				{
					try
					{
						// getUrl returns null instead of throwing when the download fails, and
						// connect_success then stays 0.
						tleFile = getUrl (tle_url);

						if (tleFile != null) connect_success = 1;
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					update_string = update_string + "\nNo Network Connection Available!\n";
				}

				if (connect_success == 1)
				{
					int lineNr;
					int loop;
					int startPos;

					String tle_satname, tle_linenr1, tle_satnr1, tle_class;
					String tle_launchyr, tle_launchnr, tle_launchpc;
					String tle_epochyr, tle_epochday, tle_drag, tle_stdmm, tle_bstar;
					String tle_eph, tle_ele, tle_chksum1;
					String tle_linenr2, tle_satnr2, tle_incl, tle_ra, tle_ecc, tle_peri;
					String tle_ma, tle_mm, tle_revnr, tle_chksum2;
					String line1, line2, line3;

					// lineNr cycles 1, 2, 3 over the name line, the first orbit line and the
					// second orbit line, and startPos is the index where the next line begins.
					lineNr = 0;
					loop = 1;
					startPos = 0;
					line1 = "";
					line2 = "";
					boolean nextTle = true;

					while (loop == 1)
					{
						if (nextTle)
						{
							nextTle = false;
							line1 = "";
							line2 = "";
						}

						// Each line must end in a newline; text after the last newline is never
						// read, so a file without a trailing newline loses its final line.
						int crlf = tleFile.indexOf ("\n", startPos);

						if (crlf == -1)
						{
							break;
						}
						else
						{
							lineNr++;

							if (lineNr == 1)
							{
								line1 = "";

								// A name line longer than 25 characters, or an orbit line longer
								// than 70 or shorter than 69, ends parsing of this file. Whatever
								// was stored before that point is kept. A shorter name is padded
								// with blanks to the 23 characters that are read below.
								if ((crlf - startPos) > 25) break;

								line1 = String.format ("%-23s", tleFile.substring (startPos, crlf).trim ());
							}
							if (lineNr == 2)
							{
								line2 = "";

								// Orbit lines are 69 characters; 70 is accepted so a line with a
								// carriage return before the newline still passes, and that
								// carriage return sits at index 69, beyond every field read.
								if ((crlf - startPos) > 70 || (crlf - startPos) < 69) break;

								line2 = tleFile.substring (startPos, crlf);
							}
							if (lineNr == 3)
							{
								lineNr = 0;
								line3 = "";

								if ((crlf - startPos) > 70 || (crlf - startPos) < 69) break;

								line3 = tleFile.substring (startPos, crlf);
								nextTle = true;

								// line1 holds at least 23 characters and line2 and line3 at
								// least 69, as the checks above make sure.
								tle_satname  = line1.substring (0,23);
								// Offsets are zero-based positions in the fixed-width lines; for
								// example satnr1 is characters 2 to 6, which is compared with the
								// same field of line three below.
								tle_linenr1 = line2.substring (0,1);
								tle_satnr1 = line2.substring (2,7);
								tle_class    = line2.substring (7,8);
								tle_launchyr = line2.substring (9,11);
								tle_launchnr = line2.substring (11,14);
								tle_launchpc = line2.substring (14,17);
								tle_epochyr = line2.substring (18,20);
								tle_epochday = line2.substring (20,32);
								tle_drag    = line2.substring (33,43);
								tle_eph     = line2.substring (62,63);
								tle_ele     = line2.substring (64,68);
								tle_chksum1 = line2.substring (68,69);

								// The second derivative and bstar are a mantissa with an implied
								// leading decimal point plus one exponent digit: if characters 44
								// to 49 read ' 12345' and character 51 reads '4', the value is
								// 0.12345 / 10^4 = 1.2345E-5.
								tle_stdmm  = Double.toString ((Double.parseDouble (line2.substring (44,50)) / 100000.0) / (Math.pow (10,(Double.parseDouble (line2.substring (51,52))))));
								tle_bstar  = Double.toString ((Double.parseDouble (line2.substring (53,59)) / 100000.0) / (Math.pow (10,(Double.parseDouble (line2.substring (60,61))))));

								tle_linenr2 = line3.substring (0,1);
								tle_satnr2  = line3.substring (2,7);
								tle_incl     = line3.substring (8,16);
								tle_ra        = line3.substring (17,25);
								// Eccentricity has an implied leading decimal point over seven
								// digits, so '0001234' becomes 1.234E-4.
								tle_ecc       = Double.toString ((Double.parseDouble (line3.substring (26,33)) / 10000000.0));
								tle_peri     = line3.substring (34,42);
								tle_ma        = line3.substring (43,51);
								tle_mm        = line3.substring (52,63);
								tle_revnr     = line3.substring (63,68).trim ();
								tle_chksum2 = line3.substring (68,69);

								// A group is stored only when both orbit lines carry the same
								// satellite number and start with 1 and 2. Otherwise loop is set
								// to 0, which ends parsing of this file and keeps the groups
								// already stored.
								if (tle_satnr1.equals(tle_satnr2) && "1".equals(tle_linenr1) && "2".equals(tle_linenr2))
								{
									update_string = update_string + tle_satname + "..";

									String SELECT_SATS = 	"SELECT * FROM " + tbl_sat + " WHERE satnr1=?;";

									// Rows that already have this satellite number are updated; if
									// none exist, a new row is inserted.
									Cursor cur2 = db.rawQuery (SELECT_SATS, new String[] { tle_satnr1 });

									if (cur2 != null)
									{
										if (cur2.moveToFirst ())
										{
											do
											{
												String UPDATE_FIELDS = "UPDATE tbl_sat" +
																	 " SET    satname=?" +
																	 ", class=?" +
																	 ", launchyr=?" +
																	 ", launchnr=?" +
																	 ", launchpc=?" +
																	 ", epochyr=?" +
																	 ", epochday=?" +
																	 ", ftdmm=?" +
																	 ", stdmm=?" +
																	 ", drag=?" +
																	 ", eph=?" +
																	 ", ele=?" +
																	 ", incl=?" +
																	 ", ra=?" +
																	 ", ecc=?" +
																	 ", peri=?" +
																	 ", ma=?" +
																	 ", mm=?" +
																	 ", revnr=?" +
																	 " WHERE satnr1=?";

												// The first-derivative text from characters 33 to 42
												// goes to ftdmm, the decoded second derivative to
												// stdmm and the decoded bstar to drag, and TrackSat
												// reads them back with the same pairing. The update
												// runs once for each matching row, and each run sets
												// every row with that number.
												db.execSQL (UPDATE_FIELDS, new Object[] {
																	 tle_satname,
																	 tle_class,
																	 tle_launchyr,
																	 tle_launchnr,
																	 tle_launchpc,
																	 tle_epochyr,
																	 tle_epochday,
																	 tle_drag,
																	 tle_stdmm,
																	 tle_bstar,
																	 tle_eph,
																	 tle_ele,
																	 tle_incl,
																	 tle_ra,
																	 tle_ecc,
																	 tle_peri,
																	 tle_ma,
																	 tle_mm,
																	 tle_revnr,
																	 tle_satnr1
																	 });

												update_string = update_string + "upd: " + tle_satnr1 + "\n";
											}
											while (cur2.moveToNext ());
										}
										else
										{
											String INSERT_FIELDS = "INSERT INTO " +  tbl_sat + " (" +
																 "satname, " +
																 "linenr1, " +
																 "satnr1, " +
																 "class, " +
																 "launchyr, " +
																 "launchnr, " +
																 "launchpc, " +
																 "epochyr, " +
																 "epochday, " +
																 "ftdmm, " +
																 "stdmm, " +
																 "drag, " +
																 "eph, " +
																 "ele, " +
																 "chksum1, " +
																 "linenr2, " +
																 "satnr2, " +
																 "incl, " +
																 "ra, " +
																 "ecc, " +
																 "peri, " +
																 "ma, " +
																 "mm, " +
																 "revnr, " +
																 "chksum2, " +
																 "active" +
																 ") VALUES " +
																 "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'0'" +
																 ");";

											// New satellites get active set to '0'. Unlike the
											// update, the insert also stores the line numbers, the
											// second satellite number and both checksum
											// characters.
											db.execSQL (INSERT_FIELDS, new Object[] {
																 tle_satname,
																 tle_linenr1,
																 tle_satnr1,
																 tle_class,
																 tle_launchyr,
																 tle_launchnr,
																 tle_launchpc,
																 tle_epochyr,
																 tle_epochday,
																 tle_drag,
																 tle_stdmm,
																 tle_bstar,
																 tle_eph,
																 tle_ele,
																 tle_chksum1,
																 tle_linenr2,
																 tle_satnr2,
																 tle_incl,
																 tle_ra,
																 tle_ecc,
																 tle_peri,
																 tle_ma,
																 tle_mm,
																 tle_revnr,
																 tle_chksum2
																 });

											update_string = update_string + "add:" + tle_satnr1 + "\n";
										}
									}

									cur2.close ();
								}
								else
								{
									loop = 0;
								}
							}

							// Moves past the newline so the next indexOf starts on the following
							// line.
							startPos = crlf + 1;
						}
					}
				}
				else
				{
					update_string = update_string + "Unable to retrieve TLE file\n";
				}

				update_string = update_string + "\n--\n";
			}
			while (cur.moveToNext ());
		}

		cur.close ();

		db.close ();

		update_string = update_string + "Finished";

		// Sent only after all work is done and the database is closed; handler then shows the
		// finished report.
		handler.sendEmptyMessage (0);
	}

	/**
	 * Reads the whole response one byte at a time into a buffer that starts at 50 bytes and grows,
	 * then decodes it with the platform default charset.
	 */
	private String getUrl (String url)
	{
		try
		{
			URL myURL = new URL (url);
			URLConnection ucon = myURL.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream (is);

			ByteArrayBuffer baf = new ByteArrayBuffer (50);

			int current = 0;

			while ((current = bis.read ()) != -1)
			{
				baf.append ((byte) current);
			}

			bis.close ();

			return new String (baf.toByteArray());
		}
		catch (Exception e)
		{
			// A failed download gives no text; the caller reports it as not retrieved.
			return null;
		}
	}

	/**
	 * True when any network whose type name is WIFI or MOBILE, ignoring case, is connected; other
	 * network types are not counted.
	 */
	private boolean haveNetworkConnection ()
	{
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] netInfo = cm.getAllNetworkInfo ();

		for (NetworkInfo ni : netInfo)
		{
			if (ni.getTypeName ().equalsIgnoreCase ("WIFI"))
			if (ni.isConnected ())
			haveConnectedWifi = true;
			if (ni.getTypeName ().equalsIgnoreCase ("MOBILE"))
			if (ni.isConnected ())
			haveConnectedMobile = true;
		}

		return haveConnectedWifi || haveConnectedMobile;
	}

	/**
	 * Created while the activity is constructed on the UI thread, so its messages are handled
	 * there, where the dialog and the TextView may be touched.
	 */
	private Handler handler = new Handler ()
	{
		@Override
		public void handleMessage (Message msg)
		{
			pd.dismiss ();

			TleUpdateText.setText (update_string);
		}
	};
}
