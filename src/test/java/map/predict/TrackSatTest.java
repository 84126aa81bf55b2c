/*
 * Opens a satellite from the Track Single Satellite picker and checks its title, the elements
 * loaded into SharedFunctions, the test sound and the exit button.
 */
package map.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Real-Time Tracking > Track Single Satellite > satellite. */
@RunWith(RobolectricTestRunner.class)
public class TrackSatTest {

	@Test
	public void trackSatelliteNamesItAndPlaysTheVisibleSound() throws Exception {
		Activity picker = Screens.menu(SatPicker.class, "Real-Time Tracking", "Track Single Satellite");
		Screens.pick(picker, "27607 SAUDISAT 1C (SO-50)");
		TrackSat track = Screens.next(picker, TrackSat.class);
		assertTrue(Screens.text(track, R.id.TrackSatText).startsWith("Track Single Satellite: SAUDISAT 1C (SO-50)"));
		assertEquals(15.72125391, SharedFunctions.tle_xno, 0);
		assertEquals(-0.00002182, SharedFunctions.tle_xndt2o, 0);

		Screens.click(track, R.id.btnTestSound);
		// soundPool is private, so reflection is used to reach it and ask its shadow what was
		// played.
		java.lang.reflect.Field pool = TrackSat.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(track)).wasResourcePlayed(R.raw.visible));

		Screens.click(track, R.id.btnTrackSatExit);
		assertTrue(track.isFinishing());
	}
}
