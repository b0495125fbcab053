/*
 * Shows a dialog of four buttons, three fixed brightness levels and automatic mode, and lets the
 * user switch the system screen brightness with one tap. On creation, each button view gets a
 * click listener bound to its level. The current system settings are then read to pick which
 * button gets its active image and a pulsing animation. A click writes the chosen level into the
 * system settings and the window's own attributes, then closes the activity. A touch that goes
 * down outside the window's bounds also closes it.
 */
package de.calnevo.helligkeit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * Main UI for this app, a dialog with some buttons.
 */
public class Main extends Activity {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_main);
		
		prepareButtons();
	}
	
	private void prepareButtons() {
		attachListener(R.id.iv_button_0, BrightnessLevel.LOW);
		attachListener(R.id.iv_button_50, BrightnessLevel.HALF);
		attachListener(R.id.iv_button_100, BrightnessLevel.HIGH);
		attachListener(R.id.iv_button_auto, BrightnessLevel.AUTO);
		
		setSelected();
	}
	
	private void attachListener(final int id, final BrightnessLevel bl) {
		// Each anonymous listener captures the final level parameter, so every button keeps its
		// own level.
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				setBrightness(bl);
			}
		});
	}
	
	/**
	 * All four buttons are first reset to their plain images, so only the one matching the current
	 * level ends up showing an active image.
	 */
	private void setSelected() {
		((ImageView) findViewById(R.id.iv_button_0)).setImageResource(R.drawable.button_0);
		((ImageView) findViewById(R.id.iv_button_50)).setImageResource(R.drawable.button_50);
		((ImageView) findViewById(R.id.iv_button_100)).setImageResource(R.drawable.button_100);
		((ImageView) findViewById(R.id.iv_button_auto)).setImageResource(R.drawable.button_auto);
		
		switch(getBrightnessLevel()) {
		case LOW:
			styleSelected(R.id.iv_button_0, R.drawable.button_0_active);
			break;
		case HALF:
			styleSelected(R.id.iv_button_50, R.drawable.button_50_active);
			break;
		case HIGH:
			styleSelected(R.id.iv_button_100, R.drawable.button_100_active);			
			break;
		case AUTO:
			styleSelected(R.id.iv_button_auto, R.drawable.button_auto_active);
			break;
		}		
	}
	
	/**
	 * Use pulsing animation to mark currently active
	 * @param id id of the button view
	 * @param active drawable resource for the active state
	 */
	private void styleSelected(final int id, final int active) {
		final ImageView view = ((ImageView) findViewById(id));
		view.setImageResource(active);
		final Animation pulse = AnimationUtils.loadAnimation(this, R.anim.anim_pulse);
		view.startAnimation(pulse);
	}
	
	private void setBrightness(final BrightnessLevel brightness) {
		switch(brightness) {
		case LOW:
			setSystemBrightness(0.1f);
			break;
		case HALF:
			setSystemBrightness(0.5f);
			break;
		case HIGH:
			setSystemBrightness(1.0f);
			break;
		case AUTO:
			setBrightnessMode(true);
			break;
		}
		// Every choice, including AUTO, closes the dialog once the settings are written.
		this.finish();
	}
	
	private BrightnessLevel getBrightnessLevel() {
		// Used when a setting is missing; it falls between the thresholds and so classifies as
		// HALF.
		float value = 0.5f;
		
		try {
			if(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				return BrightnessLevel.AUTO;
			}
			// The stored value on the 0–255 scale is turned into 0–1. For example, 230 gives about
			// 0.90 and maps to HIGH, while 25 gives about 0.098 and maps to LOW.
			value = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
		} catch (final Settings.SettingNotFoundException e) {
			// fall back to the default value
		}
		
		
		if(value <= 0.1f) {
			return BrightnessLevel.LOW;
		}
		else if(value >= 0.9f) {
			return BrightnessLevel.HIGH;
		}
		return BrightnessLevel.HALF;
	}
	
	private void setSystemBrightness(final float value) {
		float valueIntern = value;
		// Clamps to 0.1–1.0. For example, 0.05 becomes 0.1, which is stored as (int)(25.5) = 25.
		if(valueIntern<0.1f) {
			valueIntern = 0.1f;
		}
		if(valueIntern>1.0f) {
			valueIntern = 1.0f;
		}
		
		// Manual mode is set first, so picking a fixed level also turns off automatic mode.
		setBrightnessMode(false);
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int)(255 * valueIntern));
		
		// The window brightness is set as well, so the change shows at once on this window, not
		// only in the stored setting.
		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = valueIntern;
		getWindow().setAttributes(lp);
	}
	
	private void setBrightnessMode(final boolean auto) {
		if(auto) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		}
		else {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(final MotionEvent e) {
		final Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		// Only a down event outside the hit rectangle closes the dialog; the event is still passed
		// on to the superclass either way.
		if (!dialogBounds.contains((int) e.getX(), (int) e.getY()) && e.getAction()==MotionEvent.ACTION_DOWN) {
			this.finish();
		}
		return super.dispatchTouchEvent(e);
	}
}
