package app.callback;

/**
 * A piece of work queued until the remote config has loaded.
 */
public interface Task {
    void run();
}
