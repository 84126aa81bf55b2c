/*
 * Loads one satellite row from the satellite table into a form of editable fields and an active
 * checkbox, then offers three ways to write back and close. The row is chosen by the
 * SelectedSatName intent extra. Save rewrites every orbital field and the notes of that row,
 * Delete removes rows with that name, and toggling the checkbox writes only the active flag. Each
 * path reopens the database with the same settings from Global, runs one statement, closes it and
 * ends the activity with finish(). The satellite name is the row key throughout and is only shown,
 * never edited.
 */
package map.predict;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class EditTle extends Activity {
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, including the checkbox lookup a few
        // lines down, or those lookups return null.
        setContentView(R.layout.edittle);
 
	    /* define variables */
	    String dbName;
	    String tbl_sat;
	    String sat_name = null;
		String sat_satnr1 = null;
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
		
		/* other */
		CheckBox chkSatActive = (CheckBox) findViewById(R.id.chkSatActive);
		
	    /* initialize and open the database */
	    Global global = new Global();
	    // Global is created fresh here and again in each listener; only its database file name and
	    // table name strings are used.
	    dbName = global.dbName;
	    tbl_sat = global.tbl_sat;
	    // openOrCreateDatabase opens the app-private database file named by Global and creates the
	    // file if it is absent; version, locale and locking are set the same way in every block
	    // that opens it.
	    SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
	    db.setVersion(1);
	    db.setLocale(Locale.getDefault());
	    db.setLockingEnabled(true);
 
	    /* retrieve selected satellite data */
	    // LIMIT 1 plus the loop below means at most one row is read. If no row matches, every sat_
	    // field stays null and the form shows empty fields.
	    Cursor cur = db.rawQuery("SELECT * FROM "+tbl_sat+" WHERE satname=? LIMIT 1",
	    		new String[] { String.valueOf(getIntent().getStringExtra("SelectedSatName")) });
	    if (cur != null && cur.moveToFirst()) {
	    	do  {
	    		// Each value is read as a string whatever the column type, and is looked up by
	    		// column name, so the column order in the table does not matter.
	    		sat_name 		= cur.getString(cur.getColumnIndex("satname"));
	    		sat_satnr1 		= cur.getString(cur.getColumnIndex("satnr1"));
	    		sat_class 		= cur.getString(cur.getColumnIndex("class"));
	    		sat_launchyr 	= cur.getString(cur.getColumnIndex("launchyr"));
	    		sat_launchnr 	= cur.getString(cur.getColumnIndex("launchnr"));
	    		sat_launchpc 	= cur.getString(cur.getColumnIndex("launchpc"));
	    		sat_epochyr 	= cur.getString(cur.getColumnIndex("epochyr"));
	    		sat_epochday 	= cur.getString(cur.getColumnIndex("epochday"));
	    		sat_ftdmm 		= cur.getString(cur.getColumnIndex("ftdmm"));
	    		sat_stdmm 		= cur.getString(cur.getColumnIndex("stdmm"));
	    		sat_drag 		= cur.getString(cur.getColumnIndex("drag"));
	    		sat_eph 		= cur.getString(cur.getColumnIndex("eph"));
	    		sat_ele 		= cur.getString(cur.getColumnIndex("ele"));
	    		sat_incl 		= cur.getString(cur.getColumnIndex("incl"));
	    		sat_ra 			= cur.getString(cur.getColumnIndex("ra"));
	    		sat_ecc 		= cur.getString(cur.getColumnIndex("ecc"));
	    		sat_peri 		= cur.getString(cur.getColumnIndex("peri"));
	    		sat_ma 			= cur.getString(cur.getColumnIndex("ma"));
	    		sat_mm 			= cur.getString(cur.getColumnIndex("mm"));
	    		sat_revnr 		= cur.getString(cur.getColumnIndex("revnr"));
	    		sat_notes 		= cur.getString(cur.getColumnIndex("notes"));
	    		sat_active 		= cur.getString(cur.getColumnIndex("active"));
	    	} while (cur.moveToNext());
	    }
        // The row is already copied into locals, so the cursor and database are closed before the
        // views are filled; each listener reopens the database itself.
        cur.close();
	    db.close();

	    
	    TextView satInfoText = (TextView) findViewById(R.id.satInfoText);
	    // append adds to any text the layout already puts in this view; if no row matched, both
	    // the name and the number print as the text null.
	    satInfoText.append("Satellite Details:\n"+"    "+sat_name+" ("+sat_satnr1+")\n");
	    
	    EditText satClass = (EditText) findViewById(R.id.satClass);
	    // The listeners below capture these view variables. Java allows this because each variable
	    // is assigned once, making it effectively final.
	    satClass.setText(sat_class, TextView.BufferType.EDITABLE);
	    EditText satLaunchYr = (EditText) findViewById(R.id.satLaunchYr);
	    satLaunchYr.setText(sat_launchyr, TextView.BufferType.EDITABLE);
	    EditText satLaunchNr = (EditText) findViewById(R.id.satLaunchNr);
	    satLaunchNr.setText(sat_launchnr, TextView.BufferType.EDITABLE);
	    EditText satLaunchPc = (EditText) findViewById(R.id.satLaunchPc);
	    satLaunchPc.setText(sat_launchpc, TextView.BufferType.EDITABLE);
	    // The epoch year field uses the id sat123 and the notes field uses sat456; the Save
	    // statement pairs them with epochyr and notes by position only.
	    EditText satEpochYr = (EditText) findViewById(R.id.sat123);
	    satEpochYr.setText(sat_epochyr, TextView.BufferType.EDITABLE);
	    EditText satEpochDay = (EditText) findViewById(R.id.satEpochDay);
	    satEpochDay.setText(sat_epochday, TextView.BufferType.EDITABLE);
	    EditText satFtdmm = (EditText) findViewById(R.id.satFtdmm);
	    satFtdmm.setText(sat_ftdmm, TextView.BufferType.EDITABLE);
	    EditText satStdmm = (EditText) findViewById(R.id.satStdmm);
	    satStdmm.setText(sat_stdmm, TextView.BufferType.EDITABLE);
	    EditText satDrag = (EditText) findViewById(R.id.satDrag);
	    satDrag.setText(sat_drag, TextView.BufferType.EDITABLE);
	    EditText satEph = (EditText) findViewById(R.id.satEph);
	    satEph.setText(sat_eph, TextView.BufferType.EDITABLE);
	    EditText satEle = (EditText) findViewById(R.id.satEle);
	    satEle.setText(sat_ele, TextView.BufferType.EDITABLE);
	    EditText satIncl = (EditText) findViewById(R.id.satIncl);
	    satIncl.setText(sat_incl, TextView.BufferType.EDITABLE);
	    EditText satRa = (EditText) findViewById(R.id.satRa);
	    satRa.setText(sat_ra, TextView.BufferType.EDITABLE);
	    EditText satEcc = (EditText) findViewById(R.id.satEcc);
	    satEcc.setText(sat_ecc, TextView.BufferType.EDITABLE);
	    EditText satPeri = (EditText) findViewById(R.id.satPeri);
	    satPeri.setText(sat_peri, TextView.BufferType.EDITABLE);
	    EditText satMa = (EditText) findViewById(R.id.satMa);
	    satMa.setText(sat_ma, TextView.BufferType.EDITABLE);
	    EditText satMm = (EditText) findViewById(R.id.satMm);
	    satMm.setText(sat_mm, TextView.BufferType.EDITABLE);
	    EditText satRevnr = (EditText) findViewById(R.id.satRevnr);
	    satRevnr.setText(sat_revnr, TextView.BufferType.EDITABLE);
	    EditText satNotes = (EditText) findViewById(R.id.sat456);
	    satNotes.setText(sat_notes, TextView.BufferType.EDITABLE);
	    // The active column is compared as the text 1, so any other value leaves the box
	    // unchecked, including 0 or null when no row matched.
	    if ("1".equals(sat_active)) {
	    	chkSatActive.setChecked(true);
	    } else {
	    	chkSatActive.setChecked(false);
	    }

	    Button btnTleSave = (Button) findViewById(R.id.btnTleSave);
	    btnTleSave.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	    	    /* initialize and open the database */
	    	    Global global = new Global();
	    	    String dbName = global.dbName;
	    	    String tbl_sat = global.tbl_sat;
	    	    SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
	    	    db.setVersion(1);
	    	    db.setLocale(Locale.getDefault());
	    	    db.setLockingEnabled(true);
	    	    
	    	    /* UPDATE THE SATELLITE data */
	    	    String UPDATE_SAT = "UPDATE "+tbl_sat+" SET " +
	    	    		"class=?, launchyr=?, " +
	    	    		"launchnr=?, launchpc=?, " +
	    	    		"epochyr=?, epochday=?, " +
	    	    		"ftdmm=?, stdmm=?, " +
	    	    		"drag=?, eph=?, " +
	    	    		"ele=?, incl=?, " +
	    	    		"ra=?, ecc=?, " +
	    	    		"peri=?, ma=?, " +
	    	    		"mm=?, revnr=?, " +
	    	    		"notes=? " +
	    	    		" WHERE satname=? ;";
	    	    // Parameters bind in order to the placeholders: nineteen field values, then the
	    	    // name from the intent extra for the WHERE clause. Empty fields are stored as
	    	    // empty strings, not NULL. String.valueOf turns a missing extra into the text
	    	    // null, which is then matched against satname like any other name.
	    	    db.execSQL(UPDATE_SAT, new Object[] {
	    	    		satClass.getText().toString(), satLaunchYr.getText().toString(),
	    	    		satLaunchNr.getText().toString(), satLaunchPc.getText().toString(),
	    	    		satEpochYr.getText().toString(), satEpochDay.getText().toString(),
	    	    		satFtdmm.getText().toString(), satStdmm.getText().toString(),
	    	    		satDrag.getText().toString(), satEph.getText().toString(),
	    	    		satEle.getText().toString(), satIncl.getText().toString(),
	    	    		satRa.getText().toString(), satEcc.getText().toString(),
	    	    		satPeri.getText().toString(), satMa.getText().toString(),
	    	    		satMm.getText().toString(), satRevnr.getText().toString(),
	    	    		satNotes.getText().toString(),
	    	    		String.valueOf(getIntent().getStringExtra("SelectedSatName")) });
	    	    
	    	    /* close the database */
	    	    db.close();
	    	    /* finish */
	    	    finish();
	        }
	    });
	    
	    Button btnTleDel = (Button) findViewById(R.id.btnTleDel);
	    btnTleDel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	    	    /* initialize and open the database */
	    	    Global global = new Global();
	    	    String dbName = global.dbName;
	    	    String tbl_sat = global.tbl_sat;
	    	    // Delete reopens the database as Save does. The delete call that follows removes
	    	    // every row whose satname equals the extra, not only the single row the form
	    	    // showed.
	    	    SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
	    	    db.setVersion(1);
	    	    db.setLocale(Locale.getDefault());
	    	    db.setLockingEnabled(true);
	    	    
	    	    /* DELETE THE SATELLITE */
	    	    db.delete(tbl_sat, "satname=?",
	    	    		new String[] { String.valueOf(getIntent().getStringExtra("SelectedSatName")) });
	    	    
	    	    db.close();
	    	    
	    	    // finish returns to the calling screen without setting a result, so the caller
	    	    // receives RESULT_CANCELED.
	    	    finish();
	        }
	    });
	    
	    // This listener is attached only after setChecked above, so loading the form does not
	    // trigger it; each later toggle writes at once.
	    CompoundButton.OnCheckedChangeListener ocl = new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            
	        	String SatActive_newvalue;	        	
	        	
	        	// Reading the box gives the same answer as isChecked. Checked stores the text 1
	        	// and unchecked stores 0, the same text the load step compares against.
	        	if (chkSatActive.isChecked()) {
	        		SatActive_newvalue = "1";
	        	} else {
	        		SatActive_newvalue = "0";
	        	}
	        	
	    	    /* initialize and open the database */
	    	    Global global = new Global();
	    	    String dbName = global.dbName;
	    	    String tbl_sat = global.tbl_sat;
	    	    SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
	    	    db.setVersion(1);
	    	    db.setLocale(Locale.getDefault());
	    	    db.setLockingEnabled(true);
	    	    
	    	    /* UPDATE ACTIVE THE SATELLITE */
	    	    String UPDATE_SAT_ACTIVE = "UPDATE "+tbl_sat+" SET " +
	    	    		"active=?" +
	    	    		" WHERE satname=? ;";
	    	    // Only the active column is written here. Text typed into the other fields is not
	    	    // saved on this path, since finish() below closes the form.
	    	    db.execSQL(UPDATE_SAT_ACTIVE, new Object[] { SatActive_newvalue,
	    	    		String.valueOf(getIntent().getStringExtra("SelectedSatName")) });
	    	    
	    	    /* close the database */
	    	    db.close();
	    	    /* finish */
	    	    finish();
	        }
	    };
	    // finally set listener to listen for events
	    chkSatActive.setOnCheckedChangeListener(ocl);
	}
}
