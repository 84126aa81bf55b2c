/*
 * Displays a heading followed by one clickable web link to the program developer's website.
 */
package map.predict;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class ShowQr extends Activity {

    TextView ShowUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.showqr);

        ShowUrl = (TextView) findViewById(R.id.ShowUrl);

        ShowUrl.setText("\nProgram developer's website:\n");
        // Html.fromHtml turns the anchor tag into a link span shown with the URL as its text.
        ShowUrl.append(Html.fromHtml("<a href='http://www.predict-dev.example/wiki/index.php/Predict'>"+
            "http://www.predict-dev.example/wiki/index.php/Predict</a>"));
        // this is used to make the link in the TextView clickable
        ShowUrl.setMovementMethod(LinkMovementMethod.getInstance());
    } // onCreate
} // end activity
