/*
 * Builds a table of the moon's position across one pass above the horizon and lets the user step
 * between passes. onCreate searches from SharedFunctions.daynum for a time when the elevation is
 * near zero. It then steps forward, adding a row of time, elevation, azimuth and distance per
 * step, plus date and column-header rows whenever the day changes, and finally refines the time
 * the elevation returns to zero. Times, azimuths and peak elevation live in static SharedFunctions
 * fields, and pass_array keeps each found start time so Back can return to it. Back and Next
 * change daynum and relaunch this activity; Map hands rise and set azimuths and peak elevation to
 * PassMap.
 */
package map.predict;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MoonPredict extends Activity {

	int VISIBLE_FLAG;
	/**
	 * Zero means not yet found; the search loop below runs until this holds a time whose elevation
	 * is within 0.03 degrees of the horizon.
	 */
	double moonrise = 0.0;

	/**
	 * Calls go through this instance, but the moon position and the time being tabulated are read
	 * from static SharedFunctions fields, so they persist across relaunches of this activity.
	 */
	SharedFunctions sf = new SharedFunctions();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moonpredict);

		TextView MoonPredictText = (TextView) findViewById(R.id.MoonPredictText);
		MoonPredictText.append("\nOrbit Calendar for the Moon\n");
		int timeStartPos, iaz, iel, lastel = 0;
		String curday, lastday = "";
		double lastdaynum = 0.0;

		TableLayout table = (TableLayout) findViewById(R.id.MoonPredictData);

		sf.FindMoon(SharedFunctions.daynum);

		// Steps daynum against the elevation's sign, by 0.004 day per degree: at 10 degrees it
		// moves 0.04 day (about 58 minutes) earlier, at -5 degrees 0.02 day later. The loop reads
		// moon_el after each FindMoon call and has no iteration cap.
		while (moonrise == 0.0) {
			if (Math.abs(SharedFunctions.moon_el) < 0.03) {
				moonrise = SharedFunctions.daynum;
			} else {
				SharedFunctions.daynum -= 0.004 * SharedFunctions.moon_el;
				sf.FindMoon(SharedFunctions.daynum);
			}
		}

		sf.FindMoon(moonrise);
		SharedFunctions.daynum = moonrise;
		// The elevation here is within 0.03 degrees of zero, so iel rounds to 0 and the row loop
		// below runs at least once.
		iaz = (int) Math.rint(SharedFunctions.moon_az);
		iel = (int) Math.rint(SharedFunctions.moon_el);
		// Double.toHexString keeps every bit of the time, and Double.parseDouble in the Back
		// handler reads that form back exactly. The counter moves on only while below
		// pass_array_max, so at the limit each new pass overwrites the same slot.
		SharedFunctions.pass_array[SharedFunctions.pass_array_counter] = Double
				.toHexString(SharedFunctions.daynum);
		if (SharedFunctions.pass_array_counter < SharedFunctions.pass_array_max)
			SharedFunctions.pass_array_counter++;
		// max_el starts at 0 and is only raised by later samples, so it is never negative; rise_az
		// is the rounded azimuth at the horizon crossing.
		SharedFunctions.max_el = 0;
		SharedFunctions.rise_az = iaz;
		// Writes at most 30 rows, stopping once the rounded elevation goes below zero.
		for (int lines = 0; iel >= 0 && lines < 30; lines++) {

			// The first three characters of the date string act as the day key; a change adds a
			// 4-column date row and a fresh column-header row.
			curday = sf.Daynum2String(SharedFunctions.daynum).substring(0, 3);
			if (!lastday.equals(curday)) {
				TableRow tr_date = new TableRow(this);
				TableRow.LayoutParams params = new TableRow.LayoutParams();
				params.span = 4;
				TextView TvDate = new TextView(this);
				// The first space at or after index 10 separates date from time; without one, the
				// whole string becomes the date row and the time cell shows ??.
				timeStartPos = sf.Daynum2String(SharedFunctions.daynum).indexOf(
						" ", 10);
				if (timeStartPos == -1) {
					TvDate.setText(sf.Daynum2String(SharedFunctions.daynum));
				} else {
					TvDate.setText(sf.Daynum2String(SharedFunctions.daynum).substring(0,
							timeStartPos));
				}
				tr_date.addView(TvDate, params);
				table.addView(tr_date, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				TableRow tr_colhdrs = new TableRow(this);
				tr_colhdrs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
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
				table.addView(tr_colhdrs, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				lastday = curday;
			}
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView TvTime = new TextView(this);
			timeStartPos = sf.Daynum2String(SharedFunctions.daynum).indexOf(" ",
					10);
			if (timeStartPos == -1) {
				TvTime.setText("??");
			} else {
				// The time cell keeps the text from that space on, leading space included.
				TvTime.setText(sf.Daynum2String(SharedFunctions.daynum).substring(
						timeStartPos));
			}
			tr.addView(TvTime);
			TextView TvIel = new TextView(this);
			TvIel.setGravity(Gravity.RIGHT);
			TvIel.setText("   " + Integer.toString(iel));
			tr.addView(TvIel);
			TextView TvIaz = new TextView(this);
			TvIaz.setGravity(Gravity.RIGHT);
			TvIaz.setText("   " + Integer.toString(iaz));
			tr.addView(TvIaz);
			TextView TvDx = new TextView(this);
			TvDx.setGravity(Gravity.RIGHT);
			// Rounds the distance to at most 3 decimals, with the point that parseDouble reads in
			// any locale; the parseDouble/toString round trip drops trailing zeros.
			TvDx.setText("   "
					+ Double.toString(Double.parseDouble(new DecimalFormat(
							"#.###", DecimalFormatSymbols.getInstance(Locale.US)).format(SharedFunctions.moon_dx))));
			tr.addView(TvDx);
			table.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// lastel and lastdaynum keep the last tabulated sample so the horizon refinement below
			// can restart from it.
			lastel = iel;
			lastdaynum = SharedFunctions.daynum;
			// advance time, with shorter steps at higher elevation
			SharedFunctions.daynum += (0.04 * Math.cos(0.0174532925199433 * (SharedFunctions.moon_el + 0.5)));
			sf.FindMoon(SharedFunctions.daynum);
			iaz = (int) Math.rint(SharedFunctions.moon_az);
			iel = (int) Math.rint(SharedFunctions.moon_el);
			// The sample that ended the loop is also checked here, but it is negative and cannot
			// raise max_el.
			if (SharedFunctions.max_el < iel) {
				SharedFunctions.max_el = iel;
			}
		}

		// set_az is the rounded azimuth of the first sample below the horizon, or of the step
		// after the 30th row, taken before the refinement below.
		SharedFunctions.set_az = iaz;

		// When the last row was still above the horizon, restarts from it and steps forward by
		// 0.004 day times the sine of elevation plus half a degree, until the rounded elevation
		// drops to 0 or below, then adds that time as one more row. Near 5 degrees a step is about
		// 0.00038 day (33 seconds). The first step uses the moon_el left by the last FindMoon call
		// in the loop above.
		if (lastel > 0) {
			SharedFunctions.daynum = lastdaynum;
			iel = lastel;
			while (iel > 0) {
				SharedFunctions.daynum += (0.004 * Math.sin(0.0174532925199433 * (SharedFunctions.moon_el + 0.5)));
				sf.FindMoon(SharedFunctions.daynum);
				iaz = (int) Math.rint(SharedFunctions.moon_az);
				iel = (int) Math.rint(SharedFunctions.moon_el);
			}
			curday = sf.Daynum2String(SharedFunctions.daynum).substring(0, 3);
			// A day change here adds only the date row; the column headers are not repeated.
			if (!lastday.equals(curday)) {
				TableRow tr_date = new TableRow(this);
				TableRow.LayoutParams params = new TableRow.LayoutParams();
				params.span = 4;
				TextView TvDate = new TextView(this);
				timeStartPos = sf.Daynum2String(SharedFunctions.daynum).indexOf(
						" ", 10);
				if (timeStartPos == -1) {
					TvDate.setText(sf.Daynum2String(SharedFunctions.daynum));
				} else {
					TvDate.setText(sf.Daynum2String(SharedFunctions.daynum).substring(0,
							timeStartPos));
				}
				tr_date.addView(TvDate, params);
				table.addView(tr_date, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView TvTime = new TextView(this);
			timeStartPos = sf.Daynum2String(SharedFunctions.daynum).indexOf(" ",
					10);
			if (timeStartPos == -1) {
				TvTime.setText("??");
			} else {
				TvTime.setText(sf.Daynum2String(SharedFunctions.daynum).substring(
						timeStartPos));
			}
			tr.addView(TvTime);
			TextView TvIel = new TextView(this);
			TvIel.setGravity(Gravity.RIGHT);
			TvIel.setText("   " + Integer.toString(iel));
			tr.addView(TvIel);
			TextView TvIaz = new TextView(this);
			TvIaz.setGravity(Gravity.RIGHT);
			TvIaz.setText("   " + Integer.toString(iaz));
			tr.addView(TvIaz);
			TextView TvDx = new TextView(this);
			TvDx.setGravity(Gravity.RIGHT);
			TvDx.setText("   "
					+ Double.toString(Double.parseDouble(new DecimalFormat(
							"#.###", DecimalFormatSymbols.getInstance(Locale.US)).format(SharedFunctions.moon_dx))));
			tr.addView(TvDx);
			table.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// A blank 4-column row of three empty lines ends the table.
		TableRow lastrow = new TableRow(this);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.span = 4;
		TextView BottomFiller = new TextView(this);
		BottomFiller.setText("\n\n\n");
		lastrow.addView(BottomFiller, params);
		table.addView(lastrow, new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button btnMoonPredictBack = (Button) findViewById(R.id.btnMoonPredictBack);
		// A counter of 1 or less means only this pass is stored, so there is nothing to go back
		// to.
		if (SharedFunctions.pass_array_counter <= 1) {
			btnMoonPredictBack.setClickable(false);
			btnMoonPredictBack.setEnabled(false);
		}
		btnMoonPredictBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// After this screen's push the counter points past its own slot, so two decrements
				// reach the previous pass: with slots 0 to 2 filled and counter 3, daynum is read
				// from slot 1, and the relaunched activity stores its pass there again and leaves
				// the counter at 2.
				SharedFunctions.pass_array_counter--;
				SharedFunctions.pass_array_counter--;
				if (SharedFunctions.pass_array_counter < 0)
					SharedFunctions.pass_array_counter = 0;
				SharedFunctions.daynum = Double.parseDouble(SharedFunctions.pass_array[SharedFunctions.pass_array_counter]);
				moonrise = 0.0; // find next moon rising near daynum
				// Relaunching with the same intent and finishing this instance rebuilds the table
				// from the static daynum.
				startActivity(getIntent());
				finish();
			}
		});

		Button btnMoonPredictMap = (Button) findViewById(R.id.btnMoonPredictMap);
		btnMoonPredictMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent ET = new Intent(MoonPredict.this, PassMap.class);
				// Values travel as decimal strings, which PassMap parses back with
				// Double.parseDouble.
				ET.putExtra("rise_az", Double.toString(SharedFunctions.rise_az));
				ET.putExtra("set_az", Double.toString(SharedFunctions.set_az));
				ET.putExtra("max_el", Double.toString(SharedFunctions.max_el));
				startActivityForResult(ET, 0);
			}
		});
		Button btnMoonPredictNext = (Button) findViewById(R.id.btnMoonPredictNext);
		// Next is disabled once pass_array is full.
		if (SharedFunctions.pass_array_counter >= SharedFunctions.pass_array_max) {
			btnMoonPredictNext.setClickable(false);
			btnMoonPredictNext.setEnabled(false);
		}

		btnMoonPredictNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// daynum now holds the end of the tabulated pass; the next search starts 0.4 day
				// (9.6 hours) later.
				SharedFunctions.daynum += 0.4;
				moonrise = 0.0; // find next moon rising near daynum
				startActivity(getIntent());
				finish();
			}
		});
	}
}
