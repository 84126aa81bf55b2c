/*
 * Shows a menu of real-time tracking modes and opens the screen that matches the tapped row. The
 * single-satellite row opens the satellite picker with an "app" extra of "single_track", and the
 * picker reads that extra to choose the tracker.
 */
package map.predict;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class RealTime extends ListActivity {
	
	/**
	 * The click handler matches these exact labels, so a changed label here needs the same change
	 * in onListItemClick.
	 */
	String RealTimeOptions[] = { "Track Single Satellite", 
								"Multi-Track Satellites", 
								"Track Sun and Moon" };

	
	@SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtime);

		ArrayAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, RealTimeOptions);
		setListAdapter(adapter);
		
	}
	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		
		//Single Satellite Tracking
		if ("Track Single Satellite".equals(RealTimeOptions[position])) {
		     Intent GST = new Intent(this, SatPicker.class);
		     GST.putExtra("app", "single_track");
		     startActivityForResult(GST, 0);
		}
		
		//Sun and Moon Tracking
		if ("Track Sun and Moon".equals(RealTimeOptions[position])) {
			startActivity(new Intent(this , SunMoon.class));
		}
		
	}

}
