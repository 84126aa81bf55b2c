/*
 * Shows the program information screen. It appends fixed descriptive text to a TextView, followed
 * by a build time, a tappable web link, and two buttons: one opens the QR screen and the other
 * closes this screen. The build time is read once, in onCreate, from the timestamp of an entry in
 * the installed package file.
 */
package map.predict;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ProgramInfo extends Activity {

        private TextView ProgInfoText;

        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
                setContentView(R.layout.proginfo);
                // Get handles to TextView with right content
                ProgInfoText = (TextView)findViewById(R.id.ProgInfoText);

                ProgInfoText.append("\n--== PREDICT ==--\n\n");


                String build_time = "";

                //get build time
                try {
                        // If any step in this block throws, build_time stays empty and the label
                        // below shows nothing after it. That includes a package-info failure, a
                        // zip I/O error, or a missing entry (getEntry returns null and getTime
                        // then throws).
                        ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
                        // The APK is a zip file; the modification time of its classes.dex entry is
                        // used as the build time.
                        ZipFile zf = new ZipFile(ai.sourceDir);
                        ZipEntry ze = zf.getEntry("classes.dex");
                        long time = ze.getTime();
                        zf.close();
                        // The timestamp is formatted with the default locale's date-and-time
                        // pattern.
                        build_time = SimpleDateFormat.getInstance().format(new Date(time));
                } catch (Exception e) {
                }



                ProgInfoText.append("PREDICT is an open-source, multi-user satellite tracking and orbital prediction program written under the Linux operating system by Sam Example, XX1AAA. PREDICT is free software. Users may redistribute it and/or modify it under the terms of the GNU General Public License as published by the Free Software Foundation, either version 2 of the License or any later version.\n");
                ProgInfoText.append("\n");
                ProgInfoText.append("\n");
                ProgInfoText.append("This port to the Android platform is based on the original Predict v2.2.3 for Linux.\n");
                ProgInfoText.append("Chris Example, XX2BBB, May 2012\n\n");
                ProgInfoText.append("Build time:: " + build_time);
                ProgInfoText.append("\n");
                ProgInfoText.append("\n");
                ProgInfoText.append("More info:\n");
                // Html.fromHtml turns the anchor into a clickable span. It only responds to taps
                // because of the LinkMovementMethod set on the next line.
                ProgInfoText.append(Html.fromHtml("<a href='http://predict.example/predict.html'>http://predict.example/predict.html</a>"));
                ProgInfoText.setMovementMethod(LinkMovementMethod.getInstance());
                ProgInfoText.append("\n");
                ProgInfoText.append("\n");

                //get a handle to the button and add a clicklistener to it
                Button btnProgInfoQr = (Button)findViewById(R.id.btnProgInfoQr);
                        btnProgInfoQr.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                 // Opens the QR screen on top of this one, so pressing back
                                 // returns here.
                                 startActivity(new Intent(ProgramInfo.this, ShowQr.class));
                                }
                        });


                //get a handle to the button and add a clicklistener to it
                Button btnProgInfoExit = (Button)findViewById(R.id.btnProgInfoExit);
                        btnProgInfoExit.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        // Closes this screen and returns to the activity that
                                        // started it.
                                        ProgramInfo.this.finish();
                                }
                        });

        }
}
