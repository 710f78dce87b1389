/*
 * Shows a bottom-anchored popup for choosing the metering mode and toggling auto-exposure lock in
 * the shared CameraSettings. The showDialog callback registers this dialog on all five buttons,
 * highlights the stored mode, and hides the lock and touch buttons when the settings report them
 * unsupported. onClick stores a mode number, flips the lock or shows a touch hint, then notifies
 * the listener and dismisses. setOnChangeListener must be called before a button is tapped.
 */
package com.evbeto.android.corecamera.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.OnChangeListener;
import com.evbeto.android.corecamera.R;
import com.evbeto.android.corecamera.ui.HighlightImageButton;
import com.evbeto.android.corecamera.utils.ToastEx;

@SuppressWarnings("deprecation")
public class SettingsMeteringMode extends BaseDialog implements View.OnClickListener {

	private OnChangeListener listener;
	/**
	 * Refers to this dialog, so the anonymous callback can register the enclosing dialog as the
	 * buttons' click listener.
	 */
	private SettingsMeteringMode mDialog = this;

	public SettingsMeteringMode(Context ctx, CameraSettings settings) {
		super(ctx, settings);
	}

    @Override
	public void show() {
		showDialog(R.layout.settings_metering_mode, new OnDialogCreated() {
			@Override
			public void onDialogCreated(View layout) {
				HighlightImageButton cMeteringModeMatrix = (HighlightImageButton)layout.findViewById(R.id.cMeteringModeMatrix);
				HighlightImageButton cMeteringModeCenter = (HighlightImageButton)layout.findViewById(R.id.cMeteringModeCenter);
				HighlightImageButton cMeteringModeSpot   = (HighlightImageButton)layout.findViewById(R.id.cMeteringModeSpot);
				HighlightImageButton cMeteringModeTouch  = (HighlightImageButton)layout.findViewById(R.id.cMeteringModeTouch);
				HighlightImageButton cAutoExposureLock   = (HighlightImageButton)layout.findViewById(R.id.cAutoExposureLock);

				// All five buttons share onClick, which tells them apart by view id.
				cMeteringModeMatrix.setOnClickListener(mDialog);
                cMeteringModeCenter.setOnClickListener(mDialog);
                cMeteringModeSpot.setOnClickListener(mDialog);
                cMeteringModeTouch.setOnClickListener(mDialog);
                cAutoExposureLock.setOnClickListener(mDialog);

				// Metering modes: 0 matrix, 1 center, 2 spot
				switch (mSettings.getMeteringMode()) {
                    // The touch button has no mode number, and a stored mode other than 0, 1 or 2
                    // leaves every button unhighlighted.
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

                // The lock is highlighted only when it is both supported and on. When it is
                // unsupported, the button is hidden.
                if (mSettings.isAutoExposureLockSupported() ) {
                    if(mSettings.getAutoExposureLock()) {
                        cAutoExposureLock.setHighlighted(true);
                    }
                }
                else {
                    cAutoExposureLock.setVisibility(View.GONE);
                }

                if( !mSettings.isTouchMeteringSupported() ) {
                    cMeteringModeTouch.setVisibility(View.GONE);
                }
			}
		}, R.style.Animations_GrowUp, Gravity.BOTTOM, 0,0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if(id == R.id.cMeteringModeMatrix) {
            mSettings.setMeteringMode(0);
		} else if(id == R.id.cMeteringModeCenter) {
            mSettings.setMeteringMode(1);
		} else if(id == R.id.cMeteringModeSpot) {
            mSettings.setMeteringMode(2);
		} else if(id == R.id.cMeteringModeTouch) {
            // Touch does not change the stored mode. It only shows a hint, yet the listener still
            // runs and the popup still closes below.
            showTouchMeteringHint();
		} else if(id == R.id.cAutoExposureLock) {
            // Writes the inverse of the current value, so two taps restore the lock.
            mSettings.setAutoExposureLock(!mSettings.getAutoExposureLock());
        }

		// Called after every tap, so the listener must already be set.
		listener.onChange();
		dismiss();
	}

	public SettingsMeteringMode setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
		return this;
	}

    /**
     * Shows a short toast asking the user to touch and hold the region to meter.
     */
    private void showTouchMeteringHint() {
        ToastEx.makeText(mContext, R.string.touch_and_hold_the_metering_region, Toast.LENGTH_SHORT).show();
    }
}
