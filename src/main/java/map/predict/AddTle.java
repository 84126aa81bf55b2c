/*
 * Shows an empty form for a new satellite's TLE values and a checkbox, stored in the table named
 * by Global.tbl_sat. Save inserts one row from the form's 21 text fields and closes the screen.
 * Delete removes the rows whose satname matches the "SelectedSatName" intent extra and closes the
 * screen. The checkbox writes its state to that same named row the moment it is toggled,
 * separately from Save. Each handler opens its own database connection and closes it before
 * returning.
 */
package map.predict;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class AddTle extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtle);

		// Nothing assigns these locals after this point, so every field below opens empty and
		// setText(null) shows blank text.
		String sat_satnr1 = null;
		String sat_name = null;
		String sat_class = null;
		String sat_launchyr = null;
		String sat_launchnr = null;
		String sat_launchpc = null;
		String sat_epochyr = null;
		String sat_epochday = null;
		String sat_ftdmm = null;
		String sat_stdmm = null;
		String sat_drag = null;
		String sat_eph = null;
		String sat_ele = null;
		String sat_incl = null;
		String sat_ra = null;
		String sat_ecc = null;
		String sat_peri = null;
		String sat_ma = null;
		String sat_mm = null;
		String sat_revnr = null;
		String sat_notes = null;
		String sat_active = null;

		final CheckBox chkSatActive = (CheckBox) findViewById(R.id.chkSatActive);

		final Global globals = new Global();
		final String dbName = globals.dbName;
		final String tbl_sat = globals.tbl_sat;

		final TextView satInfoText = (TextView) findViewById(R.id.satInfoText);
		// append adds this header after any text the layout already gives the view.
		satInfoText.append("TLE Details:\n");

		final EditText satNr = (EditText) findViewById(R.id.satNr);
		satNr.setText(sat_satnr1, TextView.BufferType.EDITABLE);

		final EditText satName = (EditText) findViewById(R.id.satName);
		satName.setText(sat_name, TextView.BufferType.EDITABLE);

		final EditText satClass = (EditText) findViewById(R.id.satClass);
		satClass.setText(sat_class, TextView.BufferType.EDITABLE);

		final EditText satLaunchYr = (EditText) findViewById(R.id.satLaunchYr);
		satLaunchYr.setText(sat_launchyr, TextView.BufferType.EDITABLE);

		final EditText satLaunchNr = (EditText) findViewById(R.id.satLaunchNr);
		satLaunchNr.setText(sat_launchnr, TextView.BufferType.EDITABLE);

		final EditText satLaunchPc = (EditText) findViewById(R.id.satLaunchPc);
		satLaunchPc.setText(sat_launchpc, TextView.BufferType.EDITABLE);

		// The epoch-year field is bound to the id sat123 and the notes field below to sat456, so a
		// layout change must keep these ids.
		final EditText satEpochYr = (EditText) findViewById(R.id.sat123);
		satEpochYr.setText(sat_epochyr, TextView.BufferType.EDITABLE);

		final EditText satEpochDay = (EditText) findViewById(R.id.satEpochDay);
		satEpochDay.setText(sat_epochday, TextView.BufferType.EDITABLE);

		final EditText satFtdmm = (EditText) findViewById(R.id.satFtdmm);
		satFtdmm.setText(sat_ftdmm, TextView.BufferType.EDITABLE);

		final EditText satStdmm = (EditText) findViewById(R.id.satStdmm);
		satStdmm.setText(sat_stdmm, TextView.BufferType.EDITABLE);

		final EditText satDrag = (EditText) findViewById(R.id.satDrag);
		satDrag.setText(sat_drag, TextView.BufferType.EDITABLE);

		final EditText satEph = (EditText) findViewById(R.id.satEph);
		satEph.setText(sat_eph, TextView.BufferType.EDITABLE);

		final EditText satEle = (EditText) findViewById(R.id.satEle);
		satEle.setText(sat_ele, TextView.BufferType.EDITABLE);

		final EditText satIncl = (EditText) findViewById(R.id.satIncl);
		satIncl.setText(sat_incl, TextView.BufferType.EDITABLE);

		final EditText satRa = (EditText) findViewById(R.id.satRa);
		satRa.setText(sat_ra, TextView.BufferType.EDITABLE);

		final EditText satEcc = (EditText) findViewById(R.id.satEcc);
		satEcc.setText(sat_ecc, TextView.BufferType.EDITABLE);

		final EditText satPeri = (EditText) findViewById(R.id.satPeri);
		satPeri.setText(sat_peri, TextView.BufferType.EDITABLE);

		final EditText satMa = (EditText) findViewById(R.id.satMa);
		satMa.setText(sat_ma, TextView.BufferType.EDITABLE);

		final EditText satMm = (EditText) findViewById(R.id.satMm);
		satMm.setText(sat_mm, TextView.BufferType.EDITABLE);

		final EditText satRevnr = (EditText) findViewById(R.id.satRevnr);
		satRevnr.setText(sat_revnr, TextView.BufferType.EDITABLE);

		final EditText satNotes = (EditText) findViewById(R.id.sat456);
		satNotes.setText(sat_notes, TextView.BufferType.EDITABLE);

		// Only the exact string "1" checks the box; sat_active is always null here, so the box
		// always starts unchecked.
		if ("1".equals(sat_active)) {
			chkSatActive.setChecked(true);
		} else {
			chkSatActive.setChecked(false);
		}

		final Button btnTleSave = (Button) findViewById(R.id.btnTleSave);
		btnTleSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Global globals = new Global();
				final String dbName = globals.dbName;
				final String tbl_sat = globals.tbl_sat;

				// The connection is opened per click and closed before finish(), so no connection
				// stays open after the handler returns.
				SQLiteDatabase db = openOrCreateDatabase( // database name
						dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);

				db.setVersion(1);
				db.setLocale(Locale.getDefault());
				db.setLockingEnabled(true);

				// Column names and "?" placeholders are matched by position to the array below, 21
				// of each; a new column needs a name, a placeholder and a value in the same place.
				// The active column is not in this list, so the checkbox state is not written by
				// Save.
				String ADD_SAT = "INSERT INTO " + tbl_sat
						+ " (satnr1,satname,class,launchyr,launchnr,launchpc,"
						+ "epochyr,epochday,ftdmm,stdmm,drag,eph,ele,incl,ra,"
						+ "ecc,peri,ma,mm,revnr,notes) VALUES ("
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ? );";

				// Each value is passed as a String straight from its field, so an empty field
				// binds an empty string rather than null.
				db.execSQL(ADD_SAT, new Object[] {
						satNr.getText().toString(),
						satName.getText().toString(),
						satClass.getText().toString(),
						satLaunchYr.getText().toString(),
						satLaunchNr.getText().toString(),
						satLaunchPc.getText().toString(),
						satEpochYr.getText().toString(),
						satEpochDay.getText().toString(),
						satFtdmm.getText().toString(),
						satStdmm.getText().toString(),
						satDrag.getText().toString(),
						satEph.getText().toString(),
						satEle.getText().toString(),
						satIncl.getText().toString(),
						satRa.getText().toString(),
						satEcc.getText().toString(),
						satPeri.getText().toString(),
						satMa.getText().toString(),
						satMm.getText().toString(),
						satRevnr.getText().toString(),
						satNotes.getText().toString() });

				db.close();

				// finish() runs only after the insert and close, so the screen closes on a
				// completed write.
				finish();

			}
		});

		final Button btnTleDel = (Button) findViewById(R.id.btnTleDel);
		// The row to delete comes from the intent extra, not the name typed in the form. If the
		// extra is absent, String.valueOf turns null into "null", so only a row literally named
		// "null" would match.
		btnTleDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Global globals = new Global();
				final String dbName = globals.dbName;
				final String tbl_sat = globals.tbl_sat;

				SQLiteDatabase db = openOrCreateDatabase( // database name
						dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);

				db.setVersion(1);
				db.setLocale(Locale.getDefault());
				db.setLockingEnabled(true);

				// Every row whose satname equals the extra is deleted, so duplicate names are all
				// removed.
				db.delete(tbl_sat, "satname=?",
						new String[] { String.valueOf(getIntent()
								.getStringExtra("SelectedSatName")) });

				db.close();

				finish();

			}
		});

		// The listener is attached after setChecked above, so setting the initial state does not
		// write to the database; each later toggle writes at once.
		chkSatActive
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						String SatActive_newvalue;

						// Reads the box's current state, which matches the isChecked argument, and
						// maps it to "1" or "0".
						if (chkSatActive.isChecked()) {
							SatActive_newvalue = "1";
						} else {
							SatActive_newvalue = "0";
						}

						final Global globals = new Global();
						final String dbName = globals.dbName;
						final String tbl_sat = globals.tbl_sat;

						SQLiteDatabase db = openOrCreateDatabase( // database
																	// name
								dbName, SQLiteDatabase.CREATE_IF_NECESSARY,
								null);

						db.setVersion(1);
						db.setLocale(Locale.getDefault());
						db.setLockingEnabled(true);

						String UPDATE_SAT_ACTIVE = "UPDATE " + tbl_sat
								+ " SET active=? WHERE satname=? ;";

						// The update is keyed by the intent extra; if no row has that satname,
						// nothing changes and no error is raised.
						db.execSQL(UPDATE_SAT_ACTIVE, new Object[] {
								SatActive_newvalue,
								String.valueOf(getIntent()
										.getStringExtra("SelectedSatName")) });

						db.close();

					}
				});

	}
}
