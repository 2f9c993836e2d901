package adnetwork;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the ad networks' SDKs (an ad service, not rebuilt here). A load answers after a
 * short network latency, on the stand-in's own thread: a fill, or the error that the host's or a
 * test's own call set for that placement (1001 no fill, 1002 too frequent, 2001 internal error,
 * -1000 timeout).
 */
public class AdNetwork {
    public static final long LATENCY_MS = 100;

    /**
     * The answer to one load.
     */
    public interface Listener {
        void onAdLoaded();

        void onAdFailed(int code, String message);
    }

    public static final Map<String, Object[]> errors = new ConcurrentHashMap<>();
    public static final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor();

    /**
     * Makes every later load of the placement fail with this code and message.
     */
    public static void setError(String placementId, int code, String message) {
        errors.put(placementId, new Object[]{code, message});
    }

    public static void load(final String placementId, final Listener listener) {
        network.schedule(new Runnable() {
            @Override
            public void run() {
                Object[] error = errors.get(placementId);
                if (error == null) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailed((Integer) error[0], (String) error[1]);
                }
            }
        }, LATENCY_MS, TimeUnit.MILLISECONDS);
    }
}
