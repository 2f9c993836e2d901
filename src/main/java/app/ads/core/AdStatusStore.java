package app.ads.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Status of each loop: 2 started, 3 loaded, 4 ended. A loop that reached 3 or 4 is locked, so it
 * reports one end only.
 */
public class AdStatusStore {
    public static volatile AdStatusStore instance;
    public final Map<String, Integer> statuses = new HashMap<>();

    public static AdStatusStore getInstance() {
        if (instance == null) {
            synchronized (AdStatusStore.class) {
                if (instance == null) {
                    instance = new AdStatusStore();
                }
            }
        }
        return instance;
    }

    public synchronized void setStatus(String key, int status) {
        statuses.put(key, status);
    }

    public synchronized boolean isLocked(String key) {
        Integer status = statuses.get(key);
        return status != null && status >= 3;
    }
}
