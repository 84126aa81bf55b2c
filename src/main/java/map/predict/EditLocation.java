package map.predict;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class EditLocation extends Activity {

	/**
	 * Loaded by onCreate into the form, which the set-active handler reads. qth_lon holds the
	 * value after the sign flip below.
	 */
	String qth_lat = null;
	String qth_lon = null;
	String qth_ele = null;

	/**
	 * Degrees to radians, pi / 180. For example, 45 degrees times this gives about 0.7854.
	 */
	double deg2rad = 0.0174532925199433;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editlocation);

		String qth_id = null;
		String qth_name = null;

		// database get qth details

		final Global globals = new Global();
		final String dbName = globals.dbName;
		final String tbl_qth = globals.tbl_qth;

		SQLiteDatabase db = openOrCreateDatabase(dbName,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);

		db.setVersion(1);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);

		Cursor cur = db.rawQuery("SELECT * FROM " + tbl_qth
				+ " WHERE name=? LIMIT 1", new String[] { String
				.valueOf(getIntent().getStringExtra("SelectedQth")) });

		// LIMIT 1 means the loop runs at most once. With no match, every field stays null and
		// current_qth_id stays null.
		if (cur != null && cur.moveToFirst()) {
			do {

				qth_id = cur.getString(cur.getColumnIndex("_id"));
				qth_name = cur.getString(cur.getColumnIndex("name"));
				qth_lat = cur.getString(cur.getColumnIndex("lat"));
				qth_lon = cur.getString(cur.getColumnIndex("lon"));
				qth_ele = cur.getString(cur.getColumnIndex("ele"));

				// logic for east and west

				if (Double.parseDouble(qth_lon) < 0) {
					qth_lon = Double.toString(Math
							.abs(Double.parseDouble(qth_lon)));
				} else {
					qth_lon = Double.toString(-Double.parseDouble(qth_lon));
				}

			} while (cur.moveToNext());
		}

		cur.close();
		db.close();

		final String current_qth_id = qth_id;

		// current qth full information

		final EditText qthName = (EditText) findViewById(R.id.qthName);
		qthName.setText(qth_name, TextView.BufferType.EDITABLE);

		final EditText qthLat = (EditText) findViewById(R.id.qthLat);
		qthLat.setText(qth_lat, TextView.BufferType.EDITABLE);

		final EditText qthLon = (EditText) findViewById(R.id.qthLon);
		qthLon.setText(qth_lon, TextView.BufferType.EDITABLE);

		final EditText qthEle = (EditText) findViewById(R.id.qthEle);
		qthEle.setText(qth_ele, TextView.BufferType.EDITABLE);

		// update current qth

		final Button btnLocSave = (Button) findViewById(R.id.btnLocSave);
		btnLocSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String varQthName = qthName.getText().toString();
				final String varQthLat = qthLat.getText().toString();
				String varQthLon = qthLon.getText().toString();
				final String varQthEle = qthEle.getText().toString();

				// logic for east and west; latitude and elevation are parsed too, so a field that
				// is no number leaves the form open and nothing is stored

				try {
					Double.parseDouble(varQthLat);
					Double.parseDouble(varQthEle);
					if (Double.parseDouble(varQthLon) < 0) {
						varQthLon = Double.toString(Math
								.abs(Double.parseDouble(varQthLon)));
					} else {
						varQthLon = Double.toString(-Double.parseDouble(varQthLon));
					}
				} catch (NumberFormatException e) {
					return;
				}

				// hide soft keyboard logic

				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(qthName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(qthLat.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(qthLon.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(qthEle.getWindowToken(), 0);

				// end hide soft keyboard logic
				
				// update qth details

				final Global globals = new Global();
				final String dbName = globals.dbName;
				final String tbl_qth = globals.tbl_qth;

				SQLiteDatabase db = openOrCreateDatabase(dbName,
						SQLiteDatabase.CREATE_IF_NECESSARY, null);

				db.setVersion(1);
				db.setLocale(Locale.getDefault());
				db.setLockingEnabled(true);

				// The WHERE clause uses the original name from the intent, so renaming the
				// location still updates the same row.
				String UPDATE_QTH = "UPDATE " + tbl_qth
						+ " SET name=?, lat=?, lon=?, ele=? WHERE name=? ;";

				db.execSQL(UPDATE_QTH, new Object[] { varQthName, varQthLat,
						varQthLon, varQthEle,
						String.valueOf(getIntent().getStringExtra("SelectedQth")) });

				db.close();

				// end update qth details

				finish();
			}
		});

		// delete qth

		final Button btnLocDel = (Button) findViewById(R.id.btnLocDel);
		btnLocDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// delete qth details

				final Global globals = new Global();
				final String dbName = globals.dbName;
				final String tbl_qth = globals.tbl_qth;

				SQLiteDatabase db = openOrCreateDatabase(dbName,
						SQLiteDatabase.CREATE_IF_NECESSARY, null);

				db.setVersion(1);
				db.setLocale(Locale.getDefault());
				db.setLockingEnabled(true);

				db.delete(tbl_qth, "name=?",
						new String[] { String.valueOf(getIntent()
								.getStringExtra("SelectedQth")) });

				db.close();

				// end delete qth details

				finish();

			}
		});

		// set active qth

		final Button btnLocActive = (Button) findViewById(R.id.btnLocActive);
		btnLocActive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// the form's values become the observer below, so a field that is no number
				// leaves the form open and nothing is stored

				try {
					Double.parseDouble(qthLat.getText().toString());
					Double.parseDouble(qthLon.getText().toString());
					Double.parseDouble(qthEle.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}

				// update default qth

				final Global globals = new Global();
				final String dbName = globals.dbName;
				final String tbl_meta = globals.tbl_meta;

				SQLiteDatabase db = openOrCreateDatabase(dbName,
						SQLiteDatabase.CREATE_IF_NECESSARY, null);

				db.setVersion(1);
				db.setLocale(Locale.getDefault());
				db.setLockingEnabled(true);

				// Integer.valueOf checks that the id is numeric before it is concatenated into the
				// SQL. A null id throws here, before any write.
				String UPDATE_META = "UPDATE " + tbl_meta + " SET qth_id="
						+ "'" + Integer.valueOf(current_qth_id) + "'" + "  WHERE _id=1 ;";

				db.execSQL(UPDATE_META);

				db.close();

				// update shared values here for other classes
				
				SharedFunctions.qth_stnname = qthName.getText().toString();
				SharedFunctions.qth_stnlat = Double.parseDouble(qthLat.getText().toString());
				SharedFunctions.qth_stnlon = Double.parseDouble(qthLon.getText().toString());
				SharedFunctions.qth_stnalt = Double.parseDouble(qthEle.getText().toString());
				
				// logic for east and west

				if (Double.parseDouble(qthLon.getText().toString()) < 0) {
					SharedFunctions.qth_stnlon = Math.abs(Double.parseDouble(qthLon.getText().toString()));
				} else {
					SharedFunctions.qth_stnlon = -Double.parseDouble(qthLon.getText().toString());
				}
				
				// end logic for east and west

				// observer position in radians and kilometres
				SharedFunctions.obs_geodetic_lat = SharedFunctions.qth_stnlat * deg2rad;
				SharedFunctions.obs_geodetic_lon = -SharedFunctions.qth_stnlon * deg2rad;
				// Metres to kilometres, for example 250 becomes 0.25.
				SharedFunctions.obs_geodetic_alt = SharedFunctions.qth_stnalt / 1000;
				SharedFunctions.obs_geodetic_theta = 0;
		
				finish();

			}
		});
	}

}
