/*
 * Shows four settings entries in a list and opens the activity that matches the tapped one.
 */
package map.predict;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class Settings extends ListActivity {
	
	String[] SettingsOptions = {"Locations","Satellites","TLE Sources","Time and Date"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.settings);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, SettingsOptions); 
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) 
	{
		// The tapped position indexes SettingsOptions; since the labels are distinct, exactly one
		// branch matches and one activity starts.
		if ("Locations".equals(SettingsOptions[position]))
		{
			startActivity(new Intent(Settings.this, Locations.class));
		}
		if ("Satellites".equals(SettingsOptions[position]))
		{
			startActivity(new Intent(Settings.this, Satellites.class));
		}
		if ("TLE Sources".equals(SettingsOptions[position]))
		{
			startActivity(new Intent(Settings.this, TleSources.class));
		}
		if ("Time and Date".equals(SettingsOptions[position]))
		{
			startActivity(new Intent(Settings.this, TimeAndDate.class));
		}
	}

} // end activity
