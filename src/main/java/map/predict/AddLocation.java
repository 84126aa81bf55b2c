/*
 * Collects a location's name, latitude, longitude and elevation from a form and stores them as one
 * row in the app's SQLite database. The add button's listener checks the numeric fields, inverts
 * the longitude's sign, hides the soft keyboard, inserts the row into the table Global names and
 * closes the screen. The exit button closes it with nothing stored. Both listeners read the same
 * final EditText fields captured in onCreate.
 */
package map.predict;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.Locale;

public class AddLocation extends Activity {
	
	
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addlocation);
        final EditText qthName = (EditText)findViewById(R.id.qthName);
        
        final EditText qthLat = (EditText)findViewById(R.id.qthLat);	
        final EditText qthLon = (EditText)findViewById(R.id.qthLon);
        final EditText qthEle = (EditText)findViewById(R.id.qthEle);
        // Elevation starts at 0, so an untouched field still parses as a number.
        qthEle.setText("0");
        
        Button btnLocAdd = (Button)findViewById(R.id.btnLocAdd);
        btnLocAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String varQthName = qthName.getText().toString();
				String varQthLat = qthLat.getText().toString();
				String varQthLon = qthLon.getText().toString();
				String varQthEle = qthEle.getText().toString();
				
				// check longitude sign; latitude and elevation are parsed too, so a field that is no
				// number leaves the form open and nothing is stored
				try {
					Double.parseDouble(varQthLat);
					Double.parseDouble(varQthEle);
					// Longitude is stored with its sign inverted: 10.5 becomes "-10.5", -3 becomes
					// "3.0" and 0 becomes "-0.0". Only longitude is rewritten by Double.toString;
					// the other fields keep the text as typed.
					if(Double.parseDouble(varQthLon) < 0)
						varQthLon = Double.toString(Math.abs(Double.parseDouble(varQthLon)));
					else 
						varQthLon = Double.toString(-Double.parseDouble(varQthLon));
				} catch (NumberFormatException e) {
					return;
				}
				
				// hide soft keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(qthName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(qthLat.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(qthLon.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(qthEle.getWindowToken(), 0);
				
				// Global supplies both the database file name and the table name used below.
				Global global = new Global();
				
				String dbName = global.dbName;
					String tbl_qth = global.tbl_qth;
					// Creates the database file if absent; it is opened, configured and closed
					// again on every add.
					SQLiteDatabase db = openOrCreateDatabase(dbName,SQLiteDatabase.CREATE_IF_NECESSARY, null);
					db.setVersion(1);
					db.setLocale(Locale.getDefault());
					db.setLockingEnabled(true);
					// Only the table name is concatenated. The name field is never checked, so an
					// empty name is inserted as is.
					String INSERT_FIELDS = "INSERT INTO "+tbl_qth+" (name,lat,lon,ele) VALUES (?,?,?,?);";
					// Values are bound as parameters; latitude and elevation are stored as typed.
					db.execSQL(INSERT_FIELDS, new Object[] {varQthName, varQthLat, varQthLon, varQthEle});
					db.close();
					// The screen closes only after the row is written and the database closed.
					finish();
			}
		});
        
        // Leaves without touching the database.
        Button btnLocExit = (Button)findViewById(R.id.btnLocExit);
        btnLocExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
}
