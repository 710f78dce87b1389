/*
 * Shows a small panel of toggle buttons over the camera view. When the panel is inflated, each
 * button is highlighted from the current settings, preferences or overlay state. A tap flips the
 * matching setting and closes the panel. The grid and crop-guide buttons restore the last non-zero
 * mode, which is kept in static fields.
 */
package com.evbeto.android.cinema.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;

import com.evbeto.android.cinema.R;
import com.evbeto.android.corecamera.CameraOverlay;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.ui.HighlightImageButton;
import com.evbeto.android.corecamera.ui.interfaces.OnSlideEvent;

import ui.settings.BaseSettingsPanel;

/**
 * Quick toggle menu for stabilization, histogram, grid and crop guides. Every change is written to
 * the default shared preferences or the camera settings. listener hears of the menu opening
 * (onSlideStart) and closing (onSlideStop); alignToAnchor places it beside its anchor.
 */
public class SettingsMenu extends BaseSettingsPanel implements View.OnClickListener, BaseSettingsPanel.PopupListener {

    public OnSlideEvent listener;
    public boolean alignToAnchor;
    /**
     * Lets the anonymous initializer in populate register this menu as the click listener, since
     * this inside the initializer refers to the initializer itself.
     */
    private SettingsMenu mDialog = this;
    
    /**
     * Static, so the last grid and crop-guide modes outlive a single menu instance.
     */
    private static int mLastGrid = 0;
    private static int mLastCropGuides = 0;
    private boolean mShowHistogram;
    private SharedPreferences mPreferences;
    private CameraOverlay mCameraOverlay;
    
    public SettingsMenu(Context ctx, CameraSettings settings, CameraOverlay cameraOverlay) {
        super(ctx, settings);
        // Makes the base panel report show and dismiss events to onPopupShown and onPopupDismissed
        // on this menu.
        popupListener = this;
        
        this.mCameraOverlay = cameraOverlay;
        
        mPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        
        // The overlay's current grid is copied while a grid is showing. Otherwise the stored value
        // is kept, or becomes 2 while it is still 0.
        if (mCameraOverlay.getGrid() == 0) {
            if (mLastGrid == 0) mLastGrid = 2;
        } else {
            mLastGrid = mCameraOverlay.getGrid();
        }
        
        // Crop guides follow the same rule as the grid above, with 11 as the starting value.
        if (mCameraOverlay.getCropGuides() == 0) {
            if (mLastCropGuides == 0) mLastCropGuides = 11;
        } else {
            mLastCropGuides = mCameraOverlay.getCropGuides();
        }
        
    }
    
    @Override
    public void populate() {
        int gravity = Gravity.LEFT;
        int x = 0, y = 0;
        if (alignToAnchor) {
            // Just right of the anchor, level with its top
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            gravity = Gravity.LEFT | Gravity.TOP;
            x = location[0] + anchor.getWidth();
            y = location[1];
        }

        inflate(R.layout.settings_menu, new BaseSettingsPanel.ContentInitializer() {

            @Override
            public void initialize(View v) {

                HighlightImageButton cImageStabilization = v
                        .findViewById(R.id.cImageStabilization);
                HighlightImageButton cShowHistogram = v
                        .findViewById(R.id.cShowHistogram);
                HighlightImageButton cShowGrid = v
                        .findViewById(R.id.cShowGrid);
                HighlightImageButton cShowCropGuides = v
                        .findViewById(R.id.cShowCropGuides);

                cImageStabilization.setOnClickListener(mDialog);
                cShowHistogram.setOnClickListener(mDialog);
                cShowGrid.setOnClickListener(mDialog);
                cShowCropGuides.setOnClickListener(mDialog);

                // A stabilizationType of -1 hides the button; otherwise the button is highlighted
                // while stabilization is on.
                if (settings.stabilizationType == -1) {
                    cImageStabilization.setVisibility(View.GONE);
                } else {
                    if (settings.imageStabilizationEnabled) {
                        cImageStabilization.setHighlighted(true);
                    }
                }
                
                // Cached so onClick can store its negation; onClick therefore relies on populate
                // having run first.
                mShowHistogram = mPreferences.getBoolean("show_histogram", false);
                
                if (mShowHistogram)
                    cShowHistogram.setHighlighted(true);

                if (mCameraOverlay.getGrid() != 0)
                    cShowGrid.setHighlighted(true);
                if (mCameraOverlay.getCropGuides() != 0)
                    cShowCropGuides.setHighlighted(true);

            }

        }, com.evbeto.android.corecamera.R.style.Animations_GrowRight, gravity,
                x, y);
    }

    @Override
    public void onClick(View v) {

        // Each branch writes the toggled value and commits it synchronously; the overlay itself is
        // not changed here.
        int id = v.getId();

        if (id == R.id.cImageStabilization) {
            settings.setImageStabilization(!settings.imageStabilizationEnabled);

        } else if (id == R.id.cShowHistogram) {
            mPreferences.edit().putBoolean("show_histogram", !mShowHistogram).commit();

        } else if (id == R.id.cShowGrid) {
            // With the grid off, mLastGrid is stored (2 on first use if no grid was ever seen);
            // with the grid on, 0 is stored.
            if (mCameraOverlay.getGrid() == 0)
                mPreferences.edit().putString("grid", String.valueOf(mLastGrid))
                        .commit(); // show last grid
            else
                mPreferences.edit().putString("grid", String.valueOf(0)).commit(); // don't show

        } else if (id == R.id.cShowCropGuides) {

            if (mCameraOverlay.getCropGuides() == 0)
                mPreferences.edit()
                        .putString("crop_guides", String.valueOf(mLastCropGuides))
                        .commit(); // show last crop guides mode
            else
                mPreferences.edit()
                        .putString("crop_guides", String.valueOf(0)).commit(); // don't show

        }
        
        // Every tap closes the menu, so the highlights are rebuilt from current state the next
        // time populate runs.
        this.dismiss();

    }

    public void setOnChangeListener(OnSlideEvent listener) {
        this.listener = listener; 
    }

    @Override
    public void onPopupShown(BaseSettingsPanel panel) {
        // The listener is optional; without one, show and dismiss events are simply dropped.
        if (listener != null)
            listener.onSlideStart();
    }

    @Override
    public void onPopupDismissed(BaseSettingsPanel panel) {
        if (listener != null)
            listener.onSlideStop();
    }

}
