package map.predict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Asks for a start date and time, stores it as SharedFunctions.daynum, and starts the prediction
 * screen named by the "app" extra.
 */
public class GetStartTime extends Activity {
	
    static final int TIME_DIALOG_ID = 0; 
    static final int DATE_DIALOG_ID = 1; 
	int hour;
	int minute;
	int day;
	int month;
	int Year;

    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getstarttime);
        
        // This code needs the "app" extra. If the activity is started with no extras at all, the
        // click handler fails with a NullPointerException.
        Bundle bundle = getIntent().getExtras();
        
        TextView GetStartTimeText = (TextView) findViewById(R.id.GetStartTimeText);
        GetStartTimeText.append("\nEnter Start Time & Date:\n");
        
        /**************************************************/
        final CheckBox chkUseUTC = (CheckBox) findViewById(R.id.chkUseUTC);   
        final TimePicker tp = (TimePicker) findViewById(R.id.TimePick);
        tp.setIs24HourView(true); // or false for AM/PM
        final DatePicker dp = (DatePicker) findViewById(R.id.DatePick);
        /**************************************************/
        CompoundButton.OnCheckedChangeListener chkUseUTC_ocl = new CompoundButton.OnCheckedChangeListener() {
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// The result of this call is discarded; the OK button reads the UTC box itself.
            	chkUseUTC.isChecked();
            }
        };
        // finally set listener to listen for events
        chkUseUTC.setOnCheckedChangeListener(chkUseUTC_ocl);
        
        /**************************************************/
        Button btnGetStartTimeExit = (Button) findViewById(R.id.btnGetStartTimeExit);
        btnGetStartTimeExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		double unixtime;
        		int hour, minute;
        		int day, month, Year;
        	    hour = tp.getCurrentHour();
	    	    minute = tp.getCurrentMinute();
	    	    day = dp.getDayOfMonth();
	    	    // DatePicker months start at 0, as Calendar.MONTH does, so the value is passed
	    	    // through without adjustment.
	    	    month = dp.getMonth();
	    	    Year = dp.getYear();
	    	    
	    	    // The calendar reads the picked wall-clock time as UTC, whatever the device's time
	    	    // zone; the app's own timezone is taken off below.
	    	    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	    	    c.set(Calendar.YEAR, Year);
	    	    c.set(Calendar.MONTH, month);
	    	    c.set(Calendar.DAY_OF_MONTH,day);
	    	    c.set(Calendar.HOUR_OF_DAY, hour);
	    	    c.set(Calendar.MINUTE, minute);
	    	    c.set(Calendar.SECOND, 0);
	    	    c.set(Calendar.MILLISECOND, 0);
	    	    
	    	    // Converts to whole seconds.
	    	    unixtime = c.getTimeInMillis()/1000;
	    	    // Removes the configured timezone and daylight-saving hours, none when the UTC box
	    	    // is ticked, plus 2 more, then converts seconds to days and subtracts 3651. For
	    	    // example, unixtime 864000 with a total offset of 0 gives 10 - 3651 = -3641.
	    	    SharedFunctions.daynum = ((unixtime - (((chkUseUTC.isChecked() ? 0 : SharedFunctions.timezone + SharedFunctions.ds) + 2) * 60 * 60)) / 86400) - 3651;
        	    
        	    // If "app" has none of the three expected values, no screen is started and this
        	    // screen simply closes.
        	    if ("sat_predict".equals(bundle.getString("app"))) {
	        	    Intent ET = new Intent(GetStartTime.this, SatPredict.class);
	        	    ET.putExtra("satName",bundle.getString("satName"));
	        	    startActivityForResult(ET, 0);
        	    }
        	    if ("sun_orbitals".equals(bundle.getString("app"))) {
	        		Intent it2 = new Intent(GetStartTime.this, SunPredict.class);
	        		startActivity(it2);
        	    }
        	    if ("moon_orbitals".equals(bundle.getString("app"))) {
	        		Intent it2 = new Intent(GetStartTime.this, MoonPredict.class);
	        		startActivity(it2);
        	    }

        	    finish();
            }
        });
    }
}
