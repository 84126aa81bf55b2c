/*
 * Builds one day's table of sun positions, starting at sunrise. onCreate first searches from
 * SharedFunctions.daynum for a time when the sun's elevation is near zero and records that start
 * in the pass_array history. It then steps forward one row at a time, showing time, rounded
 * elevation, azimuth and range, until the rounded elevation drops below zero or 28 rows are
 * written. A date row and a header row are added whenever the day changes. rise_az, max_el and
 * set_az are left in SharedFunctions for PassMap. Back and Next change daynum and restart this
 * activity.
 */
package map.predict;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SunPredict extends Activity {
	
	SharedFunctions sf = new SharedFunctions();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sunpredict); // Calls xml
		
		String lastday = "";
        String curday = "";

		int timeStartPos;
		
		TextView SunPredictText = (TextView)findViewById(R.id.SunPredictText);
		SunPredictText.append("\nOrbit Calendar for the Sun\n");
		
    	double sunrise = 0;
    	sf.FindSun(SharedFunctions.daynum);
		// Each step moves daynum by -0.004 days per degree of elevation. With the sun 10° up, it
		// steps back 0.04 days, about 58 minutes; with the sun 10° down, it steps forward. The
		// search ends once the elevation is within 0.03°.
		while(sunrise == 0) {
			if(Math.abs(SharedFunctions.sun_ele) < 0.03) {
				sunrise = SharedFunctions.daynum;
			} else {
				SharedFunctions.daynum -= 0.004 * SharedFunctions.sun_ele;
				sf.FindSun(SharedFunctions.daynum);
			}
		}
		sf.FindSun(sunrise);
		SharedFunctions.daynum = sunrise;
		int iaz = (int)Math.rint(SharedFunctions.sun_azi);
		int iel = (int)Math.rint(SharedFunctions.sun_ele);
		SharedFunctions.rise_az = iaz;
		SharedFunctions.max_el = 0;
		// Double.toHexString keeps the exact bits, and Double.parseDouble in the Back handler
		// reads the hex form back to the same value.
		SharedFunctions.pass_array[SharedFunctions.pass_array_counter] = Double.toHexString(SharedFunctions.daynum);
		// At pass_array_max the counter stops advancing, so later pages keep writing the slot at
		// that index.
		if(SharedFunctions.pass_array_counter < SharedFunctions.pass_array_max) {
			++SharedFunctions.pass_array_counter;
		}
        
		TableLayout table = (TableLayout) findViewById(R.id.SunPredictData);
					
		int lines = 0;
		// iel is rounded, so rows continue while the true elevation is at least -0.5°.
		while(iel >= 0 && lines < 28) {
			// The first three characters of the formatted date serve as the day key, and a change
			// in them starts a new day block.
			curday = sf.Daynum2String(SharedFunctions.daynum).substring(0, 3);	
		
        if(!lastday.equals(curday) ) {
		
		TableRow tr = new TableRow(this);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		// A span of 4 lets the date cell stretch across all four data columns.
		params.span = 4;
				
		TextView TvDate = new TextView(this);
		// The first blank at or after index 10 separates the date from the time. If there is none,
		// the whole string is shown.
		timeStartPos = sf.Daynum2String(SharedFunctions.daynum).indexOf(" ", 10);
		if( timeStartPos == -1) {
			TvDate.setText(sf.Daynum2String(SharedFunctions.daynum));
		} else {
			TvDate.setText(sf.Daynum2String(SharedFunctions.daynum).substring(0, timeStartPos));
		}				
		tr.addView(TvDate, params);
				
		table.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); 
		
		
		TableRow tr_col_hdrs = new TableRow(this);
        tr_col_hdrs.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        TextView TvTimeHdr = new TextView(this);
		TvTimeHdr.setTextColor(Color.CYAN);
		TvTimeHdr.setGravity(Gravity.CENTER);
		TvTimeHdr.setText("Time");
		tr_col_hdrs.addView(TvTimeHdr);
		
		TextView TvEleHdr = new TextView(this);
		TvEleHdr.setTextColor(Color.CYAN);
		TvEleHdr.setGravity(Gravity.CENTER);
		TvEleHdr.setText("Ele");
		tr_col_hdrs.addView(TvEleHdr);
		
		TextView TvAziHdr = new TextView(this);
		TvAziHdr.setTextColor(Color.CYAN);
		TvAziHdr.setGravity(Gravity.CENTER);
		TvAziHdr.setText("Azi");
		tr_col_hdrs.addView(TvAziHdr);
		
		TextView TvDisHdr = new TextView(this);
		TvDisHdr.setTextColor(Color.CYAN);
		TvDisHdr.setGravity(Gravity.CENTER);
		TvDisHdr.setText("Dis");
		tr_col_hdrs.addView(TvDisHdr);
	
		table.addView(tr_col_hdrs, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        lastday = curday;
		}
		
		
			
				TableRow tr2 = new TableRow(this); 
				tr2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				TextView TvTime = new TextView(this);
				timeStartPos = sf.Daynum2String(SharedFunctions.daynum).indexOf(" ", 10);    //look for blank after date
				if(timeStartPos == -1) {
					TvTime.setText("??");
				} else { 
					// The time part is taken from the blank onward, so it keeps its leading space.
					TvTime.setText(sf.Daynum2String(SharedFunctions.daynum).substring(timeStartPos));
				}
				tr2.addView(TvTime);
				
				TextView TvIel = new TextView(this);
				TvIel.setGravity(Gravity.RIGHT);
				TvIel.setText("   " + Integer.toString(iel));
				tr2.addView(TvIel);
				
				TextView TvIaz = new TextView(this);
				TvIaz.setGravity(Gravity.RIGHT);
				TvIaz.setText("   " + Integer.toString(iaz));
				tr2.addView(TvIaz);
				
				TextView TvDx = new TextView(this);
				TvDx.setGravity(Gravity.RIGHT);
				DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
				// Rounds the distance to at most three decimals through DecimalFormat, with the point
				// that parseDouble reads in any locale, then parses it back so Double.toString
				// prints it.
				TvDx.setText("   " + Double.toString(Double.parseDouble(df.format(SharedFunctions.sun_range))));
				tr2.addView(TvDx);
				
				table.addView(tr2, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						
				// 0.0174532925199433 converts degrees to radians
				SharedFunctions.daynum += (0.04 * Math.cos(0.0174532925199433 * (SharedFunctions.sun_ele + 0.5)));
				sf.FindSun(SharedFunctions.daynum);
				iaz = (int)Math.rint(SharedFunctions.sun_azi);
				iel = (int)Math.rint(SharedFunctions.sun_ele);
				// max_el starts at 0 and is raised by each rounded elevation found after a step.
				if(SharedFunctions.max_el < iel) {
					SharedFunctions.max_el = iel;
				}
				++lines;
		} //end of while iel >= 0 and line < 28
		
		// This is the azimuth of the first step whose rounded elevation is below zero, or of the
		// step after the 28th row.
		SharedFunctions.set_az = iaz;
		
		TableRow tr3 = new TableRow(this); 
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.span = 4;
				
		TextView BottomFiller = new TextView(this);		
		BottomFiller.setText("\n\n\n");			
		tr3.addView(BottomFiller, params);
		 
		table.addView(tr3, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		final Button btnSunPredictBack = (Button)findViewById(R.id.btnSunPredictBack);
		// When the counter is at most 1, only this page's own start is recorded, so there is
		// nothing to go back to.
		if(SharedFunctions.pass_array_counter <= 1) {
			btnSunPredictBack.setClickable(false);
			btnSunPredictBack.setEnabled(false);
		}
		btnSunPredictBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The counter already points past this page's own entry. The first decrement
            	// reaches that entry and the second reaches the previous page. For example, with
            	// entries 0 and 1 and the counter at 2, Back loads entry 0; the new screen writes
            	// slot 0 again and sets the counter to 1.
            	--SharedFunctions.pass_array_counter;
            	--SharedFunctions.pass_array_counter;
            	if( SharedFunctions.pass_array_counter < 0) {
            		SharedFunctions.pass_array_counter = 0; 
            	}
            	SharedFunctions.daynum = Double.parseDouble(SharedFunctions.pass_array[SharedFunctions.pass_array_counter]);
            	// The activity restarts with its own intent and the old instance finishes, so the
            	// new onCreate rebuilds the table from the updated daynum.
            	startActivity(getIntent());
            	finish();
            }
        });
		
		final Button btnSunPredictMap = (Button)findViewById(R.id.btnSunPredictMap);
		btnSunPredictMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent ET = new Intent(SunPredict.this, PassMap.class);
            	ET.putExtra("rise_az", Double.toString(SharedFunctions.rise_az));
            	ET.putExtra("set_az", Double.toString(SharedFunctions.set_az));
            	ET.putExtra("max_el", Double.toString(SharedFunctions.max_el));
            	startActivityForResult( ET, 0);
            }
        });
		
		final Button btnSunPredictNext = (Button)findViewById(R.id.btnSunPredictNext);
		// Next is disabled once the history counter has reached pass_array_max.
		if(SharedFunctions.pass_array_counter >= SharedFunctions.pass_array_max) {
			btnSunPredictNext.setClickable(false);
			btnSunPredictNext.setEnabled(false);
		}
		btnSunPredictNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {            
            	// Moves half a day on from where the table stopped, after this sunset or, when the
            	// 28-row cap ended the table, in the afternoon, so the search finds the next sunrise.
            	SharedFunctions.daynum += 0.5;
            	startActivity(getIntent());
            	finish();
            }
        });	
		
	} 
}
