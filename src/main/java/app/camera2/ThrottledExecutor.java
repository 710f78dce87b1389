package app.camera2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Caps the number of tasks that are queued or running with a fair semaphore. execute blocks the
 * caller until a permit is free, and afterExecute returns the permit when a task finishes.
 */
public class ThrottledExecutor extends ThreadPoolExecutor {
    public Semaphore slots;

    public ThrottledExecutor(int size, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        slots = new Semaphore(size, true);
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        slots.release();
    }

    @Override
    public void execute(Runnable command) {
        // Wait for a free slot, retrying when interrupted
        boolean acquired = false;
        boolean interrupted = false;
        // An interrupt is kept and the wait is retried, so execute only continues once a permit is
        // held; the interrupt status is then restored for the caller.
        do {
            try {
                slots.acquire();
                acquired = true;
            } catch (final InterruptedException e) {
                interrupted = true;
            }
        } while (!acquired);
        if (interrupted) Thread.currentThread().interrupt();

        // When submission throws (for example on rejection), afterExecute never runs, so the
        // permit is handed back here before rethrowing.
        try {
            super.execute(command);
        } catch (final RuntimeException e) {
            slots.release();
            throw e;
        } catch (Error e) {
            slots.release();
            throw e;
        }
    }
}
