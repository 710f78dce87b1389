/*
 * Builds a focus panel from settings_focus in which each focus-mode button and a lock toggle use
 * this panel as their click handler. populate highlights the current mode and lock state and hides
 * modes the camera does not support. onClick writes the tapped choice into the shared
 * CameraSettings, then notifies the listener and dismisses. Two choices have side effects: manual
 * focus also opens an informational dialog, and face focus also resets the exposure mode.
 */
package ui.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.ui.HighlightImageButton;

import ui.CheckableDialog;

public class FocusSettings extends BaseSettingsPanel
		implements View.OnClickListener {
	/**
	 * Read by the initializer when populate runs, so all eight buttons get whatever this holds at
	 * that moment.
	 */
	public FocusSettings clickListener = this;

	public FocusSettings(Context context, CameraSettings settings) {
		super(context, settings);
	}

	public void populate() {
		inflate(R.layout.settings_focus, new BaseSettingsPanel.ContentInitializer() {

			@Override
			public void initialize(View v) {
				HighlightImageButton cFocusModeAuto = v
						.findViewById(R.id.cFocusModeAuto);
				HighlightImageButton cFocusModeManual = v
						.findViewById(R.id.cFocusModeManual);
				HighlightImageButton cFocusModeMacro = v
						.findViewById(R.id.cFocusModeMacro);
				HighlightImageButton cFocusModeFaces = v
						.findViewById(R.id.cFocusModeFaces);
				HighlightImageButton cFocusModeContinuous = v
						.findViewById(R.id.cFocusModeContinuous);
				HighlightImageButton cFocusModeTap = v
						.findViewById(R.id.cFocusModeTap);
				HighlightImageButton cFocusModeInfinity = v
						.findViewById(R.id.cFocusModeInfinity);
				HighlightImageButton cFocusLock = v
						.findViewById(R.id.cFocusLock);

				cFocusModeAuto.setOnClickListener(clickListener);
				cFocusModeManual.setOnClickListener(clickListener);
				cFocusModeMacro.setOnClickListener(clickListener);
				cFocusModeFaces.setOnClickListener(clickListener);
				cFocusModeContinuous.setOnClickListener(clickListener);
				cFocusModeTap.setOnClickListener(clickListener);
				cFocusModeInfinity.setOnClickListener(clickListener);
				cFocusLock.setOnClickListener(clickListener);

				// An unknown focusMode matches no case, so nothing is highlighted. The lock is
				// handled separately below, so a locked state can add a second highlighted button.
				switch (settings.focusMode) {
					case 0:
						cFocusModeAuto.setHighlighted(true);
						break;
					case 5:
						cFocusModeContinuous.setHighlighted(true);
						break;
					case 2:
						cFocusModeFaces.setHighlighted(true);
						break;
					case 4:
						cFocusModeInfinity.setHighlighted(true);
						break;
					case 1:
						cFocusModeMacro.setHighlighted(true);
						break;
					case 6:
						cFocusModeManual.setHighlighted(true);
						break;
					case 3:
						cFocusModeTap.setHighlighted(true);
						break;
				}

				// Only six modes are checked here, so the Auto and Lock buttons stay visible
				// whatever the camera supports.
				if (!settings.isFocusModeSupported(6))
					cFocusModeManual.setVisibility(View.GONE);
				if (!settings.isFocusModeSupported(1))
					cFocusModeMacro.setVisibility(View.GONE);
				if (!settings.isFocusModeSupported(4))
					cFocusModeInfinity.setVisibility(View.GONE);
				if (!settings.isFocusModeSupported(3))
					cFocusModeTap.setVisibility(View.GONE);
				if (!settings.isFocusModeSupported(2))
					cFocusModeFaces.setVisibility(View.GONE);
				if (!settings.isFocusModeSupported(5))
					cFocusModeContinuous.setVisibility(View.GONE);

				if (settings.focusLocked)
					cFocusLock.setHighlighted(true);
			}
		}, R.style.Animations_GrowUp, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		if (vid == R.id.cFocusModeAuto)
			settings.setFocusMode(0);

		else if (vid == R.id.cFocusModeManual) {
			// The mode is stored before the dialog is built, so the setting changes whether or not
			// the user reads the message.
			settings.setFocusMode(6);

			// Show information regarding manual focus
			CheckableDialog dialog = new CheckableDialog(context,
					"dnsa-manual-focus-information");
			dialog.setMessage(R.string.manual_focus_information);
			// The don't-show-again box starts ticked, so pressing OK without touching it leaves it
			// checked.
			dialog.dontShowAgainCheckBox.setChecked(true);
			dialog.setPositiveButton(R.string.ok, null);
			dialog.show();

		} else if (vid == R.id.cFocusModeMacro)
			settings.setFocusMode(1);

		else if (vid == R.id.cFocusModeFaces) {
			settings.setFocusMode(2);
			// Choosing face focus also sets exposure mode 0 in the same click, so both changes
			// reach the listener through a single onChanged call.
			settings.setExposureMode(0);
		} else if (vid == R.id.cFocusModeContinuous)
			settings.setFocusMode(5);

		else if (vid == R.id.cFocusModeInfinity)
			settings.setFocusMode(4);

		else if (vid == R.id.cFocusModeTap)
			settings.setFocusMode(3);

		else if (vid == R.id.cFocusLock)
			settings.setFocusLock(!settings.focusLocked);

		// Reached for every click, including lock toggles and unmatched ids. It expects the
		// base-class listener to be set by then.
		listener.onChanged();
		dismiss();
	}
}
