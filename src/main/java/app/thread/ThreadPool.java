package app.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The shared background pool, and delayed execution on a shared scheduler.
 */
public class ThreadPool {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public static final ThreadPool DEFAULT = new ThreadPool();

    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * @return an Executor that runs each command once the given time has passed
     */
    public Executor delayed(final long time, final TimeUnit unit) {
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                scheduler.schedule(command, time, unit);
            }
        };
    }
}
