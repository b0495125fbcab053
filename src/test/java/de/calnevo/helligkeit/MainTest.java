/*
 * Tests the brightness dialog through Launcher.open, which builds the manifest's launch activity
 * anew on each call, so each opening reads the settings stored just before it. Stored system
 * settings serve as input, mode and level, and as output after a tap, beside the window's own
 * brightness and whether the activity is finishing. assertActive opens the dialog and checks, per
 * BUTTONS index (0, 50, 100, auto), which image and animation each button shows.
 */
package de.calnevo.helligkeit;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static de.calnevo.helligkeit.Launcher.BUTTONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests of the dialog as the manifest launches it, with the stored system settings as input.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static final String MODE = Settings.System.SCREEN_BRIGHTNESS_MODE;
	private static final String LEVEL = Settings.System.SCREEN_BRIGHTNESS;
	/** The system brightness of the 0 %, 50 % and 100 % buttons. */
	private static final int[] LEVELS = {25, 127, 255};
	/**
	 * Shared by all tests; the assertions of onlyAPressOutsideCloses expect no mode or level
	 * stored when a test starts.
	 */
	private final ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void openingMarksTheCurrentLevel() throws Exception {
		// With nothing stored yet, the 50 % button, index 1, is expected to be marked.
		assertActive(1);
		Settings.System.putInt(settings, MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		for (int i = 0; i < LEVELS.length; i++) {
			Settings.System.putInt(settings, LEVEL, LEVELS[i]);
			assertActive(i);
		}
		// Level 255 is still stored from the loop, so marking auto (index 3) shows that automatic
		// mode outranks the level.
		Settings.System.putInt(settings, MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		assertActive(3);
	}

	@Test
	public void levelButtonsSetManualBrightnessAndClose() throws Exception {
		// Window brightness expected for each button, as a fraction of full; for example level 127
		// pairs with 0.5.
		final float[] windows = {0.1f, 0.5f, 1.0f};
		for (int i = 0; i < LEVELS.length; i++) {
			// Set before each opening so every click must switch the mode to manual itself.
			Settings.System.putInt(settings, MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			final Activity main = Launcher.open();
			main.findViewById(BUTTONS[i]).performClick();
			assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, MODE));
			assertEquals(LEVELS[i], Settings.System.getInt(settings, LEVEL));
			assertEquals(windows[i], main.getWindow().getAttributes().screenBrightness, 0.001f);
			assertTrue(main.isFinishing());
		}
	}

	@Test
	public void autoButtonSetsAutomaticModeAndCloses() throws Exception {
		final Activity main = Launcher.open();
		main.findViewById(R.id.iv_button_auto).performClick();
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, MODE));
		assertTrue(main.isFinishing());
	}

	@Test
	public void onlyAPressOutsideCloses() throws Exception {
		final Activity main = Launcher.open();
		// A press at (1, 1) lies inside the window, and a release at (-1, -1) does not close it;
		// only a press outside does.
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -1, -1, 0));
		assertFalse(main.isFinishing());
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, -1, 0));
		assertTrue(main.isFinishing());
		// Closing by an outside press writes neither mode nor level.
		assertNull(Settings.System.getString(settings, MODE));
		assertNull(Settings.System.getString(settings, LEVEL));
	}

	/**
	 * Opens the dialog and checks that only the given button shows its active image and pulses.
	 * @param active index of the active button
	 */
	private static void assertActive(final int active) throws Exception {
		final Activity main = Launcher.open();
		final int[] normal = {R.drawable.button_0, R.drawable.button_50, R.drawable.button_100, R.drawable.button_auto};
		final int[] marked = {R.drawable.button_0_active, R.drawable.button_50_active, R.drawable.button_100_active, R.drawable.button_auto_active};
		for (int i = 0; i < BUTTONS.length; i++) {
			final ImageView button = main.findViewById(BUTTONS[i]);
			// The image is compared by the drawable resource it was loaded from.
			assertEquals(i == active ? marked[i] : normal[i], shadowOf(button.getDrawable()).getCreatedFromResId());
			// Only the marked button carries an animation.
			assertEquals(i == active, button.getAnimation() != null);
		}
	}
}
