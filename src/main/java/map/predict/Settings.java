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
		// Dispatch goes by label text, so the labels here must exactly match the entries in
		// SettingsOptions. Reordering the array does not change behaviour.
		if ("Locations".equals(SettingsOptions[position]))
		{
			Intent myIntent1 = new Intent(Settings.this, Locations.class);
			startActivity(myIntent1);
		}
		if ("Satellites".equals(SettingsOptions[position]))
		{
			Intent myIntent2 = new Intent(Settings.this, Satellites.class);
			startActivity(myIntent2);
		}
		if ("TLE Sources".equals(SettingsOptions[position]))
		{
			Intent myIntent3 = new Intent(Settings.this, TleSources.class);
			startActivity(myIntent3);
		}
		// The variable name is reused from the previous branch. Each branch is independent.
		if ("Time and Date".equals(SettingsOptions[position]))
		{
			Intent myIntent3 = new Intent(Settings.this, TimeAndDate.class);
			startActivity(myIntent3);
		}
	}

} // end activity
