/*
 * Lists the TLE sources stored in the url table. onCreate counts all rows and those whose active
 * column is "1", shows both counts, and fills the list with each source name followed by two fixed
 * action entries. A click is routed by the entry's text: the two fixed labels open AddSource or
 * TleUpdate, and any other entry opens EditSource with that name. When a child screen returns
 * RESULT_CANCELED, this screen restarts so the list is read again.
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

public class TleSources extends ListActivity {
	
	ArrayAdapter<String> adapter;
	ArrayList<String> SourcesString = new ArrayList<String>();
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tlesources);
        
        TextView SourcesText = (TextView)findViewById(R.id.SourcesText); 
        SourcesText.setText("\nTLE Sources\n\n");
        
        int tle_found = 0;
        int active_tle_sources = 0;
		Global global = new Global();
		String dbName = global.dbName;
		String tbl_url = global.tbl_url;
     
		SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.setVersion(1);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		

		// Count available and active sources
		Cursor cur = db.query(tbl_url, null, null, null, null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {

					cur.getString(cur.getColumnIndex("name"));
					cur.getString(cur.getColumnIndex("url"));
					String tle_active = cur.getString(cur.getColumnIndex("active"));
					
					tle_found++;
					// Comparing from the literal side gives false for a null active value instead
					// of throwing.
					if( "1".equals(tle_active) ) {
						++active_tle_sources;  
					} 
					
				} while (cur.moveToNext());
			}
		}

		cur.close();

		if(tle_found > 0) {
			
			SourcesText.setText("\n");
			SourcesText.append("Available: " + tle_found + "\n");
			SourcesText.append("Active: " + active_tle_sources + "\n");
        
		} else {
			SourcesText.setText("\nNo TLE sources found.\n");
			
		}
		
		// Source name
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, SourcesString);
		// The adapter is bound to the list that is filled below, so the notifyDataSetChanged at
		// the end is what makes the added names appear.
		setListAdapter(adapter);
		Cursor cur2 = db.query(tbl_url, null, null, null, null, null, null);
		cur2.moveToFirst();
        // On an empty table isAfterLast is already true, so no names are added and only the two
        // action entries appear.
        while (cur2.isAfterLast() == false) {
        	SourcesString.add(cur2.getString(cur2.getColumnIndex("name")));
        	cur2.moveToNext();
        }
        cur2.close();
        // The action entries are matched by text on click, so a source named exactly like one of
        // them would run that action instead of opening its editor.
        SourcesString.add("Update Active TLE's");
        SourcesString.add("Add TLE Source");
		adapter.notifyDataSetChanged(); // Notify the adapter that the data in the arraylist changed
		db.close();

	}
	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
	      super.onListItemClick(parent, v, position, id);
	      Object item = parent.getItemAtPosition(position);
	      // The item's text alone decides the route; the position and id are not used.
	      if ("Add TLE Source".equals(item.toString())) {
	    	  Intent AS = new Intent(TleSources.this, AddSource.class);
	    	  startActivityForResult(AS, 0);
	      } else if ("Update Active TLE's".equals(item.toString())) {
	    	  startActivity(new Intent(TleSources.this, TleUpdate.class));
	      } else {
		      Intent ES = new Intent(TleSources.this, EditSource.class);
		      ES.putExtra("SelectedTleSource", item.toString());
	    	  startActivityForResult(ES, 0);

	      }
	      
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// RESULT_CANCELED, which is also the code returned when a child finishes without setting
		// one, restarts this screen so the list and counts are read again.
		if (resultCode == RESULT_CANCELED) {
			startActivity(getIntent());
			finish();
	    }
	}
	
}
