/*
 * Shows the active observer location and a list of all stored locations, each opened for editing
 * on tap. onCreate reads the first meta row and takes its second column as the active location id.
 * It looks that location up and prints its name, latitude, longitude and elevation. It then fills
 * the list sorted by name and appends an Add Location entry. Taps route to AddLocation or
 * EditLocation, and a returning child triggers a reload.
 */
package map.predict;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class Locations extends ListActivity {
    /**
     * Backs the adapter; rows added to this list appear only after notifyDataSetChanged is called.
     */
    ArrayList<String> LocationsString = new ArrayList<>();
    ArrayAdapter<String> adapter;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locations);
        
		TextView LocationsText = (TextView) findViewById(R.id.LocationsText);
		LocationsText.setText("\nLocations\n\n");
		
	    Global global = new Global();
	    String dbName = global.dbName;
	    String tbl_meta = global.tbl_meta;
	    String tbl_qth = global.tbl_qth;
        
     // open the database
        SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        db.setVersion(1);
        db.setLocale(Locale.getDefault());
        db.setLockingEnabled(true);
        
        String qth_id;
        Cursor cur = db.query(tbl_meta, null, null, null, null, null, null);
        cur.moveToFirst();
        // Column index 1 of the first meta row holds the active location id; this requires the
        // meta table to have at least one row.
        qth_id = cur.getString(1);
        cur.close();
        
        String qth_name = null;
        String qth_lat = null;
        String qth_lon = null;
        String qth_ele = null;
        // Set to 1 only when the id lookup returns a row; it decides which header is printed.
        int active_qth_found = 0;
        cur = db.rawQuery("SELECT * FROM "+tbl_qth+" WHERE _id="+qth_id+" LIMIT 1", null);
        if (cur != null && cur.moveToFirst()) {
        	do {
        		qth_name =  cur.getString(cur.getColumnIndex("name"));
        		qth_lat =  cur.getString(cur.getColumnIndex("lat"));
        		qth_lon =  cur.getString(cur.getColumnIndex("lon"));
        		qth_ele =  cur.getString(cur.getColumnIndex("ele"));
        		// Flips the longitude sign for display: -4.5 becomes 4.5 and 4.5 becomes -4.5,
        		// while a stored 0 becomes -0.0.
        		if (Double.parseDouble(qth_lon) < 0) {
        			qth_lon = Double.toString(Math.abs(Double.parseDouble(qth_lon)));
        		} else {
        			qth_lon = Double.toString(-Double.parseDouble(qth_lon));
        		}
        		active_qth_found = 1;
        	} while (cur.moveToNext());
        }
        cur.close();
        
        if (active_qth_found == 1) {
        	LocationsText.setText("\nActive Location:\n\n");
        	LocationsText.append(qth_name+"\n");
        	LocationsText.append("Latitude: "+qth_lat+"\n");
        	LocationsText.append("Longitude: "+qth_lon+"\n");
        	LocationsText.append("Elevation: "+qth_ele+" m\n");
        } else {
        	LocationsText.setText("\nActive location not found.\n");
        }
        
    	// add a plain text adapter
    	adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LocationsString);
    	setListAdapter(adapter);

    	// get data and add strings to the adapter (listview)
    	cur = db.query(tbl_qth, null, null, null, null, null, "name");
    	cur.moveToFirst();
    	// isAfterLast is already true on an empty table, so the loop adds nothing and only the Add
    	// Location entry is listed.
    	while (cur.isAfterLast() == false) {
    		LocationsString.add(cur.getString(cur.getColumnIndex("name")));
    		cur.moveToNext();
    	}
    	cur.close();
    	LocationsString.add("Add Location");
 
    	adapter.notifyDataSetChanged();

        db.close();
    }

    public void onListItemClick(ListView parent, View v, int position, long id) {
    	super.onListItemClick(parent, v, position, id);
    	Object item = parent.getItemAtPosition(position);
    	
    	// Items are told apart by their text alone, so a stored location named exactly Add
    	// Location also opens AddLocation; any other name is passed to EditLocation as
    	// SelectedQth.
    	if ("Add Location".equals(item.toString())) {
			Intent AL = new Intent(this, AddLocation.class);
			startActivityForResult(AL,0);
    	} else {
			Intent EL = new Intent(this, EditLocation.class);
			EL.putExtra("SelectedQth",item.toString());
			startActivityForResult(EL,0);
    	}
    }
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED is also what a child returns when it simply finishes. The screen
        // restarts itself to reload the list from the database.
        if(resultCode == RESULT_CANCELED){
        	/* finish parent and restart to cause
        	 * a refresh of the data
        	 */
        	startActivity(getIntent());
        	finish();
        }

    }
}
