/*
 * Shows the live azimuth and elevation of the sun and moon. onCreate binds six text views and
 * starts a worker thread on run. The worker loops while SharedFunctions.SingleTrack_loop is 1: it
 * refreshes the current day number, calls Calc and FindMoon, sleeps 250 ms, then posts a message.
 * The handler runs on the UI thread and copies the static results into the views. Back clears the
 * shared flag to stop the loop, and onDestroy interrupts the thread.
 */
package map.predict;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class SunMoon extends Activity implements Runnable {
	
	SharedFunctions sf = new SharedFunctions();
	static int loop_counter = 0;
	
	private TextView SunMoonTitle;
	private TextView SunMoonTime;
	private TextView SunAz;
	private TextView SunEl;
	private TextView MoonAz;
	private TextView MoonEl;
	
	/**
	 * Holds the sign prefix for both elevation fields in turn; only the handler on the UI thread
	 * writes it.
	 */
	String plusSign;
	
	/** The worker of this screen; onDestroy interrupts it. */
	Thread thread;
	
    /**
     * The views must be bound before the worker starts, because its first message makes the
     * handler write into them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sunmoon);
        
        SunMoonTitle = (TextView)findViewById(R.id.SunMoonTitle);
        SunMoonTime = (TextView)findViewById(R.id.SunMoonTime);
        SunAz = (TextView)findViewById(R.id.SunAz);
        SunEl = (TextView)findViewById(R.id.SunEl);
        MoonAz = (TextView)findViewById(R.id.MoonAz);
        MoonEl = (TextView)findViewById(R.id.MoonEl);
        
        SunMoonTitle.setText("Sun and Moon realtime positions");
        
        thread = new Thread(this);
        thread.start();
    }
    
    public void run(){
    	try{

    		SharedFunctions.daynum = sf.CurrentDaynum();
    		SharedFunctions.SingleTrack_loop = 1;

    		// Each pass takes about 250 ms plus the calculation time, so the screen is refreshed
    		// at most about four times a second.
    		while(SharedFunctions.SingleTrack_loop == 1) {
    			SharedFunctions.daynum = sf.CurrentDaynum();
    			sf.Calc();
    			sf.FindMoon(SharedFunctions.daynum);
    			Thread.sleep(250);
    			// The worker only posts a message, and the handler touches the views, because
    			// Android views may be changed only from the UI thread.
    			threadHandler.sendEmptyMessage(0);
    		}

    		// This is reached only when Back clears the flag; an interrupt jumps to the empty
    		// catch and ends the thread without calling finish.
    		finish();

    	}
    	catch(InterruptedException e){
    	}
    }
    
    @Override
    public void onBackPressed() { 
    	// The worker sees the cleared flag on its next check, after its current sleep and message.
    	SharedFunctions.SingleTrack_loop = 0;	
    	finish();
    }
    
    /**
     * A screen that is rotated or closed without Back ends its own worker here: the sleep throws
     * InterruptedException, which ends run. The flag alone can't, since the next screen's worker
     * sets it to 1 again.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	thread.interrupt();
    }
    
    /**
     * The handler is created while the activity is constructed on the main thread, so it is bound
     * to the main looper and handleMessage runs there.
     */
    private Handler threadHandler = new Handler() {
    	public void handleMessage(Message msg) {
		
		SunMoonTime.setText(sf.Daynum2String(SharedFunctions.daynum) + "\n");
		
		SunAz.setText(String.format("%.2f", SharedFunctions.sun_azi));
		
		plusSign = "";   // prefix "+" if positive
		// Zero and negative values get no "+", since String.format already writes "-"; 12.3 shows
		// as "+12.30" and -4.5 as "-4.50". The decimal separator follows the default locale.
		if (SharedFunctions.sun_ele > 0) {
			plusSign = "+";
		}
		SunEl.setText(plusSign + String.format("%.2f", SharedFunctions.sun_ele));
		
		MoonAz.setText(String.format("%.2f", SharedFunctions.moon_az));

		plusSign = "";   // prefix "+" if positive
		if (SharedFunctions.moon_el > 0) {
			plusSign = "+";
		}
		MoonEl.setText(plusSign + String.format("%.2f", SharedFunctions.moon_el));

    	}
    };
}
