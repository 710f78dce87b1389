/*
 * Presents white-balance presets and an auto-white-balance lock from settings_white_balance, tying
 * each preset button to the camera parameter string it selects. populate builds a string-to-button
 * map, highlights the button for settings.whiteBalance, hides presets missing from the camera's
 * supported list, and shows the lock only when supported. onClick sends the matching string or
 * lock toggle to CameraSettings, notifies the listener and dismisses.
 */
package ui.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.ui.HighlightImageButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class WhiteBalanceSettings extends BaseSettingsPanel
		implements View.OnClickListener {
	public WhiteBalanceSettings clickListener = this;

	public WhiteBalanceSettings(Context context, CameraSettings settings) {
		super(context, settings);
	}

	public void populate() {
		inflate(R.layout.settings_white_balance, new BaseSettingsPanel.ContentInitializer() {

			@Override
			public void initialize(View v) {
				HighlightImageButton cWhiteBalanceAuto = v
						.findViewById(R.id.cWhiteBalanceAuto);
				HighlightImageButton cWhiteBalanceCloudy = v
						.findViewById(R.id.cWhiteBalanceCloudy);
				HighlightImageButton cWhiteBalanceFluorescent = v
						.findViewById(R.id.cWhiteBalanceFluorescent);
				HighlightImageButton cWhiteBalanceIncandescent = v
						.findViewById(R.id.cWhiteBalanceIncandescent);
				HighlightImageButton cWhiteBalanceSunny = v
						.findViewById(R.id.cWhiteBalanceSunny);
				HighlightImageButton cWhiteBalanceWarmFluorescent = v
						.findViewById(R.id.cWhiteBalanceWarmFluorescent);
				HighlightImageButton cAutoWhiteBalanceLock = v
						.findViewById(R.id.cAutoWhiteBalanceLock);

				cWhiteBalanceAuto.setOnClickListener(clickListener);
				cWhiteBalanceCloudy.setOnClickListener(clickListener);
				cWhiteBalanceFluorescent.setOnClickListener(clickListener);
				cWhiteBalanceIncandescent.setOnClickListener(clickListener);
				cWhiteBalanceSunny.setOnClickListener(clickListener);
				cWhiteBalanceWarmFluorescent.setOnClickListener(clickListener);
				cAutoWhiteBalanceLock.setOnClickListener(clickListener);

				// Configure controls
				Map<String, ImageButton> buttons = new HashMap<String, ImageButton>();

				// These keys must match the strings onClick passes to setWhiteBalance, since
				// highlighting relies on settings.whiteBalance holding one of them. The lock
				// button is left out, so the support check below never hides it.
				buttons.put("auto", cWhiteBalanceAuto);
				buttons.put("cloudy-daylight",
						cWhiteBalanceCloudy);
				buttons.put("daylight", cWhiteBalanceSunny);
				buttons.put("fluorescent",
						cWhiteBalanceFluorescent);
				buttons.put("incandescent",
						cWhiteBalanceIncandescent);
				buttons.put("warm-fluorescent",
						cWhiteBalanceWarmFluorescent);

				// A value with no key leaves every preset unhighlighted. The cast holds because
				// every value put into the map is a HighlightImageButton.
				if (buttons.containsKey(settings.whiteBalance)) {
					((HighlightImageButton) buttons.get(settings.whiteBalance))
							.setHighlighted(true);
				}

				// When the camera gives no list, this whole step is skipped and all six presets
				// stay visible.
				if (CameraSettings.camera.getParameters().getSupportedWhiteBalance() != null) {
					List<String> whiteBalances = CameraSettings.camera.getParameters().getSupportedWhiteBalance();

					// Remove supported white balances from list
					for (String wb : whiteBalances) {
						// Supported names without a button are not keys, so remove ignores them.
						// For example, a list of auto, daylight and shade removes two entries and
						// leaves cloudy-daylight, fluorescent, incandescent and warm-fluorescent
						// to be hidden.
						buttons.remove(wb);
					}

					// Hide remaining buttons, since these are not supported
					// by the camera
					for (ImageButton button : buttons.values()) {
						button.setVisibility(View.GONE);
					}
				}

				// Lock visibility depends only on isAwbLockSupported, separately from the preset
				// list.
				if (settings.isAwbLockSupported()) {
					if (settings.awbLocked)
						cAutoWhiteBalanceLock.setHighlighted(true);
				} else {
					cAutoWhiteBalanceLock.setVisibility(View.GONE);
				}
			}
		}, R.style.Animations_GrowUp, Gravity.BOTTOM, 0, 0);

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		// Cloudy maps to cloudy-daylight and Sunny to daylight, the same keys used for
		// highlighting in populate.
		if (vid == R.id.cWhiteBalanceAuto)
			settings.setWhiteBalance("auto");
		else if (vid == R.id.cWhiteBalanceCloudy)
			settings.setWhiteBalance("cloudy-daylight");
		else if (vid == R.id.cWhiteBalanceFluorescent)
			settings.setWhiteBalance("fluorescent");
		else if (vid == R.id.cWhiteBalanceIncandescent)
			settings.setWhiteBalance("incandescent");
		else if (vid == R.id.cWhiteBalanceSunny)
			settings.setWhiteBalance("daylight");
		else if (vid == R.id.cWhiteBalanceWarmFluorescent)
			settings.setWhiteBalance("warm-fluorescent");
		else if (vid == R.id.cAutoWhiteBalanceLock)
			settings.setAwbLock(!settings.awbLocked);

		// Runs for every click, including lock toggles and unmatched ids, before the panel closes.
		listener.onChanged();
		dismiss();
	}
}
