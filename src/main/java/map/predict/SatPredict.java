/*
 * Builds a pass calendar for one satellite and lets the user page through its passes. onCreate
 * takes the catalogue number from the start of the satName extra and loads that satellite's
 * orbital elements from the database into static SharedFunctions fields. It then uses a
 * SharedFunctions instance to check that passes can happen, find the next rise, and step through
 * the pass, adding a table row for each sample. Because daynum and the pass history live in static
 * fields, the Next and Back buttons work by changing them and restarting this same activity, which
 * recomputes from the new daynum. The Map button hands the pass's rise and set azimuths and its
 * peak elevation to PassMap.
 */
package map.predict;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Locale;

public class SatPredict extends Activity {

    /**
     * Calculation helper; results are read both from its own fields (irk, findsun) and from static
     * SharedFunctions fields, and this method calls it in the order PreCalc,
     * AosHappens/Geostationary/Decayed, FindAOS, Calc, FindLOS, NextAOS.
     */
    SharedFunctions sf = new SharedFunctions();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.satpredict);

        Bundle extras = getIntent().getExtras();
        // The intent must carry a satName extra; when an intent has no extras at all, getExtras
        // returns null and this line throws.
        String    satName = extras.getString("satName");

        int quit = 0;
        // lastel keeps the elevation of the last tabulated row; it stays 0 when no row is printed,
        // which later suppresses the LOS row.
        int lastel=0;
        int stopPos,timeStartPos = 0;
        int breakout = 0;
        String lastday="", notes = "";
        String temp_satnum = "";

        stopPos = satName.indexOf(" ", 0); // get satnr. from satellite name
        // Example: "12345 TESTSAT" gives stopPos 7 and the number "12345". A name with no space
        // sets sat_catnum to 0, skips the database and leaves the TLE fields holding whatever
        // values SharedFunctions already had.
        if ( stopPos == -1) {
            SharedFunctions.sat_catnum = 0;
        } else {
            temp_satnum = satName.substring(0, stopPos);
            // Long.parseLong throws NumberFormatException if the text before the first space is
            // not a plain integer.
            SharedFunctions.sat_catnum = Long.parseLong(temp_satnum);
            Global global = new Global();
            String dbName = global.dbName;
            String tbl_sat = global.tbl_sat;

            SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
            db.setVersion(1);
            db.setLocale(Locale.getDefault());
            db.setLockingEnabled(true);

            // The number is compared as text against satnr1. LIMIT 1 means the do-while below runs
            // at most once.
            String sqlquery="SELECT * FROM " + tbl_sat + " WHERE satnr1='" + temp_satnum + "' LIMIT 1";
            Cursor cur = db.rawQuery(sqlquery, null);

            if (cur != null ) {
                // gather the tle's from the cursor and process each one
                if (cur.moveToFirst()) {
                    do {
                        // Every column is stored as text and parsed here, so a missing or
                        // non-numeric value throws before any prediction is made.
                        SharedFunctions.sat_name = cur.getString(cur.getColumnIndex("satname"));
                        SharedFunctions.sat_designator = cur.getString(cur.getColumnIndex("class"));
                        SharedFunctions.sat_year = Integer.valueOf(cur.getString(cur.getColumnIndex("epochyr")));
                        SharedFunctions.sat_refepoch = Double.parseDouble(cur.getString(cur.getColumnIndex("epochday")));
                        SharedFunctions.sat_drag = Double.parseDouble(cur.getString(cur.getColumnIndex("ftdmm")));
                        SharedFunctions.sat_nddot6 = Double.parseDouble(cur.getString(cur.getColumnIndex("stdmm")));
                        SharedFunctions.sat_bstar = Double.parseDouble(cur.getString(cur.getColumnIndex("drag")));
                        SharedFunctions.sat_incl = Double.parseDouble(cur.getString(cur.getColumnIndex("incl")));
                        SharedFunctions.sat_raan = Double.parseDouble(cur.getString(cur.getColumnIndex("ra")));
                        SharedFunctions.sat_eccn = Double.parseDouble(cur.getString(cur.getColumnIndex("ecc")));
                        SharedFunctions.sat_argper = Double.parseDouble(cur.getString(cur.getColumnIndex("peri")));
                        SharedFunctions.sat_meanan = Double.parseDouble(cur.getString(cur.getColumnIndex("ma")));
                        SharedFunctions.sat_meanmo = Double.parseDouble(cur.getString(cur.getColumnIndex("mm")));
                        SharedFunctions.sat_orbitnum = Long.parseLong(cur.getString(cur.getColumnIndex("revnr")));
                        notes = cur.getString(cur.getColumnIndex("notes"));
                        // The same values are mirrored into the tle_ fields; this method reads
                        // tle_sat_name for its headings.
                        SharedFunctions.tle_sat_name = SharedFunctions.sat_name;
                        SharedFunctions.tle_idesg = SharedFunctions.sat_designator;
                        // The cast to int drops any high bits of a catalogue number larger than
                        // int range.
                        SharedFunctions.tle_catnr = (int) SharedFunctions.sat_catnum;
                        // The year goes into the thousands and the day of year below it, e.g. year
                        // 9 and day 45.25 give 9045.25.
                        SharedFunctions.tle_epoch = (1000.0 * SharedFunctions.sat_year) + SharedFunctions.sat_refepoch;
                        SharedFunctions.tle_xndt2o = SharedFunctions.sat_drag;
                        SharedFunctions.tle_xndd6o = SharedFunctions.sat_nddot6;
                        SharedFunctions.tle_bstar = SharedFunctions.sat_bstar;
                        SharedFunctions.tle_xincl = SharedFunctions.sat_incl;
                        SharedFunctions.tle_xnodeo = SharedFunctions.sat_raan;
                        SharedFunctions.tle_eo = SharedFunctions.sat_eccn;
                        SharedFunctions.tle_omegao = SharedFunctions.sat_argper;
                        SharedFunctions.tle_xmo = SharedFunctions.sat_meanan;
                        SharedFunctions.tle_xno = SharedFunctions.sat_meanmo;
                        SharedFunctions.tle_revnum = (int)SharedFunctions.sat_orbitnum;
                    } while (cur.moveToNext());
                }
            }
            // Cursor and database are closed before any calculation, so everything below works
            // only from the static fields.
            cur.close();
            db.close();
        }

        final TextView SatPredictText = (TextView) findViewById(R.id.SatPredictText); // program output
        TableLayout table = (TableLayout)findViewById(R.id.SatPredictData); // allow putting different rows of prediction results

        // PreCalc runs before the checks below. Decayed is tested against the static daynum, which
        // on a restart holds the value set by NextAOS or by the Back button.
        sf.PreCalc();

        // still a good satellite?
        if ((sf.AosHappens() == 1) && (sf.Geostationary() == 0) && (sf.Decayed(SharedFunctions.daynum) == 0)) {

            SatPredictText.setText("\nCalendar for: "+SharedFunctions.tle_sat_name.trim()); // display name of satellite

            // Notes are shown only when non-empty, in small yellow text under the title.
            if ( (notes != null) && (notes.length() > 0) ) {
                final TextView SatPredictNotes = (TextView) findViewById(R.id.SatPredictNotes);
                SatPredictNotes.setTextSize(11);
                SatPredictNotes.setTextColor(Color.YELLOW);
                SatPredictNotes.setText("( "+notes+" )\n");
            }

            if ((quit == 0) && (breakout == 0) && (sf.AosHappens() == 1) && (sf.Decayed(SharedFunctions.daynum) == 0)) {

                // find next visible AOS
                SharedFunctions.daynum = sf.FindAOS();
                // rise_az is captured straight after FindAOS, before any stepping, so it belongs
                // to the first sample of the pass.
                SharedFunctions.rise_az = SharedFunctions.iaz;
                // max_el is reset for each pass and raised by the loop below.
                SharedFunctions.max_el = 0;

                // remember the start of this pass so the back button can return to it
                SharedFunctions.pass_array[SharedFunctions.pass_array_counter] = Double.toHexString(SharedFunctions.daynum);
                // The hex string keeps the exact double, so the Back handler's Double.parseDouble
                // restores the same daynum. The counter stops growing at pass_array_max, so
                // further passes keep overwriting the slot at that index.
                if ( SharedFunctions.pass_array_counter < SharedFunctions.pass_array_max ) {
                    SharedFunctions.pass_array_counter++;
                }

                // lines caps one screen at 20 sample rows. The loop also ends as soon as Calc
                // yields a negative elevation, so that below-horizon sample is never printed.
                int lines = 0;
                // output calendar entry, at most 20 rows per pass
                while ((SharedFunctions.iel >= 0) && (lines < 20)) {

                    // if the day changed, display the date and column headers
                    if (!lastday.equals(sf.Daynum2String(SharedFunctions.daynum).substring(0, 3))) {

                        // first the day and date row
                        TableRow tr_date = new TableRow(this);
                        TableRow.LayoutParams params1 = new TableRow.LayoutParams();
                        params1.span = 4;
                        TextView TvDate = new TextView(this);
                        // Daynum2String is split at the first space at or after index 10. The text
                        // before it is the date heading, and the rest, with its leading space, is
                        // the time cell. With no such space the heading shows the whole string.
                        timeStartPos = sf.Daynum2String(SharedFunctions.daynum).indexOf(" ", 10);
                        if (timeStartPos == -1) {
                            TvDate.setText(sf.Daynum2String(SharedFunctions.daynum));
                        } else {
                            TvDate.setText(sf.Daynum2String(SharedFunctions.daynum).substring(0, timeStartPos));
                        }
                        tr_date.addView(TvDate, params1);
                        table.addView(tr_date, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        // The header row's five cells line up with the five cells added to each
                        // data row below.
                        TableRow tr_colhdrs = new TableRow(this);
                        tr_colhdrs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        TextView TvTimeHdr = new TextView(this);
                        TvTimeHdr.setTextColor(Color.CYAN);
                        TvTimeHdr.setGravity(Gravity.CENTER);
                        TvTimeHdr.setText("Time");
                        tr_colhdrs.addView(TvTimeHdr);

                        TextView TvEleHdr = new TextView(this);
                        TvEleHdr.setTextColor(Color.CYAN);
                        TvEleHdr.setGravity(Gravity.CENTER);
                        TvEleHdr.setText("Ele");
                        tr_colhdrs.addView(TvEleHdr);

                        TextView TvAziHdr = new TextView(this);
                        TvAziHdr.setTextColor(Color.CYAN);
                        TvAziHdr.setGravity(Gravity.CENTER);
                        TvAziHdr.setText("Azi");
                        tr_colhdrs.addView(TvAziHdr);

                        TextView TvDisHdr = new TextView(this);
                        TvDisHdr.setTextColor(Color.CYAN);
                        TvDisHdr.setGravity(Gravity.CENTER);
                        TvDisHdr.setText("Dis");
                        tr_colhdrs.addView(TvDisHdr);

                        TextView TvFindsunHdr = new TextView(this);
                        TvFindsunHdr.setTextColor(Color.CYAN);
                        TvFindsunHdr.setGravity(Gravity.CENTER);
                        TvFindsunHdr.setText("Sun");
                        tr_colhdrs.addView(TvFindsunHdr);

                        table.addView(tr_colhdrs, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        // Only the first three characters are kept, so a new date heading appears
                        // whenever that prefix changes between samples.
                        lastday = sf.Daynum2String(SharedFunctions.daynum).substring(0, 3);

                    }

                    TableRow tr = new TableRow(this);
                    tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    TextView TvTime = new TextView(this);
                    timeStartPos = sf.Daynum2String(SharedFunctions.daynum).indexOf(" ", 10);
                    if (timeStartPos == -1) {
                        // The time cell shows "??" when the date/time split point is not found.
                        TvTime.setText("??");
                    } else {
                        TvTime.setText(sf.Daynum2String(SharedFunctions.daynum).substring(timeStartPos));
                    }
                    tr.addView(TvTime);

                    TextView TvIel = new TextView(this);
                    TvIel.setGravity(Gravity.RIGHT);
                    // Numbers are left-padded with three spaces and right-aligned to keep the
                    // columns apart.
                    TvIel.setText("   "+Integer.toString(SharedFunctions.iel));
                    tr.addView(TvIel);

                    TextView TvIaz = new TextView(this);
                    TvIaz.setGravity(Gravity.RIGHT);
                    TvIaz.setText("   "+Integer.toString(SharedFunctions.iaz));
                    tr.addView(TvIaz);

                    TextView TvDx = new TextView(this);
                    TvDx.setGravity(Gravity.RIGHT);
                    // irk is cast to int before printing, so the fraction is dropped, e.g. 1234.9
                    // shows as 1234.
                    TvDx.setText("   "+Long.toString((int) sf.irk));
                    tr.addView(TvDx);

                    TextView TvFindsun = new TextView(this);
                    TvFindsun.setGravity(Gravity.CENTER);
                    TvFindsun.setText("   "+sf.findsun);
                    tr.addView(TvFindsun);

                    table.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // When calc_squint is set, a "more1" line is appended to the top text and
                    // lastel is not updated for this row.
                    if (SharedFunctions.calc_squint) {

                            SatPredictText.append("more1\n");

                    } else {

                        // lastel ends up as the elevation of the last printed row; after the loop,
                        // a nonzero value triggers the LOS row.
                        lastel = SharedFunctions.iel;

                    }

                    // step forward in time; 0.0174532925199433 converts degrees to radians
                    SharedFunctions.daynum += (Math.cos((SharedFunctions.sat_ele - 1.0) * 0.0174532925199433) * Math.sqrt(SharedFunctions.sat_alt)
                            / 25000.0);

                    // The step above shrinks as sat_ele rises and grows with altitude: sat_ele 1
                    // and sat_alt 400 give cos(0)·20/25000 = 0.0008, while sat_ele 61 gives
                    // cos(60°)·20/25000 = 0.0004. max_el is updated after the step but before
                    // Calc, so it still compares the elevation of the row just printed.
                    if (SharedFunctions.max_el < SharedFunctions.iel) {
                        SharedFunctions.max_el = SharedFunctions.iel; // overwrite previous max elevation value
                    }

                    // Calc recomputes the displayed values for the stepped daynum; the while test
                    // then checks the new iel.
                    sf.Calc();

                    lines++;

                }

                // set_az comes from the last Calc: the first below-horizon sample, or the 21st
                // sample when the 20-row cap ended the loop.
                SharedFunctions.set_az = SharedFunctions.iaz;

                // If no row was printed, or the last printed elevation was exactly 0, no LOS row
                // is added.
                if (lastel != 0) {
                    // move daynum to where the satellite sets below the horizon
                    SharedFunctions.daynum = sf.FindLOS();
                    // Calc after FindLOS makes the extra row show values at the moment of loss of
                    // signal.
                    sf.Calc();

                    // if the day changed, display the date and column headers
                    if (!lastday.equals(sf.Daynum2String(SharedFunctions.daynum).substring(0, 3))) {

                        // first the day and date row
                        TableRow tr_date = new TableRow(this);
                        // Same heading logic as in the loop. lastday is not updated here because
                        // no further rows are added on this screen.
                        TableRow.LayoutParams params1 = new TableRow.LayoutParams();
                        params1.span = 4;
                        TextView TvDate = new TextView(this);
                        timeStartPos = sf.Daynum2String(SharedFunctions.daynum).indexOf(" ", 10);
                        if (timeStartPos == -1) {
                            TvDate.setText(sf.Daynum2String(SharedFunctions.daynum));
                        } else {
                            TvDate.setText(sf.Daynum2String(SharedFunctions.daynum).substring(0, timeStartPos));
                        }
                        tr_date.addView(TvDate, params1);
                        table.addView(tr_date, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        TableRow tr_colhdrs = new TableRow(this);
                        tr_colhdrs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        TextView TvTimeHdr = new TextView(this);
                        TvTimeHdr.setTextColor(Color.CYAN);
                        TvTimeHdr.setGravity(Gravity.CENTER);
                        TvTimeHdr.setText("Time");
                        tr_colhdrs.addView(TvTimeHdr);

                        TextView TvEleHdr = new TextView(this);
                        TvEleHdr.setTextColor(Color.CYAN);
                        TvEleHdr.setGravity(Gravity.CENTER);
                        TvEleHdr.setText("Ele");
                        tr_colhdrs.addView(TvEleHdr);

                        TextView TvAziHdr = new TextView(this);
                        TvAziHdr.setTextColor(Color.CYAN);
                        TvAziHdr.setGravity(Gravity.CENTER);
                        TvAziHdr.setText("Azi");
                        tr_colhdrs.addView(TvAziHdr);

                        TextView TvDisHdr = new TextView(this);
                        TvDisHdr.setTextColor(Color.CYAN);
                        TvDisHdr.setGravity(Gravity.CENTER);
                        TvDisHdr.setText("Dis");
                        tr_colhdrs.addView(TvDisHdr);

                        TextView TvFindsunHdr = new TextView(this);
                        TvFindsunHdr.setTextColor(Color.CYAN);
                        TvFindsunHdr.setGravity(Gravity.CENTER);
                        TvFindsunHdr.setText("Sun");
                        tr_colhdrs.addView(TvFindsunHdr);

                        table.addView(tr_colhdrs, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    }

                    // The LOS row is built exactly like the loop's data rows, from the values Calc
                    // left for the LOS time.
                    TableRow tr = new TableRow(this);
                    tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    TextView TvTime = new TextView(this);
                    timeStartPos = sf.Daynum2String(SharedFunctions.daynum).indexOf(" ", 10);
                    if (timeStartPos == -1) {
                        TvTime.setText("??");
                    } else {
                        TvTime.setText(sf.Daynum2String(SharedFunctions.daynum).substring(timeStartPos));
                    }
                    tr.addView(TvTime);

                    TextView TvIel = new TextView(this);
                    TvIel.setGravity(Gravity.RIGHT);
                    TvIel.setText("   "+Integer.toString(SharedFunctions.iel));
                    tr.addView(TvIel);

                    TextView TvIaz = new TextView(this);
                    TvIaz.setGravity(Gravity.RIGHT);
                    TvIaz.setText("   "+Integer.toString(SharedFunctions.iaz));
                    tr.addView(TvIaz);

                    TextView TvDx = new TextView(this);
                    TvDx.setGravity(Gravity.RIGHT);
                    TvDx.setText("   "+Long.toString((int) sf.irk));
                    tr.addView(TvDx);

                    TextView TvFindsun = new TextView(this);
                    TvFindsun.setGravity(Gravity.CENTER);
                    TvFindsun.setText("   "+sf.findsun);
                    tr.addView(TvFindsun);

                    table.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // NextAOS moves the static daynum past this pass; the Next button's restart then
                // searches from that point.
                SharedFunctions.daynum = sf.NextAOS();

            }
        } else {
            // Both messages can appear together, e.g. for a decayed geostationary satellite.
            if ((sf.AosHappens() == 0) || (sf.Decayed(SharedFunctions.daynum) == 1) ) {
                SatPredictText.append("Passes for " + SharedFunctions.tle_sat_name + " cannot occur for your location!\n");
            }
            if (sf.Geostationary() == 1) {
                SatPredictText.append("Orbital predictions cannot be made for a geostationary satellite!\n");
            }
        }

        // add text lines to fill screen to bottom
        TableRow lastrow = new TableRow(this);
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        // The filler row spans 4 columns and holds three blank lines.
        params.span = 4;
        final TextView BottomFiller = new TextView(this);
        BottomFiller.setText("\n\n\n");
        lastrow.addView(BottomFiller,params);

        table.addView(lastrow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // back button
        Button btnSatPredictBack = (Button) findViewById(R.id.btnSatPredictBack);
        // A counter of 1 or less means only the current pass is recorded, so there is nothing to
        // go back to.
        if (SharedFunctions.pass_array_counter <= 1 ) {
            btnSatPredictBack.setClickable(false);
            btnSatPredictBack.setEnabled(false);
        }
        btnSatPredictBack.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        // step back one calendar pass
                        SharedFunctions.pass_array_counter = SharedFunctions.pass_array_counter - 1; // step back 2 entries then 1 forward in array
                        SharedFunctions.pass_array_counter = SharedFunctions.pass_array_counter - 1;
                        // Example: with passes stored in slots 0, 1 and 2, the counter is 3. Back
                        // makes it 1 and loads slot 1's start; the restarted activity stores the
                        // pass it finds there in slot 1 and sets the counter to 2. The clamp keeps
                        // the index at 0 or more.
                        if ( SharedFunctions.pass_array_counter < 0 ) {
                            SharedFunctions.pass_array_counter = 0;
                        }
                        // Double.parseDouble accepts the hexadecimal form written by
                        // Double.toHexString.
                        SharedFunctions.daynum = Double.parseDouble(SharedFunctions.pass_array[SharedFunctions.pass_array_counter]);
                        // restart this activity
                        startActivity(getIntent());
                        // finish removes this instance, so each restart replaces the screen
                        // instead of stacking another one.
                        finish();
                    }
                }
        );

        // map button
        Button btnSatPredictMap = (Button) findViewById(R.id.btnSatPredictMap);
        btnSatPredictMap.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        // open PassMap activity
                        Intent ET = new Intent(SatPredict.this, PassMap.class);
                        // need to pass rise_az, set_az, max_el
                        ET.putExtra("rise_az",Double.toString(SharedFunctions.rise_az));
                        // The three values travel as strings built with Double.toString.
                        ET.putExtra("set_az",Double.toString(SharedFunctions.set_az));
                        ET.putExtra("max_el",Double.toString(SharedFunctions.max_el));
                        startActivityForResult(ET,0);
                    }
                }
        );

        // next button
        Button btnSatPredictNext = (Button) findViewById(R.id.btnSatPredictNext);
        // Once the counter reaches pass_array_max, Next is disabled, since no later pass start
        // could be recorded in a new slot.
        if (SharedFunctions.pass_array_counter >= SharedFunctions.pass_array_max ) {
            btnSatPredictNext.setClickable(false);
            btnSatPredictNext.setEnabled(false);
        }
        btnSatPredictNext.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        // restart this activity
                        startActivity(getIntent());
                        // The restarted activity picks up the daynum that NextAOS set at the end
                        // of onCreate.
                        finish();
                    }
                }
        );

    } // onCreate

} // SatPredict
