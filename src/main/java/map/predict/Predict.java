/*
 * Serves as the app's main menu and prepares the stored data the other screens rely on. On
 * creation it makes sure the SQLite database holds the meta, location, satellite and source-list
 * tables with default rows. It then reads the meta row and the selected observer location into
 * static fields of SharedFunctions, and builds the menu list. The order matters: the location is
 * read only after the tables exist, and the menu is built only after init_prog has been loaded.
 * Tapping a menu label starts the matching activity.
 */
package map.predict;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class Predict extends ListActivity {

        /**
         * Factor for converting degrees to radians (pi/180). For example, 41.7169 degrees ×
         * 0.0174533 ≈ 0.7281 rad.
         */
        double deg2rad = 0.0174532925199433;
        /**
         * Backing list for the menu. The adapter displays this same list, so labels added after
         * setListAdapter appear once the adapter is notified.
         */
        ArrayList<String> MenuString = new ArrayList<String>();
        ArrayAdapter<String> adapter;




        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.main);
                // initDb must run first: on a fresh install, loadObserverLocation reads the first
                // meta row and calls getString on it, and that row exists only after initDb seeds
                // it.
                initDb();
                loadObserverLocation();

                adapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_list_item_1, MenuString);
                setListAdapter(adapter);

                MenuString.add("Orbital Predictions");
                MenuString.add("Real-Time Tracking");
                MenuString.add("Settings");
                MenuString.add("About");

                // init_prog was just loaded from the meta row by loadObserverLocation. The seeded
                // meta row stores '1', so a fresh database shows this extra entry.
                if (SharedFunctions.init_prog == 1) {
                        MenuString.add("First-Time Setup");
                }

                // The labels were added after the adapter was attached, so the list view is
                // refreshed here to show them.
                adapter.notifyDataSetChanged();
        }



        @Override
        public void onListItemClick(ListView parent, View v, int position, long id) {
                Object item = parent.getItemAtPosition(position);

                // Menu choices are matched by their label text, so each label here must equal,
                // character for character, a string added in onCreate. A label with no match does
                // nothing.
                if ("Orbital Predictions".equals(item.toString()))
                {
                        startActivity(new Intent(this, Predictions.class));
                }

                if ("Real-Time Tracking".equals(item.toString()))
                {
                        startActivity(new Intent(this, RealTime.class));
                }

                if ("Settings".equals(item.toString()))
                {
                        startActivity(new Intent(this, Settings.class));
                }

                if ("About".equals(item.toString()))
                {
                        startActivity(new Intent(this, ProgramInfo.class));
                }

                if ("First-Time Setup".equals(item.toString()))
                {
                        startActivity(new Intent(this, FirstTimeSetup.class));
                }

        }

        @Override
        public void onBackPressed() {
                // Back ends the whole process with System.exit rather than just finishing this
                // activity.
                System.exit(0);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }



        /**
         * Checks each table by name in sqlite_master and creates and seeds it only when it is
         * missing. Existing tables and their rows are never changed, so calling this again on
         * every launch has no effect after the first run. It opens its own connection, closes it
         * at the end, and always returns 0.
         */
        public int initDb() {
                //init the DB
                Global global = new Global();
                String dbName = global.dbName;
                String tbl_meta = global.tbl_meta;

                String tbl_qth = global.tbl_qth;
                String tbl_sat = global.tbl_sat;
                String tbl_url = global.tbl_url;
                String CHECK_TABLE;
                String CREATE_TABLE;
                String INSERT_FIELDS;

                SQLiteDatabase db = openOrCreateDatabase(dbName,
                                SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY, null);
                // Sets the database's stored version number to 1 and applies the device's default
                // locale on each open.
                db.setVersion(1);
                db.setLocale(Locale.getDefault());
                db.setLockingEnabled(true);

                //create meta table
                CHECK_TABLE = "SELECT COUNT() FROM sqlite_master WHERE type='table' AND name='"+tbl_meta+"';";
                // longForQuery returns the first column of the first row. Here that is the number
                // of tables with this exact name: 0 when the table is absent, 1 when it exists.
                int checkTable = (int) DatabaseUtils.longForQuery(db, CHECK_TABLE, null);
                if (checkTable < 1) {
                        // table does not exist, so create the tables

                        CREATE_TABLE = "CREATE TABLE " + tbl_meta + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "qth_id TEXT,"
                        + "timezone TEXT,"
                        + "ds TEXT,"
                        + "utc TEXT,"
                        + "init_prog TEXT,"
                        + "ntp_offset TEXT);";
                        //execute the CREATE_TABLE query on the initialised db connection
                        db.execSQL(CREATE_TABLE);
                        // insert default fields
                        INSERT_FIELDS = "INSERT INTO " + tbl_meta + " (" + "qth_id,timezone,ds,utc,init_prog,ntp_offset" + ") VALUES ('3','10','0','0','1','0');";
                        // Values go to the columns in the listed order, so qth_id='3',
                        // timezone='10', ds='0', utc='0', init_prog='1' and ntp_offset='0'. In a
                        // freshly created location table, qth_id 3 is the third inserted row
                        // ('Metford, NSW'), because AUTOINCREMENT ids start at 1.
                        db.execSQL(INSERT_FIELDS);
                }

                //create qth table
                CHECK_TABLE = "SELECT COUNT() FROM sqlite_master WHERE type='table' AND name='"+tbl_qth+"';";
                checkTable = (int) DatabaseUtils.longForQuery(db, CHECK_TABLE, null);
                if (checkTable < 1) {
                        // table does not exist, so create the tables
                        CREATE_TABLE = "CREATE TABLE " + tbl_qth + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "name TEXT,"
                        + "lat TEXT,"
                        + "lon TEXT,"
                        + "ele TEXT);";
                        //execute the CREATE_TABLE query on the initialised db connection
                        db.execSQL(CREATE_TABLE);
                        //insert default values
                        INSERT_FIELDS = "INSERT INTO " + tbl_qth + " (" + ("name,lat,lon,ele")
                        + ") VALUES ('W1AW','41.7169','72.7271','25');";
                        // Latitude, longitude and elevation are stored as text and parsed with
                        // Double.parseDouble later. In these seeds, longitudes east of Greenwich
                        // are negative, for example Hong Kong at -114.2092.
                        db.execSQL(INSERT_FIELDS);
                        INSERT_FIELDS = "INSERT INTO " + tbl_qth + " (" + ("name,lat,lon,ele")
                        + ") VALUES ('Hong Kong','22.2632','-114.2092','0');";
                        db.execSQL(INSERT_FIELDS);
                        INSERT_FIELDS = "INSERT INTO " + tbl_qth + " (" + ("name,lat,lon,ele")
                        + ") VALUES ('Metford, NSW','-32.5','-151.5','0');";
                        db.execSQL(INSERT_FIELDS);
                }

                //create sat table
                CHECK_TABLE = "SELECT COUNT() FROM sqlite_master WHERE type='table' AND name='"+tbl_sat+"';";
                checkTable = (int) DatabaseUtils.longForQuery(db, CHECK_TABLE, null);
                if (checkTable < 1) {
                        // table does not exist, so create the tables
                        CREATE_TABLE = "CREATE TABLE " + tbl_sat + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "satname TEXT,"
                        + "linenr1 TEXT,"
                        + "satnr1 TEXT,"
                        + "class TEXT,"
                        + "launchyr TEXT,"
                        + "launchnr TEXT,"
                        + "launchpc TEXT,"
                        + "epochyr TEXT,"
                        + "epochday TEXT,"
                        + "ftdmm TEXT,"
                        + "stdmm TEXT,"
                        + "drag TEXT,"
                        + "eph TEXT,"
                        + "ele TEXT,"
                        + "chksum1 TEXT,"
                        + "linenr2 TEXT,"
                        + "satnr2 TEXT,"
                        + "incl TEXT,"
                        + "ra TEXT,"
                        + "ecc TEXT,"
                        + "peri TEXT,"
                        + "ma TEXT,"
                        + "mm TEXT,"
                        + "revnr TEXT,"
                        + "chksum2 TEXT,"
                        + "notes TEXT,"
                        + "active TEXT);";
                        //execute the CREATE_TABLE query on the initialised db connection
                        db.execSQL(CREATE_TABLE);
                        //insert default values
                        INSERT_FIELDS = "INSERT INTO " + tbl_sat + " (" + ("satname,linenr1,satnr1,class,"
                        +"launchyr,launchnr,launchpc,epochyr,epochday,ftdmm,stdmm,drag,eph,ele,"
                        +"chksum1,linenr2,satnr2,incl,ra,ecc,peri,ma,mm,revnr,chksum2,notes,active")
                        + ") VALUES ('EYESAT-1 (AO-27)','1','22825','U','74','089','B','06','134.50821529','-.00000028','0',"
                        +"'0.0001','0','579','8','2','22825','101.5721','178.2758','0.0011929','313.0415','46.9659','12.53571933',"
                        +"'44116','5','no ctcss reqd','1');";

                        // Every element-set field is stored as text in its own column, in the same
                        // order as the column list above.
                        db.execSQL(INSERT_FIELDS);
                        INSERT_FIELDS = "INSERT INTO " + tbl_sat + " (" + ("satname,linenr1,satnr1,class,"
                        +"launchyr,launchnr,launchpc,epochyr,epochday,ftdmm,stdmm,drag,eph,ele,"
                        +"chksum1,linenr2,satnr2,incl,ra,ecc,peri,ma,mm,revnr,chksum2,notes,active")
                        + ") VALUES ('SAUDISAT 1C (SO-50)','1','27607','U','98','067','A','08','264.51782528','-0.00002182','0',"
                        +"'-0.000011606','0','292','7','2','27607','51.6416','247.4627','0.0006703','130.5360','325.0288','15.72125391',"
                        +"'56353','7','67.0 tx / 74.4 timer rst','1');";

                        db.execSQL(INSERT_FIELDS);
                        INSERT_FIELDS = "INSERT INTO " + tbl_sat + " (" + ("satname,linenr1,satnr1,class,"
                        +"launchyr,launchnr,launchpc,epochyr,epochday,ftdmm,stdmm,drag,eph,ele,"
                        +"chksum1,linenr2,satnr2,incl,ra,ecc,peri,ma,mm,revnr,chksum2,active")
                        + ") VALUES ('ISS SARYA','1','25544','U','98','067','A','08','264.51782528','-0.00002182','0',"
                        +"'-0.000011606','0','292','7','2','25544','51.6416','247.4627','0.0006703','130.5360','325.0288','15.72125391',"
                        +"'56353','7','1');";

                        // This row's column list leaves out notes, so notes is NULL for this
                        // satellite.
                        db.execSQL(INSERT_FIELDS);

                }

                //create url table
                CHECK_TABLE = "SELECT COUNT() FROM sqlite_master WHERE type='table' AND name='"+tbl_url+"';";
                checkTable = (int) DatabaseUtils.longForQuery(db, CHECK_TABLE, null);
                if (checkTable < 1) {
                        // table does not exist, so create the tables
                        CREATE_TABLE = "CREATE TABLE " + tbl_url + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "name TEXT,"
                        + "url TEXT,"
                        + "active TEXT);";
                        //execute the CREATE_TABLE query on the initialised db connection
                        db.execSQL(CREATE_TABLE);
                        //insert default values
                        INSERT_FIELDS = "INSERT INTO " + tbl_url + " (" + ("name,url,active") + ") VALUES ('Celestrak - Stations','http://celestrak.com/NORAD/elements/stations.txt','0');";
                        // Only the third source row is seeded with active='1'; the other two are
                        // '0'.
                        db.execSQL(INSERT_FIELDS);
                        INSERT_FIELDS = "INSERT INTO " + tbl_url + " (" + ("name,url,active") + ") VALUES ('Celestrak - Amateur','http://celestrak.com/NORAD/elements/amateur.txt','0');";
                        db.execSQL(INSERT_FIELDS);
                        INSERT_FIELDS = "INSERT INTO " + tbl_url + " (" + ("name,url,active") + ") VALUES ('Celestrak - Visual','http://celestrak.com/NORAD/elements/visual.txt','1');";
                        db.execSQL(INSERT_FIELDS);
                }

                db.close();
                return 0;
        }


        /**
         * Reads the meta row and the location it points to, and publishes them as static fields in
         * SharedFunctions. It shows a toast with the outcome and always returns 0.
         */
        int loadObserverLocation() {
                //-- load meta values from the DB

                Global global = new Global();
                String dbName = global.dbName;
                String tbl_meta = global.tbl_meta;
                String tbl_qth = global.tbl_qth;

                SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY, null);
                db.setVersion(1);
                db.setLocale(Locale.getDefault());
                db.setLockingEnabled(true);

                // The query returns every column, and the code reads them by position, which
                // follows the CREATE TABLE order: 1 is qth_id, 2 timezone, 3 ds, 4 utc, 5
                // init_prog. Integer.valueOf throws if any of these texts is not an integer.
                Cursor cur = db.query(tbl_meta, null, null, null, null, null, null);

                //load first cursor
                cur.moveToFirst();

                String qth_id = cur.getString(1);
                SharedFunctions.timezone = Integer.valueOf(cur.getString(2));
                SharedFunctions.ds = Integer.valueOf(cur.getString(3));
                SharedFunctions.utc = Integer.valueOf(cur.getString(4));
                SharedFunctions.init_prog = Integer.valueOf(cur.getString(5));

                cur.close();

                String qth_name = null;
                String qth_lat = null;
                String qth_lon = null;
                String qth_ele = null;
                int active_qth_found = 0;
                // qth_id is pasted into the SQL as-is. With LIMIT 1, the loop below runs at most
                // once.
                Cursor cur2 = db.rawQuery("SELECT * FROM " + tbl_qth + " WHERE _id="+qth_id+" LIMIT 1", null);
                if (cur2 != null) {

                    if (cur2.moveToFirst()) {
                        do {
                                qth_name = cur2.getString(cur2.getColumnIndex("name"));
                                qth_lat = cur2.getString(cur2.getColumnIndex("lat"));
                                qth_lon = cur2.getString(cur2.getColumnIndex("lon"));
                                qth_ele = cur2.getString(cur2.getColumnIndex("ele"));
                                active_qth_found = 1;
                        } while (cur2.moveToNext());
                    }
                }
                cur2.close();
                db.close();
                // When no location row has that id, the SharedFunctions location fields keep
                // whatever values they had before.
                if (active_qth_found == 0) {
                        Toast.makeText(getBaseContext(), "Active Location Not Set!", Toast.LENGTH_LONG).show();
                }
                else {
                        //set the observer location
                        SharedFunctions.qth_stnname = qth_name;
                        SharedFunctions.qth_stnlat = Double.parseDouble(qth_lat);
                        SharedFunctions.qth_stnlon = Double.parseDouble(qth_lon);
                        SharedFunctions.qth_stnalt = Double.parseDouble(qth_ele);
                        // For the seeded first location, 41.7169 degrees becomes about 0.7281 rad.
                        SharedFunctions.obs_geodetic_lat = Double.parseDouble(qth_lat) * deg2rad;
                        // The stored sign is flipped, so 72.7271 becomes about -1.2693 rad and
                        // -114.2092 becomes about +1.9933 rad.
                        SharedFunctions.obs_geodetic_lon = - Double.parseDouble(qth_lon) * deg2rad;
                        // Elevation is divided by 1000, so 25 becomes 0.025.
                        SharedFunctions.obs_geodetic_alt = Double.parseDouble(qth_ele) / 1000.0; // in km
                        SharedFunctions.obs_geodetic_theta = 0.0;
                        // Both branches negate the value; Math.abs of a negative number is its
                        // negation. So the displayed longitude always has the opposite sign to the
                        // stored one: -114.2092 is shown as 114.2092, and 72.7271 as -72.7271.
                        if (Double.parseDouble(qth_lon) < 0) {
                                qth_lon = Double.toString(Math.abs(Double.parseDouble(qth_lon)));
                        }
                        else {
                                qth_lon = Double.toString(- Double.parseDouble(qth_lon));
                        }
                        // Latitude is shown as its raw stored text, while longitude is shown as
                        // the sign-flipped text from Double.toString.
                        Toast.makeText(getBaseContext(), "Active Location:\n      " + qth_name + "\n      Lat: " + qth_lat + "\n      Lon: " + qth_lon, Toast.LENGTH_LONG).show();
                }
                return 0;
        }


}
