/*
 * Edits one TLE source row, looked up by the "SelectedTleSource" intent extra in the table named
 * by Global.tbl_url. onCreate reads that row's name, URL and active flag into the form and then
 * closes the database. The checkbox writes active as "1" or "0" on each toggle. Save stores only
 * the URL and Delete removes the row; both close the screen. Each handler opens and closes its own
 * connection, and each one matches rows by the intent extra.
 */
package map.predict;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class EditSource extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editsource);

		String tle_name = null;
		String tle_url = null;
		String tle_active = null;

		final CheckBox chkTleActive = (CheckBox) findViewById(R.id.chkTleActive);

		// database query

		Global globals = new Global();
		final String dbName = globals.dbName;
		final String tbl_url = globals.tbl_url;

		SQLiteDatabase db = openOrCreateDatabase(
				// database name
				dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);

		db.setVersion(1);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);

		// LIMIT 1 means the loop body runs at most once. If no row matches, the three values stay
		// null, the fields show blank and the box starts unchecked.
		Cursor cur = db
				.rawQuery("SELECT * FROM " + tbl_url
						+ " WHERE name=? LIMIT 1", new String[] { String
						.valueOf(getIntent().getStringExtra("SelectedTleSource")) });

		if (cur != null && cur.moveToFirst()) {
			do {

				tle_name = cur.getString(cur.getColumnIndex("name"));
				tle_url = cur.getString(cur.getColumnIndex("url"));
				tle_active = cur.getString(cur.getColumnIndex("active"));

			} while (cur.moveToNext());
		}

		// The cursor and connection are released before the handlers are set up, so each handler
		// must reopen the database.
		cur.close();
		db.close();

		final EditText tleName = (EditText) findViewById(R.id.tleName);
		tleName.setText(tle_name, TextView.BufferType.EDITABLE);

		final EditText tleUrl = (EditText) findViewById(R.id.tleUrl);
		tleUrl.setText(tle_url, TextView.BufferType.EDITABLE);

		// Only the exact string "1" counts as active; null, "0" or any other text leaves the box
		// unchecked.
		if ("1".equals(tle_active)) {
			chkTleActive.setChecked(true);
		} else {
			chkTleActive.setChecked(false);
		}

		// The listener is attached after setChecked above, so loading the stored state does not
		// write it back. Each later toggle is saved at once, without Save.
		chkTleActive
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						String TleActive_newvalue;

						if (chkTleActive.isChecked()) {
							TleActive_newvalue = "1";
						} else {
							TleActive_newvalue = "0";
						}

						final Global globals = new Global();
						final String dbName = globals.dbName;
						final String tbl_url = globals.tbl_url;

						SQLiteDatabase db = openOrCreateDatabase(
								// database name
								dbName, SQLiteDatabase.CREATE_IF_NECESSARY,
								null);

						db.setVersion(1);
						db.setLocale(Locale.getDefault());
						db.setLockingEnabled(true);

						// The update is keyed by the name from the intent; if no row has that
						// name, nothing is changed.
						String UPDATE_SOURCE_ACTIVE = "UPDATE " + tbl_url
								+ " SET active=? WHERE name=? ;";

						db.execSQL(UPDATE_SOURCE_ACTIVE, new Object[] {
								TleActive_newvalue,
								String.valueOf(getIntent()
										.getStringExtra("SelectedTleSource")) });

						db.close();

					}
				});

		final Button btnSourceSave = (Button) findViewById(R.id.btnSourceSave);
		btnSourceSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only the URL field is read, because name is the lookup key. Edits to the name
				// field are therefore never stored.
				final String varTleUrl = tleUrl.getText().toString();

				// hide soft keyboard logic

				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);

				// The keyboard is hidden for both fields before the screen finishes.
				imm.hideSoftInputFromWindow(tleName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(tleUrl.getWindowToken(), 0);

				// end hide soft keyboard logic

				// update database

				Global globals = new Global();
				final String dbName = globals.dbName;
				final String tbl_url = globals.tbl_url;

				SQLiteDatabase db = openOrCreateDatabase(
						// database name
						dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);

				db.setVersion(1);
				db.setLocale(Locale.getDefault());
				db.setLockingEnabled(true);

				String UPDATE_SOURCE = "UPDATE " + tbl_url
						+ " SET url=? WHERE name=? ;";

				// If the extra is absent, String.valueOf turns null into "null", so the update
				// matches only a source literally named that.
				db.execSQL(UPDATE_SOURCE, new Object[] { varTleUrl,
						String.valueOf(getIntent().getStringExtra("SelectedTleSource")) });

				db.close();

				finish();
			}
		});

		final Button btnSourceDel = (Button) findViewById(R.id.btnSourceDel);
		btnSourceDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Global globals = new Global();
				final String dbName = globals.dbName;
				final String tbl_url = globals.tbl_url;

				SQLiteDatabase db = openOrCreateDatabase(
						// database name
						dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);

				db.setVersion(1);
				db.setLocale(Locale.getDefault());
				db.setLockingEnabled(true);

				// Every row with this name is deleted, so duplicates go together; finish() follows
				// the close.
				db.delete(tbl_url, "name=?",
						new String[] { String.valueOf(getIntent()
								.getStringExtra("SelectedTleSource")) });

				db.close();

				finish();

			}
		});

	}
}
