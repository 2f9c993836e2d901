/*
 * Hands each RequestTask to the shared ThreadPool.EXECUTOR, so submit returns at once and the task
 * runs later on a pool thread.
 */
package app.ads.request;

import app.thread.ThreadPool;

/**
 * Runs placement requests in the background.
 */
public class RequestExecutor {
    public static volatile RequestExecutor instance;

    public static RequestExecutor getInstance() {
        if (instance == null) {
            synchronized (RequestExecutor.class) {
                if (instance == null) {
                    instance = new RequestExecutor();
                }
            }
        }
        return instance;
    }

    public void submit(RequestTask task) {
        ThreadPool.EXECUTOR.execute(task);
    }
}
