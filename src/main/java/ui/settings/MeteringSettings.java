/*
 * Offers matrix, center and spot metering, a touch-metering hint and an auto-exposure lock toggle
 * from settings_metering_mode. populate highlights the current mode and lock and hides controls
 * the camera lacks. onClick applies the tapped choice to the shared CameraSettings, notifies the
 * listener and dismisses.
 */
package ui.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.ui.HighlightImageButton;
import com.evbeto.android.corecamera.utils.ToastEx;

public class MeteringSettings extends BaseSettingsPanel
		implements View.OnClickListener {
	/**
	 * Read once by populate's initializer, which gives it to all five buttons.
	 */
	public MeteringSettings clickListener = this;

	public MeteringSettings(Context context, CameraSettings settings) {
		super(context, settings);
	}

	public void populate() {
		inflate(R.layout.settings_metering_mode, new BaseSettingsPanel.ContentInitializer() {

			@Override
			public void initialize(View v) {
				HighlightImageButton cMeteringModeMatrix = v
						.findViewById(R.id.cMeteringModeMatrix);
				HighlightImageButton cMeteringModeCenter = v
						.findViewById(R.id.cMeteringModeCenter);
				HighlightImageButton cMeteringModeSpot = v
						.findViewById(R.id.cMeteringModeSpot);
				// Declared as ImageButton because it is never highlighted. It is only shown when
				// metering areas are supported.
				ImageButton cMeteringModeTouch = v.findViewById(R.id.cMeteringModeTouch);
				HighlightImageButton cAutoExposureLock = v
						.findViewById(R.id.cAutoExposureLock);

				cMeteringModeMatrix.setOnClickListener(clickListener);
				cMeteringModeCenter.setOnClickListener(clickListener);
				cMeteringModeSpot.setOnClickListener(clickListener);
				cMeteringModeTouch.setOnClickListener(clickListener);
				cAutoExposureLock.setOnClickListener(clickListener);

				// Mode 0 is matrix, 1 center and 2 spot. Any other value leaves all three
				// unhighlighted.
				switch (settings.meteringMode) {
					case 0:
						cMeteringModeMatrix.setHighlighted(true);
						break;
					case 1:
						cMeteringModeCenter.setHighlighted(true);
						break;
					case 2:
						cMeteringModeSpot.setHighlighted(true);
						break;
				}

				// The lock is shown only when supported, and is highlighted only when it is also
				// currently on.
				if (settings.isAeLockSupported()) {
					if (settings.aeLocked)
						cAutoExposureLock.setHighlighted(true);
				} else {
					cAutoExposureLock.setVisibility(View.GONE);
				}

				if (!settings.isMeteringAreasSupported())
					cMeteringModeTouch.setVisibility(View.GONE);
			}
		}, R.style.Animations_GrowUp, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		if (vid == R.id.cMeteringModeCenter)
			settings.setMeteringMode(1);

		else if (vid == R.id.cMeteringModeMatrix)
			settings.setMeteringMode(0);

		else if (vid == R.id.cMeteringModeSpot)
			settings.setMeteringMode(2);

		else if (vid == R.id.cMeteringModeTouch) {
			// Show toast
			ToastEx.makeText(context,
					R.string.touch_and_hold_the_metering_region, Toast.LENGTH_SHORT)
					.show();
		} else if (vid == R.id.cAutoExposureLock) {
			// Flips the lock from its stored state, so each tap toggles it.
			settings.setAeLock(!settings.aeLocked);
		}

		// Also reached after the touch button, which changes no setting and only shows the toast,
		// so the listener is notified and the panel closes anyway.
		listener.onChanged();
		dismiss();
	}
}
