/*
 * Main-thread task that reports a successful focus to the pending callback once and clears it; a
 * callback cleared before it runs gets nothing.
 */
package app.camera2;

public class FocusSuccessTask implements Runnable {
    public final Camera2Controller controller;

    public FocusSuccessTask(Camera2Controller controller){
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.focusCallback != null) {
            controller.focusCallback.onAutoFocus(true, controller);
            controller.focusCallback = null;
        }
    }
}
