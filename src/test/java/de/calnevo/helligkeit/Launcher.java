package de.calnevo.helligkeit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start of the app in Robolectric, which stands in for the phone: opens the activity that the
 * manifest launches, as a home screen does, and performs the taps named in the system property
 * {@code taps} (0, 50, 100, auto, outside, inside), opening the dialog anew once it has closed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/** The buttons in the order of the tap names 0, 50, 100 and auto. */
	static final int[] BUTTONS = {R.id.iv_button_0, R.id.iv_button_50, R.id.iv_button_100, R.id.iv_button_auto};

	@Test
	public void start() throws Exception {
		final List<String> names = Arrays.asList("0", "50", "100", "auto");
		Activity dialog = show(open());
		for (final String tap : System.getProperty("taps", "").split(",")) {
			if (tap.isEmpty()) {
				continue;
			}
			if (dialog.isFinishing()) {
				dialog = show(open());
			}
			if (names.contains(tap)) {
				dialog.findViewById(BUTTONS[names.indexOf(tap)]).performClick();
			}
			else {
				final int at = tap.equals("inside") ? 1 : -1;
				dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at, at, 0));
			}
			final String mode = Settings.System.getString(dialog.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			System.out.println("tap " + tap + ": brightness " + Settings.System.getString(dialog.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)
					+ ", mode " + ("1".equals(mode) ? "automatic" : "0".equals(mode) ? "manual" : "unset")
					+ ", window " + dialog.getWindow().getAttributes().screenBrightness + ", closed " + dialog.isFinishing());
		}
	}

	/**
	 * Opens the activity of the package's launch intent.
	 * @return the opened activity
	 * @throws ClassNotFoundException if the manifest names no such class
	 */
	static Activity open() throws ClassNotFoundException {
		final Context home = RuntimeEnvironment.getApplication();
		final Intent launch = home.getPackageManager().getLaunchIntentForPackage(home.getPackageName());
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
	}

	private static Activity show(final Activity dialog) {
		final StringBuilder shown = new StringBuilder("open:");
		for (final int id : BUTTONS) {
			final ImageView button = dialog.findViewById(id);
			shown.append(' ').append(dialog.getResources().getResourceEntryName(shadowOf(button.getDrawable()).getCreatedFromResId()));
			if (button.getAnimation() != null) {
				shown.append(" (pulses)");
			}
		}
		System.out.println(shown);
		return dialog;
	}
}
