/*
 * Edits time settings held as static fields in SharedFunctions: the timezone offset, the UTC and
 * daylight-saving flags, and a device clock offset. onCreate shows the current values. Each
 * timezone button or checkbox change updates its static field and writes the same value to row _id
 * 1 of the meta table in the app's SQLite database. The NTP button queries pool.ntp.org and stores
 * the difference from the device clock in time_diff; Sync then copies that into
 * SharedFunctions.ntp_offset. The two buttons share time_diff, so Sync before any successful query
 * stores 0.
 */
package map.predict;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeAndDate extends Activity {
	
	/**
	 * These are fields rather than locals because the anonymous click listeners assign them.
	 */
	long now = 0;
	long device_time = 0;
	long time_diff = 0;
	String time_sign = "";
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeanddate);
                
        TextView TimeDateText = (TextView)findViewById(R.id.TimeDateText);
        final TextView TimeSyncText = (TextView)findViewById(R.id.TimeSyncText);
        final CheckBox chkTdUseDS = (CheckBox)findViewById(R.id.chkTdUseDS);
        final CheckBox chkTdUseUTC = (CheckBox)findViewById(R.id.chkTdUseUTC);
        
        TimeDateText.setText("\nTime and Date Settings\n\n");
        
        final TextView TimeZoneText = (TextView)findViewById(R.id.TimeZoneText);
        // Only positive offsets get a "+"; negative numbers carry their own sign and zero shows as
        // "0".
        if(SharedFunctions.timezone > 0) {
        	TimeZoneText.setText("+");
        } else {
        	TimeZoneText.setText("");
        }
        TimeZoneText.append(Integer.toString(SharedFunctions.timezone));
        
        
        
        // The boxes are set before their listeners are attached below, so showing the stored state
        // does not trigger database writes.
        if(SharedFunctions.utc == 1) {
        	chkTdUseUTC.setChecked(true);
        }   else {
        	chkTdUseUTC.setChecked(false);
        }
        
        if(SharedFunctions.ds == 1) {
        	chkTdUseDS.setChecked(true);
        }   else {
        	chkTdUseDS.setChecked(false);
        }
        
        
        
        final Button btnNtp = (Button)findViewById(R.id.btnNtp);
        btnNtp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
                SntpClient client = new SntpClient();
                if (client.requestTime("pool.ntp.org", 2000)) {
                     // Adds the elapsedRealtime ticks since getNtpTimeReference to the server
                     // time, carrying it forward on the monotonic clock to the moment of this
                     // call.
                     now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
                } else {
                     // With no answer nothing is measured; Sync keeps the last measured difference.
                     TimeSyncText.setText("\nNo answer from the NTP server!\n");
                     return;
                }

                
                device_time = System.currentTimeMillis();
                
                // A positive value means the device clock is behind. For example, now 1000500 and
                // device_time 1000000 give +500 ms.
                time_diff = now - device_time;
                
                Date ntp_df = new Date (now);
   	            // SimpleDateFormat without a time zone formats in the device's default zone.
   	            String ntp_datestring = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy").format(ntp_df);
                
                TimeSyncText.setText("\nNTP Time: " +  ntp_datestring  + "\n");
                
                // The sign is chosen here because the digits are printed from Math.abs, so a zero
                // difference shows as "+0".
                if(time_diff >= 0) {
                	time_sign = "+";
                } else {
                	time_sign = "-";
                }
                
                TimeSyncText.append("Device Time is off by: " + time_sign + String.valueOf(Math.abs(time_diff)) + " ms\n");
                
            }
        });
        
        
      final Button btnSync = (Button)findViewById(R.id.btnSync);
      btnSync.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	  // Copies whichever difference the NTP button last measured; with no successful query
        	  // on this screen the field still holds 0.
        	  SharedFunctions.ntp_offset = time_diff;
        	  TimeSyncText.setText("\nDone! Please sync again when your phone time is updated.");
          }
      });
        
      final Button btnTzUp = (Button)findViewById(R.id.btnTzUp);
      btnTzUp.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	  ++SharedFunctions.timezone;
        	  // The offset is clamped to -12..12. At 12, a press gives 13, which is reset to 12,
        	  // and the database is still written.
        	  if(SharedFunctions.timezone > 12) {
        		  SharedFunctions.timezone = 12; 
        	  }
        	  if(SharedFunctions.timezone > 0) {
              	TimeZoneText.setText("+");
              } else {
              	TimeZoneText.setText("");
              }
        	  TimeZoneText.append(Integer.toString(SharedFunctions.timezone));
        	  
        	  Global global = new Global();
      		  String dbName = global.dbName;
      		  String tbl_meta = global.tbl_meta;
            
      		  // The database is opened for each click and closed at the end of the handler.
      		  SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
      		  db.setVersion(1);
      		  db.setLocale(Locale.getDefault());
      		  db.setLockingEnabled(true);
      		  // The value is written as a quoted text literal into row _id 1 only; if that row
      		  // does not exist, nothing is changed.
      		  String UPDATE_META = "UPDATE " + tbl_meta + " SET timezone='" + Integer.toString(SharedFunctions.timezone) + "' WHERE _id='1' ;";
      		  db.execSQL(UPDATE_META);
              db.close();    
          }
      });
	    
      final Button btnTzDown = (Button)findViewById(R.id.btnTzDown);
      btnTzDown.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	  --SharedFunctions.timezone;
        	  // This is the lower clamp; the display and database update match the Up button.
        	  if(SharedFunctions.timezone < -12) {
        		  SharedFunctions.timezone = -12; 
        	  }
        	  if(SharedFunctions.timezone > 0) {
                	TimeZoneText.setText("+");
              } else {
              	TimeZoneText.setText("");
              }
        	  TimeZoneText.append(Integer.toString(SharedFunctions.timezone));
        	  
        	  Global global = new Global();
        	  String dbName = global.dbName;
      		  String tbl_meta = global.tbl_meta;
            
      		  SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
      		  db.setVersion(1);
      		  db.setLocale(Locale.getDefault());
      		  db.setLockingEnabled(true);
      		  String UPDATE_META = "UPDATE " + tbl_meta + " SET timezone='" + Integer.toString(SharedFunctions.timezone) + "' WHERE _id='1' ;";
      		  db.execSQL(UPDATE_META);
              db.close();    
          }
      });
      
      chkTdUseUTC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
  	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  		  	  
  	    	String useUTC_newvalue;
  		      if(chkTdUseUTC.isChecked()) {
  		    	// The flag is stored both in SharedFunctions and as the text "1" or "0" in the utc
  		    	// column, which is the value onCreate compares with 1.
  		    	useUTC_newvalue = "1";
  		    	SharedFunctions.utc = 1;
  		      } else {
  		    	useUTC_newvalue = "0"; 
  		    	SharedFunctions.utc = 0;
  		      }
  		      
  		      Global global = new Global();
  	          String dbName = global.dbName;
      		  String tbl_meta = global.tbl_meta;
                
  	      	  SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
  	      	  db.setVersion(1);
  	      	  db.setLocale(Locale.getDefault());
  	      	  db.setLockingEnabled(true);
  	      	  String UPDATE_META = "UPDATE " + tbl_meta + " SET utc='" + useUTC_newvalue + "' WHERE _id='1' ;";
  	      	  db.execSQL(UPDATE_META);
  	          db.close();   
  	        	  
  	    }
  	  });
      
      chkTdUseDS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    		  	  
    	    	String useDS_newvalue;
    		      if(chkTdUseDS.isChecked()) {
    		    	  // The daylight-saving flag follows the same pattern, stored in the ds
    		    	  // column.
    		    	  useDS_newvalue = "1";
    		      	SharedFunctions.ds = 1;
    		      } else {
    		    	  useDS_newvalue = "0";
    		      	SharedFunctions.ds = 0;
    		      }
    		      
    		      Global global = new Global();
    	          String dbName = global.dbName;
      		      String tbl_meta = global.tbl_meta;
                
    	      	  SQLiteDatabase db = openOrCreateDatabase(dbName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
    	      	  db.setVersion(1);
    	      	  db.setLocale(Locale.getDefault());
    	      	  db.setLockingEnabled(true);
    	      	  String UPDATE_META = "UPDATE " + tbl_meta + " SET ds='" + useDS_newvalue + "' WHERE _id='1' ;";
    	      	  db.execSQL(UPDATE_META);
    	          db.close();   
    	        	  
    	    }
    	    });
	}
}
