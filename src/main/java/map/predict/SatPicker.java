/*
 * Lists the active satellites from the local database and sends the tapped one to the next screen.
 * onCreate fills the list once from the satellite table. onListItemClick reads the "app" extra set
 * by whichever screen launched the picker. For "sat_predict" it passes the row text as "satName"
 * to the start-time screen, and for "single_track" it passes it to the tracker.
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

public class SatPicker extends ListActivity {

    ArrayList<String> SatellitesString = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.satpicker);
       
        // Resets the shared single-track loop counter each time the picker opens.
        SharedFunctions.SingleTrack_loop = 0;
        ((TextView) findViewById(R.id.SatPickerText)).append("\n\n--== satpicker ==--\n\n");
                
        Global global = new Global();
        String dbName  = global.dbName;
        String tbl_sat = global.tbl_sat;
        
        // Only rows whose active column is '1' are listed.
        String QUERY_1 = "SELECT * FROM " + tbl_sat + " WHERE active='1'";
        SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        db.setVersion(1);
        db.setLocale(Locale.getDefault());
        db.setLockingEnabled(true);
        // The adapter is bound to the list before it is filled, so the notifyDataSetChanged call
        // after the cursor loop is what makes the rows appear.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, SatellitesString);
        setListAdapter(adapter);
        
        String satEntry;
        Cursor cur = db.rawQuery(QUERY_1,null);
         
        if(cur != null) {
            if (cur.moveToFirst()) {
                do {
                    // Each row shows the satnr1 value, a space, then satname. That whole string
                    // later becomes the "satName" extra.
                    satEntry = cur.getString(cur.getColumnIndex("satnr1")) + " " + cur.getString(cur.getColumnIndex("satname"));
                    SatellitesString.add(satEntry);
                }while (cur.moveToNext());
            }else{
            		// When the query returns no rows, this placeholder row is shown instead. The
            		// click handler checks for this text so it does not open a next screen.
            		SatellitesString.add( "(No Active Satellites found)");
            }
        } //end if cur non-null
        
        cur.close();
        db.close();
        adapter.notifyDataSetChanged(); //Update list display
        
    }
    
    /**
     * Results from the screens started here are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
    

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		super.onListItemClick(parent, v, position, id);
		// The extras of the intent that opened this picker decide the destination. The launching
		// screen must supply an "app" value.
		Bundle bundle = this.getIntent().getExtras();
		Object item = parent.getItemAtPosition(position);
		
		if (("sat_predict".equals(bundle.getString("app")) ) &&
			(item.toString() != "(No Active Satellites found)")) {
			Intent ET = new Intent(this, GetStartTime.class);
			ET.putExtra("satName", item.toString());
			ET.putExtra("app", "sat_predict");
			startActivityForResult(ET, 0);
		}
		if (("single_track".equals(bundle.getString("app")) ) &&
			(item.toString() != "(No Active Satellites found)")) {
				Intent ET = new Intent(this, TrackSat.class);
				ET.putExtra("satName", item.toString());
				ET.putExtra("app", "single_track");
				startActivityForResult(ET, 0);
			}
		
		
		
	}	

	
}
