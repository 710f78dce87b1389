/*
 * Builds a pop-up panel of flash-mode buttons from the settings_flash layout. It highlights the
 * button for settings.flashMode, hides the modes the camera reports as unsupported, and writes the
 * tapped mode back to the shared CameraSettings. populate must run before any click can arrive,
 * because only its initializer makes this panel the buttons' click handler. onClick turns the
 * tapped view id into the same integer codes used for highlighting, notifies the base-class
 * listener and closes the panel.
 */
package ui.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.ui.HighlightImageButton;


public class FlashSettings extends BaseSettingsPanel
		implements View.OnClickListener {
	/**
	 * Holds the panel itself so the anonymous initializer can give it to each button. It is read
	 * when populate's initializer runs, so a reassignment before then changes the handler every
	 * button gets.
	 */
	public FlashSettings clickListener = this;

	public FlashSettings(Context context, CameraSettings settings) {
		super(context, settings);
	}

	public void populate() {
		inflate(R.layout.settings_flash, new BaseSettingsPanel.ContentInitializer() {

			@Override
			public void initialize(View v) {
				HighlightImageButton cFlashAuto = v
						.findViewById(R.id.cFlashAuto);
				HighlightImageButton cFlashOn = v
						.findViewById(R.id.cFlashOn);
				HighlightImageButton cFlashOff = v
						.findViewById(R.id.cFlashOff);
				HighlightImageButton cFlashSlowSync = v
						.findViewById(R.id.cFlashSlowSync);
				HighlightImageButton cFlashContinuous = v
						.findViewById(R.id.cFlashContinuous);
				HighlightImageButton cFlashRedEye = v
						.findViewById(R.id.cFlashRedEye);
				HighlightImageButton cFlashRedEyeFix = v
						.findViewById(R.id.cFlashRedEyeFix);

				cFlashAuto.setOnClickListener(clickListener);
				cFlashOn.setOnClickListener(clickListener);
				cFlashOff.setOnClickListener(clickListener);
				cFlashSlowSync.setOnClickListener(clickListener);
				cFlashContinuous.setOnClickListener(clickListener);
				cFlashRedEye.setOnClickListener(clickListener);
				cFlashRedEyeFix.setOnClickListener(clickListener);

				// The codes pair with buttons as 0 Auto, 1 SlowSync, 2 On, 3 Off, 4 Continuous, 5
				// RedEye and 6 RedEyeFix. A value outside 0 to 6 matches no case and leaves every
				// button unhighlighted.
				switch (settings.flashMode) {
					case 0:
						cFlashAuto.setHighlighted(true);
						break;
					case 2:
						cFlashOn.setHighlighted(true);
						break;
					case 3:
						cFlashOff.setHighlighted(true);
						break;
					case 1:
						cFlashSlowSync.setHighlighted(true);
						break;
					case 4:
						cFlashContinuous.setHighlighted(true);
						break;
					case 5:
						cFlashRedEye.setHighlighted(true);
						break;
					case 6:
						cFlashRedEyeFix.setHighlighted(true);
						break;
				}

				// Visibility is decided after highlighting, so a current mode the camera does not
				// support can leave the highlighted button hidden.
				if (!settings.isFlashModeSupported(0))
					cFlashAuto.setVisibility(View.GONE);
				if (!settings.isFlashModeSupported(2))
					cFlashOn.setVisibility(View.GONE);
				if (!settings.isFlashModeSupported(3))
					cFlashOff.setVisibility(View.GONE);
				if (!settings.isFlashModeSupported(1))
					cFlashSlowSync.setVisibility(View.GONE);
				if (!settings
						.isFlashModeSupported(4))
					cFlashContinuous.setVisibility(View.GONE);
				if (!settings.isFlashModeSupported(5))
					cFlashRedEye.setVisibility(View.GONE);
				if (!settings.isFlashModeSupported(6))
					cFlashRedEyeFix.setVisibility(View.GONE);

				// Hide controls that are not available under exposure mode 3
				if (settings.exposureMode == 3) {
					cFlashAuto.setVisibility(View.GONE);
					cFlashOn.setVisibility(View.GONE);
					cFlashRedEye.setVisibility(View.GONE);
				}
			}
		}, R.style.Animations_GrowRight, Gravity.LEFT, 0, 0);

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		// Each id maps to the same code the switch above uses for that button, so the two lists
		// must change together. A click from any other view still reaches the notify and dismiss
		// steps below.
		if (vid == R.id.cFlashAuto)
			settings.setFlashMode(0);
		else if (vid == R.id.cFlashOn)
			settings.setFlashMode(2);
		else if (vid == R.id.cFlashOff)
			settings.setFlashMode(3);
		else if (vid == R.id.cFlashSlowSync)
			settings.setFlashMode(1);
		else if (vid == R.id.cFlashContinuous)
			settings.setFlashMode(4);
		else if (vid == R.id.cFlashRedEye)
			settings.setFlashMode(5);
		else if (vid == R.id.cFlashRedEyeFix)
			settings.setFlashMode(6);

		// The listener hears of the change before the panel closes.
		listener.onChanged();
		dismiss();
	}
}
