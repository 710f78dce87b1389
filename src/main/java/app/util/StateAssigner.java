/*
 * Runnable that, when run, writes a captured value into a lifecycle holder's state field,
 * deferring the assignment until execution.
 */
package app.util;

public class StateAssigner implements Runnable {

    public final LifecycleHelper.ActivityLifecycleHolder holder;

    public final Object value;

    public StateAssigner(LifecycleHelper.ActivityLifecycleHolder holder, Object value) {
        this.holder = holder;
        this.value = value;
    }

    @Override
    public void run() {
        this.holder.state = this.value;
    }
}
