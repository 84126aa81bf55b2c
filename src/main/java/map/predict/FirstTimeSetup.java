/*
 * Shows a fixed block of setup instructions and a checkbox whose state is tied to the shared
 * SharedFunctions.init_prog flag. On load the box is unchecked when the flag is 1 and checked
 * otherwise. Toggling it sets the flag by the inverse mapping, stores the same value in the meta
 * table row with _id 1, and closes the screen. The exit button closes the screen without touching
 * the flag or the database.
 */
package map.predict;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Locale;

public class FirstTimeSetup extends Activity {
	
	/**
	 * Held as a field but used only inside onCreate to build the instruction text.
	 */
	private TextView FirstTimeSetupText;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firsttimesetup);
        
		FirstTimeSetupText = (TextView) findViewById(R.id.FirstTimeSetupText);
		// setText clears any layout text first; the numbered steps are then appended in order,
		// each as a heading line, its paragraph and a blank line.
		FirstTimeSetupText.setText("\n\n--== First-Time Setup ==--\n\n");
		FirstTimeSetupText.append("In order to achieve the best possible results with Predict you will need to check the following:\n\n");
		FirstTimeSetupText.append("1. [ Main Menu - Settings - Locations ]\n");
		FirstTimeSetupText.append("Add your observer location and specify Latitude, Longitude and Altitude (height above sea level) as accurately as possible. " +
				"When done, set your location as Active. At start-up the program will briefly show a pop-up with the active observer location.");
		FirstTimeSetupText.append("\n\n");
		FirstTimeSetupText.append("2. [ Main Menu - Settings - TLE Sources ]\n");
		FirstTimeSetupText.append("Press 'Update Active TLEs' to fetch the latest Two-Line Element data from the Internet. Three default data sets are provided, " +
				"of which only 'visible.txt' and 'amateur.txt' are active. For most satellites, updating these element sets once a week is more than sufficient. ");
		FirstTimeSetupText.append("\n\n");
		FirstTimeSetupText.append("3. [ Main Menu - Settings - Time and Date ]\n");
		FirstTimeSetupText.append("Set the observer timezone and enable Daylight Savings if applicable. The software will not automatically compensate for Daylight Savings, " +
				"so be aware of the change-over dates for your region. If you want the program to report in local time, make sure to leave 'Show Times in UTC/GMT' unticked.");
		FirstTimeSetupText.append("\n\n");
		FirstTimeSetupText.append("4. [ Main Menu - Settings - Satellites ]\n");
		FirstTimeSetupText.append("One of the last steps is to select the satellites you are interested in. By default the program has enabled a small selection of only three satellites. " +
				"Only the satellites which have 'include in reports' set, can be used for Orbital Predictions and Real-Time Tracking.");
		FirstTimeSetupText.append("\n\n");
		FirstTimeSetupText.append("5. Accurate Time\n");
		FirstTimeSetupText.append("Satellites move across the sky fairly fast so it's vital that you set the time on your device as accurate as you can. " +
				"For antenna-tracking purposes you want to be accurate within 5-10 seconds. Do not assume that network sync on your device is always working properly, " +
				"so double-check the time from a reliable source such as www.timeanddate.com Alternatively, Predict has an NTP time-sync feature that can help you adjust the time. " +
				"Since this app cannot update your device system time it is only accurate when using Predict.");
		FirstTimeSetupText.append("\n\n");
		
		FirstTimeSetupText.append("\n\n");
		FirstTimeSetupText.append("That's it. We hope you enjoy Predict.\n");
		FirstTimeSetupText.append("\n\n");
		FirstTimeSetupText.append("\n\n");
		FirstTimeSetupText.append("\n\n");
		
        /**************************************************/	
        /* SHOW OR HIDE THIS FirstTimeSetup AT START-UP */
        final CheckBox chkInitClose = (CheckBox) findViewById(R.id.chkInitClose);
        // init_prog is a static value read as it stands; this screen does not load it from the
        // database, so it shows whatever was last set in memory.
        if (SharedFunctions.init_prog == 1) {
        	chkInitClose.setChecked(false);
        } else {
        	chkInitClose.setChecked(true);
        }
        /**************************************************/	
        CompoundButton.OnCheckedChangeListener ocl = new CompoundButton.OnCheckedChangeListener() {
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	
            	SharedFunctions.init_prog = 0;
        	    /* DATABASE STUFF */
        	    String dbName;
        	    String tbl_meta;
        	    /* initialize and open the database */
        	    Global global = new Global();
        	    dbName = global.dbName;
        	    tbl_meta = global.tbl_meta;
        	    // Opened with the same file name and settings that the other screens take from
        	    // Global.
        	    final SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        	    db.setVersion(1);
        	    db.setLocale(Locale.getDefault());
        	    db.setLockingEnabled(true);
            	
        	    // Checked maps to 0 and unchecked to 1, the reverse of the test used to set the
        	    // box, so reopening this screen shows the box as the user left it.
        	    if (chkInitClose.isChecked()) {
        	    	SharedFunctions.init_prog = 0;
        	    } else {
        	    	SharedFunctions.init_prog = 1;
        	    }
        	    
        	    /* UPDATE THE DATABASE */
        	    String UPDATE_META = "UPDATE "+tbl_meta+" SET " +
        	    		"init_prog='"+SharedFunctions.init_prog+"'" +
        	    		" WHERE _id=1;";
        	    db.execSQL(UPDATE_META);
        	    
        	    /* close the database */
        	    db.close();
        	    
            	// Any toggle closes the screen at once; by this point the new value is already
            	// stored.
            	finish();
            }
        };
        /**************************************************/	
        chkInitClose.setOnCheckedChangeListener(ocl);
        /**************************************************/	
        
        Button btnFirstTimeSetupExit = (Button) findViewById(R.id.btnFirstTimeSetupExit);
        // Exit only closes the screen; the flag and database keep whatever the checkbox last
        // wrote.
        btnFirstTimeSetupExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        	finish();
            }
        });
        
    }
}
