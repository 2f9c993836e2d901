/*
 * Lazily creates one shared logger using double-checked locking on a volatile field, and writes
 * each message at info level under the AdLogger tag.
 */
package app.ads.stats.report.logging;

import android.util.Log;

/**
 * Writes ad events and load plans to the Android log.
 */
public class AdLogger {
    public static volatile AdLogger instance;

    public static AdLogger getInstance() {
        if (instance == null) {
            synchronized (AdLogger.class) {
                if (instance == null) {
                    instance = new AdLogger();
                }
            }
        }
        return instance;
    }

    public void log(String message) {
        Log.i("AdLogger", message);
    }
}
