/*
 * Main-thread task that reports a failed focus to the pending callback once and clears it, so
 * later results report nothing.
 */
package app.camera2;

public class FocusFailureTask implements Runnable {
    public final Camera2Controller controller;

    public FocusFailureTask(Camera2Controller controller){
        this.controller = controller;
    }
    @Override
    public void run() {
        if (controller.focusCallback != null) {
            controller.focusCallback.onAutoFocus(false, controller);
            controller.focusCallback = null;
        }
    }
}
