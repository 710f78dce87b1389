/*
 * Turns volume-key presses into camera adjustments or listener callbacks, according to a function
 * code read from shared preferences. loadSettings fills keyFunction and reverseKeys. handleKey
 * then flips the direction if asked, and either changes values on the shared CameraSettings
 * directly (exposure, ISO, white balance, burst, zoom) or hands a numeric action code to
 * actionListener. After a handled press, pressListener receives the function code; the exception
 * is exposure outside modes 0 and 3. Both listeners start as no-ops and can be replaced by
 * assigning the public fields.
 */
package com.evbeto.android.corecamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.camera.CameraParameters;

/**
 * Manages the actions triggered by keys.
 *
 */
public class VolumeKeyHandler {

    /**
     * Shared camera state that the adjusting functions read and change; the zoom function also
     * goes through its static camera.
     */
    public CameraSettings settings;
    public Context context;
    public KeyActionListener actionListener;
    public KeyPressListener pressListener;

    /**
     * Function code from the volume_keys_function preference; 0 disables the keys, and codes
     * handleKey does not match also do nothing.
     */
    public int keyFunction;
    /**
     * When true, handleKey swaps up and down before choosing a direction.
     */
    public boolean reverseKeys;

    /**
     * Settings are loaded first. Both listeners begin as empty implementations, so handleKey can
     * call them without null checks until the caller assigns real ones.
     */
    public VolumeKeyHandler(Context context, CameraSettings settings) {
        this.context = context;
        this.settings = settings;

        // Load settings
        loadSettings();

        // Create empty listeners
        actionListener = new KeyActionListener() {
            @Override
            public void onKeyAction(int action) {
            }
        };

        pressListener = new KeyPressListener() {
            @Override
            public void onKeyPress(int keyFunction) {
            }
        };
    }

    /**
     * Load settings from the SharedPreferences.
     */
    public void loadSettings() {
        // Load settings from the shared preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // The preference is stored as a string, so it is parsed, and text that is not a whole
        // number makes parseInt throw NumberFormatException. A missing key gives function 0, which
        // disables the keys.
        keyFunction = Integer.parseInt(sp.getString("volume_keys_function", "0"));
        reverseKeys = sp.getBoolean("volume_keys_reverse", false);
    }

    /**
     * Uses the fields as last loaded; after the preferences change, loadSettings must run again or
     * the old function stays in effect.
     */
    public final void handleKey(boolean isVolumeUp) {
        // Check if we need to reverse direction
        if (reverseKeys) isVolumeUp = !isVolumeUp;

        switch (keyFunction) {
            case 0:
                break;
            // Codes 100, 101, 1, 8 and 9 change no settings here. Each maps up and down to a pair
            // of action codes for actionListener; for example, function 100 gives 200 for up and
            // 201 for down.
            case 100:
                if (isVolumeUp)
                    actionListener.onKeyAction(200);
                else
                    actionListener.onKeyAction(201);
                pressListener.onKeyPress(100);
                break;
            case 101:
                if (isVolumeUp)
                    actionListener.onKeyAction(202);
                else
                    actionListener.onKeyAction(203);
                pressListener.onKeyPress(101);
                break;
            case 1:
                if (isVolumeUp)
                    actionListener.onKeyAction(100);
                else
                    actionListener.onKeyAction(101);
                pressListener.onKeyPress(1);
                break;
            case 2:  // Exposure compensation
                int mode = settings.exposureMode;
                // Compensation is stepped only in exposure modes 0 and 3; in any other mode the
                // press is ignored and pressListener is not called.
                if (mode == 0 || mode == 3) {

                    // Step exposure compensation
                    if (isVolumeUp)
                        settings.applyExposureCompensation(settings.ev + 1, true);
                    else settings.applyExposureCompensation(settings.ev - 1, true);
                    pressListener.onKeyPress(2);
                }

                break;
            case 3:  // ISO

                // Handle ISO. With button up, ISO is higher. With button down, ISO is lower
                int i, currentIso = settings.iso;
                // Finds the current ISO in isoValues and moves one entry up. Nothing changes when
                // the current ISO is not in the table or is already the last entry, and a maxIso
                // of 0 removes the upper limit. For example, with values 100, 200, 400 and current
                // 200, up selects 400 unless maxIso is nonzero and below 400.
                if (isVolumeUp) {
                    int maxIso = settings.getMaxIso();
                    for (i = 0; i < CameraSettings.isoValues.length; i++) {
                        if (CameraSettings.isoValues[i] == currentIso) {
                            if (i < CameraSettings.isoValues.length - 1) {
                                if (maxIso == 0 || CameraSettings.isoValues[i + 1] <= maxIso)
                                    settings.setIso(CameraSettings.isoValues[i + 1]);
                            }
                            break;
                        }
                    }
                } else {
                    // Mirrors the upward step, but the lower neighbour must be at least minIso,
                    // and there is no special zero case.
                    int minIso = settings.getMinIso();
                    for (i = 0; i < CameraSettings.isoValues.length; i++) {
                        if (CameraSettings.isoValues[i] == currentIso) {
                            if (i > 0 && CameraSettings.isoValues[i - 1] >= minIso) {
                                settings.setIso(CameraSettings.isoValues[i - 1]);
                            }
                            break;
                        }
                    }
                }
                // Called even when the ISO did not change.
                pressListener.onKeyPress(3);
                break;
            case 4:  // White Balance
                if (isVolumeUp) settings.stepWhiteBalance(true);
                else settings.stepWhiteBalance(false);
                pressListener.onKeyPress(4);
                break;
            case 5:  // Frames per burst
                // The burst count moves in steps of two; any limit on the result is left to
                // setBurstShots.
                if (isVolumeUp) settings.setBurstShots(settings.burstShots + 2);
                else settings.setBurstShots(settings.burstShots - 2);
                pressListener.onKeyPress(5);
                break;
            case 6:  // Stop Index
                if (isVolumeUp) {
                    settings.setBurstStopIndex(settings.burstStopIndex + 1);
                } else {
                    settings.setBurstStopIndex(settings.burstStopIndex - 1);
                }
                pressListener.onKeyPress(6);
                break;
            case 7: // Zoom

                // Zoom
                if (isVolumeUp) {
                    // Zooming needs a still lens, zoom support and a nonempty ratio list; the
                    // index then stops at the last ratio.
                    if (!settings.isZoomLensMoving() && settings.zoomSupported && settings.zoomRatios.size() != 0) {
                        CameraParameters params = CameraSettings.camera.getParameters();
                        try {
                            if (settings.zoomIndex < settings.zoomRatios.size() - 1) {
                                // The pre-increment stores the new index in settings and passes
                                // the same value to the camera parameters.
                                params.setZoom(++settings.zoomIndex);
                                CameraSettings.camera.setParameters(params);
                                // Ratios are kept as whole numbers scaled by 100, so a stored 150
                                // becomes a zoomRatio of 1.5.
                                settings.zoomRatio = settings.zoomRatios.get(settings.zoomIndex) / 100.0f;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!settings.isZoomLensMoving() && settings.zoomSupported && settings.zoomRatios.size() != 0) {
                        // Unzoom
                        CameraParameters params = CameraSettings.camera.getParameters();
                        try {
                            // Stops at index 0, the first ratio in the list.
                            if (settings.zoomIndex > 0) {
                                params.setZoom(--settings.zoomIndex);
                                CameraSettings.camera.setParameters(params);
                                settings.zoomRatio = settings.zoomRatios.get(settings.zoomIndex) / 100.0f;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Notified whether or not the zoom moved.
                pressListener.onKeyPress(7);
                break;
            case 8:
                if (isVolumeUp) actionListener.onKeyAction(102);
                else actionListener.onKeyAction(103);
                pressListener.onKeyPress(8);
                break;
            case 9:
                if (isVolumeUp) actionListener.onKeyAction(104);
                else actionListener.onKeyAction(105);
                pressListener.onKeyPress(9);
                break;
            default:
                break;
        }
    }

    /**
     * True for any nonzero function, including codes that handleKey ignores.
     */
    public boolean isEnabled() {
        return keyFunction != 0;
    }

    /**
     * Receives the actions triggered by the volume keys.
     *
     */
    public interface KeyActionListener {
        /**
         * Receives the action codes produced by functions 100, 101, 1, 8 and 9.
         */
        void onKeyAction(int action);
    }

    /**
     * Invoked when a volume key is pressed
     *
     */
    public interface KeyPressListener {
        /**
         * Receives the function code of the handled press, not a key code.
         */
        void onKeyPress(int keyFunction);
    }
}
