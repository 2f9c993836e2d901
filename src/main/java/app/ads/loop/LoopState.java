/*
 * Keeps the set of loop codes that have begun and not ended. All three methods synchronize on the
 * shared instance, so threads reporting loops see one set. A code never passed to begin reads as
 * ended.
 */
package app.ads.loop;

import java.util.HashSet;
import java.util.Set;

/**
 * The loops that have begun and not yet ended.
 */
public class LoopState {
    public static volatile LoopState instance;
    public final Set<String> running = new HashSet<>();

    public static LoopState getInstance() {
        if (instance == null) {
            synchronized (LoopState.class) {
                if (instance == null) {
                    instance = new LoopState();
                }
            }
        }
        return instance;
    }

    public synchronized void begin(String code) {
        running.add(code);
    }

    public synchronized void end(String code) {
        running.remove(code);
    }

    public synchronized boolean isEnded(String code) {
        return !running.contains(code);
    }
}
