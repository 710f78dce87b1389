package app.camera2;

import com.evbeto.android.corecamera.BaseCamera.PreviewListener;

public class FocusFailureTask implements Runnable {
    public final Camera2Controller controller;

    public FocusFailureTask(Camera2Controller controller){
        this.controller = controller;
    }
    @Override
    public void run() {
        if (controller.focusCallback != null) {
            ((PreviewListener) controller.focusCallback).onAutoFocus(false, controller);
            controller.focusCallback = null;
        }
    }
}
