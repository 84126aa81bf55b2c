/*
 * Shows a tracking screen for one satellite whose name, passed by the caller, begins with its
 * catalog number. onCreate takes that number and loads the matching row of the satellite table. It
 * copies that row's orbital elements into the static fields of SharedFunctions, both the sat_ set
 * and the tle_ set. It then sets up the text, an exit button and a test-sound button. The sound is
 * loaded into a SoundPool when the screen is created and released in onDestroy.
 */
package map.predict;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

public class TrackSat extends Activity
{
int SOUND1=1;
int SOUND2=2;

double deg2rad  =   0.0174532925199433;
double xkmper   =   6378.137;
double twopi    =   Math.PI * 2;

SharedFunctions sf = new SharedFunctions ();

private SoundPool soundPool;
private HashMap<Integer, Integer> soundsMap;

@Override
public void onCreate (Bundle savedInstanceState)
{
	super.onCreate (savedInstanceState);
	setContentView (R.layout.tracksat);

	Bundle bundle = this.getIntent ().getExtras ();
	// The text before the first space is taken as the catalog number, so '25544 ISS' gives 25544.
	// With no space, sat_catnum becomes 0 and no row is read, so the other shared fields keep
	// their earlier values.
	String satName = bundle.getString ("satName");

	String satNrTxt;
	int stopPos = satName.indexOf (" ", 0);

	if (stopPos == -1)
	{
		SharedFunctions.sat_catnum = 0;
	}
	else
	{
		satNrTxt = satName.substring (0, stopPos);

		SharedFunctions.sat_catnum = Long.parseLong (satNrTxt);

		Global global = new Global ();

		String dbName  = global.dbName;
		String tbl_sat = global.tbl_sat;

		SQLiteDatabase db = openOrCreateDatabase (dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);

		db.setVersion (1);
		db.setLocale (Locale.getDefault ());
		db.setLockingEnabled (true);

		// LIMIT 1 means the do-while copies at most one row; when no row matches, the shared
		// fields also keep their earlier values.
		String SELECT_SATS = 	"SELECT * FROM " + tbl_sat + " WHERE satnr1='" + satNrTxt + "' LIMIT 1";

		Cursor cur = db.rawQuery (SELECT_SATS, null);

		if ((cur != null) && (cur.moveToFirst ()))
		{
			do
			{
				SharedFunctions.sat_name  = cur.getString (cur.getColumnIndex ("satname"));
				SharedFunctions.sat_designator = cur.getString (cur.getColumnIndex ("class"));
				// Values come back as text, as TleUpdate stored them, and are parsed here; epochyr
				// holds the two-digit year field.
				SharedFunctions.sat_year = Integer.valueOf (cur.getString (cur.getColumnIndex ("epochyr")));
				SharedFunctions.sat_refepoch = Double.parseDouble (cur.getString (cur.getColumnIndex ("epochday")));
				SharedFunctions.sat_drag = Double.parseDouble (cur.getString (cur.getColumnIndex ("ftdmm")));
				SharedFunctions.sat_nddot6 = Double.parseDouble (cur.getString (cur.getColumnIndex ("stdmm")));
				SharedFunctions.sat_bstar = Double.parseDouble (cur.getString (cur.getColumnIndex ("drag")));
				SharedFunctions.sat_incl = Double.parseDouble (cur.getString (cur.getColumnIndex ("incl")));
				SharedFunctions.sat_raan = Double.parseDouble (cur.getString (cur.getColumnIndex ("ra")));
				SharedFunctions.sat_eccn = Double.parseDouble (cur.getString (cur.getColumnIndex ("ecc")));
				SharedFunctions.sat_argper = Double.parseDouble (cur.getString (cur.getColumnIndex ("peri")));
				SharedFunctions.sat_meanan = Double.parseDouble (cur.getString (cur.getColumnIndex ("ma")));
				SharedFunctions.sat_meanmo = Double.parseDouble (cur.getString (cur.getColumnIndex ("mm")));
				SharedFunctions.sat_orbitnum = Long.parseLong (cur.getString (cur.getColumnIndex ("revnr")));

				SharedFunctions.tle_sat_name = SharedFunctions.sat_name;
				SharedFunctions.tle_idesg = SharedFunctions.sat_designator;
				SharedFunctions.tle_catnr = (int) SharedFunctions.sat_catnum;
				// Joins year and day of year as year times 1000 plus day, so year 23 and day 123.5
				// give 23123.5.
				SharedFunctions.tle_epoch = (1000.0 * SharedFunctions.sat_year) + SharedFunctions.sat_refepoch;
				SharedFunctions.tle_xndt2o = SharedFunctions.sat_drag;
				SharedFunctions.tle_xndd6o  = SharedFunctions.sat_nddot6;
				SharedFunctions.tle_bstar = SharedFunctions.sat_bstar;
				SharedFunctions.tle_xincl = SharedFunctions.sat_incl;
				SharedFunctions.tle_xnodeo = SharedFunctions.sat_raan;
				SharedFunctions.tle_eo = SharedFunctions.sat_eccn;
				SharedFunctions.tle_omegao = SharedFunctions.sat_argper;
				SharedFunctions.tle_xmo = SharedFunctions.sat_meanan;
				SharedFunctions.tle_xno = SharedFunctions.sat_meanmo;
				SharedFunctions.tle_revnum = (int) SharedFunctions.sat_orbitnum;
			}
			while (cur.moveToNext ());
		}

		cur.close ();

		db.close ();
	}

	TextView TrackSatText = (TextView) findViewById (R.id.TrackSatText);

	    // Up to four sounds can play at once on the music stream; the id returned by load is kept
	    // in soundsMap under SOUND1 so playSound can find it.
	    soundPool = new SoundPool (4, AudioManager.STREAM_MUSIC, 100);

	                         soundsMap = new HashMap<Integer, Integer> ();

	                         soundsMap.put (SOUND1, soundPool.load (this, R.raw.visible, 1));

	                         TrackSatText.append ("Track Single Satellite: " + SharedFunctions.tle_sat_name + "\n\n\n\n\n");

Button btnTrackSatExit = (Button) findViewById (R.id.btnTrackSatExit);

btnTrackSatExit.setOnClickListener (new View.OnClickListener ()
{
	@Override
	public void onClick (View v)
	{
		finish ();
	}
});

Button btnTestSound = (Button) findViewById (R.id.btnTestSound);

btnTestSound.setOnClickListener (new View.OnClickListener ()
{
	@Override
	public void onClick (View v)
	{
		playSound (SOUND1, 1.0f);
	}
});
}

/**
 * Plays the sound stored under the given key once, on both channels, at the given rate. Its volume
 * is the music stream's current level as a share of its maximum, so level 6 of 15 gives 0.4.
 */
public void playSound (int sound, float fSpeed)
{
	AudioManager mgr = (AudioManager) getSystemService (Context.AUDIO_SERVICE);

	float streamVolumeCurrent = mgr.getStreamVolume (AudioManager.STREAM_MUSIC);
	float streamVolumeMax = mgr.getStreamMaxVolume (AudioManager.STREAM_MUSIC);

	float volume = streamVolumeCurrent / streamVolumeMax;

	soundPool.play (soundsMap.get (sound), volume, volume, 1, 0, fSpeed);
       }

@Override
protected void onDestroy ()
{
	super.onDestroy ();

	// The pool and its loaded sound are released with the screen.
	soundPool.release ();
}

}
