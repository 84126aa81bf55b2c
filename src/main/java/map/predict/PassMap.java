/*
 * Shows one pass as a sky plot: a compass of rings with N, E, S and W labels, a dot at the rise
 * azimuth, and an arc between the two horizon points whose curvature follows the peak elevation.
 * onCreate adds a SampleView filling the PassMapView layout and wires the exit button.
 * SampleView.onDraw reads rise_az, set_az and max_el as strings from the launching intent's
 * extras.
 */
package map.predict;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class PassMap extends Activity {

	SampleView mv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passmap);

		mv = new SampleView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.PassMapView);
		rLayout.addView(mv, params);

		Button btnPassMapExit = (Button) findViewById(R.id.btnPassMapExit);
		btnPassMapExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	public class SampleView extends View {
		Paint mPaint = new Paint();

		public SampleView(Context context) {
			super(context);
			mPaint.setColor(Color.WHITE);
		}

		@Override
		public void onDraw(Canvas canvas) {
			// The extras are parsed again on every redraw.
			Bundle bundle = getIntent().getExtras();
			double rise_az = Double.parseDouble(bundle.getString("rise_az"));
			double set_az = Double.parseDouble(bundle.getString("set_az"));
			double ele_deg = Double.parseDouble(bundle.getString("max_el"));
			int radius;

			// Sizes come from the whole display rather than this view: the center sits an eighth
			// of the screen height above the middle, and the radius is 40% of the shorter side. On
			// 480 by 800 pixels that gives center (240, 300) and radius 192.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;

			int midx = width / 2;
			int midy = (height / 2) - (height / 8);
			if (width >= height) {
				radius = (int) ((height * .8) / 2.0);
			} else {
				radius = (int) ((width * .8) / 2.0);
			}

			mPaint.setColor(Color.GRAY);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(1);
			// Four 5-pixel ticks point inward from the compass edge at north, east, south and
			// west.
			canvas.drawLine(midx, midy - radius, midx, midy - radius + 5, mPaint); // top
			canvas.drawLine(midx + radius, midy, midx + radius - 5, midy, mPaint); // right
			canvas.drawLine(midx, midy + radius, midx, midy + radius - 5, mPaint); // bottom
			canvas.drawLine(midx - radius, midy, midx - radius + 5, midy, mPaint); // left
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);

			// draw circles for compass background
			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
			canvas.drawCircle(midx, midy, radius, mPaint);

			mPaint.setColor(0xff202020);
			mPaint.setStrokeWidth(1);
			mPaint.setColor(0xff404040);
			// Eight rings at ninths of the radius alternate between two grays.
			canvas.drawCircle(midx, midy, (int) (radius * .111), mPaint);
			mPaint.setColor(0xff202020);
			canvas.drawCircle(midx, midy, (int) (radius * .222), mPaint);
			mPaint.setColor(0xff404040);
			canvas.drawCircle(midx, midy, (int) (radius * .333), mPaint);
			mPaint.setColor(0xff202020);
			canvas.drawCircle(midx, midy, (int) (radius * .444), mPaint);
			mPaint.setColor(0xff404040);
			canvas.drawCircle(midx, midy, (int) (radius * .555), mPaint);
			mPaint.setColor(0xff202020);
			canvas.drawCircle(midx, midy, (int) (radius * .666), mPaint);
			mPaint.setColor(0xff404040);
			canvas.drawCircle(midx, midy, (int) (radius * .777), mPaint);
			mPaint.setColor(0xff202020);
			canvas.drawCircle(midx, midy, (int) (radius * .888), mPaint);

			// text labels
			mPaint.setColor(Color.WHITE);
			// Label offsets scale with the text height so the letters sit just outside the circle.
			int textHeight = (int) (Math.abs(mPaint.ascent()) + mPaint.descent());
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("N", midx, (midy - radius - (int) (textHeight * .5)), mPaint);
			canvas.drawText("E", (midx + radius + (int) (textHeight * .6)),
					(midy + (int) (textHeight * .35)), mPaint);
			canvas.drawText("S", midx, (midy + radius + (int) (textHeight * 1.0)), mPaint);
			canvas.drawText("W", (midx - radius - (int) (textHeight * .6)),
					(midy + (int) (textHeight * .35)), mPaint);

			// draw the path of the sattelite over the horizon
			mPaint.setARGB(255, 125, 125, 155);
			double e1_x, e1_y, e1_az, e2_x, e2_y, e2_az;
			// e1 takes the azimuth that is not larger, so the arc's start is fixed by azimuth
			// order rather than by rise or set.
			if (rise_az < set_az) {
				e1_az = rise_az;
				e2_az = set_az;
			} else {
				e1_az = set_az;
				e2_az = rise_az;
			}
			// draw an arc between rise_az and set_az whose sweep depends on
			// ele_deg
			float a1_deg = (float) (100.0 - ele_deg);
			// Azimuth 0 maps to the top of the circle and grows clockwise, since screen y points
			// down: 90 degrees lands at (midx + radius, midy).
			e1_x = midx + (radius * Math.sin(Math.toRadians(e1_az)));
			e1_y = midy - (radius * Math.cos(Math.toRadians(e1_az)));
			e2_x = midx + (radius * Math.sin(Math.toRadians(e2_az)));
			e2_y = midy - (radius * Math.cos(Math.toRadians(e2_az)));

			mPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText("rise_az=" + (int) rise_az, 5, 10, mPaint);
			canvas.drawText("set_az=" + (int) set_az, 80, 10, mPaint);
			canvas.drawText("max_ele=" + (int) ele_deg, 160, 10, mPaint);
			mPaint.setTextAlign(Paint.Align.LEFT);

			// The dot marks the rise end, whichever of e1 and e2 that is.
			if (rise_az < set_az) {
				canvas.drawCircle((float) e1_x, (float) e1_y, 4, mPaint);
			} else {
				canvas.drawCircle((float) e2_x, (float) e2_y, 4, mPaint);
			}

			// l1 is half the chord; h = l1 / tan(a1/2) is the distance from the chord's midpoint
			// to the arc's center, and r = l1 / sin(a1/2) is its radius, so the chord subtends
			// exactly a1 at that center. For a 90-degree sweep, h equals l1 and r is l1 times root
			// 2.
			double a1 = Math.toRadians(a1_deg);
			double dx = e2_x - e1_x;
			double dy = e2_y - e1_y;
			double l1 = Math.sqrt((dx * dx) + (dy * dy)) / 2;
			double h = l1 / Math.tan(a1 / 2);
			double r = l1 / Math.sin(a1 / 2);
			double a2 = Math.atan2(dy, dx); // direction of the chord
			double a3 = (Math.PI / 2) - a2; // used to offset from the chord
											// to the circle center pt
			double mX = (e1_x + e2_x) / 2; // mid point of chord
			double mY = (e1_y + e2_y) / 2; // mid point of chord
			// The center lies h along the perpendicular to the chord: with a3 = pi/2 - a2, the
			// offset is h times (-sin a2, cos a2).
			double cY = mY + Math.sin(a3) * h; // center point of circle
			double cX = mX - Math.cos(a3) * h; // center point of circle
			// atan2 in screen coordinates gives the angle that Canvas.drawArc expects, measured
			// from the positive x axis and clockwise on screen; useCenter false strokes only the
			// curve.
			float a4 = (float) Math.toDegrees(Math.atan2(e1_y - cY, e1_x - cX)); // starting angle for arc
			RectF oval = new RectF((float) (cX - r), (float) (cY - r),
					(float) (cX + r), (float) (cY + r));
			canvas.drawArc(oval, a4, a1_deg, false, mPaint);
		}
	}
}
