/*
 * Collects a name and URL for a TLE source plus an active flag, and stores them as one row in the
 * app's SQLite database. The add button reads both text fields, hides the soft keyboard, inserts
 * the row into the URL table Global names, closes the database and finishes. The exit button
 * finishes without storing anything. Neither text field is validated, so empty text is inserted as
 * is.
 */
package map.predict;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.Locale;

public class AddSource extends Activity {
	
	
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addsource);
        
        final CheckBox chkTleActive = (CheckBox)findViewById(R.id.chkTleActive);
        // New sources default to active.
        chkTleActive.setChecked(true);
        chkTleActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// This only reassigns the local parameter; Add reads the checkbox itself.
				isChecked = chkTleActive.isChecked();
			} 
		});
        
        Button btnSourceAdd = (Button)findViewById(R.id.btnSourceAdd);
        btnSourceAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields are looked up again on each click rather than captured once in
				// onCreate.
				EditText tleName = (EditText)findViewById(R.id.tleName);
				EditText tleUrl = (EditText)findViewById(R.id.tleUrl);
				String varTleName = tleName.getText().toString();
				String varTleUrl = tleUrl.getText().toString();
				
				// hide soft keyboard
				InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(tleName.getWindowToken(), 0);
				mgr.hideSoftInputFromWindow(tleUrl.getWindowToken(), 0);
				
				Global global = new Global();
				
				String dbName = global.dbName;
				String tbl_url = global.tbl_url;
				// Creates the database file if absent; version, locale and locking are set again
				// each time a source is added.
				SQLiteDatabase db = openOrCreateDatabase(dbName,SQLiteDatabase.CREATE_IF_NECESSARY, null);
				db.setVersion(1);
				db.setLocale(Locale.getDefault());
				db.setLockingEnabled(true);
				// Active is stored as '1' or '0', as the checkbox shows.
				String INSERT_FIELDS = "INSERT INTO "+tbl_url+" (name,url,active) VALUES (?,?,?);";
				db.execSQL(INSERT_FIELDS, new Object[] {varTleName, varTleUrl, chkTleActive.isChecked() ? "1" : "0"});
				// Closed before finish, so no open handle remains once the screen is gone.
				db.close();
				
				finish();
				
			}
		});
        
        // Leaves without writing; any text typed into the form is discarded.
        Button btnSourceExit = (Button)findViewById(R.id.btnSourceExit);
        btnSourceExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}

}
