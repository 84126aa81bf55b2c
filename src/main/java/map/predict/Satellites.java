/*
 * Lists the stored satellites by name, sorted by satname, followed by three action entries, and
 * routes taps. The actions add a satellite, delete every row, or mark every row active; any other
 * entry opens EditTle for that name. The list is filled only in onCreate, so it is refreshed by
 * restarting the activity, which happens after deleting and whenever a child activity returns
 * RESULT_CANCELED.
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

public class Satellites extends ListActivity {

    ArrayAdapter<String> adapter;

    /**
     * Backing list for the adapter; rows added to it appear once notifyDataSetChanged is called.
     */
    ArrayList<String> SatellitesString = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.satellites);

        final TextView SatText = (TextView) findViewById(R.id.SatText); // header

        SatText.append("\n\nSatellites Available:\n\n");

        Global global = new Global();
        String dbName = global.dbName;
        String tbl_sat = global.tbl_sat;

        // Open existing Satellite database
        SQLiteDatabase Satdb = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        Satdb.setVersion(1);
        Satdb.setLocale(Locale.getDefault());
        Satdb.setLockingEnabled(true);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, SatellitesString);
        setListAdapter(adapter);

        Cursor cur = Satdb.query(tbl_sat, null, null, null, null, null, "satname");
        // On an empty table moveToFirst returns false and isAfterLast is true, so no names are
        // added and only the three actions show.
        cur.moveToFirst();
        // populate the list of satellites
        while (!cur.isAfterLast()) {
            SatellitesString.add(cur.getString(cur.getColumnIndex("satname")));
            cur.moveToNext();
        }
        cur.close();

        // Action entries always come after all satellite names.
        SatellitesString.add("Add Satellite");
        SatellitesString.add("Delete All Satellites");
        SatellitesString.add("Set All Active");

        adapter.notifyDataSetChanged();

        Satdb.close();

    } // onCreate

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        super.onListItemClick(parent, v, position, id);
        Object item = parent.getItemAtPosition(position);
        Global global = new Global();
        String dbName = global.dbName;
        String tbl_sat = global.tbl_sat;

        // Taps are matched by text, so a satellite stored under one of the action labels is
        // handled as that action.
        if ("Add Satellite".equals(item.toString())) {
            Intent AS = new Intent(Satellites.this, AddTle.class);
            startActivityForResult(AS,0);
        } else if ("Delete All Satellites".equals(item.toString())) {
            SQLiteDatabase Satdb = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
            Satdb.setVersion(1);
            Satdb.setLocale(Locale.getDefault());
            Satdb.setLockingEnabled(true);

            // A null where clause deletes every row of the satellite table.
            Satdb.delete(tbl_sat, null, null);

            Satdb.close();

            // restart this activity
                startActivity(getIntent());
                finish();
        } else if ("Set All Active".equals(item.toString())) {
            SQLiteDatabase Satdb = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
            Satdb.setVersion(1);
            Satdb.setLocale(Locale.getDefault());
            Satdb.setLockingEnabled(true);

            // The list is not rebuilt afterwards; only the active column changes, not the names
            // shown.
            final String SET_ALL_ACTIVE = "UPDATE "+tbl_sat+" SET active='1';";
            Satdb.execSQL(SET_ALL_ACTIVE);

            Satdb.close();

        } else {
            Intent ET = new Intent(Satellites.this, EditTle.class);
            // EditTle receives the name exactly as displayed.
            ET.putExtra("SelectedSatName",item.toString());
            startActivityForResult(ET,0);
        }

    } // onListItemClick

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED is also what a child returns when it is closed without setting a result.
        // The list is rebuilt so that added or edited satellites appear.
        if(resultCode == RESULT_CANCELED) {
            // restart this activity
            startActivity(getIntent());
            finish();
        }
    }

} // Satellites
