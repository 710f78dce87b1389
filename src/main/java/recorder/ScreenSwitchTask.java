/*
 * Cancels a pending autofocus only when asked to, when one is pending and when the camera is open,
 * then clears the pending flag and sets the focus indicator back to state 0.
 */
package recorder;

import com.evbeto.android.cinema.Main;

/**
 * Runs on the UI thread when the main activity switches screens (0 the camera alone, 1 a
 * settings panel, 2 the shooting-mode menu, 4 an extra panel; Main keeps the screen in
 * touchMode): where asked, an autofocus still running is cancelled and its frame hidden.
 */
public class ScreenSwitchTask implements Runnable {

    public final Main main;
    public final int screen;
    public final boolean cancelAutoFocus;

    public ScreenSwitchTask(Main main, int screen, boolean cancelAutoFocus) {
        this.main = main;
        this.screen = screen;
        this.cancelAutoFocus = cancelAutoFocus;
    }

    @Override
    public void run() {
        if (cancelAutoFocus && main.autoFocusPending && main.camera != null) {
            // The flag is cleared before the cancel, so a later run of this task sees nothing
            // pending.
            main.autoFocusPending = false;
            main.camera.cancelAutoFocus();
            main.setFocusIndicatorState(0);
        }
    }
}
