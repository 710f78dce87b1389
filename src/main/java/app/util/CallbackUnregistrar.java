/*
 * Runnable that, when run, removes the given holder from the application's registered activity
 * lifecycle callbacks.
 */
package app.util;

import android.app.Application;

public class CallbackUnregistrar implements Runnable {

    public final Application application;

    public final LifecycleHelper.ActivityLifecycleHolder callbacks;

    public CallbackUnregistrar(Application application, LifecycleHelper.ActivityLifecycleHolder callbacks) {
        this.application = application;
        this.callbacks = callbacks;
    }

    /**
     * Both references are captured at construction, so removal acts on exactly the holder object
     * passed in.
     */
    @Override
    public void run() {
        this.application.unregisterActivityLifecycleCallbacks(this.callbacks);
    }
}
