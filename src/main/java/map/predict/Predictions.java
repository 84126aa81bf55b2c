package map.predict;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class Predictions extends ListActivity {

// Label values to display on the predictions menu
String PredictionOptions[] = {"Satellite Passovers", "Visible Passovers", "Sun Orbitals", "Moon Orbitals"};

/** Called when the activity is first created. */
@Override
public void onCreate(Bundle savedInstanceState)
{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.predictions);
        // Resets the pass counter each time this menu opens, so a new prediction run starts from
        // zero.
        SharedFunctions.pass_array_counter = 0;

        //build the prediction menu from the String[]
         setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, PredictionOptions));

}

@Override
public void onListItemClick(ListView parent, View v, int position, long id)
{
        //react to the menu selection
        if("Satellite Passovers".equals(PredictionOptions[position]))
        {
                //call next intent, pass a flag naming the calling module
                Intent GST = new Intent(this, SatPicker.class);
                // The "app" extra tells the started screen which prediction module called it.
                GST.putExtra("app", "sat_predict");
                startActivityForResult(GST, 0);
        }

        if("Sun Orbitals".equals(PredictionOptions[position]))
        {
                //call next intent, pass a flag naming the calling module
                Intent GST = new Intent(this, GetStartTime.class);
                GST.putExtra("app", "sun_orbitals");
                startActivityForResult(GST, 0);
        }

        if("Moon Orbitals".equals(PredictionOptions[position]))
        {
                //call next intent, pass a flag naming the calling module
                Intent GST = new Intent(this, GetStartTime.class);
                GST.putExtra("app", "moon_orbitals");
                startActivityForResult(GST, 0);
        }
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data)
{
}

}
