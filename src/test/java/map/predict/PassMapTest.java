/*
 * Helper used by SatPredictTest to check a PassMap chart. It calls the map view's onDraw on a
 * Canvas subclass that records every text and every arc sweep instead of drawing them, then looks
 * for the given label, the N and S labels and at least one arc.
 */
package map.predict;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** What PassMap's chart draws. */
class PassMapTest {

	/** Draws the map's chart and checks its labels and its arc. */
	static void assertDraws(PassMap map, String label) {
		final List<String> drawn = new ArrayList<String>();
		// Only drawText and drawArc are overridden, so other drawing calls reach the real 480 by
		// 800 bitmap and are not recorded.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}

			@Override
			public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
				drawn.add("arc " + sweep);
			}
		};
		map.mv.onDraw(canvas);
		// The recorded list is used as the failure message, so a failed check shows everything
		// that was drawn.
		assertTrue(drawn.toString(), drawn.contains(label));
		assertTrue(drawn.toString(), drawn.contains("N") && drawn.contains("S"));
		boolean arc = false;
		for (String d : drawn) {
			arc |= d.startsWith("arc ");
		}
		assertTrue(drawn.toString(), arc);
	}
}
