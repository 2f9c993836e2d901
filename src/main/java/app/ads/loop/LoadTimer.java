package app.ads.loop;

import app.device.ErrorLogger;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Ad load timer manager (Singleton)
 * Tracks loading time for each ad to calculate elapsed time
 */
public class LoadTimer {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    public static volatile LoadTimer sInstance;

    /**
     * Map of unique keys to their start timestamps.
     * Stores when each ad load operation started for timing calculation.
     */
    @SuppressLint("UseSparseArrays")
    public Map<String, Long> timestamps = new HashMap<>();

    public final Object lock = new Object();

    public static LoadTimer getInstance() {
        if (sInstance == null) {
            synchronized (LoadTimer.class) {
                if (sInstance == null) {
                    sInstance = new LoadTimer();
                }
            }
        }
        return sInstance;
    }

    /**
     * Mark the start time for a unique ad load operation.
     * Records the current timestamp for later elapsed time calculation.
     */
    public void markTime(String uniqueKey) {
        synchronized (lock) {
            // Marking the same key again overwrites the earlier start.
            timestamps.put(uniqueKey, System.currentTimeMillis());
        }
    }

    /**
     * Get elapsed time since marking for the given key.
     * @return elapsed time in seconds, rounded down to one decimal place
     */
    public float getElapsedSeconds(String uniqueKey) {
        long startTime;
        synchronized (lock) {
            Long time = timestamps.get(uniqueKey);
            // An unknown key reads as 0 and so yields an elapsed time of 0.
            startTime = time == null ? 0 : time;
        }

        long currentTime = System.currentTimeMillis();

        // Validate that we have a valid start time
        if (startTime <= 0 || startTime >= currentTime) {
            return 0;
        }

        float elapsedMillis = currentTime - startTime;
        // For example, 1234 ms gives 1.234 seconds, which rounds down to 1.2.
        float elapsedSeconds = elapsedMillis / 1000;

        // Round down to one decimal place
        float result = 0;
        try {
            result = new BigDecimal(Float.toString(elapsedSeconds)).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
        } catch (Exception e) {
            // On failure the logged error leaves the result at 0.
            ErrorLogger.logError(e);
        }

        return result;
    }
}
