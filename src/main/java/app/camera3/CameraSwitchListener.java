/*
 * Keeps the BaseCamera it is built with in a final field, so each listener stays tied to one
 * activity for its whole life.
 */
package app.camera3;

import com.evbeto.android.corecamera.BaseCamera;

import app.ui.CameraSwipeView;

/**
 * Hands the camera swipe the activity to relaunch on the other camera.
 */
public class CameraSwitchListener implements CameraSwipeView.SwitchListener {

    public final BaseCamera main;

    public CameraSwitchListener(BaseCamera main) {
        this.main = main;
    }
}
